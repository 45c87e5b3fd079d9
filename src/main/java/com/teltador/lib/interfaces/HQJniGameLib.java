/*
 * Static bridge that lets native game code call into the Java layer and learn the results.
 * Operations such as asset copy, resource update, payment, login, reports and opening URLs are
 * posted to a Handler on the main looper. Each long operation sets its status field to a WAIT code
 * at once; its listener later sets SUCCESS or FAIL and also pushes a result event through
 * HQGameLib.postNativeMessage. Native code can therefore either poll the status getters or wait
 * for the event. init must run before any posting method, since it alone creates mainHandler.
 */
package com.teltador.lib.interfaces;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.teltador.lib.util.MessageUtils;
import com.teltador.lib.config.AppConfig;
import com.teltador.lib.remoteconfig.RemoteConfigManager;
import com.teltador.lib.log.Logger;
import com.teltador.lib.report.ReporterHub;

import java.util.HashMap;

public class HQJniGameLib {

	//copyAssets
	public static final String	COPY_ASSETS_PROGRESS_EVENT		= "COPY_ASSETS_PROGRESS";
	public static final String	COPY_ASSETS_RETURN_EVENT		= "COPY_ASSETS_RETURN";
	public static final String	COPY_ASSETS_EVENT_FAIL			= "fail";
	public static final String	COPY_ASSETS_EVENT_SUCCESS		= "success";

	/**
	 * Each operation has its own band of status codes (80-82 copy, 96-98 update, 48-50 pay,
	 * 112-114 login), so values from different getters never overlap.
	 */
	public static final int		COPY_ASSETS_STATUS_WAIT			= 80;
	public static final int		COPY_ASSETS_STATUS_FAIL			= 81;
	public static final int		COPY_ASSETS_STATUS_SUCCESS		= 82;

	//updateRes
	public static final String	UPDATE_RES_PROGRESS_EVENT		= "UPDATE_RES_PROGRESS";
	public static final String	UPDATE_RES_RETURN_EVENT			= "UPDATE_RES_RETURN";
	public static final String	UPDATE_RES_EVENT_FAIL			= "fail";
	public static final String	UPDATE_RES_EVENT_SUCCESS		= "success";
	public static final int		UPDATE_RES_STATUS_WAIT			= 96;
	public static final int		UPDATE_RES_STATUS_FAIL			= 97;
	public static final int		UPDATE_RES_STATUS_SUCCESS		= 98;

	//Payment
	public static final String	MIRCOPAYMENT_RETURN_EVENT		= "PAY_RETURN";
	public static final String	MIRCOPAYMENT_EVENT_FAIL			= "fail";
	public static final String	MIRCOPAYMENT_EVENT_SUCCESS		= "success";
	public static final int		MIRCOPAYMENT_STATUS_WAIT		= 48;
	public static final int		MIRCOPAYMENT_STATUS_FAIL		= 49;
	public static final int		MIRCOPAYMENT_STATUS_SUCCESS		= 50;

	//Login
	public static final String	LOGIN_RETURN_EVENT				= "LOGIN_RETURN_EVENT";
	public static final String	LOGIN_EVENT_FAIL				= "fail";
	public static final String	LOGIN_EVENT_SUCCESS				= "success";
	public static final int		LOGIN_STATUS_WAIT				= 112;
	public static final int		LOGIN_STATUS_FAIL				= 113;
	public static final int		LOGIN_STATUS_SUCCESS			= 114;

	/**
	 * All status fields start at 0, which is none of the status codes, so a value of 0 means the
	 * operation has not been started in this process.
	 */
	static int	copyAssetsStatus	= 0;

	static int	copyAssetsProgress	= 0;

	static int	updateResStatus		= 0;

	static int	updateResProgress	= 0;

	static int	mircoPayStatus		= 0;

	static int	loginStatus			= 0;

	//--------------------------------------------------------------------------

	private static HQJniGameLib				instance;

	protected static Context				appContext;

	private static Handler					mainHandler;

	/**
	 * Created on first call; the static methods below never touch the instance, only the static
	 * fields that init and onResume set through it.
	 */
	public static HQJniGameLib getInstance() {
		if (instance == null) {
			instance = new HQJniGameLib();
		}
		return instance;
	}

	/**
	 * Must run before copyAssets, updateRes, mircoPay, login or any other posting method, because
	 * mainHandler is assigned only here; a Handler built on the main looper makes every posted
	 * Runnable run on the UI thread.
	 */
	public void init(Context context) {
		appContext = context;
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * Replaces the stored context so later calls use the resumed one; the handler is kept.
	 */
	public void onResume(Context context) {
		appContext = context;
	}

	public void onPause(Context context) {
	}

	// -------------------------------------------------------------------------

	public static boolean isDevBuild() {
		return AppConfig.getInstance().debugEnabled;
	}

	public static boolean isPrintLog() {
		return AppConfig.getInstance().logEnabled;
	}

	/**
	 * Returns an empty string if building the terminal info or converting it to JSON throws, so
	 * callers must treat "" as no data.
	 */
	public static String getTerminalInfoStr() {
		String result = "";
		try {
			HQTerminalInfo info = HQGameLib.getInstance().getTerminalInfo(appContext);
			result = MessageUtils.toJson(info).toString();
		} catch (Exception e) {
			Logger.errorWithTrace("game", e);
		}
		return result;
	}

	public static String getResourcePath() {
		return HQGameLib.getInstance().getResourcePath(appContext);
	}

	public static String getFileName(String path) {
		return HQGameLib.getInstance().getFileName(appContext, path);
	}

	public static String getGameVersionInfo() {
		return HQGameLib.getInstance().getGameVersionInfo(appContext);
	}

	public static String getUUID() {
		return HQGameLib.getInstance().getUUID();
	}

	public static long getNtpVerifyTime() {
		return HQGameLib.getInstance().getNtpVerifyTime();
	}

	//----------------------------------------------------------------------------------------------------------

	public static Context getContext() {
		return appContext;
	}

	/**
	 * Status and progress are reset synchronously, before the work is posted, so a poll right
	 * after this call reads WAIT and 0 rather than the previous run's result.
	 */
	public static void copyAssets() {
		copyAssetsStatus = COPY_ASSETS_STATUS_WAIT;
		copyAssetsProgress = 0;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					HQGameLib.getInstance().copyAssets(appContext, new HQICopyResListener() {

						@Override
						public void onCopySuccess() {
							copyAssetsStatus = COPY_ASSETS_STATUS_SUCCESS;
							HQGameLib.getInstance().postNativeMessage(COPY_ASSETS_RETURN_EVENT, COPY_ASSETS_EVENT_SUCCESS);
						}

						@Override
						public void onCopyStep(float progress) {
							copyAssetsStatus = COPY_ASSETS_STATUS_WAIT;
							// The float is truncated for the getter while the event carries the
							// full value, e.g. 42.7 is stored as 42 but posted as "42.7".
							copyAssetsProgress = (int) progress;
							HQGameLib.getInstance().postNativeMessage(COPY_ASSETS_PROGRESS_EVENT, progress + "");
						}

						@Override
						public void onCopyFail() {
							copyAssetsStatus = COPY_ASSETS_STATUS_FAIL;
							HQGameLib.getInstance().postNativeMessage(COPY_ASSETS_RETURN_EVENT, COPY_ASSETS_EVENT_FAIL);
						}
					});
				} catch (Exception e) {
					Logger.errorWithTrace("game", e);
					copyAssetsStatus = COPY_ASSETS_STATUS_FAIL;
					HQGameLib.getInstance().postNativeMessage(COPY_ASSETS_RETURN_EVENT, COPY_ASSETS_EVENT_FAIL);
				}
			}
		});
	}

	public static int getCopyAssetsStatus() {
		return copyAssetsStatus;
	}

	public static int getCopyAssetsProgress() {
		return copyAssetsProgress;
	}

	/**
	 * Follows the same reset, post and report pattern as copyAssets, with its own status and
	 * progress fields and event names.
	 */
	public static void updateRes() {
		updateResStatus = UPDATE_RES_STATUS_WAIT;
		updateResProgress = 0;
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				try {
					HQGameLib.getInstance().updateRes(appContext, new HQIUpdateResListener() {
						@Override
						public void onUpdateSuccess() {
							updateResStatus = UPDATE_RES_STATUS_SUCCESS;
							HQGameLib.getInstance().postNativeMessage(UPDATE_RES_RETURN_EVENT, UPDATE_RES_EVENT_SUCCESS);
						}

						@Override
						public void onUpdateProgress(float progress) {
							updateResStatus = UPDATE_RES_STATUS_WAIT;
							updateResProgress = (int) progress;
							HQGameLib.getInstance().postNativeMessage(UPDATE_RES_PROGRESS_EVENT, progress + "");
						}

						@Override
						public void onUpdateFail() {
							updateResStatus = UPDATE_RES_STATUS_FAIL;
							HQGameLib.getInstance().postNativeMessage(UPDATE_RES_RETURN_EVENT, UPDATE_RES_EVENT_FAIL);
						}
					});
				} catch (Exception e) {
					Logger.errorWithTrace("game", e);
					updateResStatus = UPDATE_RES_STATUS_FAIL;
					HQGameLib.getInstance().postNativeMessage(UPDATE_RES_RETURN_EVENT, UPDATE_RES_EVENT_FAIL);
				}
			}
		});
	}

	public static int getUpdateResStatus() {
		return updateResStatus;
	}

	public static int getUpdateResProgress() {
		return updateResProgress;
	}

	public static int getDefaultPayChannelId() {
		return HQGameLib.getInstance().getDefaultPayChannelId();
	}

	/**
	 * Unlike copy and update there is no progress field; only the status is reset to WAIT before
	 * posting.
	 */
	public static void mircoPay(final String paramsJson) {

		mircoPayStatus = MIRCOPAYMENT_STATUS_WAIT;

		mainHandler.post(new Runnable() {

			@Override
			public void run() {

				try {

					// A malformed string fails in fromJson and is reported as a failed payment.
					HQPaymentParm paymentParm = new HQPaymentParm();
					paymentParm.fromJson(paramsJson);
					HQGameLib.getInstance().mircoPay(appContext, paymentParm, new HQIPaymentListener() {

						@Override
						public void onPaySuccess(int hqPayCode) {
							// The hqPayCode passed here is not forwarded; native code receives
							// only the success string.
							mircoPayStatus = MIRCOPAYMENT_STATUS_SUCCESS;
							HQGameLib.getInstance().postNativeMessage(MIRCOPAYMENT_RETURN_EVENT, MIRCOPAYMENT_EVENT_SUCCESS);
						}

						@Override
						public void onPayFail(String result) {
							mircoPayStatus = MIRCOPAYMENT_STATUS_FAIL;
							HQGameLib.getInstance().postNativeMessage(MIRCOPAYMENT_RETURN_EVENT, MIRCOPAYMENT_EVENT_FAIL);
						}

						// A cancel is reported with the same FAIL status and fail event as a
						// failure, so native code cannot tell the two apart.
						@Override
						public void onPayCancel(String result) {
							mircoPayStatus = MIRCOPAYMENT_STATUS_FAIL;
							HQGameLib.getInstance().postNativeMessage(MIRCOPAYMENT_RETURN_EVENT, MIRCOPAYMENT_EVENT_FAIL);
						}
					});
				} catch (Exception e) {
					Logger.errorWithTrace("game", e);
					mircoPayStatus = MIRCOPAYMENT_STATUS_FAIL;
					HQGameLib.getInstance().postNativeMessage(MIRCOPAYMENT_RETURN_EVENT, MIRCOPAYMENT_EVENT_FAIL);
				}
			}
		});
	}

	public static int getMircoPayStatus() {
		return mircoPayStatus;
	}

	/**
	 * Always returns an empty string.
	 */
	public static String getPolicy() {
		return "";
	}

	/**
	 * Runs synchronously on the calling thread, unlike login, which is posted.
	 */
	public static boolean hasLogin() {
		return HQGameLib.getInstance().hasLogin(appContext);
	}

	/**
	 * paramsJson is parsed into a string map on the main thread; a parse exception lands in the
	 * catch and is reported as a failed login.
	 */
	public static void login(final String paramsJson) {
		loginStatus = LOGIN_STATUS_WAIT;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {

					HashMap<String, String> params = MessageUtils.parseMap(paramsJson);

					HQGameLib.getInstance().login(appContext, params, new HQILoginListener() {

						@Override
						public void onLoginSuccess(HashMap<String, String> loginfo) {
							loginStatus = LOGIN_STATUS_SUCCESS;
							HQGameLib.getInstance().postNativeMessage(LOGIN_RETURN_EVENT, LOGIN_EVENT_SUCCESS);
						}

						@Override
						public void onLoginFail(String result) {
							loginStatus = LOGIN_STATUS_FAIL;
							HQGameLib.getInstance().postNativeMessage(LOGIN_RETURN_EVENT, LOGIN_EVENT_FAIL);
						}

						@Override
						public void onLoginCancel(String result) {
							// Cancel maps to failure here, as it does for payment.
							loginStatus = LOGIN_STATUS_FAIL;
							HQGameLib.getInstance().postNativeMessage(LOGIN_RETURN_EVENT, LOGIN_EVENT_FAIL);
						}
					});
				} catch (Exception e) {
					Logger.errorWithTrace("login", e);
					loginStatus = LOGIN_STATUS_FAIL;
					HQGameLib.getInstance().postNativeMessage(LOGIN_RETURN_EVENT, LOGIN_EVENT_FAIL);
				}
			}
		});
	}

	public static int getLoginStatus() {
		return loginStatus;
	}

	public static boolean hasQuitDeposit() {
		return HQGameLib.getInstance().hasQuitDeposit(appContext);
	}

	/**
	 * quitGame, pauseGame and moreGame only post a call to HQGameLib; they set no status and send
	 * no event back.
	 */
	public static void quitGame() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HQGameLib.getInstance().quitGame(appContext);
			}
		});
	}

	public static void pauseGame() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HQGameLib.getInstance().pauseGame(appContext);
			}
		});
	}

	/**
	 * Reads synchronously while setSoundEnable is posted, so a read right after a set may still
	 * return the old value until the main thread runs the posted Runnable.
	 */
	public static boolean isSoundEnable() {
		return HQGameLib.getInstance().isSoundEnable(appContext);
	}

	public static void setSoundEnable(final boolean enabled) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (enabled) {
					HQGameLib.getInstance().setSoundEnable(appContext, true);
				} else {
					HQGameLib.getInstance().setSoundEnable(appContext, false);
				}
			}
		});
	}

	public static void moreGame() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HQGameLib.getInstance().moreGame(appContext);
			}
		});
	}
	//---------------------------------------------------------------------------------------------------------------------------

	public static void report(final String eventId, final String eventParam) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!MessageUtils.isEmpty(eventId)) {
					if (MessageUtils.isEmpty(eventParam)) {
						HQGameLib.getInstance().reportEvent(appContext, eventId, "");
					} else {
						HQGameLib.getInstance().reportEvent(appContext, eventId, eventParam);
					}
				}
			}
		});
	}

	/**
	 * Trigger and level-begin or level-pass reports carry only ints, so unlike report they need no
	 * empty check.
	 */
	public static void reportTrigger(final int triggerId, final int status) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HQGameLib.getInstance().reportTrigger(appContext, triggerId, status);
			}
		});
	}

	public static void reportLevelBegin(final int levelId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HQGameLib.getInstance().reportLevelBegin(appContext, levelId);
			}
		});
	}

	public static void reportPassLevel(final int levelId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				HQGameLib.getInstance().reportPassLevel(appContext, levelId);
			}
		});
	}

	/**
	 * An empty reason is passed on as "" rather than as the original value.
	 */
	public static void reportFailLevel(final int levelId, final String reason) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!MessageUtils.isEmpty(reason)) {
					HQGameLib.getInstance().reportFailLevel(appContext, levelId, reason);
				} else {
					HQGameLib.getInstance().reportFailLevel(appContext, levelId, "");
				}
			}
		});
	}
	
	/**
	 * The coin and item reports go straight to ReporterHub rather than through HQGameLib;
	 * reportGetCoin here maps to reportGainCoin there.
	 */
	public static void reportGetCoin(final String currencyType, final String reason, final int amount, final int balance) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ReporterHub.getInstance().reportGainCoin(appContext, currencyType, reason, amount, balance);
			}
		});
	}
	
	public static void reportComsumeCoin(final String currencyType, final String reason, final int amount, final int balance) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ReporterHub.getInstance().reportComsumeCoin(appContext, currencyType, reason, amount, balance);
			}
		});
	}
	
	public static void reportBuyItem(final String currencyType, final String accountId, final int balance, final String itemName, final int cost, final String ip) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ReporterHub.getInstance().reportBuyItem(appContext, currencyType, accountId, balance, itemName, cost, ip);
			}
		});
	}
	
	public static void reportGetItem(final String itemName, final String reason, final int itemNumber, final String accountId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ReporterHub.getInstance().reportGetItem(appContext, itemName, reason, itemNumber, accountId);
			}
		});
	}
	
	public static void reportComsumeItem(final String itemName, final String accountId, final int itemNumber, final String reason) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ReporterHub.getInstance().reportComsumeItem(appContext, itemName, accountId, itemNumber, reason);
			}
		});
	}
	
	//---------------------------------------------------------------------------------------------------------------------------

	public static void openUrl(final String url) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!TextUtils.isEmpty(url)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						appContext.startActivity(intent);
					}
				} catch (Exception e) {
					Logger.errorWithTrace("base", e);
				}
			}
		});
	}

	//-------------------------native remote config manager----------------------------------------------------------------------------------------

	public static String getConfigString() {
		String result = "";
		try {
			result = HQGameLib.getInstance().getConfigString();
		} catch (Exception e) {
			Logger.errorWithTrace("game", e);
		}
		return result;
	}

	/**
	 * Exceptions from storing the JSON are logged and swallowed, so the caller gets no sign of
	 * failure.
	 */
	public static void setConfigString(String configString) {
		try {
			RemoteConfigManager.getInstance().setConfigJson(configString);
		} catch (Exception e) {
			Logger.errorWithTrace("game", e);
		}
	}
}
