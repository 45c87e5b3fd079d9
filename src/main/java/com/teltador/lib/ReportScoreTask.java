/*
 * Sends one score to a KTPlay leaderboard on KtPlayLib's Handler thread after checking its
 * arguments, and ReportScoreListener takes the reply to the native side.
 */
package com.teltador.lib;

import android.text.TextUtils;

import com.teltador.lib.log.Logger;
import com.ktplay.open.KTLeaderboard;

class ReportScoreTask implements Runnable {

    private final String leaderboardId;
    private final long score;

    ReportScoreTask(String leaderboardId, long score) {
        this.leaderboardId = leaderboardId;
        this.score = score;
    }

    @Override
    public void run() {
        try {
            // An empty id or a negative score, such as -1, only logs an argument error and posts
            // no message. The same holds for an exception thrown while starting the report.
            if (!TextUtils.isEmpty(leaderboardId) && score >= 0) {
                Logger.debug("ktplay", "report score " + score + " to " + leaderboardId);
                KTLeaderboard.reportScore(score, leaderboardId, new ReportScoreListener(this, score, leaderboardId));
            } else {
                Logger.debug("ktplay", "report score arg error");
            }
        } catch (Exception e) {
            Logger.debugJson("ktplay", e);
        }
    }

}
