/*
 * Static constants shared across the app: Intent and map key strings, integer message and type
 * codes, list sizes, limits and timeouts, category labels and IDs, and storage paths. Nearly every
 * member is a static final String or int set from a literal, so javac copies its value into each
 * caller; changing a value means recompiling those callers, not just this class. The path fields
 * work differently: they are computed once, when the class loads, from the external storage root.
 * BitmapFileCache reads imageVersionDirPath in its static block, so loading that class also loads
 * this one.
 */
package com.gardatra.base;

import android.os.Environment;

/**
 * 类描述：应用内部使用的静态常量
 */
public class AppConstants {


	/**
	 * Lowercase key, unlike the INTENT_* keys whose value repeats the constant's own name; the
	 * writer and the reader must both use this exact string.
	 */
	public final static String SEARCH_HOT_WORDS = "searchhotwords";
	/**
	 * NUMBER_ONE, VALUE_ONE and INDEX_ONE all hold 1, and STR_ONE and TYPE_ONE both hold "1"; they
	 * are separate names with equal values, so comparing a value cannot tell which constant
	 * produced it.
	 */
	public final static int NUMBER_ONE = 1;
	/** 跳转动作 */
	public static final String FROM_PROGRAM_DETAIL = "fromProgramDetail";
	/**
	 * 视频地址key
	 */
	public final static String INTENT_VEDIO_URL_KEY = "INTENT_VEDIO_URL_KEY";
	/**
	 * 视频类型：0，点播 1，直播 2，体育 3，回放l
	 */
	public final static String INTENT_VEDIO_TYPE_KEY = "INTENT_VEDIO_TYPE_KEY";

	/**
	 * 视频直播时间戳key
	 */
	public final static String INTENT_VIDEO_TIME_KEY = "INTENT_VIDEO_TIME_KEY";

	/**
	 * As with the other INTENT_* keys, the string equals the field name, but the two are not
	 * linked: renaming the field leaves the key string unchanged, and the string is what sender
	 * and receiver match on.
	 */
	public final static String INTENT_VIDEO_ISSCREEN_KEY = "INTENT_VIDEO_ISSCREEN_KEY";

	/**
	 * Distinct from INTENT_VEDIO_* and the other video keys; each extra is read only under the
	 * exact key it was put with.
	 */
	public final static String INTENT_VIDEO_FROMMODE_KEY = "INTENT_VIDEO_FROMMODE_KEY";

	/**
	 * The three LOGIN_* keys are independent strings, so email, user id and nickname are each
	 * stored and read on their own.
	 */
	public final static String LOGIN_EMAIL_KEY = "LOGIN_EMAIL_KEY";

	public final static String LOGIN_USERID_KEY = "LOGIN_USERID_KEY";

	public final static String LOGIN_NICKNAME_KEY = "LOGIN_NICKNAME_KEY";

	/**
	 * Lowercase like PLAY_NAME and SEARCH_HOT_WORDS, so it does not follow the INTENT_* naming of
	 * its values.
	 */
	public final static String PARENT_NAME = "parentname";
	/**
	 * 原始分辨率url
	 */
	public final static String INTENT_SCAN_IMAGE_ORIGINAL_URL_KEY = "INTENT_SCAN_IMAGE_ORIGINAL_URL_KEY";
	/**
	 * 当前分辨率url
	 */
	public final static String INTENT_SCAN_IMAGE_CURRENT_URL_KEY = "INTENT_SCAN_IMAGE_CURRENT_URL_KEY";

	/**
	 * 快图 预览显示页index
	 */
	public final static String INTENT_PREVIEW_IMAGE_ID_LIST_KEY = "INTENT_PREVIEW_IMAGE_ID_LIST_KEY";
	/**
	 * 快图 预览url列表
	 */
	public final static String INTENT_PREVIEW_IMAGE_URL_LIST_KEY = "INTENT_PREVIEW_IMAGE_URL_LIST_KEY";
	/**
	 * 快图 预览当前点击位置的图片索引
	 */
	public final static String INTENT_PREVIEW_IMAGE_CURRENT_IDX_KEY = "INTENT_PREVIEW_IMAGE_CURRENT_IDX_KEY";
	/**
	 * 分享页 分享标题
	 */
	public final static String INTENT_SHARE_CONTENT_KEY = "INTENT_SHARE_CONTENT_KEY";
	/**
	 * 分享页 分享图片
	 */
	public final static String INTENT_SHARE_PIC_KEY = "INTENT_SHARE_PIC_KEY";
	/**
	 * 分享页 分享源地址
	 */
	public final static String INTENT_SHARE_TRAIL_KEY = "INTENT_SHARE_TRAIL_KEY";

	/**
	 * The rank type and the rank name travel under two separate keys, so a receiver must read both
	 * to get the pair.
	 */
	public final static String INTENT_PROGRAM_RANK_TYPE_KEY = "INTENT_PROGRAM_RANK_TYPE_KEY";

	public final static String INTENT_PROGRAM_RANK_NAME_KEY = "INTENT_PROGRAM_RANK_NAME_KEY";

	public final static String INTENT_SHOW_FIRST_USE_KEY = "INTENT_SHOW_FIRST_USE_KEY";

	/**
	 * The channel id, name and jump keys are separate extras; reading one does not give the
	 * others.
	 */
	public final static String INTENT_CHANNEL_ID_KEY = "INTENT_CHANNEL_ID_KEY";

	public final static String INTENT_CHANNEL_NAME_KEY = "INTENT_CHANNEL_NAME_KEY";

	public final static String INTENT_CHANNEL_JUMP_KEY = "INTENT_CHANNEL_JUMP_KEY";

	/**
	 * Same value as NUMBER_ONE and INDEX_ONE; editing one leaves the others at 1.
	 */
	public final static int VALUE_ONE = 1;
	public final static String PLAY_NAME = "playname";

	/**
	 * Picture key for a program, kept apart from INTENT_PROGRAM_TYPE_KEY that follows.
	 */
	public final static String INTENT_PROGRAM_PIC_KEY = "INTENT_PROGRAM_PIC_KEY";
	/** 区分 普通， 充值， 租 */
	public final static String INTENT_PROGRAM_TYPE_KEY = "INTENT_PROGRAM_TYPE_KEY";

	/** 语音搜素 搜素文件名 */
	public final static String INTENT_SEARCH_TEXT_ID_KEY = "INTENT_SEARCH_TEXT_ID_KEY";
	/** 语音搜索 频道列表 */
	public final static String INTENT_CHANNEL_ARRAY_KEY = "INTENT_CHANNEL_ARRAY_KEY";
	/** 语音搜索 主题ID */
	public final static String INTENT_FROM_TOPIC_KEY = "INTENT_FROM_TOPIC_KEY";

	/**
	 * Array-valued key by its name; it sits with the REPLY_TYPE and REPLY_INIT_PAGE keys below,
	 * whose comments give 0 and 1 as the values expected under them.
	 */
	public final static String INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY = "INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY";
	/** 专题的评论处发布（0） 或 评论的回复（1） */
	public final static String INTENT_TOPIC_COMMENT_REPLY_TYPE = "INTENT_TOPIC_COMMENT_REPLY_TYPE";
	/** 跳转到回复区z。0 是发布区，1 是回复js号 */
	public final static String INTENT_TOPIC_COMMENT_REPLY_INIT_PAGE = "INTENT_TOPIC_COMMENT_REPLY_INIT_PAGE";
	/** 截屏id */
	public final static String INTENT_SCREEN_CAPTURE_ID_KEY = "INTENT_SCREEN_CAPTURE_ID_KEY";
	/**
	 * 截屏地址
	 */
	public final static String INTENT_SCREEN_CAPTURE_URL_KEY = "INTENT_SCREEN_CAPTURE_URL_KEY";
	/** 查看视频 */
	public final static String INTENT_RESULT_CHECK_VIEWER_KEY = "INTENT_RESULT_CHECK_VIEWER_KEY";
	/** 开始人脸识别 */
	public final static String INTENT_RESULT_CHECK_FACE_KEY = "INTENT_RESULT_CHECK_FACE_KEY";
	/**
	 * 添加联系人功能类型key
	 */
	public final static String INTENT_CONTACT_FUNC_TYPE_KEY = "INTENT_CONTACT_FUNC_TYPE_KEY";
	/**
	 * 点播页传递下来的评论数量
	 */
	public final static String INTENT_PROGRAM_COMMENT_COUNT_KEY = "INTENT_PROGRAM_COMMENT_COUNT_KEY";
	/**
	 * 语音搜索
	 */
	public final static String INTENT_VOICE_SEARCH = "INTENT_VOICE_SEARCH";
	/**
	 * 视频房间信息key
	 */
	public final static String INTENT_ROOM_INFO_KEY = "INTENT_ROOM_INFO_KEY";
	/**
	 * 视频房间微直播形式key
	 */
	public final static String INTENT_MICRO_TYPE_KEY = "INTENT_MICRO_TYPE_KEY";
	/**
	 * 频道信息
	 */
	public final static String INTENT_CHANNEL_INFO_KEY = "INTENT_CHANNEL_INFO_KEY";
	/**
	 * 频道形式
	 */
	public final static String INTENT_CHANNLE_TYPE_KEY = "INTENT_CHANNLE_TYPE_KEY";
	/**
	 * 是否是创建房间
	 */
	public final static String INTENT_IS_CREATE_ROOM = "INTENT_IS_CREATE_ROOM";
	/** 音频上传地址 */
	public final static String INTEMT_MUSIC_URL_KEY = "INTEMT_MUSIC_URL_KEY";
	/** 音频上传歌名 */
	public final static String INTEMT_MUSIC_TITLE_KEY = "INTEMT_MUSIC_TITLE_KEY";
	/** 音频上传作者 */
	public final static String INTEMT_MUSIC_AUTHOR_KEY = "INTEMT_MUSIC_AUTHOR_KEY";
	/** 推送和普通按钮跳转的url的key */
	public final static String INTENT_SOURCE_URL_KEY = "INTENT_SOURCE_URL_KEY";
	/** 推送和按钮跳转的 控件，和webview界面共用 */
	public final static String INTENT_WEB_URL_KEY = "INTENT_WEB_URL_KEY";
	/** 扫码跳转类型 */
	public final static String INTENT_CHANNEL_JUMP_QRCODE = "INTENT_CHANNEL_JUMP_QRCODE";
	/** 直播房间id */
	public final static String INTENT_ROOM_ID_KEY = "INTENT_ROOM_ID_KEY";
	/** 专题id */
	public final static String INTENT_TOPIC_ITEM_ID_KEY = "INTENT_TOPIC_ITEM_ID_KEY";
	/** 专题 url */
	public final static String INTENT_TOPIC_ITEM_URL_KEY = "INTENT_TOPIC_ITEM_URL_KEY";
	/** 专题名 */
	public final static String INTENT_TOPIC_ITEM_NAME_KEY = "INTENT_TOPIC_ITEM_NAME_KEY";
	/** 是否支持分享 */
	public final static String INTENT_TOPIC_ITEM_SHARE_KEY = "INTENT_TOPIC_ITEM_SHARE_KEY";
	/** 是否支持关注 */
	public final static String INTENT_TOPIC_ITEM_FOUCS_KEY = "INTENT_TOPIC_ITEM_FOUCS_KEY";
	/** 专题中视频id */
	public final static String INTENT_VIDEO_ID_KEY = "INTENT_VIDEO_ID_KEY";
	/** 专题中视频name */
	public final static String INTENT_VIDEO_TITLE_KEY = "INTENT_VIDEO_TITLE_KEY";
	/** 专题中体育id */
	public final static String INTENT_SPORT_ID_KEY = "INTENT_SPORT_ID_KEY";
	/** 专题中体育 title */
	public final static String INTENT_SPORT_TITLE_KEY = "INTENT_SPORT_TITLE_KEY";
	/** type 视频 */
	public final static String INTENT_TYPE_VIDEO = "INTENT_TYPE_VIDEO";
	/** type 直播 */
	public final static String INTENT_TYPE_LIVE = "INTENT_TYPE_LIVE";
	/** type 体育 */
	public final static String INTENT_TYPE_SPORT = "INTENT_TYPE_SPORT";
	/** type 单次点播 */
	public final static String INTENT_TYPE_SOUND_SINGLE = "INTENT_TYPE_SOUND_SINGLE";
	/** 缓存 list 中 tv id */
	public final static String INTENT_VIDEO_LIST_ID_KEY = "INTENT_VIDEO_LIST_ID_KEY";
	/** 缓存 list 中 tv name */
	public final static String INTENT_VIDEO_LIST_NAME_KEY = "INTENT_VIDEO_LIST_NAME_KEY";
	/**
	 * No documented value set here; the code that sends and receives this extra decides what it
	 * holds.
	 */
	public final static String INTENT_ORDER_TYPE_KEY = "INTENT_ORDER_TYPE_KEY";
	/** 从个人中心跳转前进 */
	public final static String INTENT_FROM_PERSON_CENTER_KEY = "INTENT_FROM_PERSON_CENTER_KEY";
	/** 跳转到webview时的url标识 */
	public final static String INTENT_WEB_URL_ID_KEY = "INTENT_WEB_URL_ID_KEY";
	/** 跳转到webview时的名字显示 */
	public final static String INTENT_WEB_TITLE_NAME_KEY = "INTENT_WEB_TITLE_NAME_KEY";
	/**
	 * The style and list keys are separate, so a caller that needs both must put both.
	 */
	public final static String INTENT_CACHEABLE_VIDEO_STYLE_KEY = "INTENT_CACHEABLE_VIDEO_STYLE_KEY";
	public final static String INTENT_CACHEABLE_VIDEO_LIST_KEY = "INTENT_CACHEABLE_VIDEO_LIST_KEY";
	/** 从消息中心跳转到明细 */
	public final static String INTENT_NOTICE_ID_KEY = "INTENT_NOTICE_ID_KEY";
	/** 从消息中心跳转到明细 */
	public final static String INTENT_CARD_EVENT_ID_KEY = "INTENT_CARD_EVENT_ID_KEY";
	/**
	 * vector 的id
	 */
	public final static String ID_NAME = "id";
	/**
	 * Binary kilobyte: dividing a byte count by it gives KB, for example 5120 / 1024 = 5, and
	 * dividing twice gives MB.
	 */
	public final static int KILOBYTE = 1024;
	/**
	 * PAGE_SIZE_TWENTY and LIST_SIZE_TWENTY both hold 20 but are separate names, so either can
	 * change without moving the other.
	 */
	public final static int PAGE_SIZE_TWENTY = 20;
	public final static int PAGE_SIZE_THIRTY = 30;
	public final static int LIST_SIZE_TWENTY = 20;
	/**
	 * Smallest of the size constants here, next to the 20 and 30 page sizes.
	 */
	public final static int LIST_SIZE_FOUR = 4;
	/** 点赞 踩 关注 */
	public final static String VOTE_UP = "vote_up";
	/**
	 * Action strings sit beside VOTE_UP; compare them with equals, not ==, because a string built
	 * at run time is a different object from this interned literal.
	 */
	public final static String VOTE_DOWN = "vote_down";
	public final static String NOT_MY_TASTE = "not_my_taste";
	/** 请求完成之后的返回码 */
	public final static int MSG_REQUEST_FINISHED = 1;
	/** 弹出请求错误 */
	public final static int MSG_REQUEST_ERROR = 3;
	/** 根据返回的error进行弹框提示 */
	public final static int MSG_SHOW_ERROR_DIALOG = 11;
	/** 搜索主题详情点赞 */
	public final static int MSG_TOPIC_VOTE_UP = 12;
	/** 搜索主题详情点踩 */
	public final static int MSG_TOPIC_VOTE_DOWN = 13;
	/** 搜索主题详情取消赞踩 */
	public final static int MSG_TOPIC_VOTE_CANCEL = 14;
	/** 回复发送成功 */
	public final static int MSG_REPLY_SENT = 15;
	/** 评论或者回到取赞踩 */
	public final static int MSG_COMMENT_VOTE = 16;
	/** 评论发送成功 */
	public final static int MSG_COMMENT_SENT = 17;
	/** 评论头像id */
	public final static int MSG_COMMENT_AVATAR = 18;
	/** 回复赞踩 */
	public final static int MSG_REPLY_VOTE = 19;
	/** 上传音频成功 */
	public final static int MSG_AUDIO_UPLOADED = 20;
	/** 获取音频列表 */
	public final static int MSG_AUDIO_LIST = 22;
	/** 获取音频分类列表 */
	public final static int MSG_AUDIO_CATEGORY_LIST = 23;
	/** 是否支持转发 */
	public final static int MSG_FORWARD_SUPPORTED = 24;
	/** 没有关联微直播信息 */
	public final static int MSG_NO_MICRO_LIVE = 25;
	/** 使用webview 显示网页 */
	public final static int WEB_TYPE_WEBVIEW = 1;
	/** 音乐电台，搜索 */
	public final static int WEB_TYPE_MUSIC_SEARCH = 2;
	/** 搜索，点击专题 */
	public final static int WEB_TYPE_TOPIC = 3;
	/** 得到web界面传递过来的值的key */
	public final static String INTENT_GET_WEB_KEY = "INTENT_GET_WEB_KEY";
	/** 显示web界面 */
	public final static String INTENT_SHOW_WEB_KEY = "INTENT_SHOW_WEB_KEY";

	/**
	 * 添加联系人功能类型value 加关注
	 */
	public final static String CONTACT_FUNC_TYPE_ADD_ATTENTION = "CONTACT_FUNC_TYPE_ADD_ATTENTION";
	/**
	 * 添加联系人功能类型value 邀请看视频
	 */
	public final static String CONTACT_FUNC_TYPE_INVITE_WATCH = "CONTACT_FUNC_TYPE_INVITE_WATCH";
	/**
	 * 添加联系人功能类型value 邀请视频房间
	 */
	public final static String CONTACT_FUNC_TYPE_INVITE_LIVE_ROOM = "CONTACT_FUNC_TYPE_INVITE_LIVE_ROOM";
	/**
	 * 看视频 评论控制状态
	 */
	public final static String WATCH_VIDEO_COMMENT_CONTROL_STATE = "WATCH_VIDEO_COMMENT_CONTROL_STATE";
	/**
	 * 看视频 滑屏控制
	 */
	public final static String WATCH_VIDEO_SLIDE_CONTROL_STATE = "WATCH_VIDEO_SLIDE_CONTROL_STATE";
	/** 接口错误key: */
	public final static String ERROR = "error";
	/** 接口错误 OK */
	public final static String OK = "ok";
	/** fail */
	public final static String FAIL = "fail";
	/** top5 */
	public final static String TOP5 = "top5";
	/** 节目单接口 */
	public final static String PROGRAM_ORDER = "program_order";
	/** 我的页面 升级 */
	public final static String UPDATE = "update";
	/** 收藏 */
	public final static String FAVORITE = "favorite";
	/** 缓存 */
	public final static String CACHE = "cache";
	/** 播放记录 */
	public final static String RECORD = "record";
	
	/**
	 * Each SEARCH_*_LIMIT is 10 on its own, so raising one section's limit leaves the other search
	 * sections unchanged.
	 */
	public final static int SEARCH_CHANNEL_LIMIT = 10;
	public final static int SEARCH_TOPIC_LIMIT = 10;
	/**搜索视频项目显示*/
	public final static int SEARCH_VIDEO_LIMIT = 10;
	/**搜索点播的专属购买包*/
	public final static int SEARCH_PACKAGE_LIMIT = 10;
	public final static int SEARCH_SPORT_LIMIT = 10;
	/**软件下载请求超时*/
	public final static int DOWNLOAD_TIMEOUT = 20;
	/**搜索结果一个轮播主题图*/
	public final static int SEARCH_BANNER_LIMIT = 10;
	/**
	 * SEARCH_TIMEOUT, VOD_TIMER_DELAY, DOWNLOAD_TIMEOUT and STAT_LIVE_TO_VOD are all 20, and no
	 * unit is fixed here; the API each caller passes it to decides whether that means seconds or
	 * milliseconds.
	 */
	public final static int SEARCH_TIMEOUT = 20;
	public final static int VOD_TIMER_DELAY = 20;
	//数据统计  从直播页面进入点播发送统计
	public final static int STAT_LIVE_TO_VOD = 20;
	/**
	 * 数据统计  
	 */
	public final static int STAT_LIMIT = 100;
	/**
	 * Lowercase signal string that pairs by naming with NOTICE_COME below; both are plain strings
	 * with no link to each other.
	 */
	public final static String NOTICE_LEAVE = "notice_leave";

	/** 数字1 */
	public final static String STR_ONE = "1";
	/** 字符串 数字-1 */
	public final static String MINUS_ONE = "-1";
	/** 字符串 0 */
	public final static String ZERO = "0";
	/** 类型值为 1 */
	public final static String TYPE_ONE = "1";

	/** intent 中 媒体类型 */
	public final static String IMAGE_ANY_MIME = "image/*";

	/**
	 * 节目回复map标签
	 */
	public final static String TAG_OTHER = "tag_other";
	/**
	 * Paired with TAG_OTHER as the two tags for program replies.
	 */
	public final static String TAG_ME = "tag_me";

	/** 音乐电台 分类标签 */
	public final static String TAG_PROGRAM = "tag_program";
	/**
	 * The TAG_* strings are all distinct, so any of them can serve as a unique map key alongside
	 * TAG_PROGRAM.
	 */
	public final static String TAG_CHANNELLIVE = "tag_channellive";
	public final static String TAG_CHANNEL = "tag_channel";
	public final static String TAG_ITEM = "tag_item";
	public final static String TAG_SPORT = "tag_sport";

	/** 剧集 */
	public final static String JUJI = "juji";
	/** 花絮 */
	public final static String HUAXU = "huaxu";
	/** 正片 */
	public final static String ZHENGPIAN = "zhengpian";
	/** 频道值 */
	public final static String LIVE = "live";
	/**
	 * Lowercase value beside LIVE; it differs from TAG_SPORT ("tag_sport") and INTENT_TYPE_SPORT,
	 * so these must not be swapped for one another.
	 */
	public final static String SPORT = "sport";

	/**
	 * Six consecutive codes, 100 to 105; their meaning is set only by the code that compares
	 * against them.
	 */
	public final static int CODE_100 = 100;
	public final static int CODE_101 = 101;
	public final static int CODE_102 = 102;
	public final static int CODE_103 = 103;
	public final static int CODE_104 = 104;
	public final static int CODE_105 = 105;
	

	/**全部*/
	public final static String ALL_LABEL = "全部";
	/**娱乐*/
	public final static int CATEGORY_ENTERTAINMENT = 4;
	/**综艺*/
	public final static int CATEGORY_VARIETY = 5;
	/**旅游*/
	public final static int CATEGORY_TRAVEL = 6;
	/**搞笑*/
	public final static int CATEGORY_FUNNY = 7;
	/**动漫*/
	public final static int CATEGORY_ANIME = 8;
	/**汽车  */
	public final static int CATEGORY_AUTO = 9;
	/**军事*/
	public final static int CATEGORY_MILITARY = 10;
	/**健康*/
	public final static int CATEGORY_HEALTH = 11;
	/**摄影*/
	public final static int CATEGORY_PHOTOGRAPHY = 12;
	/**财经*/
	public final static int CATEGORY_FINANCE = 13;
	/**亲子*/
	public final static int CATEGORY_PARENTING = 14;
	/**科教*/
	public final static int CATEGORY_SCIENCE_EDU = 15;
	/**瞬间*/
	public final static int CATEGORY_MOMENT = 16;
	/**教育*/
	public final static int CATEGORY_EDUCATION = 17;
	/**科技*/
	public final static int CATEGORY_TECH = 18;
	/**生活*/
	public final static int CATEGORY_LIFE = 19;
	/**其他*/
	public final static int CATEGORY_OTHER = 20;
	/**电影*/
	public final static int CATEGORY_MOVIE = 21;
	/**电视剧*/
	public final static int CATEGORY_TV_SERIES = 22;
	/**音乐*/
	public final static int CATEGORY_MUSIC = 23;
	/**新闻*/
	public final static int CATEGORY_NEWS = 24;
	/** 语音搜索页面标题栏右侧背景 效果*/
	public final static int VOICE_SEARCH_TITLE_BG = 25;
	/**按人搜索结果*/
	public final static String VOICE = "voice";
	/**按关键字搜索结果*/
	public final static String TEXT = "text";
	/**按照图搜索*/
	public final static String PIC = "pic";
	/**消息请求有消息*/
	public final static String NOTICE_COME = "notice_come";
	/**
	 * 各调节图片文件的采样率
	 */
	public final static int IMAGE_SAMPLE_SIZE = 12;
	/**
	 * 直播回放 列表分类大小
	 */
	public final static int REPLAY_CATEGORY_SIZE = 9;
	/**
	 * 无网络
	 */
	public final static int NETWORK_NONE = 0;
	/**
	 * wifi网络
	 */
	public final static int NETWORK_WIFI = 1;
	/**
	 * 4g网络
	 */
	public final static int NETWORK_4G = 2;

	/**
	 * 资源文件夹名称
	 */
	public final static String imageDir = "ImageDir/";
	/**
	 * 版本判断专属文件夹
	 */
	public final static String imageVersionDir = "ImageDir/Version/";

	/**
	 * Each directory name ends in "/", so appending it to externalRootDir (which also ends in "/")
	 * gives a valid path without adding a separator.
	 */
	public final static String xmlDir = "XmlDir/";

	public final static String videoDir = "VideoDir/";

	public final static String audioDir = "AudioDir/";
	
	/**
	 * 摄像头扫描图片位置
	 */
	public final static String cameraDir = "Camera/";
	
	/**
	 * 快图保存路径
	 */
	public final static String dcimDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/DCIM/gardatra/";

	/**
	 * Evaluated once at class load from the external storage root at that moment; with root
	 * /storage/emulated/0 this is /storage/emulated/0/Ikan/ and imageDirPath becomes
	 * /storage/emulated/0/Ikan/ImageDir/. The fields below can use it because static initializers
	 * run in text order.
	 */
	public final static String externalRootDir = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/Ikan/";
	/** 图片存储的根路径 */
	public final static String imageDirPath = externalRootDir + imageDir;
	/**
	 * Version的路径
	 */
	public final static String imageVersionDirPath = externalRootDir
			+ imageVersionDir;
	/** 视频存储的根路径 */
	public final static String videoDirPath = externalRootDir + videoDir;
	/** XML文件存储的根路径 */
	public final static String xmlDirPath = externalRootDir + xmlDir;
	/** AUDIO文件存储的根路径 */
	public final static String audioDirPath = externalRootDir + audioDir;
	/** 频道大厅背景图片保存路径 */
	public final static String channelBackgroundPath = externalRootDir + xmlDir
			+ "channelhall_background.jpg" + ".gardatra";
	/**
	 * Extensionless files directly inside xmlDirPath, for example <root>/Ikan/XmlDir/playrecord.
	 */
	public final static String playRecordPath = xmlDirPath + "playrecord";
	public final static String searchHistoryPath = xmlDirPath + "searchhistory";
	
	/**
	 * Both offline files sit directly under videoDirPath, beside any video data stored there.
	 */
	public final static String offlineItemListPath = videoDirPath + "offlineitemlist";
	public final static String offlineMapPath = videoDirPath + "offlinemap";
	
	/** 节目类别编辑列表 */
	public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	/** 默认节目类别ID */

	public static final String DEFAULT_CATEGORY_4FB368F5 = "4fb368f5e419be0818000016";
	/**
	 * Each constant named DEFAULT_CATEGORY_ plus hex digits carries the first eight characters of
	 * its own value in its name, so changing the value without renaming the field leaves the two
	 * out of step.
	 */
	public static final String DEFAULT_CATEGORY_506263AF = "506263afe419be6e73000007";
	public static final String DEFAULT_CATEGORY_506263BF = "506263bfe419be5873000002";
	public static final String DEFAULT_CATEGORY_4FB36911 = "4fb36911e419beed200001e0";
	public static final String DEFAULT_CATEGORY_506013B4 = "506013b4e419bede68000002";
	/**
	 * The VARIETY, FINANCE, KIDS, LIFE, NEWS, TECH and SPORTS defaults hold the same strings as
	 * the matching CATEGORY_ID_* fields below; the two sets must be edited together or they will
	 * diverge.
	 */
	public static final String DEFAULT_CATEGORY_VARIETY = "4f751caae58a3aee64000001";
	public static final String DEFAULT_CATEGORY_502367C7 = "502367c7e419be3951000000";
	public static final String DEFAULT_CATEGORY_FINANCE = "4f751c8fe58a3aee64000000";
	public static final String DEFAULT_CATEGORY_506263A6 = "506263a6e419be597300006f";
	public static final String DEFAULT_CATEGORY_KIDS = "4e49e3d6095cc26c6f00008d";
	public static final String DEFAULT_CATEGORY_LIFE = "4e49e3d6095cc26c6f00008a";
	public static final String DEFAULT_CATEGORY_NEWS = "4e49e3d6095cc26c6f000087";
	public static final String DEFAULT_CATEGORY_TECH = "4f751c77e58a3af008000086";
	public static final String DEFAULT_CATEGORY_50626399 = "50626399e419be7d73000006";
	public static final String DEFAULT_CATEGORY_516BB9B9 = "516bb9b9e419be6f4b000010";
	public static final String DEFAULT_CATEGORY_SPORTS = "4e49e3d6095cc26c6f000091";

	/**
	 * 直播回放对应下一层页面的情况
	 */
	public static final String MATCH = "match";

	/**
	 * 直播回放对应下一层页面的情况
	 */
	public static final String BOX = "BOX";

	/**
	 * 直播回放对应下一层页面的情况
	 */
	public static final String SCREEN = "SCREEN";

	/**
	 * 直播回放对应下一层页面的情况
	 */
	public static final String CONTROL = "CONTROL";

	/**
	 * 直播回放对应下一层页面的情况 key
	 */
	public static final String LAST_VIDEO_INFO_SRC = "LAST_VIDEO_INFO_SRC";

	/** 暂时用来作为categoryid的value */
	public static final String CATEGORY_ID_DEFAULT = "1";
	/**
	 * Each *_CN display label is followed by its CATEGORY_ID_*; label and ID are separate fields,
	 * so a lookup by label needs both. The Chinese literals depend on the source being compiled
	 * with the right file encoding.
	 */
	public static final String NEWS_CN = "新闻";
	public static final String CATEGORY_ID_NEWS = "4e49e3d6095cc26c6f000087";

	public static final String LIFE_CN = "生活";
	public static final String CATEGORY_ID_LIFE = "4e49e3d6095cc26c6f00008a";

	/**
	 * This ID matches no DEFAULT_CATEGORY_* value, unlike the news, life and kids IDs around it.
	 */
	public static final String TOPIC_CN = "专题";
	public static final String CATEGORY_ID_TOPIC = "4e49e3d6095cc26c6f00008b";

	public static final String KIDS_CN = "少儿";
	public static final String CATEGORY_ID_KIDS = "4e49e3d6095cc26c6f00008d";

	public static final String FINANCE_CN = "财经";
	public static final String CATEGORY_ID_FINANCE = "4f751c8fe58a3aee64000000";

	/**
	 * This ID also has no DEFAULT_CATEGORY_* counterpart.
	 */
	public static final String TV_DRAMA_CN = "影视剧";
	public static final String CATEGORY_ID_TV_DRAMA = "4f751c59e58a3a6439000000";

	public static final String SPORTS_CN = "体育";
	public static final String CATEGORY_ID_SPORTS = "4e49e3d6095cc26c6f000091";

	public static final String TECH_CN = "科技";
	public static final String CATEGORY_ID_TECH = "4f751c77e58a3af008000086";

	public static final String VARIETY_CN = "综艺";
	public static final String CATEGORY_ID_VARIETY = "4f751caae58a3aee64000001";

	/**
	 * A label with no CATEGORY_ID_* field beside it.
	 */
	public static final String NEWS_BROADCAST_CN = "新闻联播";
	
	/**
	 * Lowercase content-type strings; they overlap in spelling with no other constant here, so
	 * equals matches against them are unambiguous.
	 */
	public static final String PICS = "pics";
	public static final String VIDEOS = "videos";
	public static final String NEWS = "news";
	public static final String ON_TV = "on_tv";
	public static final String ON_PHONE = "on_phone";
	
	/**
	 * INDEX_TWO is the only constant equal to 2; INDEX_ONE repeats the 1 held by NUMBER_ONE and
	 * VALUE_ONE.
	 */
	public static final int INDEX_ONE = 1;
	public static final int INDEX_TWO = 2;
}
