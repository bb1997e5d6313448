/*
 * Response model holding the list of UserRanking rows; the list is stored and returned as given,
 * without copying.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.model;

import java.util.List;

public class RankingInfo extends ResponseBaseModel {
	private List<UserRanking> mUserRankingList;

	public List<UserRanking> getmUserRankingList() {
		return mUserRankingList;
	}

	public void setmUserRankingList(List<UserRanking> mUserRankingList) {
		this.mUserRankingList = mUserRankingList;
	}
}
