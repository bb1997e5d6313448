/*
 * Response model holding a list of MsgInfo entries, stored and returned by reference through its
 * accessors.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.model;

import bean.MsgInfo;

import java.util.List;

public class UserMsgListModel extends ResponseBaseModel {
	private List<MsgInfo> msgInfoList;

	public List<MsgInfo> getMsgInfoList() {
		return msgInfoList;
	}

	public void setMsgInfoList(List<MsgInfo> msgInfoList) {
		this.msgInfoList = msgInfoList;
	}
}
