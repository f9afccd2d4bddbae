/*
 * Persists the logged-in user's profile and session flags in the private (mode 0)
 * SharedPreferences file named by prefsName. saveProfile writes each profile field under a fixed
 * key, and loadProfile rebuilds a UserProfile from the same keys, treating an empty USERID as no
 * saved user. The small getters and setters read or write single keys in that same file.
 * syncProfile pushes the profile cached in AppCache back to disk, and clearSession empties this
 * file and the notified file; each write ends with commit, which stores synchronously.
 */
package com.solmevia.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solmevia.database.UserProfile;

public class UserSessionPrefs {
	/**
	 * Not final, so every method reads the current value at call time. All reads and writes in
	 * this class go to the file it names.
	 */
	private static String prefsName = "current";
	
	public static void saveProfile(UserProfile profile, Context context){
		// A null profile is ignored and nothing is written.
		if(profile != null){
			Editor ed = context.getSharedPreferences(prefsName, 0).edit();
			// Under the SharedPreferences contract, putString with a null value removes the key,
			// so a getter returning null clears that entry. A null id leaves USERID absent, and
			// loadProfile then returns null.
			ed.putString("TOKEN", profile.getToken());
			ed.putString("CHECK", profile.getChecked_count());
			ed.putString("NICKNAME", profile.getNickname());
			ed.putString("CITY", profile.getCity_code());
			ed.putString("AVATAR", profile.getPic_url());
			ed.putString("USERID", profile.getId());
			ed.putString("SINA_NAME", profile.getSina_nickname());
			ed.putString("TENCENT_NAME", profile.getTencent_nickname());
			ed.putString("SINA_WEIBO_TOKEN", profile.getSina_weibo_token());
			ed.putString("TENCENT_WEIBO_TOKEN", profile.getTencent_weibo_token());
			ed.putString("SINA_UID",profile.getSina_uid());
			ed.putString("TENCENT_UID",profile.getTencent_uid());
			ed.putString("SINA_WEIBO_SECRET", profile.getSina_weibo_secret());
			ed.putString("TENCENT_WEIBO_SECRET", profile.getTencent_weibo_secret());
			ed.putString("RENREN_NAME", profile.getRenren_nickname());
			ed.putString("QQNUM_NAME", profile.getQq_nickname());
			ed.putString("RENREN_TOKEN", profile.getRenren_token());
			ed.putString("QQNUM_TOKEN", profile.getQq_token());
			ed.putString("RENREN_UID", profile.getRenren_uid());
			ed.putString("QQNUM_UID", profile.getQq_uid());
			ed.putString("RENREN_SECRET", profile.getRenren_secret());
			ed.putString("QQNUM_SECRET", profile.getQq_secret());
			ed.putString("TENCENT_WEIBO_VERSION", profile.getTencent_weibo_version());
			ed.putString("SINA_WEIBO_VERSION", profile.getSina_weibo_version());
			ed.putString("THIRD_ONLY", profile.getThird_only());
			// The boolean result of commit is ignored, so a failed write goes unnoticed here.
			ed.commit();
		}
	}
	
	public static UserProfile loadProfile(Context context){		
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		// USERID decides presence: absent or empty means no saved user. Every other key falls back
		// to the empty string, and stored strings are never null, so a loaded profile has no null
		// fields.
		if(prefs.getString("USERID", "").equals(""))
			return null;
		else{
			UserProfile profile = new UserProfile();
			profile.setToken(prefs.getString("TOKEN", ""));
			profile.setNickname(prefs.getString("NICKNAME", ""));
			profile.setChecked_count(prefs.getString("CHECK", ""));
			profile.setCity_code(prefs.getString("CITY", ""));
			profile.setPic_url(prefs.getString("AVATAR", ""));
			profile.setId(prefs.getString("USERID", ""));
			profile.setSina_nickname(prefs.getString("SINA_NAME", ""));
			profile.setTencent_nickname(prefs.getString("TENCENT_NAME", ""));
			profile.setTencent_weibo_token(prefs.getString("TENCENT_WEIBO_TOKEN", ""));

			profile.setSina_weibo_token(prefs.getString("SINA_WEIBO_TOKEN", ""));
			profile.setSina_uid(prefs.getString("SINA_UID", ""));
			profile.setTencent_uid(prefs.getString("TENCENT_UID", ""));			
			profile.setTencent_weibo_secret(prefs.getString("TENCENT_WEIBO_SECRET", ""));
			profile.setSina_weibo_secret(prefs.getString("SINA_WEIBO_SECRET",""));			
			profile.setQq_nickname(prefs.getString("QQNUM_NAME", ""));
			profile.setRenren_nickname(prefs.getString("RENREN_NAME", ""));
			
			profile.setRenren_token(prefs.getString("RENREN_TOKEN", ""));
			profile.setQq_token(prefs.getString("QQNUM_TOKEN", ""));
			
			profile.setRenren_uid(prefs.getString("RENREN_UID", ""));
			profile.setQq_uid(prefs.getString("QQNUM_UID", ""));
			
			profile.setRenren_secret(prefs.getString("RENREN_SECRET", ""));
			profile.setQq_secret(prefs.getString("QQNUM_SECRET", ""));
			
			profile.setSina_weibo_version(prefs.getString("SINA_WEIBO_VERSION", ""));
			profile.setTencent_weibo_version(prefs.getString("TENCENT_WEIBO_VERSION",""));
			// Only profile fields are read back. The LOGIN, QUIT, LAST_MSG_TIME and FEED_TIMESTAMP
			// entries are left to their own accessors.
			profile.setThird_only(prefs.getString("THIRD_ONLY",""));

			
			return profile;
		}
	}
	
	public static String getLastMsgTime(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		return prefs.getString("LAST_MSG_TIME", "");
	}
	
	/**
	 * Clearing removes every key in the file, so afterwards hasSavedUser and isLoggedIn return
	 * false and isQuit returns true. The notified file is then cleared the same way.
	 */
	public static void clearSession(Context context){
		Editor ed = context.getSharedPreferences(prefsName, 0).edit();
		ed.clear();
		ed.commit();
		ed = context.getSharedPreferences("notified", 0).edit();
		ed.clear();
		ed.commit();
	}
	
	public static boolean hasSavedUser(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);		
		String uid = prefs.getString("USERID", "");
		if(uid.equals(""))
			return false;
		else
			return true;
	}
	
	/**
	 * An absent QUIT key counts as true. The only writer here, markQuit, stores false, so the
	 * result stays false until clearSession removes the key.
	 */
	public static boolean isQuit(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		boolean quit = prefs.getBoolean("QUIT", true);
		return quit;
	}
	
	public static String getUserId(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		String uid = prefs.getString("USERID", "");
		return uid;
	}
	
	public static String getToken(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		String token = prefs.getString("TOKEN", "");
		return token;
	}
	
	/**
	 * Same effect as setLoggedIn(context, true).
	 */
	public static void markLoggedIn(Context context){
		Editor editor = context.getSharedPreferences(
						prefsName, 0).edit();
		editor.putBoolean("LOGIN", true);
		editor.commit();
	}
	
	public static void markQuit(Context context){
		Editor editor = context.getSharedPreferences(
				prefsName, 0).edit();
		editor.putBoolean("QUIT", false);
		editor.commit();
	}
	
	public static boolean isLoggedIn(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		boolean login = prefs.getBoolean("LOGIN", false);
		return login;
	}
	/**
	 * Writes only when AppCache holds a user whose id is non-empty; otherwise the stored profile
	 * is left as it was.
	 */
	public static void syncProfile(Context context) {
		UserProfile profile = AppCache.getCurrentUser();
		if(profile != null && !profile.getId().equals("")){
			saveProfile(profile, context);
		}
	}
	
	public static void setNickname(Context context, String nick){
		Editor ed = context.getSharedPreferences(prefsName, 0).edit();
		ed.putString("NICKNAME", nick);
		ed.commit();
	}
	
	public static void setCity(Context context, String city){
		Editor ed = context.getSharedPreferences(prefsName, 0).edit();
		ed.putString("CITY", city);
		ed.commit();
	}
	
	public static void setCheckedCount(Context context, String num){
		Editor ed = context.getSharedPreferences(prefsName, 0).edit();
		ed.putString("CHECK", num);
		ed.commit();
	}
	
	/**
	 * Passing false stores false rather than removing the key, and isLoggedIn reads either case as
	 * false.
	 */
	public static void setLoggedIn(Context context, boolean login){
		Editor ed = context.getSharedPreferences(prefsName, 0).edit();
		ed.putBoolean("LOGIN", login);
		ed.commit();
	}
	
	public static void setLastMsgTime(Context context, String ts){
		Editor ed = context.getSharedPreferences(prefsName, 0).edit();
		ed.putString("LAST_MSG_TIME", ts);
		ed.commit();
	}
	
	/**
	 * Returns the empty string until setFeedTimestamp has stored a value. The text is kept as
	 * given and never parsed here.
	 */
	public static String getFeedTimestamp(Context context){
		SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
		String timestamp = prefs.getString("FEED_TIMESTAMP", "");
		return timestamp;		
	}
	
	public static void setFeedTimestamp(Context context, String timestamp){
		Editor ed = context.getSharedPreferences(prefsName, 0).edit();
		ed.putString("FEED_TIMESTAMP", timestamp);
		ed.commit();		
	}
}
