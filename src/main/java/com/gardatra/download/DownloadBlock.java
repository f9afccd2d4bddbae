/*
 * Progress record for one piece of a download: the download key, the piece index and how many
 * bytes of that piece are written, persisted through DownloadDao.
 */
package com.gardatra.download;

public class DownloadBlock {
	private String url;
	private int index;
	private int downloaded;

	public DownloadBlock(String url, int index, int downloaded) {
		this.url = url;
		this.index = index;
		this.downloaded = downloaded;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}
}
