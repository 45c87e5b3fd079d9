/*
 * Asks the server for the latest resource version and, when it is newer than the local one,
 * downloads each listed file into resDir on a background thread. UpdateThread encodes a ReportReq
 * with terminal info, posts it, and decodes a ResourceListResp. It then downloads each entry,
 * checks its MD5, and posts progress. After every file passes, it stores rsp.rv and the current
 * channel under the download keys that ResCopier's CopyThread reads to decide whether to move
 * those files in. Any exception posts the fail code, and context, resDir and listener must be set
 * before starting.
 */
package com.teltador.lib.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.device.DeviceInfo;
import com.teltador.lib.interfaces.HQIUpdateResListener;
import com.teltador.lib.log.Logger;
import com.teltador.lib.protocol.http.FileDownloader;
import com.teltador.lib.protocol.http.NetworkClient;
import com.teltador.lib.protocol.message.PacketCodec;
import com.teltador.lib.protocol.message.ReportReq;
import com.teltador.lib.protocol.message.ResourceInfo;
import com.teltador.lib.protocol.message.ResourceListResp;
import com.teltador.lib.util.MessageUtils;

import java.io.File;
import java.io.IOException;

/**
 * res updater
 * <p>
 * update from server
 * </p>
 */
public final class ResUpdater {
	/**
	 * context
	 */
	public Context context;
	/**
	 * resource dir
	 */
	public String resDir;

	/**
	 * listener
	 */
	public HQIUpdateResListener listener;

	/**
	 * handler
	 */
	Handler handler = new Handler() {
		// message handler
		@Override
		public final void handleMessage(Message m) {
			// Same codes as the copier: 257 success, 256 failure, 258 progress percentage in arg1.
			switch (m.what) {
			case 257:
				Logger.debug("update", "update success");
				if (listener != null) {
					listener.onUpdateSuccess();
				}
				break;
			case 256:
				updateFail();
				break;
			case 258:
				int progress = m.arg1;
				Logger.debug("update", "update progress "
						+ progress);
				if (listener != null) {
					listener.onUpdateProgress(progress);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * update result handling
	 */
	public final void updateFail() {
		Logger.debug("update", "update fail");
		if (listener != null) {
			listener.onUpdateFail();
		}
	}

	/**
	 * whether path lies within baseDir
	 */
	private static boolean isInsideDir(String baseDir, String path) throws IOException {
		// Both paths are canonicalized and the base ends with a separator, so "/data/res2/x" does
		// not match base "/data/res". A local path "../x" under "/data/res" resolves to "/data/x"
		// and returns false.
		String base = new File(baseDir + File.separator).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return new File(path).getCanonicalPath().startsWith(base);
	}

	/**
	 * update thread
	 */
	public final class UpdateThread extends Thread {
		/**
		 * outer class pointer
		 */
		private ResUpdater updater = ResUpdater.this;

		@Override
		public final void run() {

			try {
				int localver = MessageUtils.getResVersion(updater.context);
				Logger.debug("update", "query res update "
						+ ",local res ver=" + localver);

				ReportReq req = new ReportReq();
				req.ter = DeviceInfo.getInstance().getTerminalInfo(updater.context);

				PacketCodec.getInstance();
				byte[] requestData = PacketCodec.encode(
						req, AppConfig.getInstance().debugEnabled);
				String url = null;
				// debugEnabled selects which server endpoint is queried.
				if (AppConfig.getInstance().debugEnabled) {
					url = "http://192.168.1.34:9999//HQGameService/resupdate";
				} else {
					url = "http://game-server.example:9999//HQGameService/resupdate";
				}
				byte[] responseData = new NetworkClient(
						updater.context).post(
						url, requestData);
				// A null or empty reply is treated as a failed connection.
				if (responseData == null || responseData.length == 0) {
					// can't connect the server
					throw new Exception("query update fail");
				}
				PacketCodec.getInstance();
				ResourceListResp rsp = (ResourceListResp) PacketCodec.decode(
						responseData, AppConfig.getInstance().debugEnabled).body;
				if (rsp.ret != 0) {
					// server return error
					throw new Exception("query update response fail");
				}

				// check version
				Logger.debug("update", "query update "
						+ ",server res ver=" + rsp.rv);
				// When the server version is equal or lower, nothing is downloaded, but success is
				// still reported.
				if (rsp.rv > localver) {
					// there is a new update, need to download
					long totalsize = 0;
					// The total comes from server-declared sizes, while progress below adds the
					// bytes actually downloaded.
					for (int i = 0; i < rsp.resList.size(); i++) {
						totalsize += rsp.resList.get(i).size;
					}
					Logger.debug("update", rsp.resList.size()
							+ " files need download, total size " + totalsize);
					long sofarsize = 0;
					for (int i = 0; i < rsp.resList.size(); i++) {
						ResourceInfo info = rsp.resList.get(i);
						Logger.debug("update", "download "
								+ info.lp);

						Logger.debug("update", "start download");
						String fileUrl = rsp.url + File.separator + info.sp;
						String filePath = updater.resDir + File.separator + info.lp;
						// An entry whose local path resolves outside resDir aborts the whole
						// update.
						if (!isInsideDir(updater.resDir, filePath)) {
							throw new Exception("invalid download path " + info.lp);
						}
						FileDownloader downloader = new FileDownloader(updater.context);
						long downloaded;
						if (!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(filePath)) {
							downloaded = downloader.download(fileUrl, filePath);
						} else {
							Logger.error("base", "download args error");
							downloaded = 0;
						}
						// A zero-byte result counts as a failed download.
						if (downloaded == 0) {
							throw new Exception("download fail");
						}
						sofarsize += downloaded;

						// check md5
						Logger.debug("update",
								"download success, check file");
						String md5 = MessageUtils.getFileMd5(filePath);
						Logger.debug("update", "download md5:"
								+ md5 + "\n  server md5:" + info.md5);
						// An empty or mismatched hash aborts the update; files already downloaded
						// stay in resDir, but no version is recorded.
						if (!TextUtils.isEmpty(md5)
								&& md5.equalsIgnoreCase(info.md5)) {
							// update success
						} else {
							// md5 error
							throw new Exception("download file md5 check fail");
						}

						// send progress message
						if (updater.handler != null) {
							Message m = Message.obtain();
							m.what = 258;
							m.arg1 = (int) (sofarsize * 100 / totalsize);
							updater.handler.sendMessage(m);
						}
						Logger.debug("update", "update "
								+ info.lp + " success");
					}

					// update successful, save downloaded res version and channel
					SharedPreferences.Editor editor = updater.context.getSharedPreferences(
							"__hq_game_sp__", Context.MODE_PRIVATE).edit();
					// Written only after every file has downloaded and matched its MD5, so
					// ResCopier never sees a partial set as newer.
					editor.putInt("__hq_download_res_ver_", rsp.rv);
					editor.commit();

					SharedPreferences.Editor channelEditor = updater.context.getSharedPreferences(
							"__hq_game_sp__", Context.MODE_PRIVATE).edit();
					channelEditor.putString("__hq_download_res_channel_", AppConfig.getInstance().channel);
					channelEditor.commit();
				}
				Logger.debug("update", "all update success");
				// send success message
				if (updater.handler != null) {
					updater.handler.sendEmptyMessage(257);
				}
			} catch (Exception e) {
				Logger.errorWithTrace("update", e);
				// send fail message
				if (updater.handler != null) {
					updater.handler.sendEmptyMessage(256);
				}
			}
		}
	}
}
