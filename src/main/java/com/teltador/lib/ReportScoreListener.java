/*
 * Reports the outcome of a score submission started by ReportScoreTask as a
 * KT_EVENT_REPORT_RANK_DATA message. Its payload is the JSON built by
 * KtPlayLib.getReportResultJson. The score and id passed to the constructor appear only in log
 * text.
 */
package com.teltador.lib;

import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.log.Logger;
import com.ktplay.open.KTError;
import com.ktplay.open.KTLeaderboard;

class ReportScoreListener implements KTLeaderboard.OnReportScoreListener {

    final ReportScoreTask task;
    private final long score;
    private final String leaderboardId;

    ReportScoreListener(ReportScoreTask task, long score, String leaderboardId) {
        this.task = task;
        this.score = score;
        this.leaderboardId = leaderboardId;
    }

    @Override
    public void onReportScoreResult(boolean success, String reportedLeaderboardId, long reportedScore, KTError error) {

        // The payload uses reportedLeaderboardId, the id the SDK hands back, not the stored one.
        // The result field is KT_EVENT_REPORT_RANK_DATA_SUCCESS on success and
        // KT_EVENT_REPORT_RANK_DATA_SUCCESS_FAIL otherwise.
        if (success) {
            Logger.debug("ktplay", "report score " + score + " to " + leaderboardId + " success");
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_REPORT_RANK_DATA",
                    KtPlayLib.getReportResultJson(reportedLeaderboardId, "KT_EVENT_REPORT_RANK_DATA_SUCCESS"));

        } else {
            Logger.debug("ktplay", "report score " + score + " to " + leaderboardId + " fail:" + error.failureReason);
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_REPORT_RANK_DATA",
                    KtPlayLib.getReportResultJson(reportedLeaderboardId, "KT_EVENT_REPORT_RANK_DATA_SUCCESS_FAIL"));
        }
    }
}
