/*
 * Static helper for an Android app: it opens app screens, handles dates, layout widths, files,
 * sounds, device details and server replies. Each start method runs one background task once and
 * keeps it in a static field. getCachedBackground checks that field and returns nothing while the
 * hall task is set. A SoundPool and its sound ids load once, when the class is first used, so
 * IKanApplication.appContext must be set before that. Most screen openers build an Intent with
 * string-keyed extras that the target Activity reads back. The layout methods work on 45dp grid
 * cells, and the cache helpers flatten URLs into file names under fixed directories.
 */
package com.gardatra.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.ResultCode;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.config.AppConfig;
import com.solmevia.ui.AlarmInitActivity;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.InitActivity;
import com.solmevia.ui.R;
import com.solmevia.ui.WeiboAuthorizeWebViewActivity;
import com.solmevia.utility.HashUtil;
import com.gardatra.activity.AddFriendFromContactsActivity;
import com.gardatra.activity.CacheManagerActivity;
import com.gardatra.activity.CacheableVideoListActivity;
import com.gardatra.activity.CaptureActivity;
import com.gardatra.activity.ChannelDetailActivity;
import com.gardatra.activity.CreateRoomActivity;
import com.gardatra.activity.FriendsManageActivity;
import com.gardatra.activity.GetVideoFromWebActivity;
import com.gardatra.activity.GoldExchangeWebViewActivity;
import com.gardatra.activity.HomepageMeActivity;
import com.gardatra.activity.HomepageMovieActivity;
import com.gardatra.activity.HomepageTvActivity;
import com.gardatra.activity.InviteFriendActivity;
import com.gardatra.activity.LiveRoomActivity;
import com.gardatra.activity.LiveRoomListActivity;
import com.gardatra.activity.LoginActivity;
import com.gardatra.activity.MessageBoxActivity;
import com.gardatra.activity.MicroVideoDetailActivity;
import com.gardatra.activity.MicroVideoFirstActivity;
import com.gardatra.activity.MicroVideoSecondActivity;
import com.gardatra.activity.MicroVideoThirdActivity;
import com.gardatra.activity.MyCardWebViewActivity;
import com.gardatra.activity.MyCollectionActivity;
import com.gardatra.activity.MyGoldWebViewActivity;
import com.gardatra.activity.MyOrderActivity;
import com.gardatra.activity.MyProfileActivityNew;
import com.gardatra.activity.NetImageSearchActivity;
import com.gardatra.activity.OtherUserActivityNew;
import com.gardatra.activity.P2PActivity;
import com.gardatra.activity.PhoneActivity;
import com.gardatra.activity.PlayFeedBackActivity;
import com.gardatra.activity.PlayRecordActivity;
import com.gardatra.activity.ProgramCommentActivity;
import com.gardatra.activity.ProgramDetailActivityNew;
import com.gardatra.activity.ProgramEpgActivity;
import com.gardatra.activity.ProgramListActivity;
import com.gardatra.activity.ProgramPeripheralActivity;
import com.gardatra.activity.ProgramSeriesActivity;
import com.gardatra.activity.ProgramSportActivity;
import com.gardatra.activity.ProgramTagsAndReviewsActivity;
import com.gardatra.activity.ProgramVotersAndCommentActivity;
import com.gardatra.activity.QuickSwitchChannelActivity;
import com.gardatra.activity.RegisterActivity;
import com.gardatra.activity.RoomInviteActivity;
import com.gardatra.activity.RoomInviteFindFriendActivity;
import com.gardatra.activity.ScanImageActivity;
import com.gardatra.activity.SearchActivity;
import com.gardatra.activity.SearchActivity1;
import com.gardatra.activity.SearchMusicActivity;
import com.gardatra.activity.SearchResultActivity;
import com.gardatra.activity.SelectJuJiActivity;
import com.gardatra.activity.SelectPictureActivity;
import com.gardatra.activity.SetLocationActivity;
import com.gardatra.activity.ThirdAccountBindActivity;
import com.gardatra.activity.TopicProgramCommentReplyActivity;
import com.gardatra.activity.TopicProgramCommentReplyActivityNew;
import com.gardatra.activity.UserGuideActivity;
import com.gardatra.activity.VideoPlayNewActivity;
import com.gardatra.activity.WebViewActivity;
import com.gardatra.activity.GardatraShareActivity;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ChannelHallBackGroundContent;
import com.gardatra.content.ItemContent;
import com.gardatra.content.MicroVideoTypeContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.content.GardatraErrorCodeList;
import com.gardatra.cropimage.MovieViewActivity;
import com.gardatra.net.HttpUtil;
import com.gardatra.net.GardatraApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member is static and the class has no instance state, so all shared state sits in the
 * public and private static fields below and is visible to every caller.
 */
public class AppHelper {
	
    /**
     * A null task field means "not started". Each start method creates and runs its task only
     * while the field is null, so a task runs at most once unless other code sets the field back
     * to null.
     */
    public static BackgroundFetchTask hallBackgroundTask = null;
	public static RemoteSyncTask configLoadTask = null;
	public static SettingsSyncTask resourceLoadTask = null;
	public static LiveChannelSyncTask cacheLoadTask = null;
	/**
	 * getCachedBackground returns this bitmap when it is set. No method here assigns it, so until
	 * other code does, that method decodes the file again on every call.
	 */
	public static Bitmap cachedBackground = null;
    

    /**
     * Loaded lazily by loadErrorCodeList. It is reloaded while it is null or holds no entries, so
     * a failed load is retried on the next call.
     */
    private static GardatraErrorCodeList errorCodeList = null;
	
	/**
	 * Maps channel ids to the display labels returned by getChannelName. The key "1" holds the
	 * catch-all label, and an id that is not listed gives null.
	 */
	public static HashMap<String, String> channelNames = new HashMap<String, String>();
	static {
		channelNames.put("1", "全部");
        channelNames.put("4e49e3d6095cc26c6f000087", "新闻");
        channelNames.put("4e49e3d6095cc26c6f00008a", "生活");
        channelNames.put("4e49e3d6095cc26c6f00008b", "专题");
        channelNames.put("4e49e3d6095cc26c6f00008d", "少儿");
        channelNames.put("4f751c8fe58a3aee64000000", "财经");
        channelNames.put("4f751c59e58a3a6439000000", "影视剧");
        channelNames.put("4e49e3d6095cc26c6f000091", "体育");
        channelNames.put("4f751c77e58a3af008000086", "科技");
        channelNames.put("4f751caae58a3aee64000001", "综艺");
	}
	public static HashMap<String, String> channelNamesCache = new HashMap<String, String>();
	
	/**
	 * The background fetch starts only if hallBackgroundTask is null. While the field stays set,
	 * getCachedBackground returns null instead of reading the file.
	 */
	public static void startHallBackgroundTask() {
		if (hallBackgroundTask == null) {
			hallBackgroundTask = new BackgroundFetchTask();
			hallBackgroundTask.execute();
		}
	}
	
	/**
	 * Same start-once pattern as startHallBackgroundTask. The field keeps the task, so later calls
	 * do nothing.
	 */
	public static void startConfigLoadTask() {
		if (configLoadTask == null) {
			configLoadTask = new RemoteSyncTask();
			configLoadTask.execute();
		}
	}
	
	public static void startResourceLoadTask() {
		if (resourceLoadTask == null) {
			resourceLoadTask = new SettingsSyncTask();
			resourceLoadTask.execute();
		}
	}
	
	public static void startCacheLoadTask() {
		if (cacheLoadTask == null) {
			cacheLoadTask = new LiveChannelSyncTask();
			cacheLoadTask.execute();
		}
	}
	
	/**
	 * Shared by all the play methods. Each sound id below stays 0 until the static block loads it,
	 * and the play methods skip an id of 0.
	 */
	public static SoundPool soundPool = null;
	public static int coinSoundId = 0;
	public static int messageSoundId = 0;
	public static int zanSoundId = 0;
	public static int ruoSoundId = 0;
	
	/**
	 * The position in this array is the emojiNo that playEmojiSound takes, so reordering it
	 * changes which sound each emoji plays. It must hold exactly ten entries, because the loader
	 * loop counts to a fixed 10.
	 */
	private static final int[] emojiSoundResIds = {
    	R.raw.like, R.raw.dislike, R.raw.happy, R.raw.jiangyou,
    	R.raw.shocked, R.raw.sad, R.raw.angry, R.raw.moved,
    	R.raw.cheer, R.raw.admire,
    };
	/**
	 * Filled in the same order as emojiSoundResIds. A slot keeps 0 if its load never ran.
	 */
	private static final int[] emojiSoundIds = new int[10];
	
	static {
		// Runs on first use of AppHelper, so IKanApplication.appContext must already be set. With
		// maxStreams set to 1, only one sound plays at a time, so starting a new sound can cut off
		// the one already playing.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
		coinSoundId = soundPool.load(IKanApplication.appContext, R.raw.coin_in_music, 0);
		messageSoundId = soundPool.load(IKanApplication.appContext, R.raw.message, 0);
		zanSoundId = soundPool.load(IKanApplication.appContext, R.raw.zan, 0);
		ruoSoundId = soundPool.load(IKanApplication.appContext, R.raw.ruo, 0);
		// The bound of 10 must match both arrays. A longer resource list would leave its extra
		// sounds unloaded, and a shorter one would throw while loading.
		for (int ind = 0; ind < 10; ind++) {
			emojiSoundIds[ind] = soundPool.load(IKanApplication.appContext, emojiSoundResIds[ind], 0);
		}
	}
	
	/**
	 * Indexed by Date.getDay(), which counts 0 for Sunday up to 6 for Saturday. The first entry
	 * must therefore be Sunday's label.
	 */
	public static String[] weekdayNames = { "日", "一", "二", "三", "四", "五", "六" };
	
	/**
	 * Exact string match against fixed ids. id must not be null, because equals is called on it.
	 */
	public static boolean isPinnedId(String id) {
		return id.equals("4fb368f5e419be0818000016")
			|| id.equals("506263bfe419be5873000002")
			|| id.equals("506263afe419be6e73000007");
	}
	
	public static boolean isSecondaryId(String id) {
		return id.equals("4fb36911e419beed200001e0")
			|| id.equals("506013b4e419bede68000002");
	}
	
	/**
	 * Several of these ids are also keys in channelNames, but the two sets are not the same, so a
	 * match here does not guarantee that getChannelName returns a label.
	 */
	public static boolean isCategoryId(String id) {
		return id.equals("4f751caae58a3aee64000001")
			|| id.equals("50626399e419be7d73000006")
			|| id.equals("502367c7e419be3951000000")
			|| id.equals("4f751c8fe58a3aee64000000")
			|| id.equals("4f751c77e58a3af008000086")
			|| id.equals("4e49e3d6095cc26c6f00008d")
			|| id.equals("4e49e3d6095cc26c6f00008a")
			|| id.equals("4e49e3d6095cc26c6f000087")
			|| id.equals("506263a6e419be597300006f");
	}
	
	/**
	 * Returns null while the hall fetch task is still set. Otherwise it returns cachedBackground
	 * if that is set. Failing both, it decodes the saved file, but only while the stored start and
	 * end dates bracket the current time.
	 */
	public static Bitmap getCachedBackground() {
		if (hallBackgroundTask != null) return null;
		if (cachedBackground == null) {
			ChannelHallBackGroundContent.BackGroundContent bgContent = SettingsStore.getBackgroundContent();
			if (!AppHelper.isOngoingPeriod(bgContent.getStart_date(), bgContent.getEnd_date())) return null;
			// The decoded bitmap is not stored in cachedBackground, so each call reads and decodes
			// the file again. A missing file gives null through decodeBitmapFile.
			return AppHelper.decodeBitmapFile(new File(AppConstants.channelBackgroundPath));
		} else
			return cachedBackground;
	}
	
	/**
	 * Always returns a bitmap. It uses the saved background when the date window is open and the
	 * file decodes. Otherwise it falls back to the bundled drawable, for example when the window
	 * is closed, the file is missing or decoding returns null.
	 */
	public static Bitmap loadHallBackground() {
		Bitmap bitmap = null;
		ChannelHallBackGroundContent.BackGroundContent bgContent = SettingsStore.getBackgroundContent();
		if (AppHelper.isOngoingPeriod(bgContent.getStart_date(), bgContent.getEnd_date())) {
			File file = new File(AppConstants.channelBackgroundPath);
			// The stored background settings are cleared only when the window is open but the file
			// is gone. A closed window or a failed decode leaves them as they are.
			if (file.exists()) {
				bitmap = AppHelper.decodeBitmapFile(file);
				if (bitmap != null) return bitmap;
			} else {
				//reset background content
				SettingsStore.clearBackgroundContent();
			}
		}
		bitmap = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.ikan);
		return bitmap;
	}
	
	/**
	 * A null input returns defVal without logging. Text that is not a number, such as "12a", logs
	 * the stack trace and also returns defVal. The parameter itself is overwritten only when
	 * parsing succeeds.
	 */
	public static int parseIntOrDefault(String str, int defVal) {
		if (str != null) {
			try {
				defVal = Integer.parseInt(str);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return defVal;
    }
	
	/**
	 * Only the exact MEDIA_MOUNTED state counts. A card mounted read-only reports a different
	 * state and gives false.
	 */
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) return true;
		else
			return false;
	}
	
	/**
	 * Any failure returns defVal, including a null str: Double.parseDouble throws
	 * NullPointerException there, and the catch for Exception handles it.
	 */
	public static double parseDoubleOrDefault(String str, double defVal) {
		try {
			defVal = Double.parseDouble(str);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defVal;
    }
	
	/**
	 * Long.parseLong throws NumberFormatException for null or bad text. The catch returns defVal
	 * in both cases.
	 */
	public static long parseLongOrDefault(String str, long defVal) {
		try {
			defVal = Long.parseLong(str);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return defVal;
    }
	
	/**
	 * Scales by the display density and adds 0.5 before the int cast, which rounds positive values
	 * to nearest. For example, 45dp at density 1.5 gives 67.5 + 0.5 = 68px. It needs
	 * IKanApplication.appContext, not an Activity.
	 */
	public static int dpToPx(float dp) {
		if (dp == 0) return 0;
		else {
			float scale = IKanApplication.appContext.getResources().getDisplayMetrics().density;
			return (int) ((dp * scale) + 0.5f);
		}
	}
	
	/**
	 * Reads densityDpi from the application resources. It does not use the DisplayMetrics created
	 * above.
	 */
	public static int getScreenDensityDpi() {
		DisplayMetrics dm = new DisplayMetrics();
		Context mcontext = IKanApplication.appContext.getApplicationContext();
		
		int densityDpi = mcontext.getResources().getDisplayMetrics().densityDpi;
		return densityDpi;
	}
	
	/**
	 * Reverse of dpToPx with the same half-up rounding. For example, 68px at density 1.5 gives
	 * 45.33 + 0.5, which the cast turns into 45dp.
	 */
	public static int pxToDp(Context context, float px) {
		if (px == 0) return 0;
		else {
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) ((px / scale) + 0.5f);
		}
	}
	
	/**
	 * True only when the start time is at least a full minute in the past and the end time at
	 * least a full minute ahead. minutesUntil truncates toward zero, so a start 30 seconds ago
	 * gives 0, which is not below 0. An unparseable date also gives 0, so it makes the result
	 * false.
	 */
	public static boolean isOngoingPeriod(String startDateTime, String endDateTime) {
		int minutesUntilStart = minutesUntil(startDateTime);
		int minutesUntilEnd = minutesUntil(endDateTime);
		return minutesUntilStart < 0 && minutesUntilEnd > 0;
	}
	
	/**
	 * The result is positive for a future time, negative for a past one, and 0 on a parse failure.
	 * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
	 * calls.
	 */
	public static int minutesUntil(String datetime) {
		//expected format: yyyy-MM-dd HH:mm
		final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date startTime = sdformat.parse(datetime);
			Date today = new Date(System.currentTimeMillis());
			// The millisecond difference is turned into seconds through a double, then cast, which
			// truncates toward zero. For example, 90500ms ahead gives 90 seconds, and 90 / 60
			// gives 1 minute.
			long span = (long) ((startTime.getTime() - today.getTime()) * 0.001);
			int minutes = (int) (span / 60);
			return minutes;
		} catch (ParseException ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Joins a date part and a time part with one space to form the "yyyy-MM-dd HH:mm" text that
	 * minutesUntil parses.
	 */
	public static int minutesUntilDateTime(String datestr, String timestr) {
		return minutesUntil(datestr + " " + timestr);
	}
	
	/**
	 * Writes the same pattern that minutesUntil parses, so its output can be passed straight back
	 * in.
	 */
	public static String formatDateTime(Date datetime) {
		final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdformat.format(datetime);
	}
	
	/**
	 * Counts days from today's midnight to the target date, and returns 0 on a parse failure.
	 */
	public static int daysUntil(String date) {
		//expected format: yyyy-MM-dd
		final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
		int days = 0;
		try {
			Date targetDate = sdformat.parse(date);
			Date today = new Date(System.currentTimeMillis());
			// Hours, minutes and seconds are cleared but milliseconds are not, so "today" is
			// slightly after midnight. The target date parses to exactly midnight.
			today.setHours(0);
			today.setMinutes(0);
			today.setSeconds(0);
			long span = (long) ((targetDate.getTime() - today.getTime()) * 0.001);
			// The divisor 86399 fits the leftover milliseconds. For tomorrow the span is 86399.x
			// seconds, which casts to 86399 and divides to 1. For yesterday it is -86400, which
			// gives -1. For today it is -0.x, which gives 0.
			days = (int) (span / 86399);
			return days;
		} catch (ParseException ex) {
			ex.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Turns a yyyy-MM-dd date into a label relative to today, using the same day count as
	 * daysUntil. A parse failure returns an empty string.
	 */
	public static String formatRelativeDay(String date) {
		//expected format: yyyy-MM-dd
		final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
		String label = "";
		try {
			Date targetDate = sdformat.parse(date);
			Date today = new Date(System.currentTimeMillis());
			today.setHours(0);
			today.setMinutes(0);
			today.setSeconds(0);
			long span = (long) ((targetDate.getTime() - today.getTime()) * 0.001);
			int days = (int) (span / 86399);
			// Day offsets -1, 0, 1 and 2 get fixed words. Any other offset falls through to a
			// month-and-day label.
			if (days == -1) {
				label = "昨天";
			} else if (days == 0) {
				label = "今天";
			} else if (days == 1) {
				label = "明天";
			} else if (days == 2) {
				label = "后天";
			} else {
				Calendar cal = Calendar.getInstance();
			    cal.setTime(targetDate);
				// Calendar.MONTH counts from 0, so 1 is added. For example, March 5 gives "3月5日".
				label = (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日";
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return label;
	}
	
	/**
	 * Compares two dates, both parsed at exact midnight, instead of today's date. Only offsets -1,
	 * 0 and 1 get words here, so a two-day range already shows toDate as month and day.
	 */
	public static String formatRelativeDayRange(String fromDate, String toDate) {
		//expected format: yyyy-MM-dd
		final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd");
		String label = "";
		try {
			Date targetDate = sdformat.parse(toDate);
			Date startDate = sdformat.parse(fromDate);
			long span = (long) ((targetDate.getTime() - startDate.getTime()) * 0.001);
			// Both ends are whole days, so n days span exactly 86400n seconds. Dividing by 86399
			// gives n + n/86399, which truncates to n. For example, 86400 / 86399 gives 1.
			int days = (int) (span / 86399);
			if (days == -1) {
				label = "昨天";
			} else if (days == 0) {
				label = "今天";
			} else if (days == 1) {
				label = "明天";
			} else {
				Calendar cal = Calendar.getInstance();
			    cal.setTime(targetDate);
				label = (cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DAY_OF_MONTH) + "日";
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return label;
	}
	
	/**
	 * Expects dots as separators, for example "2020.03.05". A parse failure returns an empty
	 * label.
	 */
	public static String formatWeekdayOf(String date) {
		//expected format: yyyy.MM.dd
		final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy.MM.dd");
		String label = "";
		try {
			Date targetDate = sdformat.parse(date);
		    // getDay() returns 0 for Sunday, which matches the order of weekdayNames.
		    label = "星期" + weekdayNames[targetDate.getDay()];
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return label;
	}
	
	public static String getWeekdayName(Date date) {
		return "星期" + weekdayNames[date.getDay()];
	}
	
	/**
	 * Builds a countdown label from whole days, hours and minutes until the given date and time.
	 * It returns an empty string for a time that has passed or cannot be parsed.
	 */
	public static String formatTimeUntil(String date, String time) {
		//expected format: yyyy-MM-dd HH:mm => e.g. 2天, 1.5小时, 30分
		final SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String label = "";
		try {
			Date startTime = sdformat.parse(date + " " + time);
			Date today = new Date(System.currentTimeMillis());
			long span = (long) ((startTime.getTime() - today.getTime()) * 0.001);
			int minutes = (int) (span / 60);
			float hours = minutes / 60.0f;
			int days = (int) (hours / 24);
			// Days come from truncated hours / 24, so "days > 1" needs at least 48 hours. For
			// example, 50h gives "2天", while 30h falls through to "30.0小时".
			if (days > 1) {
				label = days + "天";
			} else {
				// "hours > 1" is strict. Exactly 60 minutes gives hours 1.0 and falls through to
				// "60分", while 90 minutes gives "1.5小时".
				if (hours > 1) {
					DecimalFormat twoDForm = new DecimalFormat("0.0");
				    label = (twoDForm.format(hours) + "小时");
				} else {
					// A time less than one minute away, or in the past, gives minutes of 0 or less
					// and leaves the label empty.
					if (minutes > 0) {
						label = minutes + "分";
					}
				}
			}
		} catch (ParseException ex) {
			ex.printStackTrace();
		}
		return label;
	}
	
	/**
	 * Does nothing when there is no application context or the text is null or empty. The duration
	 * is passed to Toast.makeText without changes.
	 */
	public static void showToast(String text, int duration) {
		if (IKanApplication.appContext == null || text == null || text.equals("")) return;
		Toast toast = Toast.makeText(IKanApplication.appContext, text, duration);
		toast.show();
	}
	
	/**
	 * Resolves the resource to text, then relies on showToast's own checks for empty text.
	 */
	public static void showToastResource(int resId, int duration) {
		if (IKanApplication.appContext != null) {
			String text = IKanApplication.appContext.getString(resId);
			AppHelper.showToast(text, duration);
		} else
			return;
	}
	
	/**
	 * Returns false on any failure, including a null context or a missing network-state
	 * permission, because the exception is caught and logged.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = null;
		try {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Returns the text after the last '/'. For example, "a/b/c.jpg" gives "c.jpg". String.split
	 * drops trailing empty parts, so "a/b/" gives "b".
	 */
	public static String lastPathSegment(String url) {
		if (url == null)
			return "";
		String[] components = url.split("/");
		return components[components.length - 1];
	}
	
	public static String stripHostPrefix(String url) {
		if (url != null)
			return url.replace("http://static.app.example/", "")
				.replace("http://media.mirror.example/", "")
				.replaceAll(":|/|\\?", "");
		else
			return "";
	}
	
	/**
	 * Cuts the URL at its first "&jsoncallback" and then flattens it the same way stripHostPrefix
	 * does, so the same request yields one cache name however its callback parameter is set.
	 */
	public static String stripJsonCallback(String url) {
		if (url != null)
			return url.split("&jsoncallback")[0].replaceAll(":|/|\\?", "");
		else
			return "";
	}
	
	/**
	 * Flattens the URL first, because toImageCachePath expects an id that is already flattened.
	 */
	public static String toImageCachePathFromUrl(String imgUrl) {
		return AppHelper.toImageCachePath(AppHelper.stripHostPrefix(imgUrl));
	}
	
	/**
	 * cacheId must already be flattened. The versioned directory is used whenever BitmapFileCache
	 * has a timestamp for this id; both directories use the ".gardatra" suffix.
	 */
	public static String toImageCachePath(String cacheId) {
		String filepath = AppConstants.imageDirPath + cacheId + ".gardatra";
		if (BitmapFileCache.hasTimestamp(cacheId))
			filepath = AppConstants.imageVersionDirPath + cacheId + ".gardatra";
		return filepath;
	}
	
	/**
	 * Returns true when result is "TRUE" or "OK", or save is "OK". Every other reply returns
	 * false. Error messages, session expiry and account binding resets happen only when response
	 * is not null and showError is true, so passing false skips all of them.
	 */
	public static boolean handleResponse(BaseContent response, Activity ctx, boolean showError) {
		//checks the "result" and "save" fields, then shows mapped error messages,
		//handles an expired login and resets invalid weibo/renren/qq bindings
		if (response != null && (response.getResult().equals("TRUE") 
			|| response.getResult().equals("OK") || response.getSave().equals("OK"))) {
			return true;
		} else {
			if (response != null && showError) {
				String errorcode = "";
				if (showError) {
					// A "FALSE" result carries its code in the errorcode field. Any other result
					// text is itself treated as the code.
					if (response.getResult().equals("FALSE")) {
						errorcode = response.getErrorcode();
					} else {
						errorcode = response.getResult();
					}
					// Returning here on an empty code also skips the session-expiry and binding
					// checks below.
					if (errorcode.equals("")) return false;
						// The list is loaded lazily from ctx's assets or a cached file. A null or
						// empty list shows no message, but the checks below still run.
						GardatraErrorCodeList list = AppHelper.loadErrorCodeList(ctx);
						if (list != null && list.getData() != null && !list.getData().isEmpty()) {
							// Every entry with a matching code is shown, so a code listed twice
							// produces two messages.
							for (GardatraErrorCodeList.ErrorContent err : list.getData()) {
								if (err.getErrorcode().equals(errorcode)) {
									if (err.getType().equals("dialog")) {
										// A dialog needs an Activity context. The button handler
										// is empty because AlertDialog already dismisses itself
										// when the button is tapped.
										AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
										builder.setMessage(err.getMsg_cn());
										builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
						                           
						                       }
											});
										builder.create().show();
									} else if (err.getType().equals("toast")) {
										AppHelper.showToast(err.getMsg_cn(), 10);
									}
								}
							}
						}
				}
				// The expiry code may arrive in either field. On a match it logs the user out,
				// then opens the login screen and shows a toast. It needs a non-null ctx to start
				// the Activity.
				if ((response.getErrorcode().equals(ResultCode.code60004) 
						|| response.getResult().equals(ResultCode.code60004)) && ctx != null) {
					//login session expired
					IkanUtils.logout();
					IkanUtils.isInitialized = true;
					Intent intent = new Intent();
					intent.setClass(ctx, LoginActivity.class);
					ctx.startActivity(intent);
					IkanUtils.showToast("请重新登录！", 10);
				}
				// Each validity flag equal to "0" clears that account's nickname, secret, token
				// and uid on the cached user and saves the profile. Up to four separate saves can
				// happen in one call.
				if (response.getSina_weibo_valid().equals("0")) {
					AppCache.getCurrentUser().setSina_nickname("");
					AppCache.getCurrentUser().setSina_weibo_secret("");
					AppCache.getCurrentUser().setSina_weibo_token("");
					AppCache.getCurrentUser().setSina_uid("");
					UserSessionPrefs.saveProfile(AppCache.getCurrentUser(), ctx);
				}
				if (response.getTencent_weibo_valid().equals("0")) {
					AppCache.getCurrentUser().setTencent_nickname("");
					AppCache.getCurrentUser().setTencent_weibo_secret("");
					AppCache.getCurrentUser().setTencent_weibo_token("");
					AppCache.getCurrentUser().setTencent_uid("");
					UserSessionPrefs.saveProfile(AppCache.getCurrentUser(), ctx);
				}
				if (response.getRenren_valid().equals("0")) {
					AppCache.getCurrentUser().setRenren_nickname("");
					AppCache.getCurrentUser().setRenren_secret("");
					AppCache.getCurrentUser().setRenren_token("");
					AppCache.getCurrentUser().setRenren_uid("");
					UserSessionPrefs.saveProfile(AppCache.getCurrentUser(), ctx);
				}
				if (response.getQq_valid().equals("0")) {
					AppCache.getCurrentUser().setQq_nickname("");
					AppCache.getCurrentUser().setQq_secret("");
					AppCache.getCurrentUser().setQq_token("");
					AppCache.getCurrentUser().setQq_uid("");
					UserSessionPrefs.saveProfile(AppCache.getCurrentUser(), ctx);
				}
			}
			return false;
		}
	}
	
	/**
	 * Opens the location screen for a result with the fixed request code 10, so the caller's
	 * onActivityResult must check for 10.
	 */
	public static void openSetLocation(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SetLocationActivity.class);
		activity.startActivityForResult(intent, 10);
	}
	
	public static void openCreateRoom(Activity activity, String channelId, String channelName) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_CHANNEL_ID_KEY", channelId);
		intent.putExtra("INTENT_CHANNEL_NAME_KEY", channelName);
    	intent.setClass(activity, CreateRoomActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Sends the item id together with the review URL built from it, and a fixed title. The
	 * isReview flag is not read.
	 */
	public static void openTopicComment(Activity activity, String itemId, boolean isReview) {
		
    	String reviewUrl = buildReviewUrl(itemId);
    	
    	Intent intent = new Intent();
		intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", itemId);
		intent.putExtra("INTENT_TOPIC_ITEM_URL_KEY", reviewUrl);
    	intent.putExtra("INTENT_TOPIC_ITEM_NAME_KEY", "评论");
    	intent.setClass(activity, TopicProgramCommentReplyActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Shared by the URL builders below and by isReviewUrl. Changing a prefix changes both the URLs
	 * sent and the ones recognized.
	 */
	private static final String reviewUrlPrefix = "http://app.example/api/reviews/item/";
	private static final String listUrlPrefix = "http://app.example/api/lists/item/";
	
	public static String buildReviewUrl(String itemId) {
		return reviewUrlPrefix + itemId;
	}
	
	public static String buildListUrl(String itemId) {
		return listUrlPrefix + itemId;
	}
	
	/**
	 * Uses contains, not startsWith, so the prefix is matched anywhere in the URL.
	 */
	public static boolean isReviewUrl(String url) {
		return url != null && url.contains(reviewUrlPrefix);
	}
	
	public static void openTopicCommentWithFocus(Activity activity, String itemId, boolean isReview, boolean isFocus) {
		
    	String reviewUrl = buildReviewUrl(itemId);
    	
    	Intent intent = new Intent();
		intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", itemId);
		intent.putExtra("INTENT_TOPIC_ITEM_URL_KEY", reviewUrl);
    	intent.putExtra("INTENT_TOPIC_ITEM_NAME_KEY", "评论");
    	intent.putExtra("INTENT_TOPIC_ITEM_FOUCS_KEY", isFocus);
    	intent.setClass(activity, TopicProgramCommentReplyActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * The room info extra is put in only when roomInfo is not null, so the receiver must handle
	 * its absence.
	 */
	public static void openRoomInvite(Activity activity, RoomInfoContent roomInfo) {
		Intent intent = new Intent();
		if (roomInfo != null) {
			intent.putExtra("INTENT_ROOM_INFO_KEY", roomInfo);
		}
    	intent.setClass(activity, RoomInviteActivity.class);
    	activity.startActivity(intent);
	}
	
	public static void openRoomInviteFriends(Activity activity, RoomInfoContent roomInfo) {
		Intent intent = new Intent();
		if (roomInfo != null) {
			intent.putExtra("INTENT_ROOM_INFO_KEY", roomInfo);
		}
    	intent.setClass(activity, RoomInviteFindFriendActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Same as openVoiceSearch, but targets SearchActivity and sets no voice flag.
	 */
	public static void openSearch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SearchActivity.class);
    	activity.startActivity(intent);
	}
	
	public static void openVoiceSearch(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, SearchActivity1.class);
		intent.putExtra("INTENT_VOICE_SEARCH", true);
    	activity.startActivity(intent);
	}
	
	/**
	 * Opens the capture screen for a result, using the caller's request code.
	 */
	public static void openCapture(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, CaptureActivity.class);
    	activity.startActivityForResult(intent, requestCode);
	}
	
	public static void openHomepageMe(Activity activity) {
    	Intent intent = new Intent();
    	intent.setClass(activity, HomepageMeActivity.class);
    	activity.startActivity(intent);
	}
	
	public static void openMicroVideoFirst(Activity activity) {
    	Intent intent = new Intent();
    	intent.setClass(activity, MicroVideoFirstActivity.class);
    	activity.startActivity(intent);
	}
	
	public static void openMicroVideoSecond(Activity activity, MicroVideoTypeContent.MicroVideoTypeItem typeItem) {
    	Intent intent = new Intent();
    	intent.setClass(activity, MicroVideoSecondActivity.class);
    	intent.putExtra("INTENT_MICRO_TYPE_KEY", typeItem);
    	activity.startActivity(intent);
	}
	
	public static void openMicroVideoThird(Activity activity, String videoId, String videoTitle) {
    	Intent intent = new Intent();
    	intent.setClass(activity, MicroVideoThirdActivity.class);
    	intent.putExtra("INTENT_VIDEO_ID_KEY", videoId);
    	intent.putExtra("INTENT_VIDEO_TITLE_KEY", videoTitle);
    	activity.startActivity(intent);
	}
	
	public static void openHomepageTv(Activity activity) {
    	Intent intent = new Intent();
    	intent.setClass(activity, HomepageTvActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Only a programTypeInfo of exactly "match" opens the sport screen. null and every other value
	 * open the series screen.
	 */
	public static void openProgramRank(Activity activity, String tagId, String tagName, String programTypeInfo) {
    	Intent intent = new Intent();
    	intent.putExtra("INTENT_PROGRAM_RANK_TYPE_KEY", tagId);
    	intent.putExtra("INTENT_PROGRAM_RANK_NAME_KEY", tagName);
    	if (programTypeInfo != null && programTypeInfo.equals("match"))
    		intent.setClass(activity, ProgramSportActivity.class);
    	else 
    		intent.setClass(activity, ProgramSeriesActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Takes any Context but adds no NEW_TASK flag. Starting an Activity from a non-Activity
	 * context without that flag is rejected by the platform, so callers should pass an Activity.
	 */
	public static void openVotersAndComment(Context ctx, String id, String playname) {
		Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("playname", playname);
        intent.setClass(ctx, ProgramVotersAndCommentActivity.class);
        ctx.startActivity(intent);
	}
	
	/**
	 * Same extras as openVotersAndComment, but started for a result with the caller's code.
	 */
	public static void openVotersAndCommentForResult(Activity activity, String id, String playname, int requestCode) {
		Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("playname", playname);
        intent.setClass(activity, ProgramVotersAndCommentActivity.class);
        activity.startActivityForResult(intent, requestCode);
	}
	
	public static void openProgramEpg(Context ctx, String id, String playname) {
		Intent intent = new Intent();
    	intent.putExtra("id", id);
        intent.putExtra("playname", playname);
        intent.setClass(ctx, ProgramEpgActivity.class);
        ctx.startActivity(intent);
	}
	
	public static void openProgramTags(Context ctx, String id, String playname) {
		Intent intent = new Intent();
    	intent.putExtra("id", id);
        intent.putExtra("playname", playname);
        intent.setClass(ctx, ProgramTagsAndReviewsActivity.class);
        ctx.startActivity(intent);
	}
	
	public static void openProgramPeripheral(Context ctx, String id, String playname) {
		Intent intent = new Intent();
    	intent.putExtra("id", id);
        intent.putExtra("playname", playname);
        intent.setClass(ctx, ProgramPeripheralActivity.class);
        ctx.startActivity(intent);
	}
	
	public static void openFeedback(Context ctx, String videoSourceId, String topicID, String topicName) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_CHANNEL_ID_KEY", videoSourceId);
    	intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", topicID);
		intent.putExtra("INTENT_TOPIC_ITEM_NAME_KEY", topicName);
    	intent.setClass(ctx, PlayFeedBackActivity.class);
        ctx.startActivity(intent);
	}
	
	/**
	 * CLEAR_TOP brings an existing message box to the front and finishes the screens above it, and
	 * NEW_TASK lets the launch work from any context.
	 */
	public static void openMessageBox(Activity mActivity) {
		Intent intent = new Intent();
    	intent.setClass(mActivity, MessageBoxActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
	
	public static void openMyOrder(Activity activity) {
    	Intent intent = new Intent();
    	intent.setClass(activity, MyOrderActivity.class);
    	activity.startActivity(intent);
	}
	
	public static void openFriendsManage(Activity activity) {
    	Intent intent = new Intent();
    	intent.setClass(activity, FriendsManageActivity.class);
    	activity.startActivity(intent);
	}
	
	public static void openMyCollection(Activity activity) {
    	Intent intent = new Intent();
    	intent.setClass(activity, MyCollectionActivity.class);
    	activity.startActivity(intent);
	}
	
	public static void openSearchResult(Activity activity, String searchText) {
    	Intent intent = new Intent();
    	intent.putExtra("INTENT_SEARCH_TEXT_ID_KEY", searchText);
    	intent.setClass(activity, SearchResultActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Opens the episode picker for a result. The video id and title go under the video-list keys.
	 */
	public static void openSelectEpisode(Activity activity, String videoID, String videoTitle, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_VIDEO_LIST_ID_KEY", videoID);
    	intent.putExtra("INTENT_VIDEO_LIST_NAME_KEY", videoTitle);
    	intent.setClass(activity, SelectJuJiActivity.class);
    	activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * With isPlay set, this goes to playItem as a video and never opens the comment screen.
	 * Otherwise it sends the list URL, not the review URL, with the topic id and name.
	 */
	public static void openTopicReply(Context ctx, String topicID, boolean isPlay, String topicName) {
		
    	String listUrl = buildListUrl(topicID);
    	if (!isPlay) {
    		Intent intent = new Intent();
    		intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", topicID);
    		intent.putExtra("INTENT_TOPIC_ITEM_URL_KEY", listUrl);
    		intent.putExtra("INTENT_TOPIC_ITEM_NAME_KEY", topicName);
    		intent.setClass(ctx, TopicProgramCommentReplyActivity.class);
    		ctx.startActivity(intent);
    	} else {
    		AppHelper.playItem(ctx, topicID, topicName, "INTENT_TYPE_VIDEO");
    	}
	}
	
	/**
	 * Opened for a result. The reply list is added only when it is not null, and the reply type
	 * and start page tell the target what to show first.
	 */
	public static void openTopicReplyNew(Activity ctx, String topicID
			, ArrayList<? extends Parcelable> replyItems, int replyType, int initPage, int requestCode, boolean isFocus) {
		Intent intent = new Intent();
		intent.setClass(ctx, TopicProgramCommentReplyActivityNew.class);
		intent.putExtra("INTENT_TOPIC_COMMENT_REPLY_TYPE", replyType);
		intent.putExtra("INTENT_TOPIC_COMMENT_REPLY_INIT_PAGE", initPage);
        intent.putExtra("id", topicID);
        intent.putExtra("INTENT_TOPIC_ITEM_FOUCS_KEY", isFocus);
		
		if (replyItems != null) {
			intent.putParcelableArrayListExtra("INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY", replyItems);
		}
		
		ctx.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The selectMode flag travels under the style key. The episode list is attached only when it
	 * is not null.
	 */
	public static void openCacheableVideoList(Activity ctx, String videoTitle,
			String videoID, String videoType, String videoPicUrl,
			ArrayList<? extends Parcelable> episodes, boolean selectMode) {
		Intent intent = new Intent();
		intent.setClass(ctx, CacheableVideoListActivity.class);
		intent.putExtra("INTENT_CACHEABLE_VIDEO_STYLE_KEY", selectMode);
    	intent.putExtra("playname", videoTitle);
        intent.putExtra("id", videoID);
        intent.putExtra("INTENT_PROGRAM_TYPE_KEY", videoType);
        intent.putExtra("INTENT_PROGRAM_PIC_KEY", videoPicUrl);
    	if (episodes != null) {
			intent.putParcelableArrayListExtra("INTENT_CACHEABLE_VIDEO_LIST_KEY", episodes);
		}
		ctx.startActivity(intent);
	}
	
	/**
	 * Uses the fixed request code 24 for the result, which the caller's onActivityResult must
	 * match.
	 */
	public static void openNetImageSearch(Activity ctx, String text) {
		Intent intent = new Intent();
		intent.setClass(ctx, NetImageSearchActivity.class);
		intent.putExtra("INTENT_SEARCH_TEXT_ID_KEY", text);
		ctx.startActivityForResult(intent, 24);
	}
	
	public static void openCacheManager(Activity ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, CacheManagerActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * Opens the same cache manager as openCacheManager. The only difference is the
	 * ACTION_DOWNLOAD_FINISH action, which the target can check.
	 */
	public static void openDownloadFinishCache(Activity ctx) {
		Intent intent = new Intent();
		intent.setAction("ACTION_DOWNLOAD_FINISH");
		intent.setClass(ctx, CacheManagerActivity.class);
		ctx.startActivity(intent);
	}
	
	public static void openThirdAccountBind(Activity ctx) {
		Intent intent1 = new Intent();
		intent1.setClass(ctx, ThirdAccountBindActivity.class);
		ctx.startActivity(intent1);
	}
	
	public static void openPlayRecord(Activity ctx) {
		Intent intent1 = new Intent();
		intent1.setClass(ctx, PlayRecordActivity.class);
		ctx.startActivity(intent1);
	}
	
	/**
	 * Uses the fixed request code 25, and passes fromTopic so the search screen knows where it was
	 * opened from.
	 */
	public static void openMusicSearch(Activity activity, String fromTopic) {
		Intent intent = new Intent();
		intent.setClass(activity, SearchMusicActivity.class);
		intent.putExtra("INTENT_FROM_TOPIC_KEY", fromTopic);
		activity.startActivityForResult(intent, 25);
	}
	
	/**
	 * The type integer goes under the extra key "TAG", and the result comes back with the caller's
	 * request code.
	 */
	public static void openWeiboAuthorize(Activity activity, String url, int type, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("url", url);
    	intent.putExtra("TAG", type);
    	intent.setClass(activity, WeiboAuthorizeWebViewActivity.class);
    	activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Sends the id and name to playItem as a live item, so caching, login and player-type checks
	 * decide which screen opens.
	 */
	public static void openLiveRoomDetail(Context context, String id, String name) {
		AppHelper.playItem(context, id, name, "INTENT_TYPE_LIVE");
    	
	}
	
	public static void openQuickSwitch(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, QuickSwitchChannelActivity.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * Sets the FOR_RESULT extra so the switch screen can tell it was started for a result.
	 */
	public static void openQuickSwitchForResult(Activity ctx, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("FOR_RESULT", true);
		intent.setClass(ctx, QuickSwitchChannelActivity.class);
		ctx.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Same routing as openTopicReply, plus the focus flag. Its extra key must match, letter for
	 * letter, the key the receiving Activity reads.
	 */
	public static void openTopicReplyWithFocus(Activity ctx, String topicID, boolean isPlay, String topicName, boolean isFocus) {
		
    	String listUrl = buildListUrl(topicID);
    	if (!isPlay) {
    		Intent intent = new Intent();
    		intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", topicID);
    		intent.putExtra("INTENT_TOPIC_ITEM_URL_KEY", listUrl);
    		intent.putExtra("INTENT_TOPIC_ITEM_NAME_KEY", topicName);
    		intent.putExtra("INTENT_TOPIC_ITEM_FOUCS_KEY", isFocus);
    		intent.setClass(ctx, TopicProgramCommentReplyActivity.class);
    		ctx.startActivity(intent);
    	} else {
    		AppHelper.playItem(ctx, topicID, topicName, "INTENT_TYPE_VIDEO");
    	}
	}
	
	public static void openMyProfile(Activity activity) {
    	Intent intent = new Intent();
    	intent.setClass(activity, MyProfileActivityNew.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * parentname is passed on so the profile screen knows what opened it.
	 */
	public static void openOtherUser(Context ctx, String userId, String userName, String parentname) {
    	Intent intent = new Intent();
    	intent.putExtra("LOGIN_USERID_KEY", userId);
    	intent.putExtra("LOGIN_NICKNAME_KEY", userName);
    	intent.putExtra("parentname", parentname);
    	intent.setClass(ctx, OtherUserActivityNew.class);
    	ctx.startActivity(intent);
	}
	
	/**
	 * The MIME type comes from the URL's extension through guessMimeType. The raw URL is also sent
	 * as an extra for the player to read.
	 */
	public static void playVideoUri(Activity activity, String videoUrl) {
		Intent intent = new Intent();
		intent.setClass(activity, MovieViewActivity.class);
		String mimeType = guessMimeType(videoUrl);
		intent.setDataAndType(Uri.parse(videoUrl), mimeType);
		intent.putExtra("INTENT_VEDIO_URL_KEY", videoUrl);
        activity.startActivity(intent);
	}
	
	/**
	 * title travels under the room-id key and id under the video-id key. NEW_TASK lets callers
	 * such as playItem pass a non-Activity context.
	 */
	public static void openLiveRoom(Context ctx, String title, String id, String type) {
		Intent intent = new Intent();
		intent.setClass(ctx, LiveRoomActivity.class);
		intent.putExtra("INTENT_ROOM_ID_KEY", title);
	    intent.putExtra("INTENT_VIDEO_ID_KEY", id);
	    intent.putExtra("INTENT_VEDIO_TYPE_KEY", type);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    ctx.startActivity(intent);
	}
	
	public static void openLiveRoomList(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, LiveRoomListActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * Hands the URL to any installed app that plays video. A failure, such as no matching app, is
	 * caught and logged.
	 */
	public static void openVideoIntent(Activity activity, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			activity.startActivity(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Unlike openVideoIntent, this does not catch failures, so an exception from startActivity,
	 * such as no app for the type, reaches the caller.
	 */
	public static void openVideoIntentWithType(Activity activity, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String mimeType = guessMimeType(url);
		intent.setDataAndType(Uri.parse(url), mimeType);
		activity.startActivity(intent);
	}
	
	public static String guessMimeType(String url) {
		String prefix = "";
		if (url == null) return prefix;
		String ext = url.substring(url.lastIndexOf(".") + 1, url.length()).toLowerCase();
		if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid") ||
			ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav")) {
			prefix = "audio";
		} else if (ext.equals("3gp") || ext.equals("mp4") || ext.equals("m3u8")) {
			prefix = "video";
		} else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") ||
				   ext.equals("jpeg") || ext.equals("bmp")) {
			prefix = "image";
		} else if (ext.equals("apk")) {
			prefix = "application/vnd.android.package-archive";
		} else {
			prefix = "*";
		}
		
		if (!ext.equals("apk")) prefix += "/*";
		
		return prefix;
	}
	
	/**
	 * A non-null dataPath travels as the Intent action. CLEAR_TOP with SINGLE_TOP reuses a running
	 * home instance instead of stacking a new one.
	 */
	public static void openHomepageMovie(Activity activity, String dataPath) {
    	Intent intent = new Intent();
    	intent.setClass(activity, HomepageMovieActivity.class);
    	if (dataPath != null)
    		intent.setAction(dataPath);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	intent.putExtra("NOT_LOGIN", false);
    	activity.startActivity(intent);
	}
	
	public static void openHomepageMovieDefault(Activity activity) {
    	openHomepageMovie(activity, null);
	}
	
	public static void openP2P(Activity activity, String userName, String id) {
		Intent intent = new Intent();
		intent.putExtra("LOGIN_NICKNAME_KEY", userName);
		intent.putExtra("LOGIN_USERID_KEY", id);
		intent.setClass(activity, P2PActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openP2PWithParent(Activity activity, String userName, String id, String parentname) {
		Intent intent = new Intent();
		intent.putExtra("LOGIN_NICKNAME_KEY", userName);
		intent.putExtra("LOGIN_USERID_KEY", id);
		intent.putExtra("parentname", parentname);
		intent.setClass(activity, P2PActivity.class);
		activity.startActivity(intent);
	}
	
	/**
	 * midelUrl goes under the original-image key and imageUrl under the current-image key.
	 */
	public static void openScanImage(Activity activity, String midelUrl, String imageUrl) {
	  	Intent intent = new Intent();
	  	intent.putExtra("INTENT_SCAN_IMAGE_CURRENT_URL_KEY", imageUrl);
	  	intent.putExtra("INTENT_SCAN_IMAGE_ORIGINAL_URL_KEY", midelUrl);
	  	intent.setClass(activity, ScanImageActivity.class);
	  	activity.startActivity(intent);
	}
	
	/**
	 * Packs the share text, picture, detail id, topic id and item link into separate extras for
	 * the share screen.
	 */
	public static void openShare(Activity activity, String content, String picUrl, String detailId, String topicId, String itemLink) {
		Intent intent = new Intent();
	  	intent.putExtra("INTENT_SHARE_CONTENT_KEY", content);
	  	intent.putExtra("INTENT_SHARE_PIC_KEY", picUrl);
	  	intent.putExtra("id", detailId);
	  	intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", topicId);
	  	intent.putExtra("INTENT_SHARE_TRAIL_KEY", itemLink);
	  	intent.setClass(activity, GardatraShareActivity.class);
	  	activity.startActivity(intent);
	}
	
	public static void openInviteFriend(Activity activity, String channelId) {
		Intent intent = new Intent();
	  	intent.putExtra("INTENT_CHANNEL_ID_KEY", channelId);
	  	intent.setClass(activity, InviteFriendActivity.class);
	  	activity.startActivity(intent);
	}
	
	public static void openLogin(Context ctx) {
		Intent intent = new Intent();
    	intent.setClass(ctx, LoginActivity.class);
    	ctx.startActivity(intent);
	}
	
	public static void openLoginFirstUse(Activity activity) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SHOW_FIRST_USE_KEY", true);
    	intent.setClass(activity, LoginActivity.class);
    	activity.startActivity(intent);
	}
	
	/**
	 * Opened for a result with the caller's code. showFirstUse is passed under the same key that
	 * openLoginFirstUse sets.
	 */
	public static void openRegister(Activity activity, int requestCode, boolean showFirstUse) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_SHOW_FIRST_USE_KEY", showFirstUse);
		intent.setClass(activity, RegisterActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void openLoginForResult(Activity activity, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void openUserGuide(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserGuideActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openProgramComment(Activity activity, String id, boolean fromTopic) {
		Intent intent = new Intent(activity, ProgramCommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("INTENT_FROM_TOPIC_KEY", fromTopic);
        activity.startActivity(intent);
	}
	
	public static void openSelectPicture(Activity activity, String id, String name, int requestCode) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
    	intent.putExtra("playname", name);
    	intent.setClass(activity, SelectPictureActivity.class);
    	activity.startActivityForResult(intent, requestCode);
	}
	
	public static void openAddFriendFromContacts(Activity activity, String type, String channelId, RoomInfoContent roomInfo) {
		Intent intent = new Intent(activity, AddFriendFromContactsActivity.class);
		intent.putExtra("INTENT_CONTACT_FUNC_TYPE_KEY", type);
		intent.putExtra("INTENT_CHANNEL_ID_KEY", channelId);
		if (roomInfo != null)
			intent.putExtra("INTENT_ROOM_INFO_KEY", roomInfo);
		activity.startActivity(intent);
	}
	
	/**
	 * Does nothing for a null or empty URL, so no empty web screen opens.
	 */
	public static void openWebView(Activity activity, String url, String title) {
		if (url == null || url.equals("")) return;
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("INTENT_WEB_URL_ID_KEY", url);
		intent.putExtra("INTENT_WEB_TITLE_NAME_KEY", title);
		activity.startActivity(intent);
	}
	
	public static void openCardWebView(Activity activity, String eventId) {
		Intent intent = new Intent(activity, MyCardWebViewActivity.class);
		intent.putExtra("INTENT_CARD_EVENT_ID_KEY", eventId);
		activity.startActivity(intent);
	}
	
	public static void openMyGoldWebView(Activity activity) {
		Intent intent = new Intent(activity, MyGoldWebViewActivity.class);
		activity.startActivity(intent);
	}
	
	public static void openGoldExchangeWebView(Activity activity) {
		Intent intent = new Intent(activity, GoldExchangeWebViewActivity.class);
		activity.startActivity(intent);
	}
	
	//ids starting with "vp_" are opened as micro videos
	public static boolean isVirtualProgramId(String id) {
		return id.startsWith("vp_");
	}
	
	/**
	 * Ids beginning with "vp_" open the micro-video detail screen instead. id must not be null,
	 * because startsWith is called on it.
	 */
	public static void openProgramDetail(Context context, String id, String playname) {
		if (AppHelper.isVirtualProgramId(id)) {
			AppHelper.openMicroVideoDetail(context, id, playname);
		} else {
			Intent intent = new Intent(context, ProgramDetailActivityNew.class);
			intent.putExtra("id", id);
			intent.putExtra("playname", playname);
			context.startActivity(intent);
		}
	}
	
	public static void openMicroVideoDetail(Context context, String id, String playname) {
		Intent intent = new Intent(context, MicroVideoDetailActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("playname", playname);
		context.startActivity(intent);
	}
	
	/**
	 * Unlike openProgramDetail, this skips the "vp_" check and always opens the normal detail
	 * screen.
	 */
	public static void openProgramDetailForResult(Activity activity, String id, String playname, int requestCode) {
    	Intent intent = new Intent(activity, ProgramDetailActivityNew.class);
    	intent.putExtra("id", id);
		intent.putExtra("playname", playname);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * selectMode is sent under the "isFromTag" key.
	 */
	public static void openProgramList(Context ctx, String tagID, String tagTitle, boolean selectMode) {
		Intent intent = new Intent(ctx, ProgramListActivity.class);
    	intent.putExtra("INTENT_VIDEO_LIST_ID_KEY", tagID);
        intent.putExtra("INTENT_VIDEO_LIST_NAME_KEY", tagTitle);
        intent.putExtra("isFromTag", selectMode);
        ctx.startActivity(intent);
	}
	
	//soft input utilities
	public static void hideSoftInput(Activity activity, View focusView) {
		// A null view does nothing. HIDE_NOT_ALWAYS asks the input method to hide unless it was
		// shown with SHOW_FORCED.
		if (focusView != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	//layout adjust utilities
	//dynamic size calculation utilities
	public static int calcTagRowWidth(Activity ctx, String tagsContent) {
		// Fits the whole tag text into 45dp cells and leaves one cell of the screen width free.
		// For example, on a 720px screen at density 2 a cell is 90px, so at most 7 cells; 200px of
		// text gives 200/90 = 2, plus 1, so 3 cells or 270px.
		DisplayMetrics metrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int screenWidth = metrics.widthPixels;
	    int gridItemWidth = AppHelper.dpToPx(45);
		
	    int maxTitleWidth = (screenWidth / gridItemWidth) - 1;
	    
	    // substringWidth is given the full length, so the whole text is measured at the 14dp size.
	    // The int division already drops the fraction before Math.floor runs.
	    double wordsColumn = (int) Math.floor(AppHelper.substringWidth(tagsContent, tagsContent.length()) / gridItemWidth) + 1;
	    if (wordsColumn > maxTitleWidth) {
	    	wordsColumn = maxTitleWidth;
	    }
	    
	    return (int) (wordsColumn * gridItemWidth);
	}
	
	/**
	 * Both branches keep three cells free. For example, a 768px screen at density 2 has 8 cells of
	 * 90px with 48px left, so the first row gets 450px and later rows 498px.
	 */
	public static int calcColumnsWidth(Activity activity, boolean isFirstRow) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int screenWidth = metrics.widthPixels;
	    int gridItemWidth = AppHelper.dpToPx(45);
	    int maxTitleWidth = screenWidth / gridItemWidth;
	    // Pixels left over after whole cells. Only rows other than the first add them.
	    int remained = screenWidth % gridItemWidth;
		int gridWidth;
		if (!isFirstRow) {
			gridWidth = maxTitleWidth - 3;
			return (gridWidth * gridItemWidth) + remained;
		} else {
			gridWidth = maxTitleWidth - 3;
			return gridWidth * gridItemWidth;
		}
	}
	
	
	/**
	 * Subtracts paddingDp, converted to pixels, from the screen width of the application
	 * resources.
	 */
	public static int calcWidthMinus(Context ctx, int paddingDp) {
		DisplayMetrics metrics = new DisplayMetrics();
		Context mcontext = ctx.getApplicationContext();
		
		int widthPixels = mcontext.getResources().getDisplayMetrics().widthPixels;
		return widthPixels - AppHelper.dpToPx(paddingDp);
	}
	
	/**
	 * If reading the resources fails, the height falls back to 960px before the padding is
	 * subtracted.
	 */
	public static int calcHeightMinus(Context context, int paddingDp) {
		DisplayMetrics metrics = new DisplayMetrics();
		Context mContext = context.getApplicationContext();
		
		try {
			metrics = mContext.getResources().getDisplayMetrics();
		} catch (Exception ex) {
			ex.printStackTrace();
			metrics.heightPixels = 960; //fallback height
		}
		return metrics.heightPixels - AppHelper.dpToPx(paddingDp);
	}
	
	/**
	 * Keeps two cells free. For example, with 8 cells of 90px and 48px left over, the first row
	 * gets 540px and later rows 588px.
	 */
	public static int calcTagGridWidth(Activity activity, boolean isFirstRow) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int screenWidth = metrics.widthPixels;
	    int gridItemWidth = AppHelper.dpToPx(45);
	    int maxTitleWidth = screenWidth / gridItemWidth;
	    int remained = screenWidth % gridItemWidth;
		int gridWidth;
		if (isFirstRow) {
			gridWidth = maxTitleWidth - 1 - 1;
			return gridWidth * gridItemWidth;
		} else {
			gridWidth = maxTitleWidth - 1 - 1;
			return (gridWidth * gridItemWidth) + remained;
		}
	}
	
	/**
	 * Picks the smallest number of cells, starting at 2, that holds the title width plus 8dp. It
	 * is capped at the cells available, and small icons add half a cell. For example, with 90px
	 * cells, 16px padding and a 200px title, 216px does not fit 180 but fits 270, so 3 cells; with
	 * a small icon that is 3.5, or 315px.
	 */
	public static int calcWrappedWidth(Activity ctx, String keyword, boolean isFirstRow, int plainTxtLength, boolean isSmallIcon) {
		DisplayMetrics metrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int screenWidth = metrics.widthPixels;
	    int gridItemWidth = AppHelper.dpToPx(45);
	    int maxTitleWidth = screenWidth / gridItemWidth;
	    int remained = screenWidth % gridItemWidth;
		
		int maxTitleWidthFirst = maxTitleWidth - 1 - 1;
		int maxTitleWidthAdd = maxTitleWidth - 1 - 1;
		
		// The first plainTxtLength characters are measured at 14dp and the rest at 8dp.
		int titleLen = AppHelper.substringWidth(keyword, plainTxtLength);
		
		int padding = AppHelper.dpToPx(8);
		int gridWidth;
		double wordsColumn;
		if (isFirstRow) {
			gridWidth = maxTitleWidthFirst;
			wordsColumn = 2;
		} else {
			gridWidth = maxTitleWidthAdd;
			wordsColumn = 2;
		}
		
		// If no count fits, the loop leaves wordsColumn at gridWidth + 1, and the checks below
		// bring it back to the limit.
		for (; wordsColumn <= gridWidth; wordsColumn += 1) {
			if (titleLen + padding <= gridItemWidth * wordsColumn) break;
		}
		if (isSmallIcon) {
			if (wordsColumn > gridWidth) {
				wordsColumn = gridWidth + 0.5;
			} else {
				wordsColumn = wordsColumn + 0.5;
			}
		} else {
			if (wordsColumn > gridWidth) {
				wordsColumn = gridWidth;
			}
		}
		
		// As in the other width methods, only rows other than the first add the leftover pixels.
		if (isFirstRow) {
			return (int) (wordsColumn * gridItemWidth);
		} else {
			return (int) ((wordsColumn * gridItemWidth) + remained);
		}
	}
	
	/**
	 * Text width plus 28dp of padding sets the cell count. Later rows may use one cell fewer than
	 * the first row.
	 */
	public static int calcTagColumnWidth(Activity ctx, String keyword, boolean isFirstRow) {
		DisplayMetrics metrics = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int screenWidth = metrics.widthPixels;
	    int gridItemWidth = AppHelper.dpToPx(45);
	    int maxTitleWidth = screenWidth / gridItemWidth;
	    int remained = screenWidth % gridItemWidth;
		
		int maxTitleWidthFirst = maxTitleWidth - 1 - 1;
		int maxTitleWidthAdd = maxTitleWidth - 1 - 1 - 1;
		
		
		int txtLen = AppHelper.substringWidth(keyword, keyword.length());
		int padding = 0;
		// The two additions give 14dp on each side, 28dp in all, added to the measured width.
		padding += AppHelper.dpToPx(7 * 2);
		padding += AppHelper.dpToPx(7 * 2);
		txtLen += padding;
		
		int gridWidth;
		int titleColumn;
		if (isFirstRow) {
			gridWidth = maxTitleWidthFirst;
			titleColumn = 2;
		} else {
			gridWidth = maxTitleWidthAdd;
			titleColumn = 2;
		}
		
		// Integer division keeps the loop going while the text is at least twice the candidate
		// width. For example, 400px of text with 90px cells skips 2 cells (400/180 = 2) and stops
		// at 3 (400/270 = 1), giving 270px. The result never exceeds gridWidth cells, and if
		// gridWidth is 2 or less it stays 2.
		for (; titleColumn < gridWidth; titleColumn += 1) {
			if ((txtLen / (gridItemWidth * titleColumn)) > 1) continue;
			else break;
		}
		
		if (isFirstRow) {
			return titleColumn * gridItemWidth;
		} else {
			return (titleColumn * gridItemWidth) + remained;
		}
	}
	
	/**
	 * Centers a 56dp animView over view's center, in layout's coordinates. animView must have no
	 * parent or already be inside layout, because adding a view that belongs to another parent
	 * fails.
	 */
	public static void positionAnimView(ImageView view, RelativeLayout layout, ImageView animView) {
		
		// The view is added only once. Later calls reuse its existing layout params.
		if (animView.getParent() != layout)
			layout.addView(animView, new RelativeLayout.LayoutParams(
					AppHelper.dpToPx(56), AppHelper.dpToPx(56)));
		int[] animSrcLoc = new int[2];
		int[] rootLoc = new int[2];
		view.getLocationOnScreen(animSrcLoc);
		layout.getLocationOnScreen(rootLoc);
		
		animSrcLoc[0] += (view.getWidth() / 2);
		animSrcLoc[1] += (view.getHeight() / 2);
		
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) animView
				.getLayoutParams();
		// The screen positions are turned into offsets inside layout. For example, a 60px view at
		// (100, 300), a layout at (0, 200) and a 112px anim view give margins of 74 and 74.
		params.leftMargin = animSrcLoc[0] - rootLoc[0] - (params.width / 2);
		params.topMargin = animSrcLoc[1] - rootLoc[1] - (params.height / 2);
		
		animView.setLayoutParams(params);
		animView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both views must already have RelativeLayout params. The first moves to 44dp times pos, and
	 * the second 18dp further right. Only the first gets view's image and is made visible.
	 */
	public static void positionTwoViews(ImageView view, int pos, 
			ImageView animView1, final ImageView animView2) {
		final RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) animView1
				.getLayoutParams();
		params1.leftMargin = AppHelper.dpToPx(44) * pos;
		
		animView1.setLayoutParams(params1);
		
		final RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) animView2
				.getLayoutParams();
		// For example, pos 3 at density 2 gives 264px for the first view and 300px for the second.
		params2.leftMargin = (AppHelper.dpToPx(44) * pos) + AppHelper.dpToPx(18);
		
		animView2.setLayoutParams(params2);
		
		animView1.setImageDrawable(view.getDrawable());
		animView1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Measures the first plainTxtLength characters at 14dp and the rest at 8dp. If the split
	 * fails, such as an index past the end, the whole string is measured at 14dp instead.
	 */
	private static int substringWidth(String str, int plainTxtLength) {
		try {
			String engPart = str.substring(0, plainTxtLength);
		    String chnPart = str.substring(plainTxtLength, str.length());
		    int counted = AppHelper.measureTextWidth(engPart, 14) + AppHelper.measureTextWidth(chnPart, 8);
		    return counted;
		} catch (Exception ex) {
			ex.printStackTrace();
			return AppHelper.measureTextWidth(str, 14);
		}
	}
	
	/**
	 * Adds up each character's width, each rounded up, at the given dp size. So the total can be a
	 * few pixels above the width of the drawn run. null or empty text gives 0.
	 */
	public static int measureTextWidth(String text, int textSize) {
		int totalWidth = 0;
		if (text != null && text.length() > 0) {
			Paint paint = new Paint();
			paint.setTextSize(AppHelper.dpToPx(textSize));
			int bytesLength = text.length();
		    float[] measuredWidth = new float[bytesLength];
			paint.getTextWidths(text, measuredWidth);
			for (int ind = 0; ind < bytesLength; ind++) {
				float val = measuredWidth[ind];
				// Rounding each glyph up keeps the sum from falling short of the drawn width, at
				// the cost of up to one pixel per character.
				totalWidth += (int) Math.ceil(val);
			}
	    }
		return totalWidth;
	}
	
	/**
	 * Returns the length of the name-and-comment prefix, the same span buildStyledComment styles
	 * large. For example, name "ab" and comment "hi" give "对ab说:hi", length 7.
	 */
	public static int commentPrefixLength(String referredUserName, String comment) {
		String formatted = "";
		if (referredUserName != null && !referredUserName.equals("")) {
		  formatted += "对" + referredUserName + "说:";
		}
		if (comment != null && !comment.equals("")) {
		  formatted += (comment);
		}
		return formatted.length();
	}
	
	/**
	 * Joins the non-empty parts in a fixed order: the addressee prefix, the comment, a space and
	 * the time, then the position marker. buildCommentTextPlain builds the same text.
	 */
	public static String buildCommentText(String referredUserName, String comment, String livetime, String position) {
		String formatted = "";
		if (referredUserName != null && !referredUserName.equals("")) {
		  formatted += "对" + referredUserName + "说:";
		}
		if (comment != null && !comment.equals("")) {
		  formatted += (comment);
		}
		if (livetime != null && !livetime.equals("")) {
		  formatted += (" " + livetime);
		}
		if (position != null && !position.equals("")) {
		  formatted += (" 在" + position);
		}
		return formatted;
	}
	
	/**
	 * content and htmlColor are placed directly into font markup. Html.fromHtml then reads any
	 * tags or entities inside content as markup, not as text.
	 */
	public static Spanned formatHtmlColor(String content, String htmlColor) {
		return Html.fromHtml("<font color='" + htmlColor + "'>" + content + "</font>");
	}
	
	public static String buildCommentTextPlain(String referredUserName, String comment, String livetime, String position) {
		String formatted = "";
		if (referredUserName != null && !referredUserName.equals("")) {
		  formatted += ("对" + referredUserName + "说:");
		}
		if (comment != null && !comment.equals("")) {
		  formatted += (comment);
		}
		if (livetime != null && !livetime.equals("")) {
		  formatted += (" " + livetime);
		}
		if (position != null && !position.equals("")) {
		  formatted += (" 在" + position);
		}
		return formatted;
	}
	
	/**
	 * Styles the name-and-comment part at 14dp in white and the time-and-position tail at 8dp in
	 * light gray. The split point is the length before the tail is added.
	 */
	public static Spannable buildStyledComment(String referredUserName, String comment, String livetime, String position) {
		String formatted = "";
		if (referredUserName != null && !referredUserName.equals("")) {
		  formatted += ("对" + referredUserName + "说:");
		}
		if (comment != null && !comment.equals("")) {
		  formatted += (comment);
		}
		// Taken before the tail is appended, so it marks where the second span starts.
		int prefixLen = formatted.length();
		if (livetime != null && !livetime.equals("")) {
		  formatted += (" " + livetime);
		}
		if (position != null && !position.equals("")) {
		  formatted += (" 在" + position);
		}
		Spannable spannable = new SpannableString(formatted);
		spannable.setSpan(new AbsoluteSizeSpan(AppHelper.dpToPx(14)), 0, prefixLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new AbsoluteSizeSpan(AppHelper.dpToPx(8)), prefixLen, formatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(Color.WHITE), 0, prefixLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new ForegroundColorSpan(Color.LTGRAY), prefixLen, formatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	/**
	 * Creates f or truncates it. Returns true only after the whole body has been copied; a copy
	 * that fails part way deletes f.
	 */
	public static boolean downloadFile(String url, File f) {
        // Reads the whole response body into f in 1KB chunks and reports whether the copy
        // finished.
        boolean fileOperated = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            // Every request sends a fixed Referer header.
            conn.addRequestProperty("Referer","http://www.baidu.com");
            conn.connect();
            is = conn.getInputStream();
            f.createNewFile();
            fos = new FileOutputStream(f);
            
            byte[] buf  = new byte[1024];
            int count;
            while((count = is.read(buf)) > 0) {
                fos.write(buf, 0, count);
            }
            is.close();
            fos.close();
            fileOperated = true;
        }catch(MalformedURLException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        } finally {
            try { if (is != null) is.close(); } catch (IOException e) { }
            try { if (fos != null) fos.close(); } catch (IOException e) { }
            // The file is deleted only if its output stream was opened. A failure while connecting
            // leaves an existing f untouched.
            if (fos != null && !fileOperated) f.delete();
        }
        return fileOperated;
    }
	
	/**
	 * Does nothing if oldPath is missing. The result of renameTo is ignored, so callers cannot
	 * tell whether the rename happened.
	 */
	public static void renameFile(String oldPath, String newPath) {
		File oldFile = new File(oldPath);
		if (oldFile.exists()) {
			oldFile.renameTo(new File(newPath));
		}
	}
	
	/**
	 * Copies only an existing, readable regular file, and creates the destination's parent
	 * directories first. Errors are logged, and a partly written copy stays on disk.
	 */
	public static void copyFile(File copiedFile, File copy, Boolean overwrite) {
		if (copiedFile.exists() && copiedFile.isFile() && copiedFile.canRead()) {
			if (!copy.getParentFile().exists()) {
				copy.getParentFile().mkdirs();
			}
			// With overwrite set, an existing copy is deleted before the stream opens it again.
			if (copy.exists() && overwrite) {
				copy.delete();
			}
			int byteread = 0; //读取的字节数
	        InputStream in = null;
	        OutputStream out = null;
	        try {
	          in = new FileInputStream(copiedFile);
	          out = new FileOutputStream(copy);
	          byte[] buffer = new byte[1024];
	          while ((byteread = in.read(buffer)) > 0) {
	            out.write(buffer, 0, byteread);
	          }
	          in.close();
	          out.close();
	        } catch (Exception ex) {
	        	Log.e("readfile", ex.getMessage());
	        } finally {
	        	try { if (in != null) in.close(); } catch (IOException e) { }
	        	try { if (out != null) out.close(); } catch (IOException e) { }
	        }
		}
	}
	
	/**
	 * Returns null when the file is missing, when decoding runs out of memory (after a GC request)
	 * or when the data is not an image. The stream is closed in every case.
	 */
	public static Bitmap decodeBitmapFile(File imgFile) {
		  FileInputStream fis = null;
		  try {
		    fis = new FileInputStream(imgFile);
		    Bitmap b = BitmapFactory.decodeStream(fis);
		    return b;
		  } catch (OutOfMemoryError oe) {
			 oe.printStackTrace();
			 System.gc();
			 Log.d("AppHelper", "OutOfMemoryError");
		  } catch (FileNotFoundException ex) {
		     ex.printStackTrace();
		  } finally {
		     try { if (fis != null) fis.close(); } catch (IOException e) { }
		  }
		  return null;
	}
	
	/**
	 * ASCII letters count as half a character and everything else, digits and spaces included, as
	 * one. The float is truncated: "abc" gives 1, and "ab中" gives 2. null gives 0.
	 */
	public static int countWeightedChars(String str) {
		float count = 0;
		if (str == null) return (int) count;
		for (int i = 0; i < str.length(); i++) {
		  char c = str.charAt(i);
		  if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
		    //英文字母按1/2字计算
		    count += 0.5;
		  } else {
		    count++;
		  }
		}
		return (int) count;
	}
	
	/**
	 * Builds a launcher Intent for InitActivity and broadcasts the launcher's install-shortcut
	 * action with the app name and icon. A launcher that does not handle this broadcast adds
	 * nothing.
	 */
	public static void createHomeShortcut(Activity mActivity) {
		Intent intent = new Intent();
		intent.setClass(mActivity, InitActivity.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				mActivity, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mActivity.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		// The duplicate extra set to false asks the launcher not to add a second shortcut with the
		// same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		mActivity.sendBroadcast(shortcut);
	}
	
	//去掉首尾空白
	public static String trimText(String text) {
		// text must not be null. String.trim removes only characters up to U+0020, so a full-width
		// space at either end stays.
		return text.trim();
	}
	
	//Full width to half width conversion
	public static String toHalfWidth(String QJstr) {
		// Converts full-width ASCII forms to normal ASCII one character at a time and copies every
		// other character unchanged.
		byte[] b = null;
		String outStr = "";
		String Tstr = "";
		for (int i = 0; i < QJstr.length(); i++) {
			try {
				Tstr = QJstr.substring(i, i + 1);
				// The charset named "unicode" encodes a char as a two-byte order mark followed by
				// two bytes for the char.
				b = Tstr.getBytes("unicode");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The test reads b[3] as the high byte, which holds when the low byte comes first. A
			// high byte of 0xFF marks the U+FFxx block. Adding 32 to the low byte and clearing the
			// high byte maps U+FF01 to U+0021 ('!') and U+FF5E to U+007E.
			if (b[3] == -1) {
				b[2] = (byte) (b[2] + 32);
				b[3] = 0;
				try {
					outStr = outStr + new String(b, "unicode");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else
				outStr = outStr + Tstr;
		}
		return outStr;
	}
	
	/**
	 * Returns the cached list, loading it first if it is null or empty. On any failure it returns
	 * whatever was cached before, possibly null, and the next call tries again.
	 */
	public static GardatraErrorCodeList loadErrorCodeList(Activity ctx) {
		if (errorCodeList == null || errorCodeList.getData() == null || errorCodeList.getData().size() == 0) {
			String errorVer = SettingsStore.getErrorVersion();
			try {
				InputStream errorStream;
				// The test compares references, so a version string that is equal to the default
				// but a separate object still goes to the cached-file branch.
				if (errorVer != SettingsStore.getDefaultErrorVersion()) {
					File cachedErrorList = new File(IkanUtils.getXmlCachePath(errorVer));
					if (cachedErrorList.exists()) {
						errorStream = new FileInputStream(cachedErrorList);
					} else {
						errorStream = ctx.getAssets().open("error_list");
						SettingsStore.setErrorVersion(SettingsStore.getDefaultErrorVersion());
					}
				} else
					errorStream = ctx.getAssets().open("error_list");
				// Both sources are read fully as text and parsed into the list type.
				errorCodeList = (GardatraErrorCodeList) GardatraApi.parseJson(AppHelper.readAllText(errorStream), GardatraErrorCodeList.class);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		return errorCodeList;
	}
	
	/**
	 * Flattens the URL first, so writeDataFile and readDataFile with the same URL reach the same
	 * file.
	 */
	public static String toDataCachePathFromUrl(String dataUrl) {
		return AppHelper.toDataCachePath(AppHelper.stripHostPrefix(dataUrl));
	}
	
	/**
	 * Adds no flattening of its own. readJsonCache and deleteDataFile pass their argument here
	 * directly, so they reach the file that writeDataFile made only when given the
	 * already-flattened id.
	 */
	public static String toDataCachePath(String cacheId) {
		String filepath = AppConstants.xmlDirPath + cacheId + ".gardatra";
		return filepath;
	}
	
	/**
	 * Writes data with the platform default charset and replaces any earlier file. The data
	 * directory must already exist.
	 */
	public static void writeDataFile(String url, String data) {
		OutputStream os;
		try {
			os = new FileOutputStream(AppHelper.toDataCachePathFromUrl(url));
			os.write(data.getBytes());
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null if the file cannot be opened. Otherwise the text comes through readAllText,
	 * which closes the stream and ends every line with "\n".
	 */
	public static String readDataFile(String url) {
		InputStream is;
		String readedData = null;
		try {
			is = new FileInputStream(AppHelper.toDataCachePathFromUrl(url));
			readedData = AppHelper.readAllText(is);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return readedData;
	}
	
	/**
	 * Appends tail to the video directory without adding a separator, so tail must begin where
	 * that directory path leaves off.
	 */
	public static String buildConfigPath(String tail) {		
		return AppConstants.videoDirPath + tail;
	}
	
	/**
	 * Builds prefix/infoHash under the video directory, the path that writeKeyedFile and
	 * readKeyedFile share.
	 */
	public static String buildKeyedPath(String infoHash, String prefix) {		
		return buildConfigPath(prefix + "/" + infoHash);
	}
	
	public static void writeKeyedFile(String infoHash, String prefix, String data) {
		OutputStream os;
		try {
			os = new FileOutputStream(AppHelper.buildKeyedPath(infoHash, prefix));
			os.write(data.getBytes());
			os.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static String readKeyedFile(String infoHash, String prefix) {
		InputStream is;
		String readedData = null;
		try {
			is = new FileInputStream(AppHelper.buildKeyedPath(infoHash, prefix));
			readedData = AppHelper.readAllText(is);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return readedData;
	}
	
	/**
	 * Returns null when the cache file is missing or unreadable. Otherwise it parses the stored
	 * text into cls.
	 */
	public static Object readJsonCache(String apiUrl, Class<?> cls) {
		Object responseObj = null;
		String requestDataPath = AppHelper.toDataCachePath(apiUrl);
		File jsonFile = new File(requestDataPath);
		if (jsonFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(jsonFile);
				String jsonString = AppHelper.readAllText(fis);
				if (jsonString != null) {
					// The id field is rewritten by HttpUtil before fastjson parses the text, so
					// cached JSON goes through the same step as fresh JSON.
					jsonString = HttpUtil.fixIdField(jsonString);
					responseObj = JSON.parseObject(jsonString, cls);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return responseObj;
	}
	
	/**
	 * Uses the same unflattened path as readJsonCache, so it removes the file that method reads.
	 */
	public static void deleteDataFile(String apiUrl) {
		String jsonPath = AppHelper.toDataCachePath(apiUrl);
		File jsonFile = new File(jsonPath);
		if (jsonFile.exists()) jsonFile.delete();
	}
	
	/**
	 * Reads with the platform default charset and always closes is. It never returns null: an
	 * empty stream gives "", and a read error returns the text read so far.
	 */
	public static String readAllText(InputStream is) {
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder out = new StringBuilder();
	    String line;
	    try {
	    	while ((line = reader.readLine()) != null) {
	    		// Every line, the last one included, gets "\n", so "\r\n" and "\r" line endings
	    		// come out as "\n".
	    		out.append(line + "\n");
	    	}
	    } catch (IOException ex) {
	    	ex.printStackTrace();
	    } finally {
	    	try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
	    return out.toString();
	}
	
	/**
	 * Returns true only after every byte is written and both streams are closed. On a failure f
	 * may be left created or truncated.
	 */
	public static boolean copyStreamToFile(InputStream is, File f) {
		boolean fileOperated = false;
		FileOutputStream fos = null;
		try {
            fos = new FileOutputStream(f);
            // is must support reset back to a mark, or to its start as ByteArrayInputStream does.
            // A stream without that support throws IOException here, and the method returns false.
            is.reset();
            int len;
            byte[] buf = new byte[8192];
            while ((len = is.read(buf, 0, 8192)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.close();
            is.close();
            fileOperated = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { if (fos != null) fos.close(); } catch (IOException e) { }
        }
        return fileOperated;
	}
	
	/**
	 * Turns on JavaScript, wide viewport and built-in zoom, then plugins.
	 */
	public static void configureWebView(WebView webView) {
		 webView.getSettings().setJavaScriptEnabled(true);
		 webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		 webView.getSettings().setUseWideViewPort(true);
		 webView.getSettings().setBuiltInZoomControls(true);
		 
		 //try to open web view plugins support
		 try {
			 // Prefers setPluginState. If that API's classes are missing at runtime, the
			 // NoClassDefFoundError branch falls back to setPluginsEnabled.
			 WebSettings wSet = webView.getSettings(); 
			 wSet.setPluginState(WebSettings.PluginState.ON); 
		 } catch (NoClassDefFoundError ne) {
			 webView.getSettings().setPluginsEnabled(true);
			 ne.printStackTrace();
		 } catch (Exception ex) {
			 ex.printStackTrace();
		 }
	}
	
	/**
	 * Returns the weekday label for a yyyy-MM-dd date, or "" when a part is not a number. The text
	 * must split into at least three parts, because only NumberFormatException is caught.
	 */
	public static String weekdayOfDate(String date) {
		//expected format: yyyy-MM-dd
		String[] dateComponents = date.split("-");
		// The calendar starts at the current time and is lenient, so an out-of-range day rolls
		// over. For example, "2020-02-30" resolves to March 1.
		Calendar cal =  Calendar.getInstance(Locale.CHINA);
		try {
			cal.set(Calendar.YEAR, Integer.parseInt(dateComponents[0]));
			cal.set(Calendar.MONTH, Integer.parseInt(dateComponents[1]) - 1);
			cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateComponents[2]));
		} catch (NumberFormatException ne) {
			ne.printStackTrace();
			return "";
		}
		int day = cal.get(Calendar.DAY_OF_WEEK);
		String weekName = "";
		switch (day) {
		case 1:
		     weekName = "星期日";
		     break;
		case 2:
			 weekName = "星期一";
			 break;
		case 3:
			 weekName = "星期二";
			 break;
		case 4:
			 weekName = "星期三";
			 break;
		case 5:
			 weekName = "星期四";
			 break;
		case 6:
			 weekName = "星期五";
			 break;
		case 7:
			 weekName = "星期六";
			 break;
		} 
		return weekName;
	}
	
	/**
	 * Replaces every ".jpg" in the URL, so "a.jpg" becomes "a.large.jpg". null gives "".
	 */
	public static String toLargeImageUrl(String thumbUrl) {
		return thumbUrl == null ? "" : thumbUrl.replace(".jpg", ".large.jpg");
	}
	
	public static String toRawImageUrl(String thumbUrl) {
		return thumbUrl == null ? "" : thumbUrl.replace(".jpg", ".raw.jpg");
	}
	
	/**
	 * Saves the bitmap as a JPEG at quality 80 in the DCIM folder and shows a toast on success. It
	 * returns false for a null bitmap or a failed write.
	 */
	public static boolean saveBitmapToGallery(Bitmap bitmap) {
		if (bitmap == null) return false;
		
		boolean success = true;
		File file2 = new  File(AppConstants.dcimDir);
		if (!file2.exists()) {
			file2.mkdir();
		}
		FileOutputStream fos = null;
		try {
			Calendar cal = Calendar.getInstance();
			// Calendar.MONTH counts from 0 and nothing is zero-padded. For example, March 5 at
			// 14:07:09 gives "2020_2_5_14_7_9", and two saves in the same second share one file
			// name.
			String baseDateTime = cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.MONTH) + "_"
					+ cal.get(Calendar.DAY_OF_MONTH) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "_"
					+ cal.get(Calendar.MINUTE) + "_" + cal.get(Calendar.SECOND);
			String filename = new String(AppConstants.dcimDir + baseDateTime + ".jpg");
			File file = new File(filename);
			file.createNewFile();
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			success = false;
			try { if (fos != null) fos.close(); } catch (IOException e) { }
		}	
		
		// The toast shows a fixed path string, not one built from dcimDir.
		if (success) AppHelper.showToast("图片已保存至/sdcard/DCIM/gardatra/", 10);
		return success;
	}
	
	/**
	 * Returns true only after compress and close both finish without an exception. A null bitmap
	 * returns false.
	 */
	public static boolean saveBitmapToFile(String fname, Bitmap bmp) {
		boolean savedFile = false;
		if (bmp != null) {
			try {
				File file = new File(fname);
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.close();
				savedFile = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return savedFile;
	}
	
	/**
	 * Returns the file path for a content or file Uri, or "" for null, other schemes or any
	 * failure.
	 */
	public static String getPathFromUri(Activity activity, Uri uri) {
		if (uri == null) return "";
		try {
	        String scheme = uri.getScheme();
	        if (scheme.equals("content")) {
	            String[] proj = { MediaStore.Images.Media.DATA };
	            // managedQuery ties the cursor to the Activity's lifecycle. An empty cursor makes
	            // getString throw, and the catch then returns "".
	            Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst(); 
	            return cursor.getString(column_index);
	        } else if (scheme.equals("file")) {
	            return uri.getPath();
	        }
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    return "";
	}
	
	/**
	 * Setting any click listener makes a view clickable. This one then takes the click and does
	 * nothing with it.
	 */
	public static class NoOpClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			//do nothing
		}
	}
	
	/**
	 * Calendar arithmetic rolls over month and year ends. For example, an offset of 1 from
	 * 2021-01-31 gives "2021-02-01", and negative offsets give past dates.
	 */
	public static String dateOffsetFromToday(int offsetDays) {
		Date today = new Date();
		Calendar cal = new GregorianCalendar();
	    cal.setTime(today);
	    cal.add(Calendar.DAY_OF_MONTH, offsetDays);
	    Date targetDate = cal.getTime();

	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    String date = sdf.format(targetDate);

	    return date;
	}
	
	/**
	 * Returns null for an id that is not a key in channelNames.
	 */
	public static String getChannelName(String channelId) {
		return channelNames.get(channelId);
	}
	
	
	/**
	 * Clears everything below path but keeps path itself. It returns false only when path is
	 * missing or not a directory. Failed deletes are ignored, so true does not mean the directory
	 * is empty.
	 */
	public static boolean deleteDirContents(String path) {  
        File dir = new File(path);  
        if (!dir.exists() || !dir.isDirectory())  
            return false;  
        String[] tempList = dir.list();
        if (tempList.length == 0) {
            return true;  
        } else {
        	File temp;
        	for (int i = 0; i < tempList.length; i++) {  
                if (path.endsWith(File.separator)) {  
                    temp = new File(path + tempList[i]);  
                } else {  
                    temp = new File(path + File.separator + tempList[i]);  
                }  
                // Files are deleted at once. Directories are emptied by the recursive call before
                // the delete below removes them.
                if (temp.isFile()) {  
                    temp.delete();  
                }  
                if (temp.isDirectory()) { 
                	deleteDirContents(path + "/" + tempList[i]);
                }  
                // This removes a directory after its contents are cleared. For a file it repeats a
                // delete that already ran.
                temp.delete();
            }
        }
        return true;
    }
	
	/**
	 * Only regular files are removed. A directory or missing path is left alone.
	 */
	public static void deleteFileIfExists(String path) {  
        File file = new File(path);
		if (file.isFile()) {  
            file.delete();  
        }  
    }  
	
	/**
	 * True when the offline cache reports a completed item with a non-empty file path. It does not
	 * check that the file exists on disk.
	 */
	public static boolean hasLocalItem(String itemId) {
		ItemContent.ItemData checkItem = OfflineCacheManager.getCompletedItem(itemId);
		if (checkItem != null) {
			String path = OfflineCacheManager.getFilePath(checkItem.getId());
			if (path != null && !path.equals("")) {
				return true;
			} else
				return false;
		} else
			return false;
	}
	
    /** 
     * 读取cpu信息 
     */  
    private static String readCpuInfo(){  
        // Runs cat on /proc/cpuinfo and collects its standard output until end of stream. An
        // IOException returns what was read so far.
        String result = "";  
        try {  
            String[] args = {  
                "/system/bin/cat",  
                "/proc/cpuinfo"  
            };  
            ProcessBuilder cmd = new ProcessBuilder(args);  
            Process process = cmd.start();  
            InputStream in = process.getInputStream();  
            byte[] re = new byte[1024];  
            int n;  
            while((n = in.read(re)) != -1){  
                System.out.println(new String(re, 0, n));  
                result = result + new String(re, 0, n);  
            }  
            in.close();  
        } catch(IOException ex) {  
            ex.printStackTrace();  
        }  
        return result;  
    }  
    
    /**
     * Builds "V7A" or "V7ANEON" when bit 1 is set, otherwise "V6" or "V6VFP" when bit 8 is set. It
     * returns null when neither bit is set or detection throws.
     */
    private static String detectCpuArch() {
    	try {
			int cpu_bit = new CpuDetect().getCpuFeatures();
			StringBuffer cpuDesc = new StringBuffer();
			// Bit 4 is checked only inside the bit-1 branch, and "VFP" is appended only in the
			// bit-8 branch.
			if ((cpu_bit & 1) > 0) {
				cpuDesc.append("V7A");
				if ((cpu_bit & 4) > 0) {
					cpuDesc.append("NEON");
				}
			} else if ((cpu_bit & 8) > 0) {
				cpuDesc.append("V6");
				String cpuinfo = AppHelper.readCpuInfo();
				if (cpuinfo.contains("vfp")) {
					cpuDesc.append("VFP");
				}
			} else {
				return null;
			}
			
			return cpuDesc.toString();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	return null;
	}
    
    /**
     * Maps the CPU string to a package number: V6 to 60, V6VFP to 61, V7A to 70, V7ANEON to 71. It
     * returns null when detection gives null. For example, V7ANEON gives ".../player/71.apk".
     */
    public static String getPlayerApkUrl() {
    	String apkIdentifier = "";
    	String cpuType = AppHelper.detectCpuArch();
    	if (cpuType != null) {
    		if (cpuType.equals("V6")) {
    			apkIdentifier = "60";
    		} else if (cpuType.equals("V6VFP")) {
    			apkIdentifier = "61";
    		} else if (cpuType.equals("V7ANEON")) {
    			apkIdentifier = "71";
    		} else if (cpuType.equals("V7A")) {
    			apkIdentifier = "70";
    		} else {
    			//other cpu arch, return
    			return null;
    		}
    		return "http://www.app.example/player/" + apkIdentifier + ".apk";	
    	} else 
    		return null;
    	
    }
	
	//pressed color is the normal color darkened to 80%
	public static void setTintedBackground(View view, int normalColor) {
		// The alpha is forced to 255 and each channel is truncated after scaling. For example,
		// normal 0xFF3366 gives a pressed color of 204, 40, 81.
		int pressColor = Color.argb(255, (int) (Color.red(normalColor) * 0.8f),
				(int) (Color.green(normalColor) * 0.8f), (int) (Color.blue(normalColor) * 0.8f));
		view.setBackgroundDrawable(PressableBackground.createStateDrawable(normalColor, pressColor));
	}
    
    /**
     * A View subclass that serves only to hold the static drawable factory.
     */
    static class PressableBackground extends View {
        public PressableBackground(Context context) {
            super(context);
        }
        
        /**
         * StateListDrawable uses the first state set that matches, so the pressed and focused
         * entries must come before the plain enabled entry. A disabled, focused view matches
         * FOCUSED_STATE_SET and gets the pressed color.
         */
        public static StateListDrawable createStateDrawable(int normalColor, int pressColor) {
			StateListDrawable drawable = new StateListDrawable();
	        GradientDrawable roundRect = new GradientDrawable();
	        final float[] radii = new float[] {cornerRadius, cornerRadius, cornerRadius, cornerRadius,
	                cornerRadius, cornerRadius, cornerRadius, cornerRadius};
	        roundRect.setCornerRadii(radii);
	        roundRect.setColor(normalColor);
	        GradientDrawable roundRectPressed = new GradientDrawable();
	        roundRectPressed.setCornerRadii(radii);
	        roundRectPressed.setColor(pressColor);
	        // Both shapes share one radii array, with each corner set to cornerRadius in pixels.
	        drawable.addState(View.PRESSED_ENABLED_STATE_SET, roundRectPressed);
	        drawable.addState(View.ENABLED_FOCUSED_STATE_SET, roundRectPressed);
	        drawable.addState(View.ENABLED_STATE_SET, roundRect);
	        drawable.addState(View.FOCUSED_STATE_SET, roundRectPressed);
	        drawable.addState(View.EMPTY_STATE_SET, roundRect);
	        
	        return drawable;
	    }
    }
    
    /**
     * Uses the telephony device id, and falls back to the Wi-Fi MAC address when that id is null
     * or empty.
     */
    public static String getDeviceId2() {
		String android_id = "";
		TelephonyManager telephonemanage = (TelephonyManager) IKanApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
		String id = telephonemanage.getDeviceId();
		if (id == null || id.equals("")) {
			android_id = getMacAddress2();
		} else {
			android_id = id;
		}
		return android_id;
	}
	
	/**
	 * Reads the MAC address from the current Wi-Fi connection info.
	 */
	public static String getMacAddress2() {
		WifiManager wifiManager = (WifiManager) IKanApplication.appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	/**
	 * A static final float with a constant value is a compile-time constant, so
	 * PressableBackground can use it even though it is declared later in the class.
	 */
	private static final float cornerRadius = 8f;
	
	/**
	 * Each string goes to its own extra. The get-web and show-web flags are strings such as
	 * "true", not booleans.
	 */
	public static void openGetVideoFromWeb(Activity activity, String strSourceUrl, String strWebUrl,
			String strShowWeb, String strGetWeb, String topicItemId, String eventId) {
		Intent intent = new Intent(activity, GetVideoFromWebActivity.class);
		intent.putExtra("INTENT_SOURCE_URL_KEY", strSourceUrl);
		intent.putExtra("INTENT_WEB_URL_KEY", strWebUrl);
		intent.putExtra("INTENT_GET_WEB_KEY", strGetWeb);
		intent.putExtra("INTENT_SHOW_WEB_KEY", strShowWeb);
		intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", topicItemId);
		intent.putExtra("INTENT_CARD_EVENT_ID_KEY", eventId);
		activity.startActivity(intent);
	}
	
	/**
	 * Uses an empty source URL and sets both flags to "true", then opens the screen for a result
	 * with the caller's code.
	 */
	public static void openGetVideoFromWebSimple(Activity activity, String strWebUrl, int requestCode) {
		Intent intent = new Intent(activity, GetVideoFromWebActivity.class);
		intent.putExtra("INTENT_SOURCE_URL_KEY", "");
		intent.putExtra("INTENT_WEB_URL_KEY", strWebUrl);
		intent.putExtra("INTENT_GET_WEB_KEY", "true");
		intent.putExtra("INTENT_SHOW_WEB_KEY", "true");
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * A locally completed item always goes to playVideoByType. Otherwise, an empty player type
	 * sends a logged-out user to VideoPlayNewActivity and a logged-in user toward the live room or
	 * room creation, and a set player type opens PhoneActivity. itemType must not be null.
	 */
	public static void playItem(final Context context, final String itemId, final String itemName, final String itemType) {
		//judge item cache first
		if (hasLocalItem(itemId)) {
			// A cached item skips the login and live-room checks.
			playVideoByType(context, itemId, itemName, itemType);
		} else {
			//normal stream video flow
			if (IkanUtils.getPlayerType().equals("")) {
				// With no current user, playback opens at once with an empty URL, so the player
				// resolves the stream from the item id.
				if (AppCache.getCurrentUser() == null) {
					Intent intent = new Intent(context, VideoPlayNewActivity.class);
					intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", itemId);
					intent.putExtra("INTENT_VEDIO_URL_KEY", "");
					intent.putExtra("INTENT_VEDIO_TYPE_KEY", itemType);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				} else {
					// For live items, AlarmInitActivity goes straight to the live room. Any other
					// context first shows a notice dialog.
					if (itemType.equals("INTENT_TYPE_LIVE")) {
						if (context instanceof AlarmInitActivity) {
							AppHelper.openLiveRoom(context, "", itemId, itemType);
						} else {
							// Showing the dialog and the cast in its handler both need context to
							// be an Activity.
							AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
							builder1.setTitle("声明");
							builder1.setMessage("\u4f60\u5c06\u8bbf\u95ee\u7535\u89c6\u76f4\u64ad\u670d\u52a1\u63d0\u4f9b\u5546\u7684\u7f51\u7ad9\uff0c\u70b9\u51fb\u53f3\u4e0a\u89d2\u7684\"\u52a0\u5165\u76f4\u64ad\u95f4\"\u5373\u53ef\u3002\u6162\u6162\u770b\u4ec5\u63d0\u4f9b\u6d41\u5a92\u4f53\u7684\u64ad\u653e\u529f\u80fd\uff0c\u7248\u6743\u5f52\u539f\u63d0\u4f9b\u5546\u6240\u6709\u3002");
							builder1.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					               public void onClick(DialogInterface dialog, int id) {
					            	   // Confirming the notice opens room creation for this
					            	   // channel, not the live room itself.
					            	   AppHelper.openCreateRoom((Activity)context, itemId, itemName);
					               }
					               });
							builder1.create().show();
						}
					} else {
						AppHelper.openLiveRoom(context, "", itemId, itemType);
					}	
				}
			} else {
				// A set player type is passed on as PhoneActivity's mode, with an empty URL and
				// start time 0.
				AppHelper.openPhone(context, itemId, itemType, "", 0, IkanUtils.getPlayerType());
			}
		}
	}
	
	/**
	 * Same two-way split as playItem's fallback: an empty player type opens VideoPlayNewActivity,
	 * otherwise PhoneActivity. No login check here.
	 */
	public static void playVideoByType(Context context, String itemId, String itemName, String itemType) {
		if (IkanUtils.getPlayerType().equals("")) {
			Intent intent = new Intent(context, VideoPlayNewActivity.class);
			intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", itemId);
			intent.putExtra("INTENT_VEDIO_URL_KEY", "");
			intent.putExtra("INTENT_VEDIO_TYPE_KEY", itemType);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			AppHelper.openPhone(context, itemId, itemType, "", 0, IkanUtils.getPlayerType());
		}
	}
	
	/**
	 * Sends the channel id and name under the keys the channel detail screen reads.
	 */
	public static void openChannelDetail(Context context, String channelId, String channelName) {
		Intent intent = new Intent();
		intent.putExtra("INTENT_CHANNEL_ID_KEY", channelId);
		intent.putExtra("INTENT_CHANNEL_NAME_KEY", channelName);
    	intent.setClass(context, ChannelDetailActivity.class);
    	context.startActivity(intent);
	}
	
	/**
     * read max cpu freq
     */  
    public static String readMaxCpuFreq(){  
        // Returns the sysfs value as trimmed text, in kHz, or "N/A" when cat cannot be started. If
        // cat runs but cannot read the file, stdout is empty and the result is "".
        String result = "";  
        try {  
            String[] args = {  
                "/system/bin/cat",  
                "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"  
            };  
            ProcessBuilder cmd = new ProcessBuilder(args);  
            Process process = cmd.start();  
            InputStream in = process.getInputStream();  
            byte[] re = new byte[24];  
            int n;  
            while((n = in.read(re)) != -1){  
                result = result + new String(re, 0, n);  
            }  
            in.close();  
        } catch(IOException ex) {  
            ex.printStackTrace();
            result = "N/A";
        }
        // trim drops the newline at the end of the file value.
        return result.trim();  
    }
	    
    /**
     * Free bytes on external storage.
     */
    public static long getAvailableStorage() {
        String mSDCardPath= Environment.getExternalStorageDirectory().getPath();
                //存储卡的信息
        StatFs statfs=new StatFs(mSDCardPath);
                //获得sdcard中每一个block的大小
        long nBlockSize=statfs.getBlockSize();
                //获得可用的block数量
        long nAvailBlock= statfs.getAvailableBlocks();
        //计算存储卡可用空间,单位:字节
        long nSDFreeSize=(nAvailBlock*nBlockSize);
        // Both ints are stored as long before multiplying, so sizes over 2GB do not overflow.
        return nSDFreeSize;
    }
    /**
     * Total bytes on external storage, computed the same way as getAvailableStorage.
     */
    public static long getTotalStorage() {
        String mSDCardPath= Environment.getExternalStorageDirectory().getPath();
                //存储卡的信息
        StatFs statfs=new StatFs(mSDCardPath);
                //获得sdcard中每一个block的大小
        long nBlockSize=statfs.getBlockSize();
                //获得block总数量
        long nTatalBlock= statfs.getBlockCount();
        //计算存储卡总空间,单位:字节
        long nSDTotalSize=(nTatalBlock*nBlockSize);
        return nSDTotalSize;
    }
    
    /**
     * Sums a directory under the video directory. The long total becomes a float, so sizes above
     * 2^24 bytes (about 16MB) come back rounded.
     */
    public static float getDirSize(String fileName) {
    	String filepath = AppHelper.buildConfigPath(fileName);
    	File f = new File(filepath);
		return AppHelper.getDirectoryTotalSize(f);
    }
    
    /**
     * Returns 0 for a missing file or when reading fails.
     */
    private static long getFileSize(File f) {
        long size = 0;
        try {
        	if (f.exists()) {
	            FileInputStream fis = null;
	            fis = new FileInputStream(f);
	            // On a newly opened FileInputStream, available() gives the bytes left to read,
	            // which here is the whole file length, as an int.
	            size = fis.available();
	            fis.close();
        	} else {
        		System.out.println("文件不存在");
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return size;
    }

    /**
     * Adds up file sizes through every subdirectory. f must be an existing directory, because
     * listFiles returns null otherwise.
     */
    public static long getDirectoryTotalSize(File f) {
    	long size = 0;
    	File flist[] = f.listFiles();
    	for (int i = 0; i < flist.length; i++) {
    		if (flist[i].isDirectory()) {
    			size += AppHelper.getDirectoryTotalSize(flist[i]);
    		} else{
    			size += AppHelper.getFileSize(flist[i]);
    		}
    	}
    	return size;
    }
    
    /**
     * Uses the largest unit the size reaches, with two decimals. For example, 500 gives "500.00B"
     * and 1536 gives "1.50K". The "#.00" pattern prints no leading zero, so 0 gives ".00B".
     */
    public static String formatFileSize(long byteSize) { 
        DecimalFormat df = new DecimalFormat("#.00"); 
        String fileSizeString = ""; 
        if (byteSize < 1024) { 
            return fileSizeString = df.format((double) byteSize) + "B"; 
        } else if (byteSize < 1048576) { 
            return fileSizeString = df.format((double) byteSize / 1024) + "K"; 
        } else if (byteSize < 1073741824) { 
            return fileSizeString = df.format((double) byteSize / 1048576) + "M"; 
        } else { 
            return fileSizeString = df.format((double) byteSize / 1073741824) + "G"; 
        } 
    }
    
    /**
     * Wi-Fi is checked first. A connected mobile network returns the label "wlan", and neither
     * connection gives "unknown".
     */
    public static String getNetworkType() {
	    ConnectivityManager connectivity = (ConnectivityManager)IKanApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) ;
	    NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) return "wifi";
	    if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) return "wlan";
	    
	    return "unknown";
	}
    
    /**
     * Returns "unknown" when the package lookup fails, unlike getVersionNameMeta, which returns
     * "".
     */
    public static String getAppVersionName() {
        String versionName = "unknown";
        try {
            PackageManager packageManager = IKanApplication.appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(IKanApplication.appContext.getPackageName(),
                    0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
        
        return versionName;
    }
    
    /**
     * Each request is made with redirects off. The method recurses on the Location header and
     * returns the last URL in the chain. For example, if A redirects to B and B has no Location,
     * the inner call returns B and so does the outer one. It does blocking network I/O, so it must
     * not run on the main thread.
     */
    public static String resolveRedirect(String urlstr) {
		String resolved = urlstr;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(AppConfig.getInstance().toServerUrl(urlstr));
			conn = (HttpURLConnection) url.openConnection();
			// Automatic redirects are off so each hop's Location header can be read and followed
			// here.
			conn.setInstanceFollowRedirects(false);
			// With no Location header, the null value makes the URL constructor throw
			// MalformedURLException, and the catch returns the current urlstr as the end of the
			// chain.
			url = new URL(conn.getHeaderField("Location"));
			resolved = url.toString();
			conn.disconnect();
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			return urlstr;
		} catch (IOException ex) {
			ex.printStackTrace();
			return urlstr;
		} finally {
			if (conn != null) conn.disconnect();
		}
		// Recurses only when the Location differs from the current URL. Otherwise the current URL
		// is the result.
		if (!resolved.equals("") && !resolved.equals(urlstr)) {
			return AppHelper.resolveRedirect(resolved);
		}
		return urlstr;
	}
    
    /**
     * True only for the getRealM3U8 player URL ending in either of the two listed video.m3u8
     * suffixes. null gives false.
     */
    public static boolean isYoukuM3u8Url(String url) {
		return url != null && url.startsWith("http://v.youku.com/player/getRealM3U8") 
				&& (url.endsWith("type/mp4/video.m3u8") || url.endsWith("type//video.m3u8"));
	}
    
    /**
     * Returns the text after "vid/", or "" when there is no match. For example,
     * ".../vid/XN_1/type/mp4/video.m3u8" gives "XN_1".
     */
    public static String extractYoukuVid(String url) {
		String regex_pattern = "vid/([A-Za-z0-9_-]+)";
		Pattern pattern = Pattern.compile(regex_pattern);
		Matcher matcher = pattern.matcher(url);

		String vid = "";

		// group(0) includes the "vid/" prefix, so substring(4) removes those four characters.
		if (matcher.find())
			vid = matcher.group(0).substring(4);

		return vid;
	}
    
    /**
     * Replaces a matching m3u8 URL with its final redirect target, but only when that target ends
     * in ".mp4". Any other result returns the URL unchanged.
     */
    public static String resolveYoukuUrl(String url) {
		if (AppHelper.isYoukuM3u8Url(url)) {
			String vid = AppHelper.extractYoukuVid(url);
			if (vid != null && !vid.equals("")) {
				// This makes a network call through resolveRedirect, so it must not run on the
				// main thread.
				String resolvedUrl = AppHelper.resolveRedirect("http://m.youku.com/smartphone/pvs?vid=" + vid + "&format=3gphd");
				if (resolvedUrl.endsWith(".mp4"))
					url = resolvedUrl;
			}
		}
		return url;
	}
    
    /**
     * Puts the topic id, type, URL, start time and mode into the PhoneActivity Intent. No NEW_TASK
     * flag is added.
     */
    public static void openPhone(Context ctx, String topicID, String type, String url, long time, String depMode) {
		Intent intent = new Intent(ctx, PhoneActivity.class);
		intent.putExtra("INTENT_TOPIC_ITEM_ID_KEY", topicID);
		intent.putExtra("INTENT_VEDIO_TYPE_KEY", type);
		intent.putExtra("INTENT_VEDIO_URL_KEY", url);
		intent.putExtra("INTENT_VIDEO_TIME_KEY", time);
		intent.putExtra("INTENT_VIDEO_FROMMODE_KEY", depMode);
		ctx.startActivity(intent);
	}
    
    /**
     * 24-hour time, such as "14:07".
     */
    public static String currentTimeHhMm() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date date = new Date(System.currentTimeMillis()); 
		return formatter.format(date);
	}
    
    /**
     * Sets REPEAT tiling on both axes when the view's background is a BitmapDrawable. Other
     * drawable types are left as they are.
     */
    public static void clearBackgroundTiling(View view) {
		Drawable drawable = view.getBackground();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			 // mutate gives this drawable its own state, so the tile mode does not change other
			 // views that share the same bitmap resource.
			 bitmapDrawable.mutate();
			 bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}
    
    /**
     * Joins userId, url and timestamp with '#' and a fixed suffix, hashes the result and keeps
     * characters 4 to 16, 13 in all. The hash output must be at least 17 characters long.
     */
    public static String buildSignature(String userId, String url, long timestamp) {
		//signature generation
		String ms_str = userId + "#" + url + "#" + timestamp + "#SIGN_SECRET_PLACEHOLDER";
		String sign = HashUtil.hash(ms_str).substring(4, 17);
		return sign;
	}
    
    /**
     * Decodes at half width and height, a quarter of the pixels. After an OutOfMemoryError it
     * retries at one eighth per side. A second OutOfMemoryError reaches the caller, and
     * undecodable data gives null.
     */
    public static Bitmap decodeBitmapDownsampled(String filepath) {
		//prevent out of memory error, use down sampling
		Bitmap resultBitmap;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			resultBitmap = BitmapFactory.decodeFile(filepath, options);
		} catch (OutOfMemoryError error) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 8;
			resultBitmap = BitmapFactory.decodeFile(filepath, options);
		}
		return resultBitmap;
	}
    
    /**
     * read the versionName from the package info
     */ 
    public static String getVersionNameMeta() {
    	// Returns "" when the lookup fails.
    	String versionName = "";
    	try {
    		PackageManager packageManager = IKanApplication.appContext.getPackageManager();
    		PackageInfo packageInfo = packageManager.getPackageInfo(IKanApplication.appContext.getPackageName(), 16384);
    		versionName = packageInfo.versionName;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return versionName;
    }
    
    /**
     * Plays once at full volume and normal rate, and skips when the sound id is still 0.
     */
    public static void playCoinSound() {
    	if (soundPool != null && coinSoundId != 0)
    	    soundPool.play(coinSoundId, 1, 1, 0, 0, 1);
    }
    
    public static void playMessageSound() {
    	if (soundPool != null && messageSoundId != 0)
    		soundPool.play(messageSoundId, 1, 1, 0, 0, 1);
    }
    
    public static void playZanSound() {
    	if (soundPool != null && zanSoundId != 0)
    		soundPool.play(zanSoundId, 1, 1, 0, 0, 1);
    }
    
    public static void playRuoSound() {
    	if (soundPool != null && ruoSoundId != 0)
    		soundPool.play(ruoSoundId, 1, 1, 0, 0, 1);
    }
    
    /**
     * emojiNo must be between 0 and 9. Any other value throws when the array is indexed, before
     * the null and 0 checks run.
     */
    public static void playEmojiSound(int emojiNo) {
    	int soundId = emojiSoundIds[emojiNo];
		if (soundPool != null && soundId != 0)
			soundPool.play(soundId, 1, 1, 0, 0, 1);
	}
    
    /**
     * Swaps the name after the last '/'. For example, "/sd/x/old.jpg" with "new.jpg" gives
     * "/sd/x/new.jpg". An empty or null new name returns filePath unchanged, and an empty or null
     * filePath returns null.
     */
    public static String replaceFileName(String filePath, String newFileName) {
		if (newFileName == null || newFileName.equals("")) {
			return filePath;
		}
		if (filePath == null || filePath.equals("")) {
			return null;
		}
		int startInd = 0;
		// Scans from the end, so startInd ends on the last '/' and the directory part includes it.
		for (int ind = filePath.length() - 1; ind >= 0; ind--) {
			if (filePath.charAt(ind) == '/') {
				startInd = ind;
				break;
			}
		}
		String filePathOnly = filePath.substring(0, startInd + 1);
		return filePathOnly + newFileName;
	}
    
}
