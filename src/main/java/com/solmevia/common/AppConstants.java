/*
 * Holds the app's shared constants as public static fields: integer codes grouped by prefix, feed
 * and account type strings, storage paths and file names, action names, and one mutable cached
 * URL. Nothing here has behavior; other code reads the values directly. The final fields of
 * primitive or String type are set from constant expressions, including the concatenated paths, so
 * they are compile-time constants. Callers get them inlined and must be recompiled after a value
 * changes.
 */
package com.solmevia.common;

public class AppConstants 
{
	/**
	 * The integer groups overlap in value: OPTION_1, INDEX_1, FLAG_1, MODE_1 and CODE_1 are all 1,
	 * and CODE_10, LIMIT_10 and REQUEST_10 are all 10, so a bare number cannot tell which group it
	 * came from.
	 */
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	public static final int CODE_10 = 10;
	public static final int CODE_11 = 11;
	public static final int CODE_12 = 12;
	public static final int OPTION_1 = 1;
	public static final int OPTION_2 = 2;
	public static final int OPTION_3 = 3;
	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int LIMIT_0 = 0;
	public static final int LIMIT_5 = 5;
	public static final int LIMIT_10 = 10;
	public static final int STEP_5 = 5;
	public static final int MAX_100 = 100;
	public static final int SIZE_2048 = 2048;
	public static final int FLAG_1 = 1;
	public static final int COUNT_20 = 20;
	public static final int SIZE_54 = 54;
	public static final int SIZE_41 = 41;
	public static final int SIZE_50 = 50;
	public static final int SIZE_36 = 36;
	public static final String baseUrl = "http://www.tvservice.example/";
	
	public static final int MODE_4 = 4;
	public static final int MODE_5 = 5;
	public static final int MODE_0 = 0;
	public static final int STATE_21 = 21;
	public static final int STATE_22 = 22;
	public static final int STATE_23 = 23;
	public static final int STATE_24 = 24;
	public static final int STATE_25 = 25;
	public static final int RESULT_100 = 100;
	public static final int RESULT_101 = 101;
	public static final int RESULT_102 = 102;
	public static final int EVENT_30 = 30;
	public static final int EVENT_31 = 31;

	
	//feedType
	public static final String watchAction = "watch";
	/**
	 * These kinds are plain strings compared by exact text. The vote_ and comment_ forms pair a
	 * verb with a target kind such as pic, video, text or votequiz.
	 */
	public static final String orderAction = "order";
	public static final String voteUpAction = "vote_up";
	public static final String voteDownAction = "vote_down";
	public static final String checkinAction = "checkin";
	public static final String notMyTasteAction = "not_my_taste";
	public static final String postReviewAction = "post_review";
	public static final String postCommentAction = "post_comment";
	public static final String picType = "pic";
	public static final String votePicAction = "vote_pic";
	public static final String commentPicAction = "comment_pic";
	public static final String voteVideoAction = "vote_video";
	public static final String commentVideoAction = "comment_video";
	//xml中网络错误信息文件路径
	public static final String netMsgErrorFileName = "netMsgError.xml";
	public static final String tmpApkFileName = "Tmp.apk";
	
	//存取SharedPreferences中用到的关键字
	public static final String loginEmailKey = "LOGIN_EMAIL_KEY";
	/**
	 * UserSessionPrefs stores its entries under its own literal keys such as TOKEN and NICKNAME,
	 * not under these names, so these keys do not address what that class saves.
	 */
	public static final String loginTokenKey = "LOGIN_TOKEN_KEY";
	public static final String loginImageKey = "LOGIN_IMAGE_KEY";
	public static final String loginNicknameKey = "LOGIN_NICKNAME_KEY";
	public static final String loginCheckKey = "LOGIN_CHECK_KEY";
	
	public static final int REQUEST_10 = 10;
	public static final int REQUEST_12 = 12;
	public static final int REQUEST_13 = 13;
	public static final int REQUEST_14 = 14;
	public static final int REQUEST_15 = 15;
	public static final int REQUEST_16 = 16;
	public static final int REQUEST_17 = 17;
	public static final int REQUEST_18 = 18;
	public static final int REQUEST_24 = 24;
	public static final int REQUEST_25 = 25;
	public static final int REQUEST_26 = 26;
	
	/**
	 * Identifiers for third-party account types, matched as exact lowercase strings.
	 */
	public static final String tencentWeiboType = "tencent_weibo";
	public static final String sinaWeiboType = "sina_weibo";
	public static final String qqType = "qq";
	public static final String renrenType = "renren";
	public static final String googleType = "google";
	
	public static final int MODE_1 = 1;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
	
	public static final String loginAction = "com.solmevia.action.start.Login";
	public static final String voteTextAction = "vote_text";
	public static final String commentTextAction = "comment_text";	
	/**
	 * checkinType and checkinAction hold the same text, as do picTypeAlt and picType, so a string
	 * comparison cannot tell a type value from its matching action value.
	 */
	public static final String checkinType = "checkin";
	public static final String voiceType = "voice";
	public static final String picTypeAlt = "pic";
	public static final String textType = "text";
	public static final String addFriendAction = "add_friend";
	public static final String changeAvatarAction = "change_avatar";
	public static final String changeSignatureAction = "change_signature";

	public static final String voteQuizAction = "votequiz";
	public static final String voteVoteQuizAction = "vote_votequiz";
	public static final String commentVoteQuizAction = "comment_votequiz";
	public static final String commentSportsAction = "comment_sports";
	public static final String watchMatchAction = "watch_match";

	public static final String errorType = "error";
	
	/**
	 * This is the only non-final field. It starts null and any code can reassign it, so readers
	 * see whatever was last stored, and it is read at run time rather than inlined.
	 */
	public static String cachedRequestUrl = null;
	
	public static final String registerAction = "com.solmevia.action.start.Register";
	public static final String userInfoAction = "com.solmevia.action.start.UserInfo";
	public static final String reloadBroadcastAction = "com.solmevia.global.broadcast.reload";
	public static final String sdcardRootDir = "/sdcard/Ikan/";
	public static final String imageDirName = "ImageDir/";
	public static final String xmlDirName = "XmlDir/";	
	public static final String audioDirName = "AudioDir/";
	public static final String videoDirName = "VideoDir/";
	
	/**
	 * Each path is the root directory followed by a subdirectory name, both ending in a slash, so
	 * xmlDirPath + programInfoFileName yields a full file path with no separator to add.
	 */
	public static final String imageDirPath = sdcardRootDir+imageDirName;
	public static final String xmlDirPath = sdcardRootDir + xmlDirName;
	public static final String audioDirPath = sdcardRootDir+audioDirName;
	public static final String videoDirPath = sdcardRootDir+videoDirName;
	public static final String programInfoFileName = "programInfo.xml";
	public static final String hotChannelListFileName = "hotchannelLst.xml";
	public static final String cctvChannelListFileName = "cctvchannelLst.xml";
	public static final String cptvChannelListFileName = "cptvchannelLst.xml";
	public static final String cmtvChannelListFileName = "cmtvchannelLst.xml";
	public static final String lbtvChannelListFileName = "lbtvchannelLst.xml";
	
	
	/**
	 * CODE_1 to CODE_6 complete the CODE_ series begun with CODE_7 to CODE_12, giving consecutive
	 * values 1 through 12.
	 */
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	
	
	
}
