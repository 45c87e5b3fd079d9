/*
 * Holds one shared configuration object and fills it from two sources. load first checks external
 * storage for an optional debug flag file, then reads hqconfig.dat from internal storage. That
 * file is Base64-decoded, run through NativeCrypto with the debug flag, and parsed as XML into the
 * public fields. Read appId, channel, resVersion or the extend fields only after load returns
 * true.
 */
package com.teltador.lib.config;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.teltador.lib.util.MessageUtils;
import com.teltador.lib.log.Logger;
import com.teltador.lib.nativebridge.NativeCrypto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class AppConfig {
	/**
	 * Created lazily by getInstance, and every later call returns the same object.
	 */
	private static AppConfig instance;
	public String appId;
	public String channel;
	public String extend1;
	public String extend2;
	public String extend3;
	public String extend4;

	public String extend5;
	public int resVersion;

	/**
	 * Both flags start false, and load only ever sets them to true, never back to false.
	 */
	public boolean logEnabled = false;

	public boolean debugEnabled = false;

	private AppConfig() {

	}

	public static AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public final boolean load(Context context) {
		// 读取外部获取自定义配置文件
		try {
			// The flag file is optional. A missing file, empty text or any read error leaves both
			// flags unchanged, and an error is only logged.
			String debugPath = Environment.getExternalStorageDirectory() + File.separator + "hqdebug.txt";
			if (new File(debugPath).exists()) {
				byte[] debugBytes = MessageUtils.readFileBytes(debugPath);
				String content = new String(debugBytes).trim();
				if (content != null && content.length() > 0) {
					// Any occurrence of the letter counts, so text such as "dl" enables both
					// flags.
					if (content.contains("d")) {
						debugEnabled = true;
					}
					if (content.contains("l")) {
						logEnabled = true;
					}
				}
			}
		} catch (Exception ex) {
			Log.e("base", ex.getMessage());
		}

		InputStream stream = null;
		try {
			// An empty read is treated as a missing config and ends load with false before any
			// decoding.
			byte[] data = MessageUtils.readInternalFile(context, "hqconfig.dat");
			if (data.length == 0) {
				Logger.error("base", "read file hqconfig.dat fail");
				return false;
			}

			data = MessageUtils.decodeBase64(new String(data, "utf-8"));
			// debugEnabled is read here, which is why the flag file is checked before the config
			// is decoded.
			data = NativeCrypto.getInstance().decrypt(data, 2, debugEnabled);

			String config = new String(data, "utf-8");
			if (config.length() == 0) {
				Logger.error("base", "read file hqconfig.dat fail");
				return false;
			}
			stream = new ByteArrayInputStream(config.getBytes("utf-8"));

			try {
				// 解析XML文件
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(stream);
				Element root = document.getDocumentElement();

				// 解析APP ID
				Node node = MessageUtils.findElement(root, "HQ_APP_ID");
				// HQ_APP_ID, HQ_CHANNEL and HQ_RES_VER are required. A missing element, empty text or a
				// non-numeric version makes load return false.
				appId = node.getTextContent();
				if (MessageUtils.isEmpty(appId)) {
					throw new Exception("file hqconfig.dat appid error");
				}

				// 解析CHANNEL ID
				node = MessageUtils.findElement(root, "HQ_CHANNEL");
				channel = node.getTextContent();
				if (MessageUtils.isEmpty(channel)) {
					throw new Exception("file hqconfig.dat channel id error");
				}

				// 解析资源版本
				node = MessageUtils.findElement(root, "HQ_RES_VER");
				String resVerString = node.getTextContent();
				if (MessageUtils.isEmpty(resVerString)) {
					throw new Exception("file hqconfig.dat resource version error");
				}
				// parseInt does not trim, so text such as " 3" or "12a" throws, and the outer
				// catch turns that into a false result.
				resVersion = Integer.parseInt(resVerString);

				// The optional elements have their own try, so a failure here never fails load. An
				// absent element becomes an empty string, but after a thrown exception the later
				// extend fields keep their previous values.
				try {
					// 获取子渠道配置
					node = MessageUtils.findElement(root, "SUB_CHANNEL");
					if (node != null) {
						node.getTextContent();
					}

					// extend 配置
					node = MessageUtils.findElement(root, "EXTEND1");
					if (node != null) {
						extend1 = node.getTextContent();
					} else {
						extend1 = "";
					}

					node = MessageUtils.findElement(root, "EXTEND2");
					if (node != null) {
						extend2 = node.getTextContent();
					} else {
						extend2 = "";
					}

					node = MessageUtils.findElement(root, "EXTEND3");
					if (node != null) {
						extend3 = node.getTextContent();
					} else {
						extend3 = "";
					}

					node = MessageUtils.findElement(root, "EXTEND4");
					if (node != null) {
						extend4 = node.getTextContent();
					} else {
						extend4 = "";
					}

					node = MessageUtils.findElement(root, "EXTEND5");
					if (node != null) {
						extend5 = node.getTextContent();
					} else {
						extend5 = "";
					}
				} catch (Exception ex) {
				}

			} catch (Exception ex) {
				// Parse errors and missing required fields end here. Fields assigned before the
				// failure, such as appId, keep their new values.
				Logger.errorWithTrace("base", ex);
				return false;
			}
		} catch (Exception ex) {
			Logger.errorWithTrace("base", ex);
			return false;
		} finally {
			// Runs on every path, and stream is only non-null once the XML input has been built.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}
}
