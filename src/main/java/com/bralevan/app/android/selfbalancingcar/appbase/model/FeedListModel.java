/*
 * Response model carrying a list of FeedInfo entries, which is read and replaced whole through its
 * getter and setter.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.model;

import bean.FeedInfo;

import java.util.List;

public class FeedListModel extends ResponseBaseModel{
	private List<FeedInfo> mFeedList;

	public List<FeedInfo> getmFeedList() {
		return mFeedList;
	}

	public void setmFeedList(List<FeedInfo> mFeedList) {
		this.mFeedList = mFeedList;
	}
}
