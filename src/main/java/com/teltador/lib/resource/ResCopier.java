/*
 * Copies bundled asset resources and then moves previously downloaded files into destDir on a
 * background thread, reporting results to listener through handler. CopyThread first compares the
 * stored resource version and channel with AppConfig to set forceCopy. It then copies the entries
 * from readResList that are missing, marked mustCopy, or all of them when forced, posting progress
 * as it goes. After that it moves the files found by readFolder through copyFileFromFolder when
 * the stored download channel matches and the download version is newer. context, destDir,
 * sourceDir and listener must be set before the thread starts, and any exception ends the run with
 * the fail message.
 */
package com.teltador.lib.resource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.teltador.lib.config.AppConfig;
import com.teltador.lib.interfaces.HQICopyResListener;
import com.teltador.lib.log.Logger;
import com.teltador.lib.util.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 将assets资源列表中的文件以及下载文件夹中的文件拷贝到目标目录下
 */
public final class ResCopier {
	/**
	 * 拷贝文件（夹）listener
	 */
	public HQICopyResListener listener;
	/**
	 * 下载资源所在文件夹全路径
	 */
	public String sourceDir;
	/**
	 * 拷贝目的文件夹全路径
	 */
	public String destDir;
	/**
	 * 是否强制拷贝，如果为true，即使文件已经存在，也会覆盖，否则，如果已经存在，就不会覆盖，除非文件列表里配置了强制拷贝
	 */
	boolean forceCopy;
	/**
	 * application context for get assets
	 */
	public Context context;

	/**
	 * handler for message
	 */
	Handler handler = new Handler() {
		// message handler, call listener callbacks

		@Override
		public final void handleMessage(Message m) {
			// Codes come from CopyThread: 257 after both phases finish, 256 from its catch block,
			// 258 with the percentage copied in arg1.
			switch (m.what) {
			case 257:
				Logger.debug("game", "copy thread success");
				if (listener != null) {
					listener.onCopySuccess();
				}
				break;
			case 256:
				Logger.debug("game", "copy thread fail");
				if (listener != null) {
					listener.onCopyFail();
				}
				break;
			case 258:
				Logger.debug("game", "copy progress " + m.arg1);
				if (listener != null) {
					listener.onCopyStep(m.arg1);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 资源文件列表，记录要拷贝的文件信息
	 * <p>
	 * 每一个条目对应一个文件
	 * </p>
	 */
	static final class FileEntry {
		/** 源路径 */
		public String src;
		/** 目标路径 */
		public String dest;
		/** 是否强制每次都拷贝 */
		public boolean mustCopy;
		/** 文件大小 */
		public long size;
	}

	/**
	 * 读取拷贝要拷贝的文件列表
	 * <p>
	 * 格式: <br>
	 * 每行一个条目，用逗号分隔，第一列是相对于assets下res目录的相对路径，第二列是相对于destDir的相对路径 <br>
	 * 第三列表示是否强制拷贝文件，以1开头表示强制更新，每次都拷贝，否则不用每次都拷贝 <br>
	 * </p>
	 * 
	 * @param assetsFilePath
	 *            保存资源文件列表的文件的相对路径，相对于Android assets目录
	 * @param destDir
	 *            要拷贝的目的文件夹全路径
	 * @return 资源文件列表条目列表
	 * @throws Exception
	 *             列表或其中的文件无法读取
	 */
	final ArrayList<FileEntry> readResList(String assetsFilePath, String destDir) throws Exception {
		ArrayList<FileEntry> r = new ArrayList<FileEntry>();
		InputStream is = null;
		AssetFileDescriptor fd = null;
		try {
			AssetManager am = context.getAssets();

			is = am.open(assetsFilePath);
			{
				// The whole list is read with a single read call into a buffer sized by
				// available().
				byte[] b = new byte[is.available()];
				is.read(b);
				is.close();
				is = null;

				String s = new String(b, "UTF-8");
				// Each line holds "src,dest,flag"; for example "a/b.png,img/b.png,1" gives src
				// res/a/b.png, dest destDir/img/b.png and mustCopy true.
				String[] lines = s.split("\n");
				for (String line : lines) {
					// A line with fewer than three columns throws ArrayIndexOutOfBoundsException,
					// which is logged and rethrown below, so the whole copy run fails.
					String[] cols = line.split(",");

					FileEntry fe = new FileEntry();

					fe.src = "res" + File.separator + cols[0];

					fe.dest = destDir + File.separator + cols[1];

					if (cols[2].startsWith("1")) {
						fe.mustCopy = true;
					} else {
						fe.mustCopy = false;
					}

					// The asset's length is stored so CopyThread can weight progress by bytes
					// rather than by file count.
					fd = am.openFd(fe.src);
					fe.size = fd.getLength();
					fd.close();
					fd = null;

					r.add(fe);
				}
			}
		} catch (Exception e) {
			Logger.errorWithTrace("res", e);
			// Rethrown so CopyThread's catch posts the fail message instead of copying a partial
			// list.
			throw e;
		} finally {
			// Streams are still open here only when an exception interrupted the loop; on success
			// both were already closed and set to null.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fd != null) {
				try {
					fd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return r;
	}

	/**
	 * 读取文件夹下的文件，生成拷贝到目标文件夹的条目列表
	 * 
	 * @param folder
	 *            源文件夹全路径
	 * @param destDir
	 *            目的文件夹全路径
	 * @return 条目列表，文件夹不存在时为空
	 */
	private static ArrayList<FileEntry> readFolder(String folder, String destDir) {
		ArrayList<FileEntry> r = new ArrayList<FileEntry>();
		File dir = new File(folder);
		// A missing folder, or a path that is not a directory, yields an empty list, so no
		// downloaded files are applied.
		if (dir.exists() && dir.isDirectory()) {
			String[] names = dir.list();
			// Only direct children are listed; the names are reused unchanged under destDir.
			for (int i = 0; i < names.length; i++) {
				FileEntry fe = new FileEntry();
				fe.src = folder + File.separator + names[i];
				fe.dest = destDir + File.separator + names[i];
				fe.size = new File(fe.src).length();
				r.add(fe);
			}
			return r;
		}
		return r;
	}

	/**
	 * 将文件从下载文件夹移动到目标路径，失败时抛出异常
	 */
	private void copyFileFromFolder(Context context, FileEntry fe) throws Exception {
		Logger.debug("game", "copy from folder " + fe.src + " to " + fe.dest + ",size " + fe.size);

		// 删除老文件
		File file = new File(fe.dest);
		// The old destination is removed first, so if the move fails the previous file is already
		// gone.
		if (file.exists()) {
			file.delete();
		}

		boolean moved;
		File srcFile = new File(fe.src);
		if (srcFile.exists() && srcFile.isFile()) {
			File destFile = new File(fe.dest);
			File parent = new File(destFile.getParent());
			if (!parent.exists()) {
				parent.mkdirs();
			}
			if (destFile.exists()) {
				destFile.delete();
			}
			// This is a move, not a copy: after success the file no longer exists in the download
			// folder.
			moved = srcFile.renameTo(destFile);
		} else {
			moved = false;
		}
		// A failed rename, or a missing source, throws, which stops the remaining entries and
		// leads to the fail message.
		if (!moved) {
			throw new Exception("copy file " + fe.src + " to " + fe.dest + " fail");
		}
	}

	/**
	 * 拷贝线程
	 */
	public final class CopyThread extends Thread {
		/**
		 * outer class pointer
		 */
		private ResCopier copier = ResCopier.this;

		@Override
		public final void run() {
			try {
				int localver = MessageUtils.getResVersion(copier.context);
				String localchannel = MessageUtils.getResChannel(copier.context);

				// Reset on every run so a previous forced copy does not carry over.
				copier.forceCopy = false;
				// 如果本地渠道与游戏包渠道不一样，强制拷贝
				if (!AppConfig.getInstance().channel.equals(localchannel)) {
					copier.forceCopy = true;
				} else {
					/*
					 * 游戏包内资源版本大于本地资源版本，强制拷贝
					 */
					if (localver < AppConfig.getInstance().resVersion) {
						// Example: local version 3 and package version 5 with the same channel
						// force a full copy.
						copier.forceCopy = true;
					}
				}
				Logger.debug("res",
						"local res ver=" + localver
								+ ", localchannel=" + localchannel
								+ ", pkg res ver=" + AppConfig.getInstance().resVersion
								+ ", pkg channel=" + AppConfig.getInstance().channel);
				Logger.debug("res", "force copy=" + copier.forceCopy);

				{
					// 根据需要拷贝的资源列表拷贝资源
					List<FileEntry> needCopyRes = new ArrayList<FileEntry>();
					long totalsize = 0;
					ArrayList<FileEntry> resList = copier.readResList("res"
							+ File.separator + "reslist", copier.destDir);
					Logger.debug("res", resList.size()
							+ " files in resource list");
					for (FileEntry fe : resList) {
						File f = new File(fe.dest);

						// 如果不需要强制更新，且文件存在且不用强制拷贝，则跳过文件
						if (!copier.forceCopy && f.exists() && !fe.mustCopy) {
							continue;
						}

						needCopyRes.add(fe);
						totalsize += fe.size;
					}

					Logger.debug("res",
							needCopyRes.size()
									+ " assets files need copy");
					long sofarsize = 0;
					for (FileEntry fe : needCopyRes) {
						// 拷贝文件
						{
							FileOutputStream fos = null;
							InputStream is = null;
							try {
								Logger.debug("game",
										"copy from assets " + fe.src + " to "
												+ fe.dest
												+ ",size " + fe.size);

								// 删除老文件
								File file = new File(fe.dest);
								if (file.exists()) {
									file.delete();
								}

								byte[] buf = new byte[32 * 1024];

								AssetManager am = copier.context.getAssets();
								is = am.open(fe.src);
								// 创建新文件，及其所在的文件夹
								file.getParentFile().mkdirs();
								fos = new FileOutputStream(fe.dest);

								// 拷贝
								int len = 0;
								// Copies in 32 KB chunks until read returns -1.
								while ((len = is.read(buf)) > 0) {
									fos.write(buf, 0, len);
								}
								fos.flush();
								sofarsize += fe.size;

								// 发送拷贝进度消息
								Message m = Message.obtain();
								m.what = 258;
								// Percentage by declared sizes; for example, with 400 KB to copy,
								// finishing a 100 KB file reports 25.
								m.arg1 = (int) (sofarsize * 100 / totalsize);
								copier.handler.sendMessage(m);

								Logger.debug("game",
										"copy success");
							} finally {
								if (is != null) {
									is.close();
								}
								if (fos != null) {
									fos.close();
								}
							}
						}

					}

					Logger.debug("res",
							"copying assets files success");
				}

				// 更新资源版本，为游戏包内资源版本，和拷贝渠道
				if (copier.forceCopy) {
					// Version and channel advance only after a forced copy, so later unforced runs
					// skip files that already exist.
					MessageUtils.setResVersion(copier.context, AppConfig.getInstance().resVersion);

					SharedPreferences.Editor editor = copier.context.getSharedPreferences(
							"__hq_game_sp__", Context.MODE_PRIVATE).edit();
					editor.putString("__hq_res_channel_", AppConfig.getInstance().channel);
					editor.commit();
				}

				// 根据需要拷贝下载文件夹中的资源
				{
					// Re-read here because the block above may have just updated the stored
					// version.
					int newftver = MessageUtils.getResVersion(copier.context);
					String newftchan = MessageUtils.getResChannel(copier.context);
					int downloadver = copier.context.getSharedPreferences(
							"__hq_game_sp__", Context.MODE_PRIVATE)
							.getInt("__hq_download_res_ver_", 0);
					String downloadchan = copier.context.getSharedPreferences(
							"__hq_game_sp__", Context.MODE_PRIVATE)
							.getString("__hq_download_res_channel_", "");
					List<FileEntry> needCopyRes = new ArrayList<FileEntry>();

					// 如果下载的资源跟当前渠道号一样，且下载的资源版本大于本地资源版本，拷贝下载的资源
					if (newftchan.equals(downloadchan)
							&& downloadver > newftver) {
						needCopyRes.addAll(readFolder(copier.sourceDir,
								copier.destDir));
					}
					Logger.debug("res",
							needCopyRes.size() + " download files need copy");
					for (FileEntry fe : needCopyRes) {
						// 拷贝文件
						copier.copyFileFromFolder(copier.context, fe);
					}
					Logger.debug("res",
							"copying download folder files success");

					// 更新资源版本，为下载资源版本
					if (newftchan.equals(downloadchan)
							&& downloadver > newftver) {
						// Recording downloadver makes the condition above false on the next run,
						// so the same download is not applied twice.
						MessageUtils.setResVersion(copier.context, downloadver);
					}

				}

				// 发送拷贝成功的消息
				copier.handler.sendEmptyMessage(257);
			} catch (Exception e) {
				Logger.errorWithTrace("game", e);
				// Any exception in either phase, including a rethrown list-read error, ends up
				// here.
				copier.handler.sendEmptyMessage(256);
			}
		}
	}

}
