package com.calronia.sh.entity;

/**
 * One row of the "download" provider: a download thread's id, the download address and the position
 * reached so far, as DownloadService writes it.
 */
public class DownloadInfo {

	public int threadid;
	public String path;
	/** Bytes of the file written so far (absolute position). */
	public int downloadlength;

	public DownloadInfo(int threadid, String path) {
		this.threadid = threadid;
		this.path = path;
	}

}
