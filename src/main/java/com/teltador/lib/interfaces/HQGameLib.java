/*
 * Acts as the single entry point of the game SDK: a lazily created singleton whose init must
 * succeed before most other calls do anything. init loads the bundled app config and fills the
 * shared DeviceInfo terminal record. It then asks a server for remote config, picks resource and
 * download directories, starts the reporter hub, installs a default runtime and can start an NTP
 * sync thread. Later calls read that shared state: payment goes through the PaymentResultHandler
 * singleton, event reports go to ReporterHub, resource copy and update run on their own threads
 * between the two directories, and login, sound and exit calls are handed to the current
 * HQIRuntime. Most calls made before a successful init only log "SDK not init" and return a
 * neutral value such as false, null or an empty string.
 */
package com.teltador.lib.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.device.DeviceInfo;
import com.teltador.lib.log.Logger;
import com.teltador.lib.nativebridge.CocosBridge;
import com.teltador.lib.ntp.TimeSync;
import com.teltador.lib.payment.PaymentResultHandler;
import com.teltador.lib.protocol.http.NetworkClient;
import com.teltador.lib.protocol.message.PacketCodec;
import com.teltador.lib.protocol.message.PingReq;
import com.teltador.lib.protocol.message.LoginReq;
import com.teltador.lib.remoteconfig.RemoteConfigManager;
import com.teltador.lib.report.ReporterHub;
import com.teltador.lib.resource.ResCopier;
import com.teltador.lib.resource.ResUpdater;
import com.teltador.lib.resource.ResourcePaths;
import com.teltador.lib.util.MessageUtils;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps only the runtime and the init flag itself; config, terminal info, resource paths, payment
 * and time state all live in other singletons reached through their getInstance methods.
 */
public class HQGameLib
{

    /**
     * Created on the first getInstance call and never reset in this class, so one object serves
     * the whole process.
     */
    private static HQGameLib instance;
    /**
     * Set to a default HQIRuntime by init and replaced only by a non-null setRuntime argument, so
     * it is non-null whenever initialized is true.
     */
    private HQIRuntime runtime;
    /**
     * Turns true only after all setup steps in init have run; it gates most public methods and
     * makes repeat init calls return at once.
     */
    private boolean initialized = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private HQGameLib()
    {

    }

    public static HQGameLib getInstance()
    {
        // Lazy creation with no locking: whichever caller arrives first while the field is null
        // builds the instance.
        if (instance == null)
            instance = new HQGameLib();
        return instance;
    }

    /**
     * 初始化SDK
     * 
     * @param context
     *            当前的Context
     * @param useExternal
     *            资源是否存放到外部存储
     * @param syncServerTime
     *            是否开启ntp时间同步
     * @return 是否初始化成功
     */
    public boolean init(Context context, boolean useExternal, boolean syncServerTime)
    {
        // A repeat call returns true without re-reading config, so new useExternal and
        // syncServerTime values passed later are ignored.
        if (initialized)
        {
            return true;
        }
        Log.d("base", "=======HQGameLib init begin======");

        try
        {
            // Loads the native library hqbase before any shared state is touched, so a failure
            // here stops init before config or terminal info is set.
            System.loadLibrary("hqbase");

            // load hqconfig.dat
            if (!AppConfig.getInstance().load(context))
            {
                // Throwing jumps to the outer catch, so init returns false and initialized stays
                // false, which lets a later call try again from the start.
                throw new Exception("init hqconfig.dat fail");
            }
            Logger.debug("base", "init hqconfig success");

            // load terminal info
            DeviceInfo deviceInfo = DeviceInfo.getInstance();
            // Replaces any earlier terminal record; each probe below sits in its own try so a
            // failing probe blanks only its own fields and init goes on.
            deviceInfo.terminalInfo = new HQTerminalInfo();
            try
            {
                // Set to an empty string on both paths, so the record never carries a value here.
                deviceInfo.terminalInfo.imei = "";
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.imei = "";
            }
            try
            {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getSubscriberId can throw, for example without phone-state permission, and a
                // missing telephony service gives a null manager; either way the catch stores an
                // empty IMSI.
                deviceInfo.terminalInfo.imsi = telephonyManager.getSubscriberId();
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.imsi = "";
            }
            try
            {
                deviceInfo.terminalInfo.mac = DeviceInfo.getMacAddress(context);
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.mac = "";
            }
            // The user id is a random UUID kept in private shared preferences, so it stays the
            // same across launches until the app data is cleared.
            String userId = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).getString("__hq_user_id_", "");
            if (TextUtils.isEmpty(userId))
            {
                userId = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).edit();
                editor.putString("__hq_user_id_", userId);
                // commit writes synchronously, so the new id is stored before init goes on and a
                // crash right after still keeps it.
                editor.commit();
            }
            deviceInfo.terminalInfo.uid = userId;
            try
            {
                deviceInfo.terminalInfo.mod = Build.MODEL;
                deviceInfo.terminalInfo.os = Build.VERSION.RELEASE;
                deviceInfo.terminalInfo.sdk = Build.VERSION.SDK_INT;
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.mod = "";
                deviceInfo.terminalInfo.os = "";
                deviceInfo.terminalInfo.sdk = 0;
            }
            try
            {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                deviceInfo.terminalInfo.sw = displayMetrics.widthPixels;
                deviceInfo.terminalInfo.sh = displayMetrics.heightPixels;
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.sw = 0;
                deviceInfo.terminalInfo.sh = 0;
            }
            try
            {
                deviceInfo.terminalInfo.ram = DeviceInfo.getTotalRam();
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.ram = 0;
            }
            try
            {
                // Always stored as an empty string on both paths.
                deviceInfo.terminalInfo.num = "";
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.num = "";
            }
            try
            {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // network code: 0 none/other, 1 and 2 mobile by network type, 3 wifi, 4 unknown mobile type
                int netType;
                // Any missing piece, a null manager or no active network, falls through to code 0.
                if (connectivityManager != null)
                {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null)
                    {
                        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                        {
                            // Example: an active mobile network reporting HSPA gives 2, GPRS gives
                            // 1, NETWORK_TYPE_UNKNOWN gives 4, and any type not listed, such as
                            // LTE, falls to 0; an active Wi-Fi network gives 3.
                            switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType())
                            {
                                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                                    netType = 4;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    netType = 1;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                    netType = 2;
                                    break;
                                default:
                                    netType = 0;
                                    break;
                            }
                        } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
                        {
                            netType = 3;
                        } else
                        {
                            netType = 0;
                        }
                    } else
                    {
                        netType = 0;
                    }
                } else
                {
                    netType = 0;
                }
                deviceInfo.terminalInfo.net = netType;
                // The IP is read in the same try as the network code, so an exception in either
                // resets both net and ip.
                deviceInfo.terminalInfo.ip = DeviceInfo.getIpAddress();
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.net = 0;
                deviceInfo.terminalInfo.ip = "";
            }
            try
            {
                // Copied from the config loaded at the start of init.
                deviceInfo.terminalInfo.appId = AppConfig.getInstance().appId;
                deviceInfo.terminalInfo.ch = AppConfig.getInstance().channel;
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.appId = "";
                deviceInfo.terminalInfo.ch = "";
            }
            try
            {
                deviceInfo.terminalInfo.vc = DeviceInfo.getVersionCode(context);
                deviceInfo.terminalInfo.vn = DeviceInfo.getVersionName(context);
                deviceInfo.terminalInfo.pn = DeviceInfo.getPackageName(context);
                // A non-numeric extend1 throws NumberFormatException, and the catch then resets
                // all five version fields, including vc, vn and pn that were already read.
                deviceInfo.terminalInfo.gv = Integer.parseInt(AppConfig.getInstance().extend1);
                deviceInfo.terminalInfo.rv = MessageUtils.getResVersion(context);
                // When the stored resource version is 0 or negative, the version bundled in the
                // config is used instead; for example stored 0 and config 5 gives rv 5.
                if (deviceInfo.terminalInfo.rv <= 0)
                {
                    deviceInfo.terminalInfo.rv = AppConfig.getInstance().resVersion;
                }
            } catch (Exception e)
            {
                deviceInfo.terminalInfo.vc = 0;
                deviceInfo.terminalInfo.vn = "";
                deviceInfo.terminalInfo.pn = "";
                deviceInfo.terminalInfo.gv = 0;
                deviceInfo.terminalInfo.rv = 0;
            }
            Logger.debug("base", "init terminal info success");

            // load remote config
            RemoteConfigManager remoteConfig = RemoteConfigManager.getInstance();
            // The request is sent only while no config has been received in this process; a
            // missing network or any exception is logged and init carries on without remote
            // config.
            if (remoteConfig.config == null)
            {
                try
                {
                    if (!MessageUtils.isNetworkAvailable(context))
                    {
                        Logger.error("remote config", "no network");
                    } else
                    {
                        NetworkClient client = new NetworkClient(context);
                        // debugEnabled picks between a test host and the production host for the
                        // same service path, and the same flag is passed to PacketCodec.encode as
                        // its mode.
                        String url = AppConfig.getInstance().debugEnabled ? "http://192.168.1.34:9999//HQGameService/downloadconfig"
                                : "http://gameserver.example:9999//HQGameService/downloadconfig";
                        PingReq request = new PingReq();
                        // The request carries the terminal record filled just above.
                        request.ter = DeviceInfo.getInstance().getTerminalInfo(context);
                        // The return value is unused, so only what getInstance does on its first
                        // call matters here, before the static encode runs.
                        PacketCodec.getInstance();
                        // The reply is handled by a ConfigCallback bound to the shared
                        // RemoteConfigManager, not by this method.
                        client.request(url, PacketCodec.encode(request, AppConfig.getInstance().debugEnabled),
                                new RemoteConfigManager.ConfigCallback(remoteConfig));
                    }
                } catch (Exception e)
                {
                    Logger.errorWithTrace("remote config", e);
                }
            }

            // Logged even when the request was skipped or failed.
            Logger.debug("base", "init remote config success");

            // load remote res path
            ResourcePaths resmgr = ResourcePaths.getInstance();
            // With useExternal true and storage mounted, channel abc gives <external
            // root>/.com.teltador/<package>/res/abc/; otherwise both paths sit under the app's
            // private files directory and carry no channel segment.
            if (useExternal && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            {
                resmgr.resDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".com.teltador" + File.separator + context.getPackageName() + File.separator + "res" + File.separator + AppConfig.getInstance().channel + File.separator;
                resmgr.downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".com.teltador" + File.separator + context.getPackageName() + File.separator + "download" + File.separator + AppConfig.getInstance().channel + File.separator;
            } else
            {
                resmgr.resDir = context.getFilesDir().getAbsolutePath() + File.separator + "res" + File.separator;
                resmgr.downloadDir = context.getFilesDir().getAbsolutePath() + File.separator + "download" + File.separator;
            }

            // create res dir
            File dir = new File(resmgr.resDir);
            // Only the resource directory is created here; the download directory is not created
            // by init.
            if (!dir.exists())
            {
                dir.mkdirs();
            }

            Logger.debug("res", "Resource path=" + resmgr.resDir);
            Logger.debug("res", "download path=" + resmgr.downloadDir);
            Logger.debug("base", "init remote resource manager success");

            // init event reporter
            ReporterHub.getInstance().init(context);
            Logger.debug("base", "init event reporter success");

            // init runtime
            runtime = new HQIRuntime();
            Logger.debug("base", "init default runtime success");

            // ntp time
            if (syncServerTime)
            {
                TimeSync timeSync = TimeSync.getInstance();
                // Offset 0 means waiting to getNtpVerifyTime, which treats a positive offset as a
                // result and a negative one as failure, so it is cleared before the thread starts.
                timeSync.offset = 0L;
                // SyncThread is an inner class of TimeSync, so the thread is bound to the shared
                // TimeSync instance whose offset it works with.
                timeSync.syncThread = timeSync.new SyncThread();
                timeSync.syncThread.start();
                Logger.debug("base", "init ntp time manager success");
            }

            // Set only once every setup step above has run; the lines below just log the resulting
            // configuration.
            initialized = true;

            Log.d("base", "=======HQGameLib init success======");

            // print info
            Log.d("base", "=======print HQGameLib base info======");

            if (AppConfig.getInstance().debugEnabled)
            {
                Logger.debug("base", "runtime config is debug");
            } else
            {
                Logger.debug("base", "runtime config is release");
            }
            Logger.debug("base", "Appid=" + AppConfig.getInstance().appId);
            Logger.debug("base", "ChannelId=" + AppConfig.getInstance().channel);
            Logger.debug("base", "APK resource ver=" + AppConfig.getInstance().resVersion);
            Logger.debug("base", "APK game ver=" + DeviceInfo.getInstance().getTerminalInfo(context).gv);
            Logger.debug("base", "packageName=" + DeviceInfo.getInstance().getTerminalInfo(context).pn);
            Logger.debug("base", "versionName=" + DeviceInfo.getInstance().getTerminalInfo(context).vn);
            Logger.debug("base", "versionCode=" + DeviceInfo.getInstance().getTerminalInfo(context).vc);
            Logger.debug("base", "uuid=" + DeviceInfo.getInstance().getTerminalInfo(context).uid);
            Logger.debug("base", "Extend3=" + AppConfig.getInstance().extend3);
            Logger.debug("base", "Extend4=" + AppConfig.getInstance().extend4);
            Logger.debug("base", "Extend5=" + AppConfig.getInstance().extend5);
            // Reads the resource version again rather than the rv value stored in the terminal
            // record, so this line can differ from rv when the fallback was used.
            Logger.debug("base", "res ver=" + MessageUtils.getResVersion(context));
            Logger.debug("base", "app ver=" + AppConfig.getInstance().extend1);
            Logger.debug("base", "dataeye id=" + AppConfig.getInstance().extend2);

            Log.d("base", "=======print HQGameLib base info end======");

            return true;
        } catch (Exception e)
        {
            // Any Exception from the steps above lands here; state already written to shared
            // singletons before the failure, such as terminal info or resource paths, is kept.
            Logger.errorWithTrace("base", e);
            Log.d("base", "=======HQGameLib init fail======");
            return false;
        }
    }

    /**
     * 
     * 设置第三方支付方式，当SDK需要支付时，总是调该方法设置的第三方支付
     */
    public void setMircoPayChannel(Context context, final HQIPaymentChannel channel)
    {
        // Nothing happens before init: neither the channel is stored nor the policy request sent.
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        try
        {
            PaymentResultHandler paymentHandler = PaymentResultHandler.getInstance();
            // A null channel keeps whatever channel was set before, but the policy request below
            // still goes out.
            if (channel != null)
            {
                try
                {
                    paymentHandler.channel = channel;
                    Logger.debug("game", "set third part pay channel id=" + channel.getPayChannelId());
                } catch (Exception e)
                {
                    Logger.errorWithTrace("game", e);
                }
            }
        } catch (Exception e)
        {
            Logger.errorWithTrace("game", e);
        }

        try
        {
            // Pay policy is asked from the server on every call while the network is up; the reply
            // goes to a PayPolicyCallback bound to the shared handler, whose policy field mircoPay
            // later reads.
            PaymentResultHandler paymentHandler = PaymentResultHandler.getInstance();
            try
            {
                if (!MessageUtils.isNetworkAvailable(context))
                {
                    Logger.error("pay", "no network");
                } else
                {
                    NetworkClient client = new NetworkClient(context);
                    String url = AppConfig.getInstance().debugEnabled ? "http://192.168.1.34:9999//HQGameService/paypolicy"
                            : "http://gameserver.example:9999//HQGameService/paypolicy";
                    LoginReq request = new LoginReq();
                    request.ter = DeviceInfo.getInstance().getTerminalInfo(context);
                    PacketCodec.getInstance();
                    client.request(url, PacketCodec.encode(request, AppConfig.getInstance().debugEnabled),
                            new PaymentResultHandler.PayPolicyCallback(paymentHandler));
                }
            } catch (Exception e)
            {
                Logger.errorWithTrace("pay", e);
            }
        } catch (Exception e)
        {
            Logger.errorWithTrace("game", e);
        }

    }

    /**
     * 设置运行时接口，包括登录接口，退出游戏等逻辑，如果默认的runtime满足需求，则无需调用该接口
     * 
     * @param runtime
     *            实现HQIRuntime接口的运行时对象
     */
    public void setRuntime(HQIRuntime runtime)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        // A null argument is ignored, which keeps runtime non-null after init.
        if (runtime == null)
        {
            return;
        }
        this.runtime = runtime;
    }

    /**
     * 添加事件上报渠道
     * 
     * @param reporter
     *            实现HQIReporter接口的对象
     */
    public void addReporter(HQIReporter reporter)
    {
        // Not gated by init, so reporters can be added before init runs.
        ReporterHub.getInstance().addReporter(reporter);
    }

    /**
     * 在游戏Pause的回调中必须调用该方法
     * 
     * @param context
     */
    public void onPause(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        // Forwards the lifecycle event to every path the reporter hub manages; must be paired with
        // onResume.
        ReporterHub.getInstance().onPause(context);
    }

    /**
     * 在游戏resume的回调中必须调用该方法
     * 
     * @param context
     */
    public void onResume(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        ReporterHub.getInstance().onResume(context);
    }

    /**
     * @return 是是否是开发包
     */
    public boolean isDevBuild()
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return false;
        }
        // Returns the debugEnabled flag of the config loaded during init.
        return AppConfig.getInstance().debugEnabled;
    }

    /**
     * @return 是否输出日志
     */
    public boolean isPrintLog()
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return false;
        }
        return AppConfig.getInstance().logEnabled;
    }

    /**
     * @return 返回APPID
     */
    public String getAppid()
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            // Returns null, not an empty string, before init; callers must check for it.
            return null;
        }
        return AppConfig.getInstance().appId;
    }

    /**
     * @return 返回渠道ID
     */
    public String getChannelId()
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return null;
        }
        return AppConfig.getInstance().channel;
    }

    /**
     * @return 获取终端信息
     */
    public HQTerminalInfo getTerminalInfo(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return null;
        }
        // Returns the shared record filled in by init.
        return DeviceInfo.getInstance().getTerminalInfo(context);
    }

    public String getUUID()
    {
        // Gives a fresh random id on each call, unlike the persisted uid in the terminal info.
        return UUID.randomUUID().toString();
    }

    /**
     * @return 获取ntp校正时间，单位：秒；等待中返回0，失败返回-1
     */
    public long getNtpVerifyTime()
    {
        // Not gated by init; it only reads the offset written by the sync thread.
        final TimeSync ts = TimeSync.getInstance();
        if (ts.offset > 0)
        {
            Logger.debug("time", "return ntp time, m_currectNtpTime=" + ts.offset);
            // The offset is treated as milliseconds and cut down to whole seconds, for example
            // 2500 gives 2.
            return ts.offset / 1000;
        } else if (ts.offset == 0L)
        {
            Logger.debug("time", "waiting ntp time");
            return 0L;
        } else
        {
            Logger.debug("time", "get ntp time fail, reset time manager");
            // Resets offset to 0 so the next call reports waiting, interrupts the sync thread, and
            // returns -1 only for this call.
            ts.offset = 0L;
            ts.syncThread.interrupt();
            return -1L;
        }
    }

    /**
     * 
     * @return 获取资源存放路径
     */
    public String getResourcePath(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return "";
        }
        // The directory chosen in init from useExternal and the storage state.
        return ResourcePaths.getInstance().resDir;
    }

    public String getFileName(Context context, String original)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return "";
        }
        // Returns the given name unchanged once initialized.
        return original;
    }

    /**
     * 发起拷贝资源
     * 
     * @param context
     * @param listener
     *            拷贝进度回调接口对象
     */
    public void copyAssets(Context context, HQICopyResListener listener)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        // Copies from the download directory into the resource directory, the two paths chosen in
        // init.
        ResourcePaths resmgr = ResourcePaths.getInstance();

        ResCopier copier = new ResCopier();
        copier.listener = listener;
        copier.context = context;
        copier.destDir = resmgr.resDir;
        copier.sourceDir = resmgr.downloadDir;

        // CopyThread is an inner class bound to this copier, and start returns at once, so results
        // reach the caller only through listener.
        ResCopier.CopyThread copyThread = copier.new CopyThread();
        copyThread.setPriority(Thread.NORM_PRIORITY);
        copyThread.start();
    }

    /**
     * 发起平台更新请求
     * 
     * @param context
     * @param listener
     *            更新回调接口
     */
    public void updateRes(Context context, HQIUpdateResListener listener)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        ResourcePaths resmgr = ResourcePaths.getInstance();

        ResUpdater updater = new ResUpdater();
        updater.listener = listener;
        updater.context = context;
        // The updater's resDir is pointed at the download directory, the same directory copyAssets
        // uses as its source.
        updater.resDir = resmgr.downloadDir;

        if (MessageUtils.isNetworkAvailable(context))
        {
            updater.new UpdateThread().start();
        } else
        {
            Logger.error("update", "no network");
            // Without network the failure is reported at once on the calling thread instead of
            // from a background thread.
            updater.updateFail();
        }
    }

    /**
     * @return 前端版本号信息
     */
    public String getGameVersionInfo(Context context)
    {
        // Example: extend1 "3", stored resource version 12 and a debug config give "GV-3 RV-12 D";
        // not gated by init.
        return "GV-" + AppConfig.getInstance().extend1 + " RV-" + MessageUtils.getResVersion(context)
                + " " + (AppConfig.getInstance().debugEnabled ? "D" : "R");
    }

    /**
     * 发送原生消息
     * 
     * @param msgid
     *            消息ID
     * @param params
     *            消息体数据
     */
    public void postNativeMessage(String msgid, String params)
    {
        // Not gated by init; the message goes straight to CocosBridge.
        CocosBridge.postMessage(msgid, params);
    }

    /**
     * 
     * 获取当前支付方式
     * 
     * @return 支付方式
     */
    public int getDefaultPayChannelId()
    {
        try
        {
            PaymentResultHandler paymentHandler = PaymentResultHandler.getInstance();
            if (paymentHandler.channel != null)
            {
                // The id of the channel stored by setMircoPayChannel.
                return paymentHandler.channel.getPayChannelId();
            }
        } catch (Exception e)
        {
            Logger.errorWithTrace("game", e);
        }

        // Returned when no channel is set or reading its id threw.
        return -1;
    }

    /**
     * 发起支付动作，支付回调在支付回调监听listener里进行
     * 
     * @param context
     * @param parm
     *            支付参数类
     * @param listener
     *            支付监听接口
     */
    public void mircoPay(Context context, HQPaymentParm parm, HQIPaymentListener listener)
    {

        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        PaymentResultHandler payhandler = PaymentResultHandler.getInstance();

        // Listener and parameters are stored on the shared handler before any check, so a new call
        // replaces those of any earlier payment.
        payhandler.listener = listener;

        payhandler.paymentParm = parm;

        if (payhandler.paymentParm == null)
        {
            Logger.error("pay", "pay parm is null");
            // Reported through the handler with pay code 0 and an empty order id.
            payhandler.onPayResult(HQIPayResultListener.PAY_RESULT.fail, 0, "", "[HQ] MircoPaymentParm is null");
        } else if (payhandler.channel == null)
        {
            Logger.error("pay", "pay channel not set");
            payhandler.onPayResult(HQIPayResultListener.PAY_RESULT.fail, 0, "", "[HQ] pay channel not set");
        } else
        {
            Logger.error("pay",
                    "pay channel=" + payhandler.paymentParm.getPayChannelId() + ", hqpay code="
                            + payhandler.paymentParm.getHqPayCode() + ", pay code=" + payhandler.paymentParm.getPayCode()
                            + ", pay amount=" + payhandler.paymentParm.getPayAmount() + ", trigger id="
                            + payhandler.paymentParm.getTriggerId() + ", gift id=" + payhandler.paymentParm.getGiftId());
            payhandler.context = context;
            // With no policy received yet the normal channel path is taken; only policy values 1
            // and 2 change the flow.
            if (payhandler.policy != null)
            {
                // policy 2: payment blocked
                if (payhandler.policy.policy == 2)
                {
                    // Shows a short toast on the given context, then reports failure with a fresh
                    // random order id without calling the channel.
                    Toast.makeText(context, "\u65e0\u6cd5\u5b8c\u6210\u652f\u4ed8", Toast.LENGTH_SHORT).show();
                    Logger.debug("pay", "pay policy is fail");
                    payhandler.onPayResult(HQIPayResultListener.PAY_RESULT.fail, 0, UUID.randomUUID().toString(),
                            "pay policy is fail");
                    return;
                }
                // policy 1: payment granted for free
                if (payhandler.policy.policy == 1)
                {
                    Logger.debug("pay", "pay policy is free");
                    // Reports success with a fresh random order id without calling the channel at
                    // all.
                    payhandler.onPayResult(HQIPayResultListener.PAY_RESULT.success, 0, UUID.randomUUID().toString(),
                            "pay policy is free");
                    return;
                }
            }
            Logger.debug("pay", "pay policy is normal");
            try
            {
                // The handler itself is passed as the channel's result listener, the same object
                // that holds the game listener stored above.
                payhandler.channel.pay(context, payhandler.paymentParm, payhandler);
            } catch (Exception e)
            {
                // Any exception thrown by the channel becomes a fail result carrying the exception
                // message.
                payhandler.onPayResult(HQIPayResultListener.PAY_RESULT.fail, 0, "",
                        "run pay channel fail:" + e.getMessage());
            }
        }

    }

    /**
     * 
     * 查询运行时的登录状态
     * 
     * @return 运行时hasLogin()的结果，未设置运行时返回false
     */
    public boolean hasLogin(Context context)
    {
        // Not gated by init; before init runtime is null and this returns false.
        if (this.runtime != null)
        {
            return this.runtime.hasLogin();
        }
        return false;
    }

    /**
     * 发起登陆请求，登陆回调在监听器中进行
     * 
     * @param context
     * @param param
     *            登陆参数
     * @param listener
     *            登录监听器
     */
    public void login(Context context, HashMap<String, String> param, HQILoginListener listener)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        // Forwards only when the runtime already reports a login; otherwise nothing happens and
        // listener is never called.
        if (this.runtime != null && this.runtime.hasLogin())
        {
            this.runtime.onLogin(context, param, listener);
        }
    }

    /**
     * 是否有退出充值界面的功能
     * 
     * @return true表示有，false表示无
     */
    public boolean hasQuitDeposit(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return false;
        }
        // Returns false before init and when no runtime is set, so callers cannot tell these cases
        // apart.
        if (this.runtime != null)
        {
            return this.runtime.hasQuitDeposit();
        }
        return false;
    }

    /**
     * 当用户点击退出game按钮后的回调
     */
    public void quitGame(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        if (this.runtime != null)
        {
            // Exit handling is left wholly to the runtime; this class keeps no state about it.
            this.runtime.onGameExit(context);
        }
    }

    /**
     * 当用户暂停游戏时的回调
     */
    public void pauseGame(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        if (this.runtime != null)
        {
            this.runtime.onGamePause(context);
        }
    }

    /**
     * 获取游戏是否已设置静音
     * 
     * @return true表示开启，false表示静音
     */
    public boolean isSoundEnable(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            // Returns true, meaning sound on, when called before init.
            return true;
        }
        // No null check is needed here because runtime is non-null once initialized is true.
        return this.runtime.isSoundEnable(context);
    }

    /**
     * 设置声音播放状态，true表示开启声音播放，false表示静音
     */
    public void setSoundEnable(Context context, boolean state)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        // Dropped without any effect before init; after init the runtime alone stores the state.
        this.runtime.setSoundEnable(context, state);
    }

    /**
     * 跳转到更多游戏界面
     */
    public void moreGame(Context context)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        if (this.runtime != null)
        {
            this.runtime.moreGame(context);
        }
    }

    /* -----------------------event-------------------------- */
    /**
     * 上报事件
     * 
     * @param context
     * @param eventId
     *            事件ID
     * @param eventName
     *            事件名称
     */
    public void reportEvent(Context context, String eventId, String eventName)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        // All report methods follow this pattern: gated by init, then forwarded to the shared
        // ReporterHub with the same arguments.
        ReporterHub.getInstance().reportEvent(context, eventId, eventName);

    }

    /**
     * 上报触点
     * 
     * @param context
     * @param triggerId
     *            触点id
     * @param count
     *            触发次数
     */
    public void reportTrigger(Context context, int triggerId, int count)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        ReporterHub.getInstance().reportTrigger(context, triggerId, count);

    }

    /**
     * 上报进入关卡事件
     * 
     * @param context
     * @param eventId
     *            关卡ID
     */
    public void reportLevelBegin(Context context, int eventId)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        ReporterHub.getInstance().reportLevelBegin(context, eventId);

    }

    /**
     * 上报通过关卡事件
     * 
     * @param context
     * @param eventId
     *            关卡ID
     */
    public void reportPassLevel(Context context, int eventId)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        ReporterHub.getInstance().reportPassLevel(context, eventId);

    }

    /**
     * 上报未通过关卡事件
     * 
     * @param context
     * @param eventId
     *            关卡ID
     * @param errReason
     *            失败原因
     */
    public void reportFailLevel(Context context, int eventId, String errReason)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        ReporterHub.getInstance().reportFailLevel(context, eventId, errReason);

    }

    /**
     * 上报获取货币事件
     * 
     * @param context
     * @param cointype
     *            货币类型
     * @param reasonId
     *            原因类型
     * @param gain
     *            获取个数
     * @param balance
     *            当前余额
     */
    public void reportGetCoin(Context context, String cointype, String reasonId, int gain, int balance)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }
        // Forwards to ReporterHub.reportGainCoin, whose name differs from this method's.
        ReporterHub.getInstance().reportGainCoin(context, cointype, reasonId, gain, balance);

    }

    /**
     * 上报消费货币事件
     * 
     * @param context
     * @param cointype
     *            货币类型
     * @param reasonId
     *            原因类型id
     * @param cost
     *            消费个数
     * @param balance
     *            当前余额
     */
    public void reportComsumeCoin(Context context, String cointype, String reasonId, int cost, int balance)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        ReporterHub.getInstance().reportComsumeCoin(context, cointype, reasonId, cost, balance);

    }

    /**
     * 上报购买道具事件
     * 
     * @param context
     * @param orderid
     *            支付订单号
     * @param iapid
     *            道具id
     * @param iapcount
     *            道具个数
     * @param ccyamount
     *            支付币种
     * @param ccyType
     *            支付币种类型
     * @param virtualCcyPrice
     *            虚拟币种价格
     */
    public void reportBuyItem(Context context, String orderid, String iapid, int iapcount, String ccyamount, int ccyType,
            String virtualCcyPrice)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        // Arguments pass through unchanged, including ccyamount as a string and ccyType as an int.
        ReporterHub.getInstance().reportBuyItem(context, orderid, iapid, iapcount, ccyamount, ccyType, virtualCcyPrice);
    }

    /*
     * 上报获取道具事件
     */
    public void reportGetItem(Context context, String itemId, String reason, int itemGain, String itemType)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        ReporterHub.getInstance().reportGetItem(context, itemId, reason, itemGain, itemType);
    }

    /*
     * 上报消费道具事件
     */
    public void reportComsumeItem(Context context, String itemId, String reason, int itemCost, String itemType)
    {
        if (!this.initialized)
        {
            Logger.error("game", "SDK not init");
            return;
        }

        ReporterHub.getInstance().reportComsumeItem(context, itemId, reason, itemCost, itemType);
    }

    /**
     * 
     * 获取远程配置字串
     * 
     * @return 配置json字符串
     */
    public String getConfigString()
    {
        // Not gated by init; returns an empty string, not null, while no remote config has been
        // received.
        RemoteConfigManager rcMgr = RemoteConfigManager.getInstance();
        if (rcMgr.config == null)
        {
            return "";
        }
        return rcMgr.config.configJsonStr;
    }

    /**
     * 设置配置字串
     * 
     * @param jsonstr
     *            配置json字符串
     */
    public void setConfigString(String jsonstr)
    {
        RemoteConfigManager rcMgr = RemoteConfigManager.getInstance();
        // Not gated by init; the string goes to RemoteConfigManager.setConfigJson as given.
        rcMgr.setConfigJson(jsonstr);
    }

}
