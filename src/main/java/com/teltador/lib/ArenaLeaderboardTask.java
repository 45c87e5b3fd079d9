/*
 * Checks the arguments of an arena leaderboard request and, if they pass, asks the KTPlay SDK for
 * a page of the global leaderboard, with the reply going to an ArenaLeaderboardListener. KtPlayLib
 * posts this task to its Handler, so run executes on that Handler's thread. Bad arguments and
 * exceptions both post KT_GETLEADERBOARD_FAIL under KT_EVENT_GETLEADERBOARD_ARENA.
 */
package com.teltador.lib;

import android.text.TextUtils;

import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.log.Logger;
import com.ktplay.open.KTLeaderboard;

class ArenaLeaderboardTask implements Runnable {

    private final int beginIndex;
    private final int count;
    private final String leaderboardId;

    ArenaLeaderboardTask(String leaderboardId, int beginIndex, int count) {
        this.leaderboardId = leaderboardId;
        this.beginIndex = beginIndex;
        this.count = count;
    }

    @Override
    public void run() {

        try {
            // A page needs a non-empty id, a start of 0 or more and a positive size, so (id, 0, 0)
            // is rejected because count is 0.
            if (!TextUtils.isEmpty(leaderboardId) && beginIndex >= 0 && count > 0) {
                // 全球排行榜
                KTLeaderboard.globalLeaderboard(leaderboardId, beginIndex, count, new ArenaLeaderboardListener(this));
            } else {
                Logger.debug("ktplay", "getLeaderboard arg error");
                HQGameLib.getInstance().postNativeMessage("KT_EVENT_GETLEADERBOARD_ARENA", "KT_GETLEADERBOARD_FAIL");
            }
        } catch (Exception e) {
            Logger.debugJson("ktplay", e);
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_GETLEADERBOARD_ARENA", "KT_GETLEADERBOARD_FAIL");
        }
    }

}
