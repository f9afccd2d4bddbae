/*
 * Static helpers and process-wide state for the Android client. A shared map of video-playback
 * extras is fully replaced by each set...Intent method and read back by the comment and slide
 * getters, which default to true. Back-press and finish handling read and update the static flags
 * and the activity counter. Session methods move the user profile between saved preferences, the
 * in-memory cache and a remote user query. Logout clears the profile, alarms, notifications and
 * settings, then starts a network init task. Audio is cached on disk under the URL's last path
 * segment and downloaded on a miss. None of the static state is synchronized.
 */
package com.solmevia.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solmevia.api.IkanApi;
import com.solmevia.config.AppConfig;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.IKanApplication;
import com.gardatra.activity.HomepageTabActivity;
import com.gardatra.activity.LoginActivity;
import com.gardatra.activity.SetLocationActivity;
import com.gardatra.base.NetworkInitTask;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ItemHistory;
import com.gardatra.net.GardatraApi;
import com.gardatra.tcp.TcpManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IkanUtils {
    private static final String PATH_SEPARATOR = "/";
    public static boolean isAppInForeground = false;
    /**
     * Only handleBackPress in this class changes it; there a value of 1 means the last counted
     * activity is the one handling back.
     */
    public static int activityCount = 0;
    /**
     * When true and activityCount is 1, handleBackPress opens the homepage instead of letting back
     * close the app, then clears this flag.
     */
    public static boolean isExitPending = false;
    /**
     * One-shot request that handleFinishRequest consumes and resets.
     */
    public static boolean isFinishRequested = false;
    public static boolean isInitialized = false;
    public static boolean isEnabledFlag = true;
    public static Map<String, String> cityCodeCache = new HashMap<String, String>();
    public static Map<String, String> channelCache = new HashMap<String, String>();
    public static Map<String, String> topicCache = new HashMap<String, String>();
    public static Map<String, String> sportCache = new HashMap<String, String>();
    public static AppConfig appConfig;
    /**
     * 记录视频播放的intent参数
     */
    public static Map<String, String> intentExtras = new HashMap<String, String>();
    private static String screenName = "";
    public static void setScreenName(String sName){
    	screenName = sName;
    }
    public static String getScreenName(){
    	// Null is turned into an empty string so callers can compare without a null check.
    	if(screenName == null){
    		return "";
    	}
    	return screenName;
    }
    /**
     * Writes no control keys, so afterwards both isWatchVideo...Enabled methods fall back to true.
     */
    public static void setTopicItemIntent(String intentTopicItemId, String intentTopicItemUrl, String intentTopicItemName){
    	intentExtras.clear();
    	intentExtras.put("INTENT_TOPIC_ITEM_ID_KEY", intentTopicItemId);
    	intentExtras.put("INTENT_TOPIC_ITEM_URL_KEY", intentTopicItemUrl);
    	intentExtras.put("INTENT_TOPIC_ITEM_NAME_KEY", intentTopicItemName);
    }
    public static void setWatchVideoTopicIntent(String intentTopicItemId, String intentTopicItemUrl, String intentTopicItemName, boolean commentControl,boolean slideControl){
    	intentExtras.clear();
    	intentExtras.put("INTENT_TOPIC_ITEM_ID_KEY", intentTopicItemId);
    	intentExtras.put("INTENT_TOPIC_ITEM_URL_KEY", intentTopicItemUrl);
    	intentExtras.put("INTENT_TOPIC_ITEM_NAME_KEY", intentTopicItemName);
    	// Booleans are stored as the strings "true" and "false" because the map holds strings; the
    	// getters below compare against "true".
    	if(commentControl){
    		 intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "false");
    	}
    	if(slideControl){
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "false");
    	}
    }
    
    public static void setSportIntent(String intentSportId, String intentSportTitle,boolean commentControl,boolean slideControl){
    	intentExtras.clear();
    	intentExtras.put("INTENT_SPORT_ID_KEY", intentSportId);
    	intentExtras.put("INTENT_SPORT_TITLE_KEY", intentSportTitle);
    	if(commentControl){
    		intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "false");
    	}
    	if(slideControl){
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "false");
    	}
    }
    
    public static boolean isWatchVideoCommentEnabled(){
    	if(intentExtras == null){
    		return true;
    	}else{
    		String commentControl = intentExtras.get("WATCH_VIDEO_COMMENT_CONTROL_STATE");
    		// A missing key means the flag was never set. Only the exact string "true" enables it,
    		// so any other stored value counts as disabled.
    		if(commentControl == null){
    			//没设置过默认为true
    			return true;
    		}else{
    			return commentControl.equals("true");
    		}
    	}
    }
    /**
     * Does not clear the map, so it changes only the comment flag of the current target and keeps
     * its ids.
     */
    public static void setWatchVideoCommentControl(boolean commentControl){
    	if(commentControl){
    		intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "false");
    	}
    }
    public static boolean isWatchVideoSlideEnabled(){
    	if(intentExtras == null ){
    		return true;
    	}else{
    		String slideControl = intentExtras.get("WATCH_VIDEO_SLIDE_CONTROL_STATE");
    		if(slideControl == null){
    			//没设置过默认为true
    			return true;
    		}else{
    			return slideControl.equals("true");
    		}
    	}
    }
    public static void setWatchVideoSlideControl(boolean slideControl){
    	if(slideControl){
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "false");
    	}
    }
    /**
     * Like the topic variant, this leaves the control keys unset, so both flags read as enabled.
     */
    public static void setChannelIntent(String intentChannelId, String intentChannelName){
    	intentExtras.clear();
    	intentExtras.put("INTENT_CHANNEL_ID_KEY", intentChannelId);
    	intentExtras.put("INTENT_CHANNEL_NAME_KEY", intentChannelName);
    }
    public static void setChannelIntentWithControls(String intentChannelId, String intentChannelName,boolean commentControl,boolean slideControl){
    	intentExtras.clear();
    	intentExtras.put("INTENT_CHANNEL_ID_KEY", intentChannelId);
    	intentExtras.put("INTENT_CHANNEL_NAME_KEY", intentChannelName);
    	if(commentControl){
    		intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_COMMENT_CONTROL_STATE", "false");
    	}
    	if(slideControl){
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "true");
    	}else{
    		intentExtras.put("WATCH_VIDEO_SLIDE_CONTROL_STATE", "false");
    	}
    }
    public static void clearIntentExtras(){
    	intentExtras.clear();
    }
    /**
     * 判断当前播放的视频id和msgitem id是否一致
     * @param messageItemId
     * @return
     */
    public static boolean matchesIntentItemId(String messageItemId){
    		// A stored topic id takes priority: if one is present, the channel id is never
    		// checked. Example: after setChannelIntent("42", name), an argument of "42" matches;
    		// after setTopicItemIntent("7", ...), only "7" matches.
    		if(intentExtras.containsKey("INTENT_TOPIC_ITEM_ID_KEY")){
    			if(intentExtras.get("INTENT_TOPIC_ITEM_ID_KEY").equals(messageItemId))
    				return true;
    		}else if(intentExtras.containsKey("INTENT_CHANNEL_ID_KEY")){
    			if(intentExtras.get("INTENT_CHANNEL_ID_KEY").equals(messageItemId))
    				return true;
    		}
    		
    	return false;
    }
    private static String currentUrl = "";
    public static void setCurrentUrl(String url){
    	currentUrl = url;
    }
    public static boolean hasCurrentUrl(){
    	// True only for a non-null, non-empty string.
    	if(currentUrl != null && !currentUrl.equals("")){
    		return true;
    	}
    	return false;
    }
    public static String getLastPathSegmentOrNull(String url) {
        // String.split drops trailing empty strings, so "a/b/" yields "b". An input of "/" yields
        // an empty array, which is the case that returns null.
        String[] segments = url.split(PATH_SEPARATOR);
        if (segments != null && segments.length > 0) {
            return segments[segments.length - 1];
        } else {
            return null;
        }
    }
    /**
     * The base url must already end in "?" or "&", because "limit=" is appended directly. Example:
     * "list?", 20, 2 with city code "0101" gives "list?limit=20&page=2&area_code=0101". The area
     * code is omitted when the profile or its code is null or empty.
     */
    public static String buildListUrl(String url, int limit, int page, UserProfile userProfile) {
        StringBuilder sb = new StringBuilder(String.valueOf(url));
        sb.append("limit=").append(limit).append("&page=").append(page);
        if (userProfile != null && userProfile.getCity_code() != null && !userProfile.getCity_code().equals("")) {
            sb.append("&area_code=").append(userProfile.getCity_code());
        }
        return sb.toString();
    }
    public static String stripUrlDelimiters(String url) {
        return url.replaceAll("[://]", "");
    }
    public static String stripUrlSeparators(String url) {
        return url.replaceAll("[://]", "");
    }
    /**
     * Unlike getLastPathSegmentOrNull, this indexes the array directly, so an input of "/" throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLastPathSegment(String url) {
        String[] segments = url.split(PATH_SEPARATOR);
        return segments[segments.length - 1];
    }
    public static String buildListImageUrl(String url) {
        // Keeps everything before the last '-' and appends "-list.jpg": "img/p-big.jpg" becomes
        // "img/p-list.jpg"; a url with no '-' gives null.
        int index = url.lastIndexOf('-');
        String extendUrl;

        if (index == -1) {
            extendUrl = null;
        } else {
            String prefix = url.substring(0, index);
            extendUrl = prefix + "-list.jpg";
        }

        return extendUrl;
    }
    public static void clearBytes(byte[] bytes) {
        if (bytes != null) {
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                bytes[i] = 0;
            }
        }
    }
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5px.
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }
    public static int pxToDp(Context context, float px) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Same rounding in reverse: 45px at density 1.5 gives 30 + 0.5, truncated to 30dp.
        int dp = (int) (px / displayMetrics.density + 0.5f);
        return dp;
    }
    
    /**
     * Parses in the default time zone and truncates toward zero, so a time 90 seconds ahead gives
     * 1, past times give negative values, and a parse failure returns 0 just like "now".
     */
    public static int getMinutesUntil(String date, String time) {
        int minutesUntil = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        try {
            d = sdf.parse(date + " " + time);
            Date now = new Date(System.currentTimeMillis());
            long diffSeconds = (long) ((d.getTime() - now.getTime()) * 0.001);
            minutesUntil = (int) (diffSeconds / 60);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minutesUntil;
    }
    public static int getDaysUntil(String date) {
        int daysUntil = 0;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            d = sdf.parse(date);
            Date now = new Date(System.currentTimeMillis());
            // Only hours, minutes and seconds are reset; now keeps its milliseconds. A date one
            // day ahead therefore gives 86399.x seconds, truncated to 86399, which the divisor
            // below still counts as 1 day.
            now.setHours(0);
            now.setMinutes(0);
            now.setSeconds(0);
            long diffSeconds = (long) ((d.getTime() - now.getTime()) * 0.001);
            daysUntil = (int) (diffSeconds / 86399);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return daysUntil;
    }
    /**
     * Indexed by Date.getDay(), where 0 is Sunday.
     */
    public static String[] weekdayNames = {"日", "一", "二", "三", "四", "五", "六"};
    public static String getWeekdayLabel(String date) {
        String weekdayStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d;
        try {
            d = sdf.parse(date);
            // The weekday is wrapped in full-width parentheses; a parse failure leaves the empty
            // string.
            weekdayStr = "（星期" + IkanUtils.weekdayNames[d.getDay()] + "）";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return weekdayStr;
    }
    
    /**
     * Picks one unit by magnitude. More than one whole day gives days. Otherwise more than one
     * hour gives hours with one decimal. Otherwise positive minutes. Otherwise, for the past or
     * under a minute, it returns "". Example: 150 minutes gives 2.5 hours and 0 days, so "2.5小时";
     * 30 hours gives 1 day, which is not > 1, so "30.0小时".
     */
    public static String getRelativeTimeLabel(String date, String time) {
        String relativeTimeStr = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d;
        try {
            d = sdf.parse(date + " " + time);
            Date now = new Date(System.currentTimeMillis());
            long diffSeconds = (long) ((d.getTime() - now.getTime()) * 0.001);
            int diffMinutes = (int) (diffSeconds / 60);
            float diffHours = diffMinutes / (float) 60;
            int diffDays = (int) (diffHours / 24);
            if (diffDays > 1) {
                relativeTimeStr = diffDays + "天";
            } else {
                if (diffHours > 1) {
                    DecimalFormat df1 = new DecimalFormat("0.0");
                    relativeTimeStr = df1.format(diffHours) + "小时";
                } else {
                    if (diffMinutes > 0) {
                        relativeTimeStr = diffMinutes + "分";
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return relativeTimeStr;
    }
    /**
     * Matches ComponentName.getClassName exactly, so the argument must be the fully qualified
     * class name.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        boolean isFound = false;

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        int len = 0;
        if (serviceList.size() > 0) {
            len = serviceList.size();
            for (int i = 0; i < len; i++) {
                if (serviceList.get(i).service.getClassName().equals(serviceClassName)) {
                    isFound = true;
                    break;
                }
            }
        }
        return isFound;
    }
    /**
     * 把用户保存到历史用户记录中
     * @param user
     */
    public static void addUserToHistory(String user){
    	// History lives in the "historyUser" preferences. Slots are keyed "0" to "9" and the count
    	// is kept under "USER_NUM".
    	SharedPreferences pref = IKanApplication.appContext.getSharedPreferences("historyUser", 0);
    	int USER_NUM = pref.getInt("USER_NUM", 0);
    	SharedPreferences.Editor editor = pref.edit();
    	for(int i = 0; i<USER_NUM;i++){
    		// A name already stored makes the method return before any write, so duplicates are
    		// never added.
    		if(pref.getString(i+"", "NOT_EXIST").equals(user)) return;
    	}
    	// Once 10 names are stored the count stays at 10, and a random slot from 0 to 9 is
    	// overwritten.
    	if(USER_NUM < 10){
    		editor.putString(USER_NUM+"", user);
    		editor.putInt("USER_NUM", USER_NUM+1) ;
    	}else{
    		//超过10随机替换
    		int index = (int)(Math.random()*10.0);
    		editor.putString(index + "", user);
    	}
    	editor.commit();
    }
    public static String[] getUserHistory(Context context){
    	SharedPreferences pref = context.getSharedPreferences("historyUser", 0);
    	int USER_NUM = pref.getInt("USER_NUM", 0);
    	// Returns null rather than an empty array when nothing is stored; a missing slot reads as
    	// "NOT_EXIST".
    	if(USER_NUM == 0)
    		return null;
    	String[] users = new String[USER_NUM];
    	for(int i =0;i<USER_NUM;i++){
    		users[i] = pref.getString(i+"", "NOT_EXIST");
    	}
    	return users;
    	
    }
    /**
     * Returns true both when no user is saved (after clearing the cache) and when a session is
     * restored. It returns false when the profile id is empty or the remote query gives no usable
     * profile.
     */
    public static boolean restoreUserSession(Context context) {
		if (!UserSessionPrefs.hasSavedUser(context)) {
            AppCache.setCurrentUser(null);
            Log.d("grassxiao", "LoginFormDataBase null");
			return true;
		}

        UserProfile userProfile = AppCache.getCurrentUser();
        if (userProfile == null) {
            userProfile = UserSessionPrefs.loadProfile(context);
        }
        if (!userProfile.getId().equals("")) {
            // If preferences do not mark the user as logged in, the profile is refetched with the
            // stored id and token, then cached and saved. Otherwise the loaded profile is cached
            // as is.
            if (!UserSessionPrefs.isLoggedIn(context)) {
                UserProfile updatedProfile = GardatraApi.queryUser(userProfile.getId(), userProfile.getToken(), false, "");
                if (updatedProfile != null && !updatedProfile.getId().equals("")) {
                	AppCache.setCurrentUser(updatedProfile);
                    UserSessionPrefs.saveProfile(updatedProfile, context);
                    return true;
                }
            } else {
                AppCache.setCurrentUser(userProfile);
                return true;
            }
        }

        return false;
	}

    /**
     * Returns false only when no user is saved; otherwise it fills the cache from preferences only
     * if the cache is empty, and never queries the server.
     */
    public static boolean ensureUserProfile(Context context) {
        boolean isUserProfileFound = true;
		if (!UserSessionPrefs.hasSavedUser(context)) {
            isUserProfileFound = false;
            AppCache.setCurrentUser(null);
            Log.d("grassxiao", "LoginFormDataBase null");
            return isUserProfileFound;
		}

        if(AppCache.getCurrentUser() == null){
            AppCache.setCurrentUser( UserSessionPrefs.loadProfile(context));
        }
        return isUserProfileFound;
	}
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
    public static void showToast(String message, int duration) {
        // Null or empty messages are ignored, as is any call made before the application context
        // is set.
        if (IKanApplication.appContext != null && message != null && !message.equals("")) {
            Toast.makeText(IKanApplication.appContext, message, duration).show();
        }
    }

    public static void showToastFromResource(int resId, int duration) {
        if (IKanApplication.appContext != null) {
            showToast(IKanApplication.appContext.getString(resId), duration);
        }
    }

    /**
     * Returns true when it consumed the back press. Example: with isExitPending true and count 1,
     * it opens the homepage, finishes the activity, clears the flag and drops the count to 0.
     * Otherwise the count falls only while above 1, and false tells the caller to do default back
     * handling.
     */
    public static boolean handleBackPress(Activity activity) {
        boolean isHandled = true;

        if (IkanUtils.isExitPending && IkanUtils.activityCount == 1) {
            AppHelper.openHomepageMovieDefault(activity);
            activity.finish();
            IkanUtils.isExitPending = false;
            --IkanUtils.activityCount;
        } else {
            if (IkanUtils.activityCount > 1) {
                --IkanUtils.activityCount;
            }
            isHandled = false;
        }
        return isHandled;
	}

    public static boolean handleFinishRequest(Activity activity) {
        boolean isHandled = false;

        // Returns true and resets the flag after acting, so a second call does nothing until the
        // flag is set again.
        if (IkanUtils.isFinishRequested) {
            AppHelper.openHomepageMovieDefault(activity);
            activity.finish();
            IkanUtils.isFinishRequested = false;
            isHandled = true;
        }

        return isHandled;
	}

    public static String getImageCachePath(String fileName) {
        // All cache files live in the Ikan folders on external storage that the splash makes,
        // with a ".gardatra" suffix. For example "a.mp3" maps to ".../Ikan/AudioDir/a.mp3.gardatra".
        return com.gardatra.base.AppConstants.imageDirPath + fileName + ".gardatra";
    }

    public static String getAudioCachePath(String fileName) {
        // Same naming scheme as the image path: the folder path, then the file name, then
        // ".gardatra".
        return com.gardatra.base.AppConstants.audioDirPath + fileName + ".gardatra";
    }

    public static String getXmlCachePath(String fileName) {
        return com.gardatra.base.AppConstants.xmlDirPath + fileName + ".gardatra";
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view should be attached to a window for the
        // keyboard to close.
        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * Turns every character above 0xFF into a hex character reference and copies ASCII and Latin-1
     * characters unchanged.
     */
    public static String escapeNonAscii(String str) {
        StringBuffer strBuf = new StringBuffer();
        char c;
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (isNonAsciiChar(c)) {
                // toHexString gives lowercase digits with no padding, so '中' is written as
                // "&#x4e2d;".
                strBuf.append("&#x" + Integer.toHexString(c) + ";");
            } else {
                strBuf.append(c);
            }
        }
        return strBuf.toString();
    }

    public static boolean isNonAsciiChar(char c) {
        // Masking to the low byte changes only values above 0xFF: 'é' (0xE9) stays equal, while
        // '中' (0x4E2D) masks to 0x2D.
        return (c & 0xFF) != c;
    }
    
    public static boolean ensureLoggedIn(Activity activity) {
        boolean hasLoggedIn = true;
        // A token equal to ResultCode.code60004 triggers a full logout, opens the login screen and
        // shows a toast, and the method returns false.
        if (IkanApi.getUserToken().equals(ResultCode.code60004)) {
            hasLoggedIn = false;
            logout();
            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);
            activity.startActivity(intent);
            showToast("请重新登录！", 10);
        }
        return hasLoggedIn;
    }

	/**
	 * A lighter variant of the token check: it clears the cached user, the session preferences and
	 * the alarms, but leaves history, avatar, badge, notifications and settings alone and starts
	 * no activity.
	 */
	public static boolean logoutIfInvalid() {
		boolean isLoggedIn = true;
        if (IkanApi.getUserToken().equals(ResultCode.code60004)) {
            isLoggedIn = false;
            AppCache.setCurrentUser(null);
            UserSessionPrefs.clearSession(IKanApplication.appContext);
            AlarmService.clearAlarms();
            AlarmService.cancelPolls();
        }
        return isLoggedIn;
	}
	public static void gotoLogin(Activity activity,boolean isShowLabel) {
		if(isShowLabel){
			showToast("请先登录", Toast.LENGTH_SHORT);
		}
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		activity.startActivity(intent);
	}
	public static void gotoSetLocation(Activity activity) {
		showToast("请先设置位置信息", Toast.LENGTH_SHORT);
		Intent intent = new Intent();
		intent.setClass(activity, SetLocationActivity.class);
		activity.startActivity(intent);
	}
    /**
     * logout passes this name to AppCache to drop the cached avatar bitmap.
     */
    public static final String avatarFileName = "avatar.jpg";
    
    public static void logout() {
        // Local state is cleared first; the network init task starts last and runs asynchronously
        // after the method returns.
        ItemHistory.reset();
        // Clean up user profile
        AppCache.setCurrentUser(null);
        UserSessionPrefs.clearSession(IKanApplication.appContext);
        AppCache.removeCachedBitmap(IkanUtils.avatarFileName, true);
        // Clean up polling alarm
        AlarmService.clearAlarms();
        AlarmService.cancelPolls();
        // Clear badge
        HomepageTabActivity.updateTabBadge(0);
        AlarmService.cancelAllNotifications();
        // Reset notification settings
        SettingsStore.resetNotificationSettings();
        // Reset last login date
        SettingsStore.setLastLoginDate("");
        new NetworkInitTask().execute();
    }
    public static void markDialogDismissed(final DialogInterface dialog) {
        if (dialog != null) {
            try {
                // Looks up the field on the direct superclass of the dialog's class only, so any
                // other class layout throws, and the exception is caught and printed.
                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                "mShowing");
                field.setAccessible(true);
                // With the flag false, a later platform dismiss after a button click leaves the
                // dialog on screen; forceDismissDialog sets it back to true.
                field.set(dialog, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static void forceDismissDialog(final DialogInterface dialog) {
        if (dialog != null) {
            try {
                Field field = dialog.getClass().getSuperclass().getDeclaredField(
                "mShowing");
                field.setAccessible(true);
                // 将mShowing变量设为true后再调用dismiss关闭对话框
                field.set(dialog, true);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public static boolean isNetworkConnected(Context context) {
    	boolean isNeworkOn = false;
    	// Any exception, including a missing service, leaves the result false.
    	try{
	        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	        NetworkInfo activeNetWorkInfo = cm.getActiveNetworkInfo();
	        if (activeNetWorkInfo != null && activeNetWorkInfo.isConnected()) {
	            isNeworkOn = true;
	        }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
        return isNeworkOn;
	}
    
    /**
     * 获取缓存音频文件，不存在则下载。
     * 
     * @param url
     *            音频文件URL
     * @return File对象，如果文件不存在且下载失败，则返回null
     */
    public static File getCachedAudioFile(String url) {
        // The cache name comes only from the last path segment, so two URLs ending in the same
        // file name share one cache file.
        String cachePath = getAudioCachePath(getLastPathSegment(url));
        File audioFile = new File(cachePath);

        if (!audioFile.exists()) {
            // Replaces the File with the download result, which is null when the download fails.
            audioFile = downloadAudio(url);
        }

        return audioFile;
    }

    /**
     * 下载音频文件并保存在SDCard
     * 
     * @param url
     *            音频文件URL
     * @return File对象，如果下载失败，则返回null
     */
    public static File downloadAudio(String url) {
        String pathStr = getAudioCachePath(getLastPathSegment(url));
        File file = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            // Copies the response in 2048-byte chunks until read returns a non-positive count.
            byte[] temp = new byte[2048];
            int length;
            URLConnection conn = new URL(url).openConnection();
            conn.connect();
            is = conn.getInputStream();
            file = new File(pathStr);
            // createNewFile throws IOException if the cache folder does not exist, and that is
            // handled below like any failed download.
            file.createNewFile();
            fos = new FileOutputStream(file);
            while ((length = is.read(temp)) > 0) {
                fos.write(temp, 0, length);
            }

            is.close();
            fos.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // The output stream is closed before the partial file is deleted; the finally block
            // then closes both streams again, and a second close of these streams is a no-op.
            closeQuietly(fos);
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            closeQuietly(is);
            closeQuietly(fos);
        }

        return file;
    }
    /**
     * Null is ignored and close errors are printed and swallowed, so this can follow an explicit
     * close.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns 0 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Activity activity) {
        int versionCode = 0;

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
    /**
     * 记录视频播放的intent。
     */
    public static Map<String, String> videoIntentExtras = new HashMap<String, String>();
    public static void setVideoIntentExtras(String intentTopicItemId, String mLastVideoInfoSrc, String intentTypeVideo) {
    	videoIntentExtras.clear();
    	videoIntentExtras.put("INTENT_TOPIC_ITEM_ID_KEY", intentTopicItemId);
    	videoIntentExtras.put("LAST_VIDEO_INFO_SRC", mLastVideoInfoSrc);
    	videoIntentExtras.put("INTENT_TYPE_VIDEO", intentTypeVideo);
	}
    /**
     * Also resets the screen name, so getPlayerType reports "" unless the TCP link is connected.
     */
    public static void clearVideoIntentState() {
        if (videoIntentExtras != null) {
        	videoIntentExtras.clear();
        }
		setScreenName("");
	}
    public static void clearVideoIntentExtras() {
        if (videoIntentExtras != null) {
        	videoIntentExtras.clear();
        }
	}
	public static String getPlayerType() {
		// A connected TCP link wins with "BOX"; otherwise an empty screenName gives "" and any
		// other value gives "SCREEN". A null screenName does not equal "", so it also yields
		// "SCREEN".
		return TcpManager.getInstance().isConnected() ? "BOX" : "".equals(screenName) ? "" : "SCREEN";
	}
}
