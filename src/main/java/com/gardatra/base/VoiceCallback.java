package com.gardatra.base;

import com.gardatra.content.CommentResult;

/**
 * 语音录放的回调接口
 */
public interface VoiceCallback {

	/**
	 * 准备上传录音文件
	 * @param filePath
	 * @param seconds
	 * 
	 * @return 网调对象标记，上传完成后可以用其区分是哪个对象上传的，用于在对应的UI位置刷新界面
	 */
	Object prepareUpload(String filePath, int seconds);
	
	/**
	 * 录音开始回调
	 * @param tag 网调对象标记
	 */
	void onRecordStart(Object tag);
	
	/**
	 * 播放进度回调
	 * @param tag 网调对象标记
	 * @param progress 播放进度百分比
	 */
	void onPlayProgress(Object tag, int progress);
	
	/**
	 * 发送成功回调
	 * @param tag 网调对象标记
	 * @param result 发送结果
	 */
	void onSendSuccess(Object tag, CommentResult result);
	
	/**
	 * 开始上传回调
	 * @param tag 网调对象标记
	 */
	void onSendStart(Object tag);
	
	/**
	 * 上传失败回调
	 * @param tag 网调对象标记
	 */
	void onSendFailed(Object tag);
	
	/**
	 * 下载开始回调
	 * @param tag 网调对象标记
	 */
	void onDownloadStart(Object tag);
	
	/**
	 * 播放开始回调
	 * @param tag 网调对象标记
	 */
	void onPlayStarted(Object tag);
	
	/**
	 * 播放结束回调
	 * @param tag 网调对象标记
	 */
	void onPlayStopped(Object tag);
	
	/**
	 * 下载失败回调
	 * @param tag 网调对象标记
	 */
	void onDownloadFailed(Object tag);
	
	/**
	 * 录音结束回调
	 * @param tag 网调对象标记
	 */
	void onRecordFinished(Object tag);
	
}
