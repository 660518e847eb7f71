package org.vv.business;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a track over HTTP into a file, reporting its progress in percent.
 */
public class DownloadService {
	private static final int TIMEOUT = 10000;

	/**
	 * Set by the screens when the progress dialog is cancelled.
	 */
	public static boolean isCancelDownload = false;

	public interface DownloadProcessCallBack {
		void updateProcess(int rate, long downloadedLength);

		void error();
	}

	/**
	 * Saves url as new File(dir, name). The rate is reported as it changes and ends at 100 once
	 * the file is complete; a cancelled or failed download leaves no file.
	 */
	public void downloadFileByRandomAccess(String url, String dir, String name,
			DownloadProcessCallBack callBack) {
		File file = new File(dir, name);
		long length = 0;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try (InputStream in = conn.getInputStream();
					RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
				long total = conn.getContentLength();
				byte[] buffer = new byte[8192];
				int rate = 0;
				int read;
				while (!isCancelDownload && (read = in.read(buffer)) != -1) {
					raf.write(buffer, 0, read);
					length += read;
					int newRate = total > 0 ? (int) (length * 100 / total) : 0;
					if (newRate != rate && newRate < 100) {
						rate = newRate;
						callBack.updateProcess(rate, length);
					}
				}
				if (!isCancelDownload && total > 0 && length < total) {
					throw new IOException("connection closed after " + length + " of " + total + " bytes");
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			callBack.error();
			return;
		}
		if (isCancelDownload) {
			file.delete();
		} else {
			callBack.updateProcess(100, length);
		}
	}
}
