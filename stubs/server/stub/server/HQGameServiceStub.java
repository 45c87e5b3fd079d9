/*
 * 替身（stand-in）：游戏服务器 HQGameService。真正的服务器无法获得；这是一个只在 127.0.0.1 上
 * 运行的小 HTTP 服务器，只在测试类路径上，应用不打包它。它解开请求包（22 字节包头 + JSON 包体，
 * libhqbase 替身的密码不变换字节），按运行给出的配置、支付策略、资源文件夹与资源版本回应，
 * 提供资源文件（支持 Range，也可以不理会它），并保存收到的支付结果与触点统计。
 * 代码经设备的 HTTP 代理设置（http.proxyHost/http.proxyPort）到达这里，不会访问代码中写的地址。
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HQGameServiceStub {
	private static final int HEAD_LENGTH = 22;
	private static final String FILES = "/HQGameService/res/";
	/** 每个接口要求的请求码与回应码 */
	private static final Map<String, int[]> CODES = new HashMap<String, int[]>();
	static {
		CODES.put("downloadconfig", new int[] { 100005, 200005 });
		CODES.put("paypolicy", new int[] { 100000, 200000 });
		CODES.put("resupdate", new int[] { 100003, 200003 });
		CODES.put("payresult", new int[] { 100001, 200004 });
		CODES.put("stat", new int[] { 100004, 200004 });
	}

	/** downloadconfig 回应中的配置json */
	public volatile String configJson = "{}";
	/** paypolicy 回应中的策略：0 正常，1 免费，2 禁止 */
	public volatile int payPolicy = 0;
	/** resupdate 提供的文件夹与资源版本 */
	public volatile File resFolder;
	public volatile int resVersion = 0;
	/** 资源文件的本地路径（lp），没有给出的用文件名 */
	public final Map<String, String> localPaths = new HashMap<String, String>();
	/** 为true时不理会 Range，总是回应整个文件 */
	public volatile boolean ignoreRange;
	/** 收到的支付结果与触点统计（请求包体） */
	public final List<JSONObject> payResults = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> stats = Collections.synchronizedList(new ArrayList<JSONObject>());

	private HttpServer server;

	/**
	 * 在 127.0.0.1 的空闲端口启动，并把 HTTP 代理设置指向自己
	 */
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.contains(FILES)) {
				serveFile(exchange, path.substring(path.indexOf(FILES) + FILES.length()));
				return;
			}
			String action = path.substring(path.lastIndexOf('/') + 1);
			byte[] request = exchange.getRequestBody().readAllBytes();
			int[] codes = CODES.get(action);
			if (codes == null || request.length < HEAD_LENGTH || readInt(request, 18) != codes[0] || request[9] != 1) {
				send(exchange, 400, new byte[0]);
				return;
			}
			int msgLen = readInt(request, 1);
			int rawLen = readInt(request, 5);
			JSONObject body = new JSONObject(new String(request, HEAD_LENGTH, Math.min(rawLen, msgLen - HEAD_LENGTH),
					StandardCharsets.UTF_8));
			JSONObject answer = new JSONObject().put("ret", 0);
			if (action.equals("downloadconfig")) {
				answer.put("begin_time", 0).put("end_time", 0).put("configJsonStr", configJson);
			} else if (action.equals("paypolicy")) {
				answer.put("policy", payPolicy);
			} else if (action.equals("resupdate")) {
				resourceList(answer);
			} else if (action.equals("payresult")) {
				payResults.add(body);
			} else {
				stats.add(body);
			}
			send(exchange, 200, packet(request, codes[1], answer.toString().getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(exchange, 500, new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	private void resourceList(JSONObject answer) throws Exception {
		JSONArray list = new JSONArray();
		File[] files = resFolder == null ? new File[0] : resFolder.listFiles();
		for (File file : files) {
			byte[] data = Files.readAllBytes(file.toPath());
			StringBuilder md5 = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
				md5.append(String.format("%02x", b & 0xFF));
			}
			list.put(new JSONObject().put("md5", md5.toString()).put("size", data.length).put("type", 0)
					.put("sp", file.getName()).put("lp", localPaths.getOrDefault(file.getName(), file.getName())));
		}
		answer.put("rv", resVersion).put("url", "http://127.0.0.1:" + port() + "/HQGameService/res").put("resList", list);
	}

	private void serveFile(HttpExchange exchange, String name) throws Exception {
		File file = resFolder == null ? null : new File(resFolder, name);
		if (file == null || !file.isFile() || name.contains("..")) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (ignoreRange || range == null || !range.startsWith("bytes=")) {
			send(exchange, 200, data);
			return;
		}
		String[] bounds = range.substring(6).split("-", -1);
		int from = Integer.parseInt(bounds[0]);
		int to = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
		if (from >= data.length || from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(exchange, 416, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		send(exchange, 206, part);
	}

	/**
	 * 回应包：版本1，类型2（回应），序号沿用请求的序号
	 */
	private static byte[] packet(byte[] request, int code, byte[] body) {
		byte[] out = new byte[HEAD_LENGTH + body.length];
		out[0] = 1;
		writeInt(out, out.length, 1);
		writeInt(out, body.length, 5);
		out[9] = 2;
		System.arraycopy(request, 10, out, 10, 8);
		writeInt(out, code, 18);
		System.arraycopy(body, 0, out, HEAD_LENGTH, body.length);
		return out;
	}

	private static int readInt(byte[] buf, int offset) {
		return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16
				| (buf[offset + 3] & 0xFF) << 24;
	}

	private static void writeInt(byte[] buf, int value, int offset) {
		for (int i = 0; i < 4; i++) {
			buf[offset + i] = (byte) (value >> (8 * i));
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] data) throws Exception {
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(data);
			os.close();
		}
		exchange.close();
	}
}
