package com.gardatra.base;

import android.content.Context;
import android.os.AsyncTask;

import com.gardatra.net.GardatraApi;
import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;

/**
 * 在看: tells the server, in the background, what the user is watching and where ("on_tv" when
 * it was pushed to the big screen, "on_phone" when it plays on the phone), so that the user shows
 * among the viewers of the video, the channel or the match. Nothing is shown either way.
 */
public class UserDataUploadTask extends AsyncTask<Void, Void, Void> {
	private String userId;
	private String type;
	private String id;
	private String where;

	private UserDataUploadTask(String userId, String type, String id, String where) {
		this.userId = userId;
		this.type = type;
		this.id = id;
		this.where = where;
	}

	/** A video (a VOD item). */
	public static void startUpload(Context context, String userId, String itemId, String where) {
		new UserDataUploadTask(userId, "item", itemId, where).execute();
	}

	public static void upload(Context context, String userId, String itemId, String where) {
		startUpload(context, userId, itemId, where);
	}

	/** A live channel. */
	public static void startUploadAlt(Context context, String userId, String channelId, String where) {
		new UserDataUploadTask(userId, "channel", channelId, where).execute();
	}

	/** A sports match; the callers don't say where it is watched. */
	public static void startWatchMatch(Context context, String userId, String matchId) {
		new UserDataUploadTask(userId, "match", matchId, "").execute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		UserProfile user = AppCache.getCurrentUser();
		String token = user != null && userId.equals(user.getId()) ? user.getToken() : "";
		GardatraApi.reportWatching(userId, token, type, id, where);
		return null;
	}
}
