/*
 * Moves the car from the page carState reports to a target page. It first disables the old page's
 * data, then enables the new page's, one sub-task at a time. closePage sets state 0 and showPage
 * sets state 1, and onSuccess uses that to either open the target or finish. Sub-tasks are not
 * forced, so one whose value already matches carState finishes without sending.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.car.task;

import app.util.Logger;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.StateTask;
import com.bralevan.app.android.selfbalancingcar.appbase.ble.device.task.Task;

public class SwitchPageTask extends StateTask implements Task {

	public PageType currentPage;
	public PageType targetPage;
	public CarState carState;
	
	public SwitchPageTask(final CarState carState, PageType newPage) {
		// Logs before the fields are set; this works because getTaskName returns a constant.
		Logger.logDebug(getTaskName(), "newPage=" + newPage);
		this.carState = carState;
		targetPage = newPage;
	}

	@Override
	public void onError(int error) {

		// The sub-task's own error code is dropped, so callers always see 100211.
		callback.onError(100211);
	}

	@Override
	public String getTaskName() {

		return "SwitchPageTask";
	}

	@Override
	public void onSuccess() {

		Logger.logDebug(getTaskName(), "onDone()");
		// state 0: old page closed, state 1: new page opened
		switch (state) {
		case 0:
			// The old page is closed, so open the target. showPage sets state to 1, so the next
			// onSuccess ends the task.
			showPage(targetPage);
			break;
		case 1:
			callback.onSuccess();
		}
	}

	@Override
	public void execute() {

		currentPage = carState.getPage();
		// Same page: skip to state 1, so onSuccess reports success without sending anything.
		if (currentPage == targetPage) {
			state = 1;
			onSuccess();
		} else {
			closePage(carState.getPage());
		}
	}

	/**
	 * State 0 is set before any sub-task starts, so the sub-task's success leads into showPage.
	 * HOME sends no command.
	 */
	public final void closePage(PageType page) {

		state = 0;
		switch (page) {
		case HOME:
			onSuccess();
			break;
		case BASIC:
			// While locked, the close step for BASIC and SPEED is skipped and their data stays on.
			// The other pages are disabled whether or not the car is locked.
			if (carState.isLocked()) {
				onSuccess();
			} else {
				runTaskWithState(new SetBasicDataEnabledTask(carState, false), state);
			}
			break;
		case BATTERY:
			runTaskWithState(new SetBatteryDataEnabledTask(carState, false), state);
			break;
		case SPEED:
			if (carState.isLocked()) {
				onSuccess();
			} else {
				runTaskWithState(new SetSpeedDataEnabledTask(carState, false), state);
			}
			break;
		case UP_TIME:
			runTaskWithState(new SetUpTimeDataEnabledTask(carState, false), state);
			break;
		case VOLTAGE:
			runTaskWithState(new SetVoltageDataEnabledTask(carState, false), state);
			break;
		case GESTURE:
			runTaskWithState(new SetGestureDataEnabledTask(carState, false), state);
			break;
        case ENGINEERING_DEBUG:
            runTaskWithState(new SetEngineeringDebugDataEnabledTask(carState, false), state);
            break;
		}
	}

	public final void showPage(PageType page) {

		Logger.logDebug(getTaskName(), "showPage(" + page + ")");
		// For a HOME target no command is sent, and onSuccess, seeing state 1, ends the task.
		state = 1;
		switch (page) {
		case HOME:
			onSuccess();
			break;
		case BASIC:
			runTaskWithState(new SetBasicDataEnabledTask(carState, true), state);
			break;
		case BATTERY:
			runTaskWithState(new SetBatteryDataEnabledTask(carState, true), state);
			break;
		case SPEED:
			runTaskWithState(new SetSpeedDataEnabledTask(carState, true), state);
			break;
		case UP_TIME:
			runTaskWithState(new SetUpTimeDataEnabledTask(carState, true), state);
			break;
		case VOLTAGE:
			runTaskWithState(new SetVoltageDataEnabledTask(carState, true), state);
			break;
		case GESTURE:
			runTaskWithState(new SetGestureDataEnabledTask(carState, true), state);
			break;
        case ENGINEERING_DEBUG:
            runTaskWithState(new SetEngineeringDebugDataEnabledTask(carState, true), state);
            break;
		}
	}

	public PageType getTargetPage() {

		return targetPage;
	}

}
