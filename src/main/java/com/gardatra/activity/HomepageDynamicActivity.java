package com.gardatra.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.FeedContent;
import com.gardatra.content.UserFeedContentList;
import com.gardatra.custom.FeedTagHandler;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
 * 动态: the third home tab, what the friends the user follows did, newest first, ten at a time.
 * A logged-out user is asked to log in instead.
 */
public class HomepageDynamicActivity extends Activity {
	/** A page has this many entries; a shorter page is the last. */
	private static final int PAGE_SIZE = 10;

	private ListView feedList = null;
	private TextView hintText = null;
	private TextView moreText = null;
	private FeedAdapter adapter = new FeedAdapter();
	private ArrayList<FeedContent> feeds = new ArrayList<FeedContent>();
	private BitmapFileCache imageCache = new BitmapFileCache();
	/** The user the shown feed belongs to, so another login loads afresh. */
	private String feedUserId = null;
	private FeedLoadTask loadTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_dynamic_activity);
		hintText = (TextView) findViewById(R.id.homepage_dynamic_hint);
		feedList = (ListView) findViewById(R.id.homepage_dynamic_list);

		moreText = new TextView(this);
		moreText.setText("更多");
		moreText.setGravity(android.view.Gravity.CENTER);
		moreText.setPadding(0, 30, 0, 30);
		moreText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (loadTask == null && !feeds.isEmpty()) {
					load(feeds.get(feeds.size() - 1).getCreated_microtime());
				}
			}
		});
		feedList.addFooterView(moreText);
		feedList.setAdapter(adapter);
		moreText.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageResume(this);
		UserProfile user = AppCache.getCurrentUser();
		if (user == null) {
			feedUserId = null;
			feeds.clear();
			adapter.notifyDataSetChanged();
			moreText.setVisibility(View.GONE);
			showHint("登录后可以看到好友的动态，点此登录");
			hintText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.openLogin(HomepageDynamicActivity.this);
				}
			});
		} else {
			hintText.setOnClickListener(null);
			// Each return to the tab shows the newest entries.
			if (!user.getId().equals(feedUserId)) {
				feeds.clear();
				adapter.notifyDataSetChanged();
			}
			feedUserId = user.getId();
			load("");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}

	@Override
	protected void onDestroy() {
		imageCache.finalize();
		super.onDestroy();
	}

	private void showHint(String text) {
		hintText.setText(text);
		hintText.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * An empty microtime loads the newest page in place of the list; otherwise the page older
	 * than that entry is added below.
	 */
	private void load(String microtime) {
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		moreText.setText("加载中...");
		loadTask = new FeedLoadTask(feedUserId, microtime);
		loadTask.execute();
	}

	private class FeedLoadTask extends AsyncTask<Void, Void, UserFeedContentList> {
		private String userId;
		private String microtime;

		FeedLoadTask(String userId, String microtime) {
			this.userId = userId;
			this.microtime = microtime;
		}

		@Override
		protected UserFeedContentList doInBackground(Void... params) {
			UserProfile user = AppCache.getCurrentUser();
			if (user == null) {
				return null;
			}
			return GardatraApi.getHomepageFeed(user.getId(), user.getToken(), microtime);
		}

		@Override
		protected void onPostExecute(UserFeedContentList result) {
			loadTask = null;
			moreText.setText("更多");
			// A page for a user who has since logged out or changed is dropped.
			if (!userId.equals(feedUserId) || !AppHelper.handleResponse(result, HomepageDynamicActivity.this, false)) {
				return;
			}
			if (microtime.equals("")) {
				feeds.clear();
			}
			if (result.getData() != null) {
				feeds.addAll(result.getData());
			}
			moreText.setVisibility(result.getData() != null && result.getData().size() >= PAGE_SIZE ? View.VISIBLE : View.GONE);
			showHint(feeds.isEmpty() ? "你关注的好友还没有动态" : null);
			adapter.notifyDataSetChanged();
		}
	}

	private class FeedAdapter extends BaseAdapter {
		public int getCount() {
			return feeds.size();
		}

		public Object getItem(int position) {
			return feeds.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.homepage_dynamic_listarray, parent, false);
			}
			final FeedContent feed = feeds.get(position);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.homepage_dynamic_item_avatar);
			TextView content = (TextView) convertView.findViewById(R.id.homepage_dynamic_item_content);
			TextView time = (TextView) convertView.findViewById(R.id.homepage_dynamic_item_time);

			ImageLoader.getInstance().display(feed.getAvatar(), avatar, AppCache.getAvatarNullBitmap(), imageCache);
			avatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppHelper.openOtherUser(HomepageDynamicActivity.this, feed.getUser_id(), feed.getNickname(), "");
				}
			});
			// The text names the friend and what was done; its feed tags become links to the
			// user, program, channel or item of the entry.
			content.setText(Html.fromHtml(feed.getContent(), null, new FeedTagHandler(HomepageDynamicActivity.this, feed)));
			content.setMovementMethod(LinkMovementMethod.getInstance());
			time.setText(feed.getCreated());
			return convertView;
		}
	}
}
