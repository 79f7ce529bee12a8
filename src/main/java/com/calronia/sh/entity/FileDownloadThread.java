package com.calronia.sh.entity;

import com.calronia.sh.service.moreServer.DownloadService;
import com.calronia.sh.util.Constants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resumable download of one byte range (startPosition to endPosition, both included) with a
 * {@code Range} request, written at the same place in the file. The position reached (absolute in
 * the file) is recorded by address in the "download" provider after each block, so that a pause
 * or an error resumes from there.
 */
public class FileDownloadThread extends Thread {

	private static final int BUFFER_SIZE = 8192;

	private URL url;
	private File file;
	private int startPosition;
	private int endPosition;
	private DownloadService ds;
	private volatile int curPosition;
	private volatile boolean finished = false;
	private volatile boolean error = false;
	private volatile boolean isContinue = true;

	public FileDownloadThread(URL url, File file, int startPosition, int endPosition, DownloadService ds) {
		this.url = url;
		this.file = file;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.ds = ds;
		this.curPosition = startPosition;
	}

	@Override
	public void run() {
		if (startPosition > endPosition) {
			// the range is complete already
			finished = true;
			return;
		}
		DownloadInfo info = new DownloadInfo(Constants.THREAD_SIZE_ID, url.toString());
		HttpURLConnection conn = null;
		RandomAccessFile raf = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// the server ignored Range and sends the whole file: write it from the start
				curPosition = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				error = true;
				return;
			}
			raf = new RandomAccessFile(file, "rwd");
			raf.seek(curPosition);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			int len;
			while (isContinue && curPosition <= endPosition && (len = in.read(buf)) != -1) {
				len = Math.min(len, endPosition - curPosition + 1);
				raf.write(buf, 0, len);
				curPosition += len;
				info.downloadlength = curPosition;
				ds.update(info);
			}
			in.close();
			if (curPosition > endPosition) {
				finished = true;
			} else if (isContinue) {
				// the body ended before endPosition
				error = true;
			}
		} catch (IOException e) {
			error = true;
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** True once the whole range is written. */
	public boolean isFinished() {
		return finished;
	}

	/** True after a failed request or read. */
	public boolean isError() {
		return error;
	}

	/** false stops the download before the next block (pause). */
	public void setContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	/** The position reached, absolute in the file. */
	public int getCurPosition() {
		return curPosition;
	}

}
