/*
 * Downloads one URL with a blocking GET and 10-second timeouts into dirPath followed by fileName.
 * The two are joined directly, so dirPath must end with its own separator.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步下载：HTTP GET 保存到 dirPath + fileName
 */
public class SynFileDownloader {
	private final String fileName;
	private final String url;
	private final String dirPath;

	public SynFileDownloader(String fileName, String url, String dirPath) {
		this.fileName = fileName;
		this.url = url;
		this.dirPath = dirPath;
	}

	public boolean download() {
		File file = new File(dirPath + fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns false before the directory or the file is touched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileUtil.sureDirExists(dirPath);
			InputStream in = conn.getInputStream();
			try {
				FileUtil.copy(in, new FileOutputStream(file));
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			Log.printStackTrace(e);
			// Removes any partly written file. This runs on every exception, even when no file was
			// created.
			file.delete();
			return false;
		}
	}
}
