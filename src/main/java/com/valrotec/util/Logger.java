/*
 * Logs to logcat and, while fileLogging is on, also appends each line to a daily file under the
 * app's log directory; while it is off, every logging call deletes that directory.
 */
package com.valrotec.util;

import android.util.Log;

import java.io.File;
import java.util.Date;

import com.valrotec.data.StoragePaths;

public class Logger {

	/**
	 * Read on every call; turning it off makes the next logged message wipe all log files.
	 */
	public static boolean fileLogging = false;

	private static String logDir = StoragePaths.APP_DIR + File.separator
			+ "log";

	public static int debug(String tag, String msg) {
		int result = 0 ;
		if (msg != null) {
			if (fileLogging) {
				writeLog(tag, msg);
			} else {
				FileUtil.deleteRecursively(logDir);
			}
			result = Log.d(tag, msg);
		}
		return result;
	}

	/**
	 * Deletes every plain file whose name lacks today's prefix, so only today's log survives;
	 * subdirectories are left alone.
	 */
	public static void cleanOldLogs() {
		File f = new File(logDir);
		if (f.exists()) {
			String today = DateFormatUtil.format("yyyy-MM-dd", new Date());
			File[] logs = f.listFiles();
			if (logs != null && logs.length > 0) {
				for (int i = 0; i < logs.length; i++) {
					if (logs[i].isFile()
							&& !logs[i].getName().startsWith(
									"ycsd" + today)) {
						logs[i].delete();
					}
				}
			}
		}
	}

	public static int info(String tag, String msg) {
		int result = 0 ;
		if (msg != null) {
			if (fileLogging) {
				writeLog(tag, msg);
			} else {
				FileUtil.deleteRecursively(logDir);
			}
			result = Log.i(tag, msg);
		}
		return result;
	}

	/**
	 * synchronized so lines from different threads are appended one at a time; each line is the
	 * timestamp, tag, a space, the message and CRLF.
	 */
	public synchronized static void writeLog(String tag, String msg) {
		String today = DateFormatUtil.format("yyyy-MM-dd", new Date());
		if (!FileUtil.isDirectory(logDir)) {
			FileUtil.createParentDirs(logDir);
		}
		String time = DateFormatUtil.format("yyyy-MM-dd HH:mm:ss ",
				new Date());
		String fileName = logDir + File.separator + "ycsd" + today
				+ ".log";
		FileUtil.writeFile(fileName,
				time + tag + " " + msg + "\r\n", true);
	}

}
