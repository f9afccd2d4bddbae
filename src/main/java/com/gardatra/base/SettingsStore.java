/*
 * Persists the app's settings and per-install flags in Android SharedPreferences through static
 * getters and setters, and holds a few pure helpers for labels, icons and flag strings. Each
 * accessor opens its named preferences file on every call, so the only state kept in memory is the
 * three channel-hall booleans and the sport icon map. The static initializer reads those booleans
 * from storage, so the application context must already be set before any member of this class is
 * first touched. Every setter calls commit, which writes synchronously on the calling thread.
 */
package com.gardatra.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solmevia.common.IkanUtils;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.gardatra.content.ChannelHallBackGroundContent.BackGroundContent;
import com.gardatra.content.ListItemHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * All members are static. Files in use are the config file, notification settings, message counts,
 * channel-hall settings, background, user guide and sport types, each with its own key constants
 * below.
 */
public class SettingsStore {
	
	//files
	private static final String CONFIG_PREFS = "config";
	
	/**
	 * Public action string that other code can use for a finished-download broadcast; nothing in
	 * this class reads it.
	 */
	public static final String DOWNLOAD_FINISH_ACTION = "ACTION_DOWNLOAD_FINISH";
	//keys
	private static final String KEY_LAST_LOGIN_DATE = "LAST_LOGIN_DATE_KEY";
	/**
	 * Stored next to the last login date in the config file; when empty, getLastUpdateSearchWords
	 * returns the formatted epoch instead.
	 */
	private static final String KEY_LAST_UPDATE_SEARCH_WORDS = "LAST_UPDATE_SEARCH_WORDS_KEY";
	/**
	 * The stored channel version falls back to DEFAULT_CHANNEL_VERSION when missing, and so does
	 * the new channel version, so a fresh install reports the same value for both.
	 */
	private static final String KEY_CHANNEL_VERSION = "CHANNEL_VERSION";
	private static final String DEFAULT_CHANNEL_VERSION = "3720863d93537fdfbee04f9f67fd586d";
	private static final String KEY_NEW_CHANNEL_VERSION = "NEW_CHANNEL_VERSION";
	/**
	 * Unlike the other version keys, the area channel version has no fixed default and reads back
	 * as an empty string until it is set.
	 */
	private static final String KEY_AREA_CHANNEL_VERSION = "AREA_CHANNEL_VERSION";
	private static final String KEY_AREA_ID = "AREA_ID";
	private static final String KEY_SITE_ID = "SITE_ID_TAG";
	private static final String KEY_SHOW_GUESS_GUIDE = "SHOW_GUESS_GUIDE_TAG";
	private static final String KEY_SHOW_PLAY_GUIDE = "SHOW_PLAY_GUIDE_TAG";
	private static final String KEY_SHOW_COLLECTION_GUIDE = "SHOW_COLLECTION_GUIDE_TAG";
	/**
	 * The live version keys mirror the channel version pair, with DEFAULT_LIVE_VERSION as the
	 * fallback for both the current and the new value.
	 */
	private static final String KEY_LIVE_VERSION = "LIVE_VERSION";
	private static final String DEFAULT_LIVE_VERSION = "1";
	private static final String KEY_NEW_LIVE_VERSION = "NEW_LIVE_VERSION";
	/**
	 * getErrorVersion returns this fixed default until setErrorVersion stores a value in the
	 * config file.
	 */
	private static final String DEFAULT_ERROR_VERSION = "59811e707d233fa67156c9e4ac086ca9";
	public static final String KEY_ERROR_VERSION = "ERROR_VERSION";
	// notification setting key
	public static final String NOTIFICATION_SETTING_PREFS = "notification_setting";
	/**
	 * The getters fall back to 9:00 for the start and 23:00 for the end of the notification window
	 * when nothing is stored.
	 */
	public static final String KEY_NOTIFY_START_HOUR = "notification_setting_time_start_hour";
	public static final String KEY_NOTIFY_START_MINUTE = "notification_setting_time_start_minute";
	public static final String KEY_NOTIFY_END_HOUR = "notification_setting_time_end_hour";
	public static final String KEY_NOTIFY_END_MINUTE = "notification_setting_time_end_minute";

	/**
	 * Each of these switches is read with its own default in its getter: true for program updates,
	 * new messages, comment replies, reply comments and the program-wide switch, and false for
	 * attention-me and friend invites.
	 */
	public static final String KEY_COLLECT_PROGRAM_UPDATE = "notification_setting_collect_program_update";
	public static final String KEY_ATTENTION_ME = "notification_setting_attention_me";
	public static final String KEY_NEW_MESSAGE = "notification_setting_new_message";
	public static final String KEY_COMMENT_REPLY = "notification_setting_comment_reply";
	public static final String KEY_FRIENDS_INVITE= "notification_setting_friends_invite";

	public static final String KEY_REPLY_COMMENT = "notification_setting_reply_comment";
	/**
	 * resetNotificationSettings keeps this switch as it was while clearing all other notification
	 * keys.
	 */
	public static final String KEY_PROGRAM_ALL_NOTIFY = "notification_program_all_notify";

	/**
	 * The message count keys share this file with arbitrary type keys written through
	 * setMessageCount, so getMessageCount with one of these constants reads the same value as the
	 * matching named getter.
	 */
	public static final String MESSAGE_MERGE_PREFS = "message_merge";
	public static final String KEY_MESSAGE_MENTION_ME = "message_mention_me";
	public static final String KEY_MESSAGE_FRIEND_INVITE = "message_friend_invite";
	public static final String KEY_MESSAGE_FOLLOW_ME = "message_follow_me";
	/**
	 * 频道大厅设置
	 */
	public static String CHANNEL_HALL_PREFS = "channelhall_setting";
	
	/**
	 * These three keys back the in-memory flags loaded by the static initializer; code that writes
	 * them directly to the file bypasses the cached values.
	 */
	public static String KEY_ACCEPT_FRIEND = "channelhall_setting_accpetfriend";
	public static String KEY_AUTO_REFRESH = "channelhall_setting_autorefreash";
	public static String KEY_AUTO_VOICE = "channelhall_setting_autovoice";
	/**
	 * Only the URL and start and end dates are written by setBackgroundContent;
	 * clearBackgroundContent wipes the whole file, including anything stored under the id key.
	 */
	public static String BACKGROUND_PREFS = "channelhall_background";
	public static String KEY_BACKGROUND_ID = "channelhall_background_id";
	public static String KEY_BACKGROUND_URL = "channelhall_background_url";
	public static String KEY_BACKGROUND_START_DATE = "channelhall_background_start_date";
	public static String KEY_BACKGROUND_END_DATE = "channelhall_background_end_date";
	
	/** 用户指导Preference的名称 */
	public static String USER_GUIDE_PREFS = "newUserV41"; 
	/** 新用户标示名称 */
	public static String KEY_NEW_USER = "newUserKey";
	/** 上一次程序的版本标示 */
	public static String KEY_LAST_VERSION_CODE = "lastVersionCode";
	/** 回看功能引导 */
	public static String KEY_PLAY_RECORD_GUIDE = "USER_GUIDE_PLAY_RECORD_KEY";
	/** 用户领取大奖标识 */
	public static String KEY_AWARD_DIALOG_SHOWN = "AWARD_DIALOG_SHOW_KEY2";
	/** 直播间导航界面是否已经显示过 */
	public static String KEY_LIVE_ROOM_GUIDE = "LIVE_ROOM_GUIDE_KEY";
	/** 自控操作引导标示 */
	public static String KEY_PHONE_CONTROL_GUIDE = "USER_GUIDE_PHONE_CONTROLL_KEY";
	//sport type fav
	public static String KEY_SPORT_TYPE = "sport_type";
	
	/**
	 * Order matters: the first label defaults to checked and the rest to unchecked, and
	 * loadSportSettingsInto matches list entries to labels by position. The labels are also the
	 * preference keys in the sport type file.
	 */
	public static final String[] SPORT_TYPE_LABELS = {"全部","足球","篮球","网球","羽毛球",
		"排球","乒乓球","斯诺克","田径","F1","NBA","CBA","欧冠","欧联杯","西甲","意甲",
		"英超","德甲","中超","其他"};
	/**
	 * Filled once by the static initializer and only read afterwards; labels without an entry,
	 * such as the first and last in SPORT_TYPE_LABELS, have no icon of their own.
	 */
	private static HashMap<String,Integer> SPORT_ICON_MAP = new HashMap<String, Integer>();
	
	/**
	 * Looks the type up by its exact label text; any label not in the map, including null, falls
	 * back to the generic other icon.
	 */
	public static int getSportIcon(String type){
		if(SPORT_ICON_MAP.containsKey(type)){
			return SPORT_ICON_MAP.get(type);
		} else {
			return R.drawable.sport_icon_other;
		}
	}
	
	/**
	 * In-memory copies of the channel-hall settings, so the getters avoid disk reads; the matching
	 * setters update both the field and the file.
	 */
	private static boolean acceptFriend = false;
	private static boolean autoRefresh = false;
	private static boolean autoVoice = false;
	/**
	 * Set true at the end of the static initializer, which runs before any static method here can
	 * execute.
	 */
	private static boolean settingsReady;
	
	static {
		// Maps a subset of SPORT_TYPE_LABELS to drawables.
		SPORT_ICON_MAP.put("足球", R.drawable.sport_icon_zuqiu);
		SPORT_ICON_MAP.put("篮球", R.drawable.sport_icon_lanqiu);
		SPORT_ICON_MAP.put("网球", R.drawable.sport_icon_wangqiu);
		SPORT_ICON_MAP.put("羽毛球", R.drawable.sport_icon_yumaoqiu);
		SPORT_ICON_MAP.put("排球", R.drawable.sport_icon_paiqiu);
		SPORT_ICON_MAP.put("乒乓球", R.drawable.sport_icon_bingpang);
		SPORT_ICON_MAP.put("斯诺克", R.drawable.sport_icon_taiqiu);
		SPORT_ICON_MAP.put("F1", R.drawable.sport_icon_f1);
		SPORT_ICON_MAP.put("NBA", R.drawable.sport_icon_nba);
		SPORT_ICON_MAP.put("CBA", R.drawable.sport_icon_cba);
		SPORT_ICON_MAP.put("欧冠", R.drawable.sport_icon_uefa);
		SPORT_ICON_MAP.put("欧联杯", R.drawable.sport_icon_el);
		SPORT_ICON_MAP.put("西甲", R.drawable.sport_icon_lfp);
		SPORT_ICON_MAP.put("意甲", R.drawable.sport_icon_lega);
		SPORT_ICON_MAP.put("英超", R.drawable.sport_icon_yingchao);
		SPORT_ICON_MAP.put("德甲", R.drawable.sport_icon_liga);
		SPORT_ICON_MAP.put("中超", R.drawable.sport_icon_csl);
		SPORT_ICON_MAP.put("田径", R.drawable.sport_icon_saipao);
		
		// Runs once on first use of the class; the current field values (false) act as defaults
		// when a key has never been stored.
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.CHANNEL_HALL_PREFS, Activity.MODE_PRIVATE);
		acceptFriend = pres.getBoolean(SettingsStore.KEY_ACCEPT_FRIEND, acceptFriend);
		autoRefresh = pres.getBoolean(SettingsStore.KEY_AUTO_REFRESH, autoRefresh);
		autoVoice = pres.getBoolean(SettingsStore.KEY_AUTO_VOICE, autoVoice);
		// Marks the cached channel-hall flags as loaded.
		settingsReady = true;
	}
	
	public static void setChannelVersion(String channelVersion){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_CHANNEL_VERSION, channelVersion);
		edit.commit();
	}
	
	public static void setNewChannelVersion(String newChannelVersion){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_NEW_CHANNEL_VERSION, newChannelVersion);
		edit.commit();
	}
	
	public static void setLastLoginDate(String date){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_LAST_LOGIN_DATE, date);
		edit.commit();
	}
	
	/**
	 * A missing key and a stored empty string are treated alike and replaced by the epoch instant,
	 * Date(0), formatted through AppHelper.formatDateTime, so callers always get a date string.
	 */
	public static String getLastLoginDate(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		String date = configPrefs.getString(KEY_LAST_LOGIN_DATE, "");
		if(date.equals(""))
			return AppHelper.formatDateTime(new Date(0));
		else
			return date;
	}
	
	public static void setLastUpdateSearchWords(String date){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_LAST_UPDATE_SEARCH_WORDS, date);
		edit.commit();
	}
	
	/**
	 * Same fallback as getLastLoginDate: an empty or missing value becomes the formatted Date(0).
	 */
	public static String getLastUpdateSearchWords(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		String date = configPrefs.getString(KEY_LAST_UPDATE_SEARCH_WORDS, "");
		if(date.equals(""))
			return AppHelper.formatDateTime(new Date(0));
		else
			return date;
	}
	
	/**
	 * Returns DEFAULT_CHANNEL_VERSION until setChannelVersion has stored a value.
	 */
	public static String getChannelVersion(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getString(KEY_CHANNEL_VERSION, DEFAULT_CHANNEL_VERSION);
		
	}
	
	public static String getDefaultChannelVersion(){
		return DEFAULT_CHANNEL_VERSION;
		
	}
	
	/**
	 * Shares the channel default, so before either setter runs this and getChannelVersion return
	 * equal strings.
	 */
	public static String getNewChannelVersion(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getString(KEY_NEW_CHANNEL_VERSION, DEFAULT_CHANNEL_VERSION);
	}
	
	public static void setAreaChannelVersion(String channelVersion){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_AREA_CHANNEL_VERSION, channelVersion);
		edit.commit();
	}
	
	/**
	 * An empty string here means no area channel version has been stored.
	 */
	public static String getAreaChannelVersion(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getString(KEY_AREA_CHANNEL_VERSION, "");
		
	}
	
	public static void setSiteId(int siteId){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putInt(KEY_SITE_ID, siteId);
		edit.commit();
	}
	
	/**
	 * Returns 0 when no site id has been stored.
	 */
	public static int getSiteId(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getInt(KEY_SITE_ID, 0);
	}
	
	public static void setAreaId(String areaId){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_AREA_ID, areaId);
		edit.commit();
	}
	
	/**
	 * Returns an empty string when no area id has been stored.
	 */
	public static String getAreaId(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getString(KEY_AREA_ID, "");
	}
	
	public static void setLiveVersion(String channelVersion){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_LIVE_VERSION, channelVersion);
		edit.commit();
	}
	
	public static void setNewLiveVersion(String newChannelVersion){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_NEW_LIVE_VERSION, newChannelVersion);
		edit.commit();
	}
	
	/**
	 * Returns DEFAULT_LIVE_VERSION until setLiveVersion stores a value.
	 */
	public static String getLiveVersion(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getString(KEY_LIVE_VERSION, DEFAULT_LIVE_VERSION);
		
	}
	
	public static String getDefaultLiveVersion(){
		return DEFAULT_LIVE_VERSION;
		
	}
	
	/**
	 * Shares DEFAULT_LIVE_VERSION with getLiveVersion, so both match on a fresh install.
	 */
	public static String getNewLiveVersion(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getString(KEY_NEW_LIVE_VERSION, DEFAULT_LIVE_VERSION);
	}
	
	/**
	 * 获取是否接受邀请模式
	 */
	public static boolean getAcceptFriend(){
		// Served from memory; it reflects only the initial load and later calls to
		// setAcceptFriend.
		return acceptFriend;
	}
	
	/**
	 * 获取自动刷新模式
	 */
	public static boolean getAutoRefresh(){
		return autoRefresh;
	}
	
	/**
	 * 获取自动语音模式
	 */
	public static boolean getAutoVoice(){
		return autoVoice;
	}
	
	/**
	 * 设置是否自动接受邀请
	 */
	public static void setAcceptFriend(boolean isPaizhao){
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.CHANNEL_HALL_PREFS, Activity.MODE_PRIVATE);
		// The cached field is updated before the write so getAcceptFriend returns the new value at
		// once, even if commit fails.
		acceptFriend = isPaizhao;
		SharedPreferences.Editor edit = pres.edit();
		edit.putBoolean(SettingsStore.KEY_ACCEPT_FRIEND, isPaizhao);
		edit.commit();
	}
	
	/**
	 * 设置自动刷新模式
	 */
	public static void setAutoRefresh(boolean mode){
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.CHANNEL_HALL_PREFS, Activity.MODE_PRIVATE);
		// The cached field changes first, then the value is persisted under the same key the
		// static initializer reads.
		autoRefresh = mode;
		SharedPreferences.Editor edit = pres.edit();
		edit.putBoolean(SettingsStore.KEY_AUTO_REFRESH, mode);
		edit.commit();
	}
	
	/**
	 * 设置是否自动播放语音
	 */
	public static void setAutoVoice(boolean mode){
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.CHANNEL_HALL_PREFS, Activity.MODE_PRIVATE);
		// Same memory-then-disk order as the other channel-hall setters.
		autoVoice = mode;
		SharedPreferences.Editor edit = pres.edit();
		edit.putBoolean(SettingsStore.KEY_AUTO_VOICE, mode);
		edit.commit();
	}
	
	/**
	 * 获取背景图
	 */
	public static BackGroundContent getBackgroundContent() {
		// Builds a new object on every call; fields that were never stored come back as empty
		// strings, and the id key is not read.
		BackGroundContent bg = new BackGroundContent();
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.BACKGROUND_PREFS, Activity.MODE_PRIVATE);
		bg.setPic_now(pres.getString(KEY_BACKGROUND_URL, ""));
		bg.setStart_date(pres.getString(KEY_BACKGROUND_START_DATE, ""));
		bg.setEnd_date(pres.getString(KEY_BACKGROUND_END_DATE, ""));
		return bg;
	}

	/**
	 * 设置背景图
	 */
	public static void setBackgroundContent(BackGroundContent content) {
		// Writes all three fields in one commit, so they are stored together.
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.BACKGROUND_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pres.edit();
		edit.putString(KEY_BACKGROUND_URL, content.getPic_now());
		edit.putString(KEY_BACKGROUND_START_DATE, content.getStart_date());
		edit.putString(KEY_BACKGROUND_END_DATE, content.getEnd_date());
		edit.commit();
	}
	
	/**
	 * 清除背景图
	 */
	public static void clearBackgroundContent(){
		// Clears every key in the background file, not just the three written by
		// setBackgroundContent.
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.BACKGROUND_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = pres.edit();
		edit.clear();
		edit.commit();

	}

	public static String getDefaultErrorVersion() {
		return DEFAULT_ERROR_VERSION;
	}
	
	public static void setErrorVersion(String errorVersion){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putString(KEY_ERROR_VERSION, errorVersion);
		edit.commit();
	}
	
	/**
	 * Returns DEFAULT_ERROR_VERSION until setErrorVersion stores a value.
	 */
	public static String getErrorVersion(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		return configPrefs.getString(KEY_ERROR_VERSION, DEFAULT_ERROR_VERSION);
	}

	/**
	 * Reads through the application context, so the activity argument does not affect the result;
	 * returns true until disableGuessGuide stores false.
	 */
	public static boolean isGuessGuideShown(Activity activity) {
		return	IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_SHOW_GUESS_GUIDE, true);
	}
	
	/**
	 * The count starts at 0 and changes only through setPlayGuideShowCount; this class never
	 * increments it.
	 */
	public static int getPlayGuideShowCount(Activity activity) {
		return IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE).getInt(KEY_SHOW_PLAY_GUIDE, 0);
	}
	/**
	 * Like the play guide count, this is 0 until setCollectionGuideShowCount stores a number.
	 */
	public static int getCollectionGuideShowCount(Activity activity) {
		return IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE).getInt(KEY_SHOW_COLLECTION_GUIDE, 0);
	}
	
	public static void setCollectionGuideShowCount(int count){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putInt(KEY_SHOW_COLLECTION_GUIDE, count);
		edit.commit();
	}
	
	/**
	 * Permanently flips the guess guide flag to false in the config file.
	 */
	public static void disableGuessGuide(){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_SHOW_GUESS_GUIDE, false);
		edit.commit();
	}
	
	public static void setPlayGuideShowCount(int count){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(CONFIG_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putInt(KEY_SHOW_PLAY_GUIDE, count);
		edit.commit();
	}

	/**
	 * The stored flag means already shown, so the result is its inverse: true while the key is
	 * missing, false after setPlayRecordGuideShown(activity, true).
	 */
	public static boolean shouldShowPlayRecordGuide(Activity activity) {
		return !activity.getSharedPreferences(USER_GUIDE_PREFS, 0).getBoolean(KEY_PLAY_RECORD_GUIDE, false);
	}
	
	/**
	 * Same inverse reading as the play record guide; mode 0 equals MODE_PRIVATE, so this opens the
	 * same guide file as the application-context reads.
	 */
	public static boolean shouldShowPhoneControlGuide(Activity activity) {
		return !activity.getSharedPreferences(USER_GUIDE_PREFS, 0).getBoolean(KEY_PHONE_CONTROL_GUIDE, false);
	}
	
	/**
	 * Passing true hides the guide from then on; passing false makes shouldShowPhoneControlGuide
	 * return true again.
	 */
	public static void setPhoneControlGuideShown(Activity activity, boolean shown) {
		SharedPreferences pres = activity.getSharedPreferences(USER_GUIDE_PREFS, 0);
		SharedPreferences.Editor edit = pres.edit();
		edit.putBoolean(KEY_PHONE_CONTROL_GUIDE, shown);
		edit.commit();
	}
	
	/**
	 * 是否显示领取大奖
	 */
	public static boolean shouldShowAwardDialog() {
		// Here the stored flag means still to show, the opposite polarity from the play record and
		// phone control keys; it defaults to true until disableAwardDialog stores false.
		return IKanApplication.appContext.getSharedPreferences(USER_GUIDE_PREFS, 0).getBoolean(KEY_AWARD_DIALOG_SHOWN, true);
	}

	/**
	 * 是否显示直播间引导
	 */
	public static boolean shouldShowLiveRoomGuide() {
		// Defaults to true and stays so until disableLiveRoomGuide stores false.
		return IKanApplication.appContext.getSharedPreferences(USER_GUIDE_PREFS, 0).getBoolean(KEY_LIVE_ROOM_GUIDE, true);
	}
	
	/**
	 * 设置领取大奖已经显示
	 */
	public static void disableAwardDialog(){
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(USER_GUIDE_PREFS, 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_AWARD_DIALOG_SHOWN, false);
		edit.commit();
	}
	
	/**
	 * 设置直播间引导已经显示
	 */
	public static void disableLiveRoomGuide(){
		SharedPreferences pref = IKanApplication.appContext.getSharedPreferences(USER_GUIDE_PREFS, 0);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(KEY_LIVE_ROOM_GUIDE, false);
		edit.commit();
	}

	/**
	 * Writes the shown flag read inversely by shouldShowPlayRecordGuide.
	 */
	public static void setPlayRecordGuideShown(Activity activity, boolean shown) {
		SharedPreferences pres = activity.getSharedPreferences(USER_GUIDE_PREFS, 0);
		SharedPreferences.Editor edit = pres.edit();
		edit.putBoolean(KEY_PLAY_RECORD_GUIDE, shown);
		edit.commit();
	}

	/**
	 * Shows the guide for a new user, or when the version code recorded by markUserGuideDone
	 * differs from the running one. Example: after markUserGuideDone at code 40, an update to 41
	 * makes this true again until markUserGuideDone runs once more.
	 */
	public static boolean shouldShowNewUserGuide(Activity activity) {
		SharedPreferences pres = activity.getSharedPreferences(USER_GUIDE_PREFS, 0);
		boolean isNewUser = pres.getBoolean(KEY_NEW_USER, true);
		int lastCode = pres.getInt(KEY_LAST_VERSION_CODE, 0);
		int currentCode = IkanUtils.getVersionCode(activity);
		// A fresh install stores no version code, so lastCode is 0 and isNewUser is true;
		// settingsReady is already true here because the static initializer has run.
		return isNewUser || (settingsReady && lastCode != currentCode);
	}
	
	/**
	 * Lets a caller tie a one-off guide to one app version. Example: a key never marked and
	 * versionCode 41 return true only while the running build has version code 41; any other
	 * build, or a key marked by markGuideShown, gives false.
	 */
	public static boolean shouldShowGuide(Activity activity, String key, int versionCode) {
		SharedPreferences pres = activity.getSharedPreferences(USER_GUIDE_PREFS, 0);
		boolean shouldShow = pres.getBoolean(key, true);
		int versionCodeNumber = IkanUtils.getVersionCode(activity);
		return shouldShow && versionCodeNumber == versionCode;
	}
	
	/**
	 * Stores false under the caller's key, which shouldShowGuide reads as already shown.
	 */
	public static void markGuideShown(Activity activity, String key) {
		SharedPreferences pres = activity.getSharedPreferences(USER_GUIDE_PREFS, 0);
		SharedPreferences.Editor edit = pres.edit();
		edit.putBoolean(key, false);
		edit.commit();
	}

	/**
	 * Both values go in one commit, so shouldShowNewUserGuide never sees the user marked as not
	 * new without the matching version code.
	 */
	public static void markUserGuideDone(Activity activity) {
		SharedPreferences pres = activity.getSharedPreferences(USER_GUIDE_PREFS, 0);
		int currentCode = IkanUtils.getVersionCode(activity);
		//用户指导完成之后记在新用户为false，并且记录当前客户端的版本号
		Editor edit = pres.edit();
		edit.putBoolean(KEY_NEW_USER, false);
		edit.putInt(KEY_LAST_VERSION_CODE, currentCode);
		edit.commit();
		
	}

	/**
	 * Resets the notification window and per-type switches to their getter defaults while keeping
	 * the program-wide switch.
	 */
	public static void resetNotificationSettings() {
		SharedPreferences pres = IKanApplication.appContext.getSharedPreferences(SettingsStore.NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		// Read before the clear so the current value, or true if never set, can be written back.
		Boolean notifySwither = pres.getBoolean(KEY_PROGRAM_ALL_NOTIFY,true);
		SharedPreferences.Editor edit = pres.edit();
		// SharedPreferences applies clear before the puts of the same editor, so the value written
		// back on the next line survives the commit.
		edit.clear();
		edit.putBoolean(KEY_PROGRAM_ALL_NOTIFY, notifySwither);
		edit.commit();

		
	}

	public static int getNotifyStartHour() {
		// Hour defaults to 9; the stored value is not range checked here or in the setter.
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getInt(KEY_NOTIFY_START_HOUR, 9);
	}
	
	public static void setNotifyStartHour(int hour){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putInt(KEY_NOTIFY_START_HOUR, hour);
		edit.commit();
	}
	
	public static int getNotifyStartMinute() {
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getInt(KEY_NOTIFY_START_MINUTE, 0);
	}
	
	public static void setNotifyStartMinute(int minute){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putInt(KEY_NOTIFY_START_MINUTE, minute);
		edit.commit();
	}
	
	public static int getNotifyEndHour() {
		// End hour defaults to 23, so the default window is 9:00 to 23:00.
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getInt(KEY_NOTIFY_END_HOUR, 23);
	}
	
	public static void setNotifyEndHour(int hour){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putInt(KEY_NOTIFY_END_HOUR, hour);
		edit.commit();
	}
	
	public static int getNotifyEndMinute() {
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getInt(KEY_NOTIFY_END_MINUTE, 0);
	}
	
	public static void setNotifyEndMinute(int minute){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putInt(KEY_NOTIFY_END_MINUTE, minute);
		edit.commit();
	}

	/**
	 * Notifications for program updates default to on until setCollectProgramUpdate stores a
	 * value.
	 */
	public static boolean getCollectProgramUpdate() {
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_COLLECT_PROGRAM_UPDATE, true);
	}
	
	public static void setCollectProgramUpdate(boolean status){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_COLLECT_PROGRAM_UPDATE, status);
		edit.commit();
	}
	
	public static boolean getAttentionMe() {
		// Attention-me notifications default to off, unlike most switches in this file.
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_ATTENTION_ME, false);
	}
	
	public static void setAttentionMe(boolean status){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_ATTENTION_ME, status);
		edit.commit();
	}

	public static boolean getNewMessage() {
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_NEW_MESSAGE, true);
	}
	
	public static void setNewMessage(boolean status){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_NEW_MESSAGE, status);
		edit.commit();
	}

	public static boolean getCommentReply() {
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_COMMENT_REPLY, true);
	}
	
	public static void setCommentReply(boolean status){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_COMMENT_REPLY, status);
		edit.commit();
	}
	
	public static boolean getFriendsInvite() {
		// Friend invite notifications also default to off.
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_FRIENDS_INVITE, false);
	}
	
	public static void setFriendsInvite(boolean status){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_FRIENDS_INVITE, status);
		edit.commit();
	}

	public static boolean getReplyComment() {
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_REPLY_COMMENT, true);
	}
	
	public static void setReplyComment(boolean status){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_REPLY_COMMENT, status);
		edit.commit();
	}

	/**
	 * Defaults to on and is the one notification key that resetNotificationSettings keeps.
	 */
	public static boolean getProgramAllNotify() {
		return IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE).getBoolean(KEY_PROGRAM_ALL_NOTIFY, true);
	}
	
	public static void setProgramAllNotify(boolean status){
		SharedPreferences configPrefs = IKanApplication.appContext.getSharedPreferences(NOTIFICATION_SETTING_PREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = configPrefs.edit();
		edit.putBoolean(KEY_PROGRAM_ALL_NOTIFY, status);
		edit.commit();
	}

	/**
	 * Zero-pads each part below 10 and joins them with a colon. Example: formatTime(9, 5) gives
	 * "09:05" and formatTime(14, 30) gives "14:30"; only values 0 to 99 come out as two digits.
	 */
	public static String formatTime(int hour, int minute) {
		StringBuilder sb = new StringBuilder();
		if(hour < 10){
			sb.append("0");
		}
		sb.append(hour);
		sb.append(":");
		if(minute < 10){
			sb.append("0");
		}
		sb.append(minute);
		return sb.toString();
	}
	
	/**
	 * Encodes true as "1" and false as "0", the form isFlagOn reads back.
	 */
	public static String toFlagString(boolean flag){
		return flag?"1":"0";
	}
	
	/**
	 * Treats only null and the exact string "0" as off. Example: "1", "" and "false" all return
	 * true.
	 */
	public static boolean isFlagOn(String flag){
		if(flag != null){
			return !flag.equals("0");
		} else {
			return false;
		}
	}

	/**
	 * The type string is used directly as the key, returning 0 when it is absent.
	 */
	public static int getMessageCount(String messageType) {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		return prefs.getInt(messageType, 0);
	}

	/**
	 * Removes only the given key; a later getMessageCount for it returns 0.
	 */
	public static void removeMessageCount(String messageType) {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.remove(messageType);
		edit.commit();
	}

	/**
	 * Wipes the whole message count file, including the three named count keys.
	 */
	public static void clearMessageCounts() {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * Writes an arbitrary key into the same file as the named counts, so passing
	 * KEY_MESSAGE_FOLLOW_ME here overwrites the follow-me count.
	 */
	public static void setMessageCount(String type, int count) {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(type, count);
		edit.commit();
		
	}

	/**
	 * Returns 0 until setMessageCounts or setMessageCount stores this key.
	 */
	public static int getMentionMeCount() {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		return prefs.getInt(KEY_MESSAGE_MENTION_ME, 0);
	}

	public static int getFriendInviteCount() {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		return prefs.getInt(KEY_MESSAGE_FRIEND_INVITE, 0);
	}

	public static int getFollowMeCount() {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		return prefs.getInt(KEY_MESSAGE_FOLLOW_ME, 0);
	}

	/**
	 * Stores all three counts in one commit, so readers see them update together.
	 */
	public static void setMessageCounts( int mentionMe,  int friendInvite,
			int followMe) {
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(MESSAGE_MERGE_PREFS, Activity.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putInt(KEY_MESSAGE_MENTION_ME, mentionMe);
		edit.putInt(KEY_MESSAGE_FRIEND_INVITE, friendInvite);
		edit.putInt(KEY_MESSAGE_FOLLOW_ME, followMe);
		edit.commit();
	}
	
	/**
	 * load sports setting list
	 */
	public static ArrayList<ListItemHolder> loadSportSettings(){
		// The sport type key is used as the file name, and each label is a boolean key inside it.
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(KEY_SPORT_TYPE, Activity.MODE_PRIVATE);
		ArrayList<ListItemHolder> list = new ArrayList<ListItemHolder>();
		for(int i=0;i<SPORT_TYPE_LABELS.length;i++){
			ListItemHolder item = new ListItemHolder();
			item.setLabel(SPORT_TYPE_LABELS[i]);
			// The first label defaults to checked and every other label to unchecked, so a fresh
			// install returns only the first entry selected.
			if(i==0){
				item.setChecked(prefs.getBoolean(SPORT_TYPE_LABELS[i], true));
			} else{
				item.setChecked(prefs.getBoolean(SPORT_TYPE_LABELS[i], false));
			}
			list.add(item);
		}
		return list;
	}
	
	/**
	 * Uses each item's label as its key, so items whose label is not in SPORT_TYPE_LABELS are
	 * stored but never read back by the loaders.
	 */
	public static void saveSportSettings(ArrayList<ListItemHolder> list){
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(KEY_SPORT_TYPE, Activity.MODE_PRIVATE);
		Editor edit = prefs.edit();
		// Clearing first drops labels that are absent from the list, so their checked state falls
		// back to the loader defaults.
		edit.clear();
		for(ListItemHolder item:list){
			edit.putBoolean(item.getLabel(), item.isChecked());
		}
		edit.commit();
	}
	
	/**
	 * Updates existing items in place by index rather than by label; the list must hold at least
	 * as many items as SPORT_TYPE_LABELS, in the same order, or get throws
	 * IndexOutOfBoundsException.
	 */
	public static void loadSportSettingsInto(ArrayList<ListItemHolder> list){
		SharedPreferences prefs = IKanApplication.appContext.getSharedPreferences(KEY_SPORT_TYPE, Activity.MODE_PRIVATE);
		for(int i=0;i<SPORT_TYPE_LABELS.length;i++){
			if(i == 0){
				// Uses the same defaults as loadSportSettings: checked for index 0 and unchecked
				// for the rest.
				list.get(i).setChecked(prefs.getBoolean(SPORT_TYPE_LABELS[i], true));
			} else {
				list.get(i).setChecked(prefs.getBoolean(SPORT_TYPE_LABELS[i], false));
			}
		}
	}
	
}
