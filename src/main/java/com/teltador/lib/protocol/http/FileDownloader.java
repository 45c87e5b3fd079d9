package com.teltador.lib.protocol.http;

import android.content.Context;

import com.teltador.lib.util.MessageUtils;
import com.teltador.lib.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;

public final class FileDownloader {
	private String proxyHost;

	public FileDownloader(Context context) {
		proxyHost = MessageUtils.getProxy(context);
		Logger.debug("base", "http download use proxy " + proxyHost);
	}

	/**
	 * Downloads url into path, resuming after any bytes already on disk, with up to three
	 * attempts. Returns the end offset after the first attempt that gets through, or 0 when all
	 * three fail.
	 */
	public final long download(String url, String path) {
		int i;
		long offset = 0;
		byte[] buffer = new byte[32768];
		for (i = 0; i < 3; i++) {
			Logger.debug("base", "download " + url + " (" + (i + 1) + ")");
			File parentDir = null;
			InputStream inputStream = null;
			RandomAccessFile randomAccessFile = null;
			// Each attempt re-reads the local file length. Bytes written by a failed attempt are
			// kept and not fetched again.
			offset = 0;

			try {
				File localFile = new File(path);
				if (localFile.exists()) {
					offset = localFile.length();
					Logger.debug("base", path + " exists, offset " + offset);
				}
				parentDir = new File(localFile.getParent());
				if (!parentDir.exists()) {
					Logger.debug("base", localFile.getParent() + " not exists, create it");
					parentDir.mkdirs();
				}
				// This first request is sent only to read the total content length, and its
				// connection is then shut. The transfer itself uses a second client and request.
				HttpClient probe = MessageUtils.createHttpClient(proxyHost);
				long length = probe.execute(MessageUtils.createRequest(url, proxyHost))
						.getEntity().getContentLength();
				probe.getConnectionManager().shutdown();
				Logger.debug("base", url + " total size " + length + ", need download size " + (length - offset));
				HttpClient client = MessageUtils.createHttpClient(proxyHost);
				HttpUriRequest request = MessageUtils.createRequest(url, proxyHost);
				// Example: with 1000 bytes on disk and a 5000-byte body, the header is
				// "bytes=1000-5000" and writing starts at file position 1000. A file that already
				// holds the whole length asks for the whole body again.
				if (offset > 0 && offset < length) {
					request.addHeader(new BasicHeader("RANGE", "bytes=" + offset + "-" + length));
				}
				HttpResponse response = client.execute(request);
				// 206 is accepted as the reply to a range request; 200 carries the whole body, which
				// replaces what is on disk.
				if ((response.getStatusLine().getStatusCode() != 200) && (response.getStatusLine().getStatusCode() != 206)) {
					throw new Exception("get response fail , response code = "
							+ response.getStatusLine().getStatusCode());
				}
				if (response.getStatusLine().getStatusCode() == 200) {
					offset = 0;
				}
				inputStream = response.getEntity().getContent();
				randomAccessFile = new RandomAccessFile(localFile, "rw");
				randomAccessFile.seek(offset);
				randomAccessFile.setLength(offset);
				while (true) {
					int read = inputStream.read(buffer);
					if (read <= 0) {
						break;
					}
					randomAccessFile.write(buffer, 0, read);
					offset += read;
				}

			} catch (Exception e) {
				Logger.errorWithTrace("tag", e);
				continue;
			} finally {
				if (randomAccessFile != null) {
					try {
						randomAccessFile.close();
					} catch (IOException ignored) {
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {
					}
				}
			}

			return offset;
		}

		return 0L;
	}
}
