/*
 * Combines a report sender with a set of static helpers. enqueue stores encoded payment results in
 * the __hq_payment_ table. SendThread wakes once a minute, or at once when interrupted, and sends
 * each stored payment plus one stat batch built from loadTriggers. It deletes rows only after a
 * reply decodes to a BaseResp with ret 0. database and context must be assigned before enqueue or
 * the thread runs. The static helpers cover asset and file reading, MD5, reflection-based JSON
 * mapping, little-endian ints, resource-version preferences and HTTP client setup with the system
 * proxy.
 */
package com.teltador.lib.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;
import android.util.Base64;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.device.DeviceInfo;
import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.http.NetworkClient;
import com.teltador.lib.protocol.message.BaseResp;
import com.teltador.lib.protocol.message.Packet;
import com.teltador.lib.protocol.message.PacketCodec;
import com.teltador.lib.protocol.message.ProtocolMessage;
import com.teltador.lib.protocol.message.StatItem;
import com.teltador.lib.protocol.message.StatReq;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 消息与数据工具，以及支付结果、触点统计的上报发送器
 */
public final class MessageUtils {
	private static MessageUtils instance;
	/** 上报数据库 */
	public ReportDatabase database;
	/** 发送用的上下文 */
	public Context context;
	/** 数据库建立后为true */
	public boolean initialized = false;
	/** 发送线程 */
	public SendThread sendThread;

	/** 两次发送之间的间隔，中断发送线程可立即发送 */
	private static final long SEND_INTERVAL_MS = 60000L;

	private MessageUtils() {
	}

	public static MessageUtils getInstance() {
		if (instance == null) {
			instance = new MessageUtils();
		}
		return instance;
	}

	/**
	 * 保存编码后的支付结果，由发送线程发往服务器
	 */
	public final void enqueue(byte[] msg) {
		// Each call opens and closes its own writable handle, and the finally closes it even when
		// insert throws; a null database field makes this throw NullPointerException.
		SQLiteDatabase db = null;
		try {
			db = database.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("msg", msg);
			db.insert("__hq_payment_", null, values);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Picks one of two base URLs by the debug flag and appends the action, such as "payresult" or
	 * "stat".
	 */
	private static String serverUrl(String action) {
		return AppConfig.getInstance().debugEnabled ? "http://192.168.1.34:9999//HQGameService/" + action
				: "http://gameserver.example:9999//HQGameService/" + action;
	}

	/**
	 * 发送数据并解析服务器回应，ret为0表示服务器已收下
	 */
	private boolean sendToServer(String action, byte[] data) {
		byte[] resp = new NetworkClient(context).post(serverUrl(action), data);
		// A null reply counts as not delivered, so the caller keeps the rows for a later round.
		if (resp == null) {
			return false;
		}
		PacketCodec.getInstance();
		Packet packet = PacketCodec.decode(resp, AppConfig.getInstance().debugEnabled);
		// Returns false for a null packet, a body that is not a BaseResp or a nonzero ret; in each
		// case the data stays stored.
		return packet != null && packet.body instanceof BaseResp && ((BaseResp) packet.body).ret == 0;
	}

	/**
	 * Opens its own handle per delete, like enqueue; whereArgs fill the ? placeholders in order.
	 */
	private void deleteRows(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = database.getWritableDatabase();
			db.delete(table, whereClause, whereArgs);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 发送线程：定时发送保存的支付结果和触点统计，服务器收下后删除
	 */
	public final class SendThread extends Thread {
		@Override
		public final void run() {
			// The loop never exits; an exception in one round is logged below, and the next round
			// starts after another sleep.
			while (true) {
				try {
					// An interrupt ends the sleep early and falls through to an immediate send;
					// throwing InterruptedException clears the flag, so the next sleep lasts the
					// full minute again.
					Thread.sleep(SEND_INTERVAL_MS);
				} catch (InterruptedException e) {
					Logger.debug("analysis", "send now");
				}
				try {
					// Offline rounds send nothing and keep every row.
					if (!isNetworkAvailable(context)) {
						continue;
					}
					// Each payment is sent and deleted on its own, so one refused record does not
					// block the others; an exception, though, ends the whole round, stats
					// included.
					for (PaymentRecord record : database.loadPayments()) {
						if (sendToServer("payresult", record.msg)) {
							deleteRows("__hq_payment_", "id=?", new String[] { String.valueOf(record.id) });
						}
					}
					ArrayList<StatItem> items = database.loadTriggers();
					// An empty trigger list skips the stat request, so no empty batch is posted.
					if (items.isEmpty()) {
						continue;
					}
					StatReq req = new StatReq();
					req.ter = DeviceInfo.getInstance().getTerminalInfo(context);
					req.list = items;
					PacketCodec.getInstance();
					// One StatReq carries all loaded items together with the terminal info,
					// encoded with the same debug flag that picks the URL.
					if (sendToServer("stat", PacketCodec.encode(req, AppConfig.getInstance().debugEnabled))) {
						for (StatItem item : items) {
							// item.t and item.g fill triggerid and giftid, so every stored row
							// with that pair is removed.
							deleteRows("__hq_trigger_", "triggerid=? AND giftid=?",
									new String[] { String.valueOf(item.t), String.valueOf(item.g) });
						}
					}
				} catch (Exception e) {
					Logger.errorWithTrace("analysis", e);
				}
			}
		}
	}

	// ------------------------------------------------------------------ 文件与配置

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 读取随应用打包的文件（assets），不存在时返回空数组
	 */
	public static byte[] readInternalFile(Context context, String name) {
		InputStream is = null;
		try {
			is = context.getAssets().open(name);
			// Any failure, a missing asset included, is logged and yields an empty array rather
			// than null.
			return readAll(is);
		} catch (Exception e) {
			Logger.errorWithTrace("base", e);
			return new byte[0];
		} finally {
			if (is != null) {
				try {
					// A close failure is ignored, because the content has already been read.
					is.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Unlike readInternalFile, this passes failures such as FileNotFoundException to the caller;
	 * the stream is closed either way.
	 */
	public static byte[] readFileBytes(String path) throws Exception {
		InputStream is = new FileInputStream(path);
		try {
			return readAll(is);
		} finally {
			is.close();
		}
	}

	private static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int len;
		// Stops at end of stream, where read returns -1.
		while ((len = is.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		return out.toByteArray();
	}

	public static byte[] decodeBase64(String s) {
		// DEFAULT accepts input with line breaks; malformed Base64 throws
		// IllegalArgumentException.
		return Base64.decode(s, Base64.DEFAULT);
	}

	/**
	 * @return root下第一个该标签的元素，没有时为null
	 */
	public static Element findElement(Element root, String tag) {
		// getElementsByTagName searches all descendants in document order, so the match may sit at
		// any depth.
		NodeList list = root.getElementsByTagName(tag);
		return list.getLength() > 0 ? (Element) list.item(0) : null;
	}

	/**
	 * @return 文件MD5的十六进制串
	 */
	public static String getFileMd5(String path) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("MD5");
		digest.update(readFileBytes(path));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// b & 0xFF maps a negative byte into 0..255 so that %02x prints two digits; for
			// example, (byte) -1 gives "ff", and the whole digest becomes 32 hex characters.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ JSON

	/**
	 * 把对象的公有字段转成JSON，嵌套对象与列表一并转换
	 */
	public static JSONObject toJson(Object obj) throws Exception {
		JSONObject json = new JSONObject();
		// getFields returns only public fields, inherited ones included.
		for (Field field : obj.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Object value = field.get(obj);
			// Null fields are left out rather than written as JSON null.
			if (value != null) {
				json.put(field.getName(), toJsonValue(value));
			}
		}
		return json;
	}

	private static Object toJsonValue(Object value) throws Exception {
		if (value instanceof Number || value instanceof String || value instanceof Boolean) {
			return value;
		}
		// List elements are converted one by one with the same rules, so nested objects inside
		// lists also become JSON objects.
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJsonValue(item));
			}
			return array;
		}
		// Any other value is converted as a nested object made from its own public fields.
		return toJson(value);
	}

	/**
	 * 按公有字段从JSON填充一个clz对象，List字段按其元素类型填充
	 */
	public static Object fromJson(JSONObject json, Class<?> clz) throws Exception {
		// clz needs an accessible no-argument constructor, otherwise newInstance throws.
		Object obj = clz.newInstance();
		for (Field field : clz.getFields()) {
			// isNull is true both for a missing key and for JSON null, so such fields keep the
			// values the constructor gave them.
			if (Modifier.isStatic(field.getModifiers()) || json.isNull(field.getName())) {
				continue;
			}
			Class<?> type = field.getType();
			String name = field.getName();
			if (type == int.class) {
				// The org.json getters convert compatible values; for example, a JSON 7.9 read
				// into an int field gives 7.
				field.setInt(obj, json.getInt(name));
			} else if (type == long.class) {
				field.setLong(obj, json.getLong(name));
			} else if (type == boolean.class) {
				field.setBoolean(obj, json.getBoolean(name));
			} else if (type == double.class) {
				field.setDouble(obj, json.getDouble(name));
			} else if (type == String.class) {
				field.set(obj, json.getString(name));
			} else if (List.class.isAssignableFrom(type)) {
				// The element class comes from the declared type argument; for example,
				// List<StatItem> gives StatItem, so List fields must be declared with one.
				Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				JSONArray array = json.getJSONArray(name);
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					// Every array element must be a JSON object, otherwise getJSONObject throws.
					list.add(fromJson(array.getJSONObject(i), itemType));
				}
				field.set(obj, list);
			} else {
				// Any other field type is filled recursively as a nested object.
				field.set(obj, fromJson(json.getJSONObject(name), type));
			}
		}
		return obj;
	}

	public static Map<String, String> jsonToMap(JSONObject json) throws JSONException {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// getString turns non-string values into text; for example, 3 becomes "3".
			map.put(key, json.getString(key));
		}
		return map;
	}

	public static JSONObject mapToJson(Map<String, String> map) throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			json.put(entry.getKey(), entry.getValue());
		}
		return json;
	}

	public static HashMap<String, String> parseMap(String jsonString) throws JSONException {
		// Invalid JSON throws JSONException.
		return new HashMap<String, String>(jsonToMap(new JSONObject(jsonString)));
	}

	// ------------------------------------------------------------------ 协议

	/**
	 * @return 类上@ProtocolMessage的code，没有时为0
	 */
	public static int getMessageCode(Class<?> clz) {
		ProtocolMessage annotation = clz.getAnnotation(ProtocolMessage.class);
		// 0 stands for a class without the annotation.
		return annotation == null ? 0 : annotation.code();
	}

	public static ProtocolMessage getProtocolAnnotation(Object message) {
		return message.getClass().getAnnotation(ProtocolMessage.class);
	}

	/**
	 * 小端读取4字节整数
	 */
	public static int readInt(byte[] buf, int offset) {
		// The & 0xFF on each byte stops sign extension; for example, bytes 0x01, 0x02, 0x00, 0x00
		// read as 0x0201, which is 513.
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16
				| (buf[offset + 3] & 0xFF) << 24;
	}

	/**
	 * 小端写入4字节整数
	 */
	public static void writeInt(byte[] buf, int value, int offset) {
		// Each cast keeps the low 8 bits, so writeInt(buf, 513, 0) stores 0x01, 0x02, 0x00, 0x00,
		// the inverse of readInt; both need offset + 3 inside the array.
		buf[offset] = (byte) value;
		buf[offset + 1] = (byte) (value >> 8);
		buf[offset + 2] = (byte) (value >> 16);
		buf[offset + 3] = (byte) (value >> 24);
	}

	// ------------------------------------------------------------------ 资源版本

	public static int getResVersion(Context context) {
		// Gives 0 when no version has been stored.
		return context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).getInt("__hq_res_ver_", 0);
	}

	public static void setResVersion(Context context, int version) {
		// commit writes to storage before returning.
		context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).edit().putInt("__hq_res_ver_", version)
				.commit();
	}

	public static String getResChannel(Context context) {
		return context.getSharedPreferences("__hq_game_sp__", Context.MODE_PRIVATE).getString("__hq_res_channel_", "");
	}

	// ------------------------------------------------------------------ 网络

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and the lack of an active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return 设备的HTTP代理 host:port，没有时为null
	 */
	public static String getProxy(Context context) {
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		// An empty host or a non-positive port means no usable proxy.
		if (TextUtils.isEmpty(host) || port <= 0) {
			return null;
		}
		return host + ":" + port;
	}

	public static HttpClient createHttpClient(String proxy) {
		DefaultHttpClient client = new DefaultHttpClient();
		// Allows 15 s to connect and 30 s of socket silence before a read fails.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
		if (!TextUtils.isEmpty(proxy)) {
			// The split happens at the last colon; for example, "gate:8080" gives host "gate" and
			// port 8080, and a non-numeric port throws NumberFormatException.
			int colon = proxy.lastIndexOf(':');
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxy.substring(0, colon), Integer.parseInt(proxy.substring(colon + 1))));
		}
		return client;
	}

	public static HttpUriRequest createRequest(String url, String proxy) {
		HttpGet request = new HttpGet(url);
		if (!TextUtils.isEmpty(proxy)) {
			// When a proxy is in use, the full URL is also sent in an X-Online-Host header.
			request.addHeader(new BasicHeader("X-Online-Host", url));
		}
		return request;
	}
}
