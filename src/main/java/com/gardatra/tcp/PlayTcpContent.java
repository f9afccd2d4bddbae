package com.gardatra.tcp;

/**
 * Command 1: play a video on the box. get_web "true" means video_url is a page to find the video
 * in; video_time is the position to start from, in ms.
 */
public class PlayTcpContent extends BaseTcpContent {
	private String get_web;
	private String video_url;
	private String videoTitle;
	private long video_time;

	public String getGet_web() {
		return get_web;
	}

	public void setGet_web(String get_web) {
		this.get_web = get_web;
	}

	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public long getVideo_time() {
		return video_time;
	}

	public void setVideo_time(long video_time) {
		this.video_time = video_time;
	}
}
