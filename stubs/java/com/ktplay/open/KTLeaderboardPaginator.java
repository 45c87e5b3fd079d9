/*
 * 替身（stand-in）：KTPlay 社交 SDK 的排行榜分页结果。
 */
package com.ktplay.open;

import java.util.List;

public class KTLeaderboardPaginator {
	private final String leaderboardId;
	private final List<KTUser> users;
	private final long myRank;
	private final long myScore;

	KTLeaderboardPaginator(String leaderboardId, List<KTUser> users, long myRank, long myScore) {
		this.leaderboardId = leaderboardId;
		this.users = users;
		this.myRank = myRank;
		this.myScore = myScore;
	}

	public String getLeaderboardName() {
		return leaderboardId;
	}

	public String getLeaderboardIcon() {
		return "";
	}

	public long getMyRank() {
		return myRank;
	}

	public long getMyScore() {
		return myScore;
	}

	public int getItemCount() {
		return users.size();
	}

	public List<KTUser> getUsers() {
		return users;
	}
}
