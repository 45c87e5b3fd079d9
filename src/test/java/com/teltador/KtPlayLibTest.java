/*
 * Drives the static KtPlayLib bridge after a full game start and checks each call by the native
 * messages it produces. The after helper isolates the messages of one call by taking the log's
 * size before the call and slicing off everything after it. KTPlay callbacks are simulated by
 * invoking the listeners the bridge registered on the KTPlay stub, and calls into KTPlay are
 * checked through the stub's records. Inside loginScoreAndLeaderboard the order matters: the
 * nickname and the score are set only after the login.
 */
package com.teltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ktplay.open.KTPlay;
import com.ktplay.open.KTRewardItem;
import com.teltador.lib.KtPlayLib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The KTPlay bridge as the game's native side calls it; every result is a native message.
 */
public class KtPlayLibTest extends GameTestBase {

	@Before
	public void start() {
		startGame();
	}

	/**
	 * Example: with 3 messages logged before and 2 added by the call, it returns the messages at
	 * indexes 3 and 4; one idle pass first delivers anything the call posted to the main looper.
	 * The sublist is copied because subList is only a view of the log list.
	 */
	private static List<String> after(Runnable call) {
		int before = nativeMessages().size();
		call.run();
		idle();
		List<String> messages = nativeMessages();
		return new ArrayList<String>(messages.subList(before, messages.size()));
	}

	@Test
	public void loginScoreAndLeaderboard() throws Exception {
		assertTrue(KtPlayLib.isEnable());
		assertFalse(KtPlayLib.isLogin());
		// The first login is expected to yield two success messages and a repeated login with the
		// same id only one.
		assertEquals(List.of("KT_EVENT_LOGIN KT_LOGIN_SUCCESS", "KT_EVENT_LOGIN KT_LOGIN_SUCCESS"),
				after(() -> KtPlayLib.login("player-1")));
		assertTrue(KtPlayLib.isLogin());
		assertEquals(List.of("KT_EVENT_LOGIN KT_LOGIN_SUCCESS"), after(() -> KtPlayLib.login("player-1")));

		assertEquals(List.of("KT_EVENT_SETNICK KT_SETNICK_SUCCESS"), after(() -> KtPlayLib.setNickname("Hero")));
		JSONObject account = new JSONObject(KtPlayLib.getCurrentAccount());
		assertEquals("player-1", account.getString("gameuserid"));
		assertEquals("Hero", account.getString("nickname"));

		assertEquals(List.of("KT_EVENT_REPORT_RANK_DATA {\"leaderboardname\":\"arena\",\"result\":\"KT_EVENT_REPORT_RANK_DATA_SUCCESS\"}"),
				after(() -> KtPlayLib.reportScore("arena", 120)));
		// Start 0 and count 10; the test expects rank 1 and score 120 from the score reported just
		// before, with the nickname set above.
		String campaign = after(() -> KtPlayLib.getLeaderboardWithCampaign("arena", 0, 10)).get(0);
		assertTrue(campaign.startsWith("KT_EVENT_GETLEADERBOARD_CAMPAIGN "));
		// The JSON payload is everything after the first space of "EVENT payload".
		JSONObject board = new JSONObject(campaign.substring(campaign.indexOf(' ') + 1));
		assertEquals(1, board.getInt("myrank"));
		assertEquals(120, board.getLong("myscore"));
		assertEquals("Hero", board.getJSONArray("leadboard").getJSONObject(0).getString("nick"));
		String arena = after(() -> KtPlayLib.getLeaderboardWithArena("arena", 0, 5)).get(0);
		assertTrue(arena.startsWith("KT_EVENT_GETLEADERBOARD_ARENA {"));

		KtPlayLib.setNotifyEnable(false);
		KtPlayLib.showInterstitialNotification();
		KtPlayLib.showKtWindows();
		idle();
		// The stub records the calls in the order they were made, so the list checks order as
		// well.
		assertEquals(List.of("notification false", "interstitial", "show"), KTPlay.records);

		ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();
		rewards.add(new KTRewardItem("gold", "Gold", 50));
		assertEquals(List.of("KT_EVENT_REWARD [{\"typeid\":\"gold\",\"name\":\"Gold\",\"value\":50}]"),
				after(() -> KTPlay.rewardsListener.onDispatchRewards(rewards)));
		// A change to true sends KT_EVENT_NEWSTATUS with an empty payload; a change to false,
		// checked next, sends nothing.
		assertEquals(List.of("KT_EVENT_NEWSTATUS "), after(() -> KTPlay.activityStatusListener.onActivityChanged(true)));
		assertEquals(List.of(), after(() -> KTPlay.activityStatusListener.onActivityChanged(false)));
	}

	/**
	 * Empty board name, count 0, start -1 and an unknown board each yield the matching FAIL event
	 * instead of a board.
	 */
	@Test
	public void badLeaderboardArgumentsFail() {
		assertEquals(List.of("KT_EVENT_GETLEADERBOARD_CAMPAIGN KT_GETLEADERBOARD_FAIL"),
				after(() -> KtPlayLib.getLeaderboardWithCampaign("", 0, 10)));
		assertEquals(List.of("KT_EVENT_GETLEADERBOARD_CAMPAIGN KT_GETLEADERBOARD_FAIL"),
				after(() -> KtPlayLib.getLeaderboardWithCampaign("arena", 0, 0)));
		assertEquals(List.of("KT_EVENT_GETLEADERBOARD_ARENA KT_GETLEADERBOARD_FAIL"),
				after(() -> KtPlayLib.getLeaderboardWithArena("arena", -1, 10)));
		assertEquals(List.of("KT_EVENT_GETLEADERBOARD_ARENA KT_GETLEADERBOARD_FAIL"),
				after(() -> KtPlayLib.getLeaderboardWithArena("no-such-board", 0, 10)));
	}

	/**
	 * This test never logs in, so everything below runs logged out.
	 */
	@Test
	public void scoresAreRefusedOnBadInputOrWithoutLogin() {
		// A negative score or an empty board name is dropped without any message, while valid
		// arguments without a login give the SUCCESS_FAIL result.
		assertEquals(List.of(), after(() -> KtPlayLib.reportScore("arena", -1)));
		assertEquals(List.of(), after(() -> KtPlayLib.reportScore("", 10)));
		assertEquals(List.of("KT_EVENT_REPORT_RANK_DATA {\"leaderboardname\":\"arena\",\"result\":\"KT_EVENT_REPORT_RANK_DATA_SUCCESS_FAIL\"}"),
				after(() -> KtPlayLib.reportScore("arena", 10)));
		assertEquals(List.of("KT_EVENT_SETNICK KT_SETNICK_FAIL"), after(() -> KtPlayLib.setNickname("Hero")));
		assertEquals(null, KtPlayLib.getCurrentAccount());
	}
}
