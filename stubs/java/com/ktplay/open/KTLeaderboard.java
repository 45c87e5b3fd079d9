/*
 * 替身（stand-in）：KTPlay 社交 SDK 的排行榜。按排行榜保存每个用户的最高分，
 * 分页按分数从高到低排名，并给出当前帐号的名次与分数。
 */
package com.ktplay.open;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KTLeaderboard {
	public interface OnReportScoreListener {
		void onReportScoreResult(boolean success, String leaderboardId, long score, KTError error);
	}

	public interface OnGetLeaderboardListener {
		void onGetLeaderboardResult(boolean success, String leaderboardId, KTLeaderboardPaginator leaderboard, KTError error);
	}

	private static final Map<String, Map<String, Long>> scores = new HashMap<String, Map<String, Long>>();

	public static void reportScore(long score, String leaderboardId, OnReportScoreListener listener) {
		KTUser user = KTAccountManager.currentAccount();
		if (user == null) {
			listener.onReportScoreResult(false, leaderboardId, score, new KTError("not logged in"));
			return;
		}
		Map<String, Long> board = scores.get(leaderboardId);
		if (board == null) {
			board = new HashMap<String, Long>();
			scores.put(leaderboardId, board);
		}
		Long best = board.get(user.getGameUserId());
		if (best == null || score > best) {
			board.put(user.getGameUserId(), score);
		}
		listener.onReportScoreResult(true, leaderboardId, score, null);
	}

	public static void globalLeaderboard(String leaderboardId, int startIndex, int count, OnGetLeaderboardListener listener) {
		Map<String, Long> board = scores.get(leaderboardId);
		if (board == null) {
			listener.onGetLeaderboardResult(false, leaderboardId, null, new KTError("no such leaderboard"));
			return;
		}
		List<Map.Entry<String, Long>> ranking = new ArrayList<Map.Entry<String, Long>>(board.entrySet());
		ranking.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		KTUser me = KTAccountManager.currentAccount();
		long myRank = 0;
		long myScore = 0;
		List<KTUser> page = new ArrayList<KTUser>();
		for (int i = 0; i < ranking.size(); i++) {
			Map.Entry<String, Long> entry = ranking.get(i);
			if (me != null && entry.getKey().equals(me.getGameUserId())) {
				myRank = i + 1;
				myScore = entry.getValue();
			}
			if (i >= startIndex && i < startIndex + count) {
				page.add(KTAccountManager.users.get(entry.getKey()).ranked(i + 1, entry.getValue()));
			}
		}
		listener.onGetLeaderboardResult(true, leaderboardId, new KTLeaderboardPaginator(leaderboardId, page, myRank, myScore), null);
	}
}
