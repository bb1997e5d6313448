/*
 * Shows a set of devices as labeled icons placed around a circle, and reports taps on them to a
 * listener. Callers hand over devices with setDevices; the inner DeviceItemLayout parks each one
 * in pendingDevices, and its own onMeasure then inflates and positions every parked device. Each
 * device added to the circle advances deviceCount, which fixes both its angle and which side its
 * label sits on. updateDevice2 and removeDevice change single entries afterwards, and taps are
 * routed through onClick to the registered OnDeviceClickListener.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevan.app.android.selfbalancingcar.appbase.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.Logger;

/**
 * Outer frame whose only child is the DeviceItemLayout that holds the device views; radius and
 * listener are read by that child through the static getters.
 */
public class DeviceCircle extends FrameLayout {

	public interface OnDeviceClickListener {
		void onDeviceSelected(DeviceInformation device);
	}

	/**
	 * Immutable snapshot of one device; address is the key for every map in DeviceItemLayout, so
	 * two entries with the same address count as one device.
	 */
	public static class DeviceInformation {

		public final String address;
		public final String displayName;
		public final boolean connected;
		public final int type;

		public DeviceInformation(final String address, final String displayName, final boolean connected, int type) {
			this.address = address;
			this.displayName = displayName;
			this.connected = connected;
			this.type = type;
		}

		@Override
		public String toString() {
			return "DeviceInformation(" + address + ", " + displayName + ", "
					+ connected + ")";
		}
	}

	public static final String TAG = "DeviceCircle";

	public DeviceItemLayout deviceContainer;
	public OnDeviceClickListener listener;
	public int radius;
	/**
	 * Number of devices added so far; it picks the angle of the next device and is never
	 * decremented in this class.
	 */
	public int deviceCount = 0;


	public DeviceCircle(final Context context) {
		this(context, null);
	}

	public DeviceCircle(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DeviceCircle(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public class DeviceItemLayout extends FrameLayout implements
			OnClickListener {

		/**
		 * Set from the measured height divided by one icon height, and only used to size the slots
		 * table.
		 */
		public int slotCount;
		public ImageView iconView;
		public final int deviceTagKey = R.id.device_circle_device_view_tag_1;
		public final int rectTagKey = R.id.device_circle_device_view_tag_2;
		public Map<String, DeviceInformation> pendingDevices = new HashMap<>();
		/**
		 * Address to inflated view for every device currently attached, so refresh and remove can
		 * find a device's view again.
		 */
		public Map<String, View> deviceViews = new HashMap<>();
		/**
		 * Slot index to views, rebuilt empty by resetLayout with slotCount entries.
		 */
		public SparseArray<ArrayList<View>> slots = new SparseArray<>();
		public LayoutInflater inflater;
		public int iconHeight;

		public DeviceItemLayout(Context context) {
			this(context, null);
		}

		public DeviceItemLayout(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public DeviceItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			inflater = LayoutInflater.from(context);
			// Height of the "off" icon drawable; onMeasure divides by it, so a drawable with zero
			// intrinsic height would throw ArithmeticException there.
			iconHeight = getResources().getDrawable(R.drawable.ic_device_circle_device_icon_off).getIntrinsicHeight();
		}

		/**
		 * Needs the view already measured and iconView pointing at that view's icon (set by
		 * bindDeviceView during inflation), because both measured widths feed the horizontal
		 * offset.
		 */
		public final FrameLayout.LayoutParams createLayoutParams(View view) {
			int clipViewRadius = (view.getMeasuredWidth() - iconView.getMeasuredWidth()) / 2;
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			// Each device sits 36 degrees past the previous one, so ten fit around the circle
			// before positions repeat: deviceCount 12 gives 432 degrees, the same spot as device
			// 2.
			int deviceDegree = deviceCount * 36;
			layoutParams.gravity = Gravity.CENTER;
			// Counts 3 to 7 cover 108 to 252 degrees, the left half, where the label sits left of
			// the icon, so the offset moves the view left instead of right. With radius 500 and
			// deviceCount 4, 144 degrees gives leftMargin about -404 minus clipViewRadius.
			if (deviceCount % 10 >= 3 && deviceCount % 10 <= 7) {
				layoutParams.leftMargin = (int) (getRadius(DeviceCircle.this)
						* Math.cos(deviceDegree * Math.PI / 180) - clipViewRadius);
			} else {
				layoutParams.leftMargin = (int) (getRadius(DeviceCircle.this)
						* Math.cos(deviceDegree * Math.PI / 180) + clipViewRadius);
			}
			// The vertical offset uses a bottom margin so positive sines lift the view: radius 500
			// at 144 degrees gives about 293 pixels up.
			layoutParams.bottomMargin = (int) (getRadius(DeviceCircle.this)
					* Math.sin(deviceDegree * Math.PI / 180));
			return layoutParams;
		}



		/**
		 * Called from onMeasure, which is when the container has a size and the views can be
		 * placed.
		 */
		public final void addPendingDevices() {
			for (String key : pendingDevices.keySet()) {
				addDevice(pendingDevices.get(key));
			}
			pendingDevices.clear();
		}

		/**
		 * Order matters: inflation sets iconView, measuring gives the widths, and only then can
		 * createLayoutParams compute the offsets.
		 */
		public final void addDevice(DeviceInformation device) {
			View deviceContainerView = inflateDeviceView(device);
			deviceContainerView.measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
							MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
							MeasureSpec.AT_MOST));
			FrameLayout.LayoutParams params = createLayoutParams(deviceContainerView);
			Rect rect = new Rect(deviceContainerView.getLeft(),
					deviceContainerView.getRight(),
					deviceContainerView.getMeasuredWidth(),
					deviceContainerView.getMeasuredHeight());
			deviceContainerView.setTag(rectTagKey, rect);
			addView(deviceContainerView, params);
			deviceViews.put(device.address, deviceContainerView);
			// Incremented after placement, so the next device takes the next 36 degree step.
			deviceCount++;
		}

		/**
		 * Level 1 of the icon's LevelListDrawable shows a connected device and level 0 a
		 * disconnected one.
		 */
		public final void bindDeviceView(final DeviceInformation device, final View deviceContainerView) {
			deviceContainerView.setTag(deviceTagKey, device);

			iconView = (ImageView) deviceContainerView.findViewById(R.id.icon_device_circle_device);
			LevelListDrawable deviceIcon = (LevelListDrawable) iconView.getDrawable();
			deviceIcon.setLevel(device.connected ? 1 : 0);

			TextView label = (TextView) deviceContainerView.findViewById(R.id.label_device_circle_device);
			label.setTextSize(12f);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setText(truncateLabel(device.displayName));

		}

		/**
		 * Drops the address from both the queue and the attached views; the break right after
		 * remove keeps the loop from iterating over a list it just changed.
		 */
		public void removeDevice(String deviceAddress) {
			pendingDevices.remove(deviceAddress);
			if (deviceViews.containsKey(deviceAddress)) {
				removeView(deviceViews.get(deviceAddress));
				deviceViews.remove(deviceAddress);
				for (int i = 0; i < slots.size(); i++) {
					ArrayList<View> slotView = slots.get(i);
					for (View view : slotView) {
						DeviceInformation slotDevice = (DeviceInformation) view.getTag(deviceTagKey);
						if (slotDevice.address.equals(deviceAddress)) {
							slotView.remove(view);
							break;
						}
					}
				}
			}
		}

		public void queueDevices(List<DeviceInformation> devices) {
			for (DeviceInformation deviceInformation : devices) {
				// Keyed by address: a repeated address keeps only the last entry. A device already
				// shown is refreshed in place, so a later measure adds no second view for it.
				if (deviceViews.containsKey(deviceInformation.address)) {
					refreshDevice(deviceInformation);
					continue;
				}
				pendingDevices.put(deviceInformation.address, deviceInformation);
			}
		}

		/**
		 * The label is built in code rather than from the layout so its side can follow the
		 * current deviceCount, using the same 3 to 7 test as createLayoutParams.
		 */
		public final View inflateDeviceView(DeviceInformation device) {
			// Inflated against this container with attachToRoot false so the layout's params
			// resolve, while addDevice attaches it later with computed params.
			View deviceContainerView = inflater.inflate(R.layout.widget_device_circle_device, this, false);
			RelativeLayout rl = (RelativeLayout) deviceContainerView.findViewById(R.id.ll_point);
			TextView label = new TextView(getContext());
			label.setId(R.id.label_device_circle_device);
			label.setTextSize(12f);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setText(truncateLabel(device.displayName));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Devices on the left half of the circle get the label left of the icon
			if (deviceCount % 10 >= 3 && deviceCount % 10 <= 7) {
				lp.rightMargin = 8;
				label.setLayoutParams(lp);
				ImageView iv = (ImageView) rl.findViewById(R.id.icon_device_circle_device);
				RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				lp1.addRule(RelativeLayout.RIGHT_OF, label.getId());
				rl.addView(label);
			} else {
				lp.addRule(RelativeLayout.RIGHT_OF, R.id.icon_device_circle_device);
				lp.leftMargin = 8;
				label.setLayoutParams(lp);
				rl.addView(label);
			}
			// Every device view shares this container as click handler; onClick reads the device
			// back from the view's tag.
			deviceContainerView.setOnClickListener(this);
			bindDeviceView(device, deviceContainerView);
			return deviceContainerView;
		}

		/**
		 * Names longer than 12 characters are cut to 12 plus an ellipsis: a 14 character name
		 * becomes its first 12 characters followed by "...". A null name throws
		 * NullPointerException.
		 */
		public final String truncateLabel(String displayName) {
			if (displayName.length() > 12) {
				return displayName.substring(0, 12) + "...";
			}

			return displayName;
		}

		public final void resetLayout() {
			// First, collect all views currently displayed, remove them from
			// being attached to the parent view and queue up to be added (again)
			// so that we can layout all items in the view container.
			for (String key : deviceViews.keySet()) {
				View deviceView = deviceViews.get(key);
				DeviceInformation deviceInformation = (DeviceInformation) deviceView.getTag(deviceTagKey);
				if (!pendingDevices.containsKey(deviceInformation.address)) {
					pendingDevices.put(deviceInformation.address, deviceInformation);
				}
				removeView(deviceView);
			}
			deviceViews.clear();

			// Clear the slots of the previous configuration and set up
			// a new empty list for each slot.
			for (int i = 0; i < slots.size(); i++) {
				ArrayList<View> slotViews = slots.get(i);
				slotViews.clear();
			}
			slots.clear();
			// One empty list per slot, so slots.size() equals slotCount after a reset.
			for (int i = 0; i < slotCount; i++) {
				slots.put(i, new ArrayList<View>());
			}
		}

		/**
		 * Each of the three branches keeps at most one view and one queued entry per address.
		 */
		public void refreshDevice(DeviceInformation device) {
			if (deviceViews.containsKey(device.address)) {
				// The device was already seen.. update the icon to reflect the current
				// connection state
				View deviceView = deviceViews.get(device.address);
				iconView = (ImageView) deviceView.findViewById(R.id.icon_device_circle_device);
				LevelListDrawable deviceIcon = (LevelListDrawable) iconView.getDrawable();
				deviceIcon.setLevel(device.connected ? 1 : 0);
			} else if (pendingDevices.containsKey(device.address)) {
				// Already queued: keep the latest information for the next measure pass.
				pendingDevices.put(device.address, device);
			} else {
				// Add a new device view to the container.
				addDevice(device);
			}
		}

		@Override
		@TargetApi(Build.VERSION_CODES.DONUT)
		public void onClick(View v) {
			// The device comes from the tag set in bindDeviceView; nothing is sent when no
			// listener is registered.
			DeviceInformation device = (DeviceInformation) v.getTag(deviceTagKey);
			if (getListener(DeviceCircle.this) != null) {
				getListener(DeviceCircle.this).onDeviceSelected(device);
			}
		}

		/**
		 * A bounded measure always sizes the container to 1500 by 1500 pixels whatever the specs
		 * ask.
		 */
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
					|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				// Before the first bounded pass the measured size is still zero, so the else
				// branch runs once, computes the slots and requeues every attached view; later
				// passes at 1500 skip that reset.
				if (1500 == getMeasuredWidth() && 1500 == getMeasuredHeight()) {
					setMeasuredDimension(1500, 1500);
				} else {
					setMeasuredDimension(1500, 1500);
					// With a 60 pixel icon this gives 25 slots.
					slotCount = 1500 / iconHeight;
					resetLayout();
				}
				// Runs on every bounded pass, so devices queued since the last measure appear on
				// the next one.
				addPendingDevices();
			}
		}
	}

	/**
	 * When either spec is UNSPECIFIED, FrameLayout's own measuring is used; otherwise the
	 * container gets the same specs and this view takes exactly the spec sizes.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				|| MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {

			deviceContainer.measure(widthMeasureSpec, heightMeasureSpec);
			final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}

	/**
	 * Called from the three-argument constructor, so the container exists before any setter or
	 * measure pass uses it.
	 */
	public final void initView() {
		deviceContainer = new DeviceItemLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;

		addView(deviceContainer, layoutParams);
	}

	/**
	 * Logs the update and hands it to refreshDevice, which updates, requeues or adds the device
	 * depending on where its address is found.
	 */
	public void updateDevice2(DeviceInformation device) {
		Logger.logDebug(TAG, "updateDevice(" + device + ")");
		deviceContainer.refreshDevice(device);
	}

	public void removeDevice(String deviceAddress) {
		deviceContainer.removeDevice(deviceAddress);
	}

	public static int getRadius(DeviceCircle deviceCircle) {
		return deviceCircle.radius;
	}

	public static OnDeviceClickListener getListener(DeviceCircle deviceCircle) {
		return deviceCircle.listener;
	}

	/**
	 * Only queues the devices, apart from those already shown, which are refreshed at once; queued
	 * ones appear when the container is next measured.
	 */
	public void setDevices(List<DeviceInformation> devices) {
		deviceContainer.queueDevices(devices);
	}

	public void setListener(final OnDeviceClickListener listener) {
		this.listener = listener;
	}

	/**
	 * createLayoutParams reads this value when each view is placed, so set it before the devices
	 * are measured.
	 */
	public void setmRadius(int radius) {
		this.radius = radius;
	}
}
