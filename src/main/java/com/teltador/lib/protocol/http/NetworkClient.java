/*
 * Sends HTTP requests with up to three attempts, either blocking through post or in the background
 * through request. send builds the request, reads the whole body on status 200 or 206, and returns
 * null after three failures. request runs send on a RequestThread and passes the outcome through a
 * Handler to the stored ResponseCallback. The callback therefore runs on the thread that created
 * the Handler, not on the worker.
 */
package com.teltador.lib.protocol.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teltador.lib.util.MessageUtils;
import com.teltador.lib.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public final class NetworkClient {
	private String proxy;
	/**
	 * Each call to request replaces both listener and handler, so threads still running from
	 * earlier calls report to the newest ones.
	 */
	ResponseCallback listener;
	Handler handler;

	final class RequestThread extends Thread {
		private String url;
		private byte[] body;

		/**
		 * Nothing shown sets this to false, so a RequestThread always sends a POST.
		 */
		private boolean isPost = true;

		public RequestThread(String url, byte[] body) {
			this.url = url;
			this.body = body;
		}

		@Override
		public final void run() {
			byte[] bs = NetworkClient.this.send(isPost, url, body);
			if (bs != null) {
				if (handler != null) {
					Message message = Message.obtain();
					// what 2 carries the body in obj and what 1 signals failure, matching the
					// cases in request's Handler.
					message.what = 2;
					message.obj = bs;
					handler.sendMessage(message);
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
			}
		}

	}

	public NetworkClient(Context context) {
		proxy = MessageUtils.getProxy(context);
		if (proxy != null) {
			Logger.debug("base", "http request use proxy " + proxy);
		}
	}

	public final byte[] post(String url, byte[] body) {
		// A null or empty URL returns null at once without any attempt.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return send(true, url, body);
	}

	public final void request(String url, byte[] data, ResponseCallback listener) {
		// An empty URL reports failure synchronously on the calling thread, and no thread is
		// started.
		if (TextUtils.isEmpty(url)) {
			this.listener = listener;
			onRequestFailed();
			return;
		}
		this.listener = listener;
		// The no-argument Handler binds to the calling thread's Looper, so request must be called
		// from a thread that has one.
		this.handler = new Handler() {
			@Override
			public final void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					onRequestFailed();
					return;
				case 2:
					Object object = message.obj;
					Logger.debug("base", "request success");
					if (NetworkClient.this.listener != null && object != null) {
						NetworkClient.this.listener.onSuccess((byte[]) object);
					}
					return;
				default:
					break;
				}
			}
		};
		RequestThread thread = new RequestThread(url, data);
		thread.start();
	}

	protected final void onRequestFailed() {
		Logger.debug("base", "request fail");
		if (listener != null) {
			listener.onFailure();
		}
	}

	final byte[] send(boolean isPost, String url, byte[] body) {
		// Each send reads into its own buffer, so overlapping requests keep their bytes apart.
		byte[] buffer = new byte[2048];
		InputStream input = null;
		ByteArrayOutputStream output = null;
		byte[] result = null;
		for (int i = 0; i < 3; i++) {

			try {
				Logger.debug("base", "request " + url + " (" + (i + 1) + ")");

				HttpUriRequest request = null;
				if (isPost) {
					request = new HttpPost(url);
					// A null or empty body sends a POST with no entity.
					if (body != null && body.length > 0) {
						((HttpPost) request).setEntity(new ByteArrayEntity(body));
					}
					if (!TextUtils.isEmpty(proxy)) {
						request.addHeader(new BasicHeader("X-Online-Host", url));
					}
				} else {
					request = MessageUtils.createRequest(url, proxy);
				}

				// Each attempt uses a newly created client.
				HttpResponse response = MessageUtils.createHttpClient(proxy).execute(request);

				// Any other status throws, so the attempt is logged and the loop tries again.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK
						&& response.getStatusLine().getStatusCode() != HttpStatus.SC_PARTIAL_CONTENT) {
					throw new Exception("get response fail , response code = " + response.getStatusLine().getStatusCode());
				}
				input = response.getEntity().getContent();
				output = new ByteArrayOutputStream();
				do {
					int len = input.read(buffer);
					if (len == -1) {
						break;
					}
					output.write(buffer, 0, len);
				} while (true);
				result = output.toByteArray();

				// 成功
				return result;
			} catch (Exception e) {
				Logger.errorWithTrace("tag", e);
			} finally {
				if (output != null) {
					try {
						output.close();
					} catch (IOException ignored) {
					}
				}
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		// This line is reached only after three failed attempts, so result is still null here.
		return result;
	}
}
