/*
 * Small file helpers. copy is the shared stream copier: it always closes the output stream, even
 * when reading fails, and never closes the input stream.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 下载地址中最后一个 '/' 之后的部分
	 */
	public static String getFileNameFromDownloadUrl(String url) {
		// With no slash, lastIndexOf gives -1 and the whole url is returned. With a trailing
		// slash, as in a/b/, the result is an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static void sureDirExists(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static boolean copyFile(File src, File dst) {
		InputStream in = null;
		try {
			in = new FileInputStream(src);
			// copy closes the output stream; the input stream is closed in finally.
			copy(in, new FileOutputStream(dst));
			return true;
		} catch (IOException e) {
			Log.printStackTrace(e);
			return false;
		} finally {
			close(in);
		}
	}

	/**
	 * 复制全部内容并关闭输出流
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}

	private static void close(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			Log.printStackTrace(e);
		}
	}
}
