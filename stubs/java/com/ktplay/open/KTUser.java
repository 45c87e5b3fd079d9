/*
 * 替身（stand-in）：KTPlay 社交 SDK 的用户；排行榜中的用户带名次与分数。
 */
package com.ktplay.open;

public class KTUser {
	private final String gameUserId;
	String nickname;
	private long rank;
	private long score;

	KTUser(String gameUserId, String nickname) {
		this.gameUserId = gameUserId;
		this.nickname = nickname;
	}

	KTUser ranked(long rank, long score) {
		KTUser user = new KTUser(gameUserId, nickname);
		user.rank = rank;
		user.score = score;
		return user;
	}

	public String getGameUserId() {
		return gameUserId;
	}

	public String getNickname() {
		return nickname;
	}

	public long getRank() {
		return rank;
	}

	public long getScore() {
		return score;
	}

	public String getHeaderUrl() {
		return "";
	}

	public String getCity() {
		return "";
	}
}
