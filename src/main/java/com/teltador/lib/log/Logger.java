/*
 * Writes tagged debug and error lines to the Android log under one fixed tag, each prefixed with a
 * bracketed namespace, and only while AppConfig's logEnabled flag is set. Every method is static;
 * getInstance only hands back a lazily created object that carries no state. Object dumps go
 * through Gson found by reflection, so the class loads without Gson on the classpath.
 */
package com.teltador.lib.log;

import android.util.Log;

import com.teltador.lib.config.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

/**
 * 游戏调试输出
 *
 */
public class Logger {
    /**
     * Log tag shared by every line this class writes; sources are told apart by the namespace in
     * brackets instead.
     */
    private static final String topic = "HQGamelib";
    private static Logger instance = null;

    private Logger() {
    }

    public static Logger getInstance() {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    /**
     * 输出调试信息
     */
    public static void debug(String ns, String msg) {
        // A null message becomes empty text, so debug("pay", null) logs "[pay] " rather than
        // "[pay] null".
        if (msg == null) {
            msg = "";
        }
        if (AppConfig.getInstance().logEnabled) {
            Log.d(topic, "[" + ns + "] " + msg);
        }
    }

    public static void debugJson(String ns, String msg, Object json) {
        logJson(ns, msg, json);
    }

    public static void debugJson(String ns, Object json) {
        logJson(ns, null, json);
    }

    /**
     * 输出调试错误信息
     */
    public static void errorWithTrace(String ns, Exception ex) {
        if (AppConfig.getInstance().logEnabled) {
            Log.e(topic, "[" + ns + "] " + stackTraceOf(ex));
        }
    }

    /**
     * 输出调试错误信息
     */
    public static void error(String ns, String msg) {
        if (AppConfig.getInstance().logEnabled) {
            Log.e(topic, "[" + ns + "] " + msg);
        }
    }

    /**
     * json序列化对象并输出日志
     */
    private static void logJson(String ns, String msg, Object obj) {
        if (AppConfig.getInstance().logEnabled) {
            // Starts from the message, or empty text when it is null, and the JSON is appended
            // with no separator: msg "resp=" and an object give "[ns] resp={...}".
            String json = msg == null ? "" : msg;
            if (obj != null) {
                try {
                    Class<?> gson = Class
                            .forName("com.google.gson.Gson");
                    Object gsonConvert = gson.newInstance();
                    Method toJson = gson.getDeclaredMethod("toJson",
                            new Class[]{Object.class});
                    json += (String) toJson.invoke(gsonConvert, obj);
                } catch (Exception ex) {
                    json += "json not  support";
                }
            }
            Log.d(topic, "[" + ns + "] " + json);
        }
    }

    private static String stackTraceOf(Exception ex) {
        // Returned as is if printing the trace throws.
        String stackTrace = "bad getErrorInfoFromException";
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            stackTrace = sw.toString();
        } catch (Exception e) {
        }
        return stackTrace;
    }
}
