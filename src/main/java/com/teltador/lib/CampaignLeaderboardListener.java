/*
 * Receives the result of a campaign leaderboard request started by CampaignLeaderboardTask and
 * reports it to the native side under KT_EVENT_GETLEADERBOARD_CAMPAIGN. The payload is the JSON
 * built by KtPlayLib.getLeaderBoardJson, or KT_GETLEADERBOARD_FAIL when the SDK reports failure or
 * the JSON comes back null or empty.
 */
package com.teltador.lib;

import android.text.TextUtils;

import com.teltador.lib.interfaces.HQGameLib;
import com.ktplay.open.KTError;
import com.ktplay.open.KTLeaderboard;
import com.ktplay.open.KTLeaderboardPaginator;

class CampaignLeaderboardListener implements KTLeaderboard.OnGetLeaderboardListener {

    final CampaignLeaderboardTask task;

    CampaignLeaderboardListener(CampaignLeaderboardTask task) {
        this.task = task;
    }

    @Override
    public void onGetLeaderboardResult(boolean success, String leaderboardId,
                                       KTLeaderboardPaginator leaderboard, KTError error) {
        if (success) {
            String result = KtPlayLib.getLeaderBoardJson(leaderboard);

            if (TextUtils.isEmpty(result)) {
                HQGameLib.getInstance().postNativeMessage("KT_EVENT_GETLEADERBOARD_CAMPAIGN", "KT_GETLEADERBOARD_FAIL");
            } else {
                HQGameLib.getInstance().postNativeMessage("KT_EVENT_GETLEADERBOARD_CAMPAIGN", result);
            }

        } else {
            HQGameLib.getInstance().postNativeMessage("KT_EVENT_GETLEADERBOARD_CAMPAIGN", "KT_GETLEADERBOARD_FAIL");
        }
    }

}
