package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.database.UserProfile;
import com.gardatra.base.AppHelper;
import com.gardatra.base.VoiceCallback;
import com.gardatra.content.BaseContent;
import com.gardatra.content.RoomChannelListContent;
import com.gardatra.custom.RoomMemberListener;
import com.gardatra.net.GardatraApi;

import io.vov.vitamio.MediaPlayer;
import java.util.ArrayList;

public class LiveRoomActivity extends Activity implements VoiceCallback, RoomMemberListener,
		MediaPlayer.OnCompletionListener {

	public static final int DEFAULT_WHAT = 0;

	private UserProfile userProfile = null;
	private LinearLayout contentLayout;
	private String roomId = "";

	private TextView overlayText;  		//赞票数
	private TextView downCountView;  	//踩票数

	private long lastVoteTime = 0L;   //上次投票成功时间

	public class ChannelListHolder {
		ArrayList<RoomChannelListContent.RoomChannel> channels = new ArrayList<RoomChannelListContent.RoomChannel>();
		String title = "";
	}

	public class VoteTask extends AsyncTask<Void, Void, Void>	{  //投票task
		private BaseContent response = null;
		private ProgressDialog progressDialog = null;
		private boolean upvote;  //是否为赞

    	VoteTask(boolean isUp) {
    		upvote = isUp;
    	}

		@Override
		protected Void doInBackground(Void... params) {
			String action = upvote ? "vote_up":"vote_down";
			// Runs off the UI thread; userProfile must be set before execute(), since it is
			// dereferenced without a null check.
			response = GardatraApi.voteLiveRoom(userProfile.getId(), userProfile.getToken(), roomId, action);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null)	{
				progressDialog.cancel();
			}
			if (AppHelper.handleResponse(response, LiveRoomActivity.this, false)){
				// Set only when the response is accepted, so a failed vote keeps the previous
				// time.
				lastVoteTime = System.currentTimeMillis();
				// Counts are read back from the displayed text, with unparsable text taken as 0,
				// then raised by one locally instead of taken from the reply.
				int upCount = AppHelper.parseIntOrDefault( overlayText.getText().toString(), 0);
				int downCount = AppHelper.parseIntOrDefault( downCountView.getText().toString(), 0);
				if (upvote) {
					upCount += 1;
				} else	{
					downCount += 1;
				}
				updateVoteBar(upCount, downCount);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(LiveRoomActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			// The dialog stays up until onPostExecute closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
}
