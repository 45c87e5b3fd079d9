/*
 * Bridges the game's native side to the KTPlay SDK through static entry points. Login, score
 * reports, leaderboard pages, notification settings and the SDK windows are posted as Runnables to
 * a Handler that is created in init, and results return as HQGameLib.postNativeMessage(event,
 * payload) calls. init must run before any method that posts to m_JniHandler, because the Handler
 * is only created there. The private JSON helpers turn SDK objects into payload strings and return
 * null when building the JSON throws.
 */
package com.teltador.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.teltador.lib.interfaces.HQGameLib;
import com.teltador.lib.log.Logger;
import com.ktplay.open.KTAccountManager;
import com.ktplay.open.KTError;
import com.ktplay.open.KTLeaderboardPaginator;
import com.ktplay.open.KTPlay;
import com.ktplay.open.KTRewardItem;
import com.ktplay.open.KTUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KtPlayLib {

    private static final String TAG = "ktplay";
    private static final String KT_LOGIN_SUCCESS = "KT_LOGIN_SUCCESS";
    private static final String KT_LOGIN_FAIL = "KT_LOGIN_FAIL";
    private static final String KT_EVENT_LOGIN = "KT_EVENT_LOGIN";
    private static final String KT_EVENT_NEWSTATUS = "KT_EVENT_NEWSTATUS";
    private static final String KT_EVENT_REWARD = "KT_EVENT_REWARD";

    private static final String KT_SETNICK_SUCCESS = "KT_SETNICK_SUCCESS";
    private static final String KT_SETNICK_FAIL = "KT_SETNICK_FAIL";
    private static final String KT_EVENT_SETNICK = "KT_EVENT_SETNICK";

    /**
     * These event names and codes are shared with the native side. The task and listener classes
     * in this package write the same strings inline, so a rename has to be made in both places.
     */
    private static final String KT_EVENT_REPORT_RANK_DATA = "KT_EVENT_REPORT_RANK_DATA";

    private static final String KT_EVENT_REPORT_RANK_DATA_SUCCESS = "KT_EVENT_REPORT_RANK_DATA_SUCCESS";
    private static final String KT_EVENT_REPORT_RANK_DATA_SUCCESS_FAIL = "KT_EVENT_REPORT_RANK_DATA_SUCCESS_FAIL";

    private static final String KT_GETLEADERBOARD_FAIL = "KT_GETLEADERBOARD_FAIL";
    private static final String KT_EVENT_GETLEADERBOARD_ARENA = "KT_EVENT_GETLEADERBOARD_ARENA";
    private static final String KT_EVENT_GETLEADERBOARD_CAMPAIGN = "KT_EVENT_GETLEADERBOARD_CAMPAIGN";

    private static final String APPKEY = "YOUR_KTPLAY_APP_KEY";
    private static final String APPSECRET = "YOUR_KTPLAY_APP_SECRET";

    /**
     * Created lazily by getInstance; the context and Handler are static, so every caller shares
     * them.
     */
    private static KtPlayLib m_Instance;
    /**
     * Set by init and replaced on each onResume.
     */
    private static Context m_Context;
    /**
     * Bound to the looper of the thread that called init; every task posted through it runs on
     * that thread.
     */
    private static Handler m_JniHandler;

    private KtPlayLib() {

    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static KtPlayLib getInstance() {
        if (null == m_Instance) {
            m_Instance = new KtPlayLib();
        }

        return m_Instance;
    }

    /**
     * The context must be an Activity, because it is cast for startWithAppKey. The calling thread
     * needs a Looper, because new Handler() binds to it.
     */
    public void init(Context context) {
        m_Context = context;
        m_JniHandler = new Handler();

        Logger.debug(TAG, "ktplay init");

        KTPlay.startWithAppKey((Activity) m_Context, APPKEY, APPSECRET);

        // A null reward list makes the helper return null, and nothing is posted. An empty list
        // gives "[]", which is not empty and is still posted.
        KTPlay.setOnDispatchRewardsListener(new KTPlay.OnDispatchRewardsListener() {

            @Override
            public void onDispatchRewards(ArrayList<KTRewardItem> rewards) {
                String events = getRewardItemListJson(rewards);
                if (!TextUtils.isEmpty(events)) {
                    HQGameLib.getInstance().postNativeMessage(KT_EVENT_REWARD, events);
                }
            }
        });

        KTPlay.setOnActivityStatusChangedListener(new KTPlay.OnActivityStatusChangedListener() {

            @Override
            public void onActivityChanged(boolean new_status) {
                // Only a change to true is reported, with an empty payload; a change to false
                // produces no message.
                if (new_status) {
                    HQGameLib.getInstance().postNativeMessage(KT_EVENT_NEWSTATUS, "");
                }
            }
        });

        // 监听用户帐号登陆状态变化
        KTAccountManager.OnLoginStatusChangedListener listener = new KTAccountManager.OnLoginStatusChangedListener() {
            @Override
            public void onLoginStatusChanged(boolean login, KTUser user) {
                // A logout produces no message; only a login is forwarded, as KT_LOGIN_SUCCESS.
                if (login) {
                    Logger.debug(TAG, "OnLoginStatusChangedListener" + login);
                    HQGameLib.getInstance().postNativeMessage(KT_EVENT_LOGIN, KT_LOGIN_SUCCESS);
                }
            }
        };
        // 进行监听
        KTAccountManager.setLoginStatusChangedListener(listener);
    }

    public void onPause(Context context) {

        KTPlay.onPause(context);
    }

    /**
     * Keeps the stored context pointing at the most recently resumed one; onPause leaves it
     * unchanged.
     */
    public void onResume(Context context) {
        m_Context = context;
        KTPlay.onResume(context);
    }


    public static boolean isEnable() {
        return KTPlay.isEnabled();
    }

    public static boolean isLogin() {
        Logger.debug(TAG, "ktplay isLogin = " + (KTAccountManager.isLoggedIn() ? "true" : "false"));
        return KTAccountManager.isLoggedIn();
    }

    public static void login(String username) {
        // An existing session skips the SDK call and reports success at once on the caller's
        // thread. Otherwise, LoginTask logs in on the Handler thread and LoginResultListener
        // reports the outcome.
        if (KTAccountManager.isLoggedIn()) {
            HQGameLib.getInstance().postNativeMessage(KT_EVENT_LOGIN, KT_LOGIN_SUCCESS);
            return;
        }

        m_JniHandler.post(new LoginTask(username));


    }


    public static void setNotifyEnable(final boolean enable) {
        // enable is final so the anonymous Runnable can capture it. SDK exceptions are only
        // logged, and nothing is sent back to the native side.
        m_JniHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    KTPlay.setNotificationEnabled(enable);
                } catch (Exception e) {
                    Logger.debugJson(TAG, e);
                }
            }
        });
    }


    /**
     * Like setNotifyEnable and showKtWindows, this runs on the Handler thread and only logs
     * failures.
     */
    public static void showInterstitialNotification() {
        m_JniHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    KTPlay.showInterstitialNotification();
                } catch (Exception e) {
                    Logger.debugJson(TAG, e);
                }
            }
        });
    }

    public static void showKtWindows() {
        m_JniHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    KTPlay.show();
                } catch (Exception e) {
                    Logger.debugJson(TAG, e);
                }
            }
        });
    }


    /**
     * Runs on the caller's thread and returns {"gameuserid":…,"nickname":…}. If currentAccount
     * gives null, the dereference inside getUserDataJson throws and is caught, so null is
     * returned.
     */
    public static String getCurrentAccount() {

        KTUser curLoggedInUser = KTAccountManager.currentAccount();
        String userString = getUserDataJson(curLoggedInUser);
        return userString;
    }


    /**
     * Unlike most calls here, this goes to the SDK directly on the caller's thread, not through
     * the Handler. The outcome arrives as KT_SETNICK_SUCCESS or KT_SETNICK_FAIL under
     * KT_EVENT_SETNICK.
     */
    public static void setNickname(String name) {

        KTAccountManager.setNickname(name, new KTAccountManager.OnSetNicknameListener() {


            @Override
            public void onSetNicknameResult(boolean success, String nickname, KTUser user, KTError error) {
                if (success) {
                    HQGameLib.getInstance().postNativeMessage(KT_EVENT_SETNICK, KT_SETNICK_SUCCESS);
                } else {
                    HQGameLib.getInstance().postNativeMessage(KT_EVENT_SETNICK, KT_SETNICK_FAIL);
                }
            }
        });
    }

    /**
     * Argument checks and the SDK call happen later in ReportScoreTask, and the result reaches the
     * native side through ReportScoreListener.
     */
    public static void reportScore(String leaderboardId, long score) {
        m_JniHandler.post(new ReportScoreTask(leaderboardId, score));
    }

    /**
     * offset and limit become the task's beginIndex and count; a call with offset 0 and limit 20
     * asks for the first 20 entries.
     */
    public static void getLeaderboardWithCampaign(String leaderboardID, int offset, int limit) {

        m_JniHandler.post(new CampaignLeaderboardTask(leaderboardID, offset, limit));
    }

    public static void getLeaderboardWithArena(String leaderboardID, int offset, int limit) {
        m_JniHandler.post(new ArenaLeaderboardTask(leaderboardID, offset, limit));
    }


    private static String getUserDataJson(KTUser user) {
        JSONObject jsonObj = new JSONObject();
        String result = "";
        try {
            jsonObj.put("gameuserid", user.getGameUserId());
            jsonObj.put("nickname", user.getNickname());
            result = jsonObj.toString();
        } catch (Exception e) {
            result = null;
            Logger.debugJson(TAG, e);
        }

        return result;
    }

    /**
     * Builds {"leaderboardname","leaderboardicon","myrank","myscore","leadboard":[…]}, where each
     * array entry holds nick, rank, score, headicon and city. A page with three users gives three
     * entries in getUsers() order. Any exception makes the result null, which both leaderboard
     * listeners report as KT_GETLEADERBOARD_FAIL.
     */
    static String getLeaderBoardJson(KTLeaderboardPaginator leadBoard) {
        JSONObject jsonObj = new JSONObject();
        String result = "";
        try {
            jsonObj.put("leaderboardname", leadBoard.getLeaderboardName());
            jsonObj.put("leaderboardicon", leadBoard.getLeaderboardIcon());
            jsonObj.put("myrank", leadBoard.getMyRank());
            jsonObj.put("myscore", leadBoard.getMyScore());

            JSONArray leaderboardlist = new JSONArray();

            // The loop runs to getItemCount, but each entry is read from getUsers(), so the two
            // counts have to agree.
            for (int i = 0; i < leadBoard.getItemCount(); i++) {
                JSONObject leaderboarditem = new JSONObject();
                leaderboarditem.put("nick", leadBoard.getUsers().get(i).getNickname());
                leaderboarditem.put("rank", leadBoard.getUsers().get(i).getRank());
                leaderboarditem.put("score", leadBoard.getUsers().get(i).getScore());
                leaderboarditem.put("headicon", leadBoard.getUsers().get(i).getHeaderUrl());
                leaderboarditem.put("city", leadBoard.getUsers().get(i).getCity());
                leaderboardlist.put(leaderboarditem);
            }

            jsonObj.put("leadboard", leaderboardlist);
            result = jsonObj.toString();
        } catch (Exception e) {
            result = null;
            Logger.debugJson(TAG, e);
        }

        return result;
    }

    /**
     * Produces an array such as [{"typeid":…,"name":…,"value":…}] with one object per reward, in
     * list order.
     */
    private static String getRewardItemListJson(ArrayList<KTRewardItem> itemList) {
        String events = "";
        try {
            JSONArray eventsArray = new JSONArray();
            for (int i = 0; i < itemList.size(); i++) {
                JSONObject event = new JSONObject();
                event.put("typeid", itemList.get(i).getTypeId());
                event.put("name", itemList.get(i).getName());
                event.put("value", itemList.get(i).getValue());
                eventsArray.put(event);
            }
            events = eventsArray.toString();


        } catch (Exception e) {
            events = null;
            Logger.debugJson(TAG, e);
        }

        return events;
    }

    /**
     * Pairs a leaderboard id with a result code, giving for example
     * {"leaderboardname":"board1","result":"KT_EVENT_REPORT_RANK_DATA_SUCCESS"}; any exception
     * gives null.
     */
    static String getReportResultJson(String leaderBoardName, String result) {
        JSONObject jsonObj = new JSONObject();
        String reportJson = "";
        try {
            jsonObj.put("leaderboardname", leaderBoardName);
            jsonObj.put("result", result);
            reportJson = jsonObj.toString();
        } catch (Exception e) {
            reportJson = null;
            Logger.debugJson(TAG, e);
        }

        return reportJson;
    }
}
