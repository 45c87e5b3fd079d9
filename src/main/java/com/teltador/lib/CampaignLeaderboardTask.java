/*
 * Runs on KtPlayLib's Handler thread and fetches one page of a leaderboard for the campaign
 * screen. It uses the same global leaderboard call as the arena task, and the two differ only in
 * which listener, and so which event name, carries the reply. Invalid arguments or an exception
 * while starting the call post KT_GETLEADERBOARD_FAIL right away.
 */
package com.teltador.lib;

import android.text.TextUtils;

import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.log.Logger;
import com.ktplay.open.KTLeaderboard;

class CampaignLeaderboardTask implements Runnable {

    private final int beginIndex;
    private final int count;
    private final String leaderboardId;

    CampaignLeaderboardTask(String leaderboardId, int beginIndex, int count) {
        this.leaderboardId = leaderboardId;
        this.beginIndex = beginIndex;
        this.count = count;
    }

    @Override
    public void run() {

        try {
            // Rejects an empty id, a negative start or a count of 0 or less; for example, a start
            // of -1 fails the check before the SDK is called.
            if (!TextUtils.isEmpty(leaderboardId) && beginIndex >= 0 && count > 0) {
                KTLeaderboard.globalLeaderboard(leaderboardId, beginIndex, count, new CampaignLeaderboardListener(this));
            } else {
                Logger.debug("ktplay", "getLeaderboard arg error");
                HQGameLib.getInstance().postNativeMessage("KT_EVENT_GETLEADERBOARD_CAMPAIGN", "KT_GETLEADERBOARD_FAIL");
            }
        } catch (Exception e) {
            Logger.debugJson("ktplay", e);
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_GETLEADERBOARD_CAMPAIGN", "KT_GETLEADERBOARD_FAIL");
        }
    }

}
