/*
 * Lets the user search for other users by keyword, list the matches with their follow state, open
 * a match's profile, and follow a match. A tap on the search button starts SearchFriendTask, which
 * fetches results off the main thread and then replaces the shared friendList. FriendListAdapter
 * draws rows from that same list. A tap on a row's add button starts AddFriendTask, which marks
 * that entry as followed and redraws the list. userProfile is reloaded in every onResume and
 * supplies the id and token that both tasks and the row logic depend on.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.BaseContent;
import com.gardatra.content.FriendContent;
import com.gardatra.content.SearchFriendsList;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class SearchFriendActivity extends Activity {

	/**
	 * Reloaded from AppCache in each onResume; both tasks and the fan comparison in getView read
	 * it.
	 */
	private UserProfile userProfile = null;

	private RelativeLayout leftButton = null;
	private TextView titleView = null;

	/**
	 * Bitmap cache handed to ImageLoader for every avatar, and released in onDestroy.
	 */
	private BitmapFileCache imageLoader = new BitmapFileCache();

	private ListView resultList = null;
	/**
	 * Null until the first successful search, so the adapter reports zero rows. Each successful
	 * search replaces it whole, with no merge.
	 */
	private ArrayList<FriendContent> friendList = null;
	private FriendListAdapter friendAdapter = null;
	private ImageButton searchButton = null;
	private EditText searchEdit = null;

	private LinearLayout loadingView = null;

	private TextView resultHint = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IkanUtils.ensureUserProfile(getApplicationContext());

		this.setContentView(R.layout.gardatra_search_friend);

		initViews();
	}

	void initViews() {
		leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchFriendActivity.this.finish();
			}
		});
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleView.setText("搜索");

		resultList = (ListView) findViewById(R.id.gardatra_search_result_list);
		friendAdapter = new FriendListAdapter();
		resultList.setAdapter(friendAdapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The position indexes friendList directly, the same list getCount sizes, so row
				// and entry stay aligned.
				FriendContent selectContent = friendList.get(position);
				if (selectContent != null) {
					AppHelper.openOtherUser(SearchFriendActivity.this, selectContent.getUser_id(), selectContent.getNickname(), "");
				}
			}
		});

		searchEdit = (EditText) findViewById(R.id.gardatra_search_edit);
		searchButton = (ImageButton) findViewById(R.id.gardatra_search_btn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String searchKeywords = searchEdit.getText().toString();

				// Empty input starts no task; text is not trimmed, so spaces alone are still sent
				// as a keyword.
				if (!searchKeywords.equals("")) {
					new SearchFriendTask(searchKeywords).execute();
				}
			}
		});

		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		loadingView.setVisibility(View.INVISIBLE);

		// Returns false so the touch still goes on to normal handling after the keyboard is
		// hidden.
		SearchFriendActivity.this.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				IkanUtils.hideKeyboard(SearchFriendActivity.this, view);
				return false;
			}
		});
		// The list gets its own listener so touches on the results also hide the keyboard;
		// returning false keeps scrolling and row clicks working.
		resultList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				IkanUtils.hideKeyboard(SearchFriendActivity.this, view);
				return false;
			}
		});

		resultHint = (TextView) findViewById(R.id.gardatra_search_result_textview);
		resultHint.setText("搜索结果");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means a user change made while another screen was in front is picked up
		// before the next search.
		userProfile = AppCache.getCurrentUser();

		PageTracker.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		PageTracker.onPagePause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.finalize();
	}

	public class FriendListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list (no search yet) shows as an empty list instead of failing.
			return (friendList == null ? 0 : friendList.size());
		}

		@Override
		public Object getItem(int position) {
			return (friendList.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendViewHolder holder;
			// Rows are inflated only when there is no recycled view; the holder saves repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.gardatra_friend_list_item, null);
				holder = new FriendViewHolder();

				holder.avatarView = (ImageView) convertView.findViewById(R.id.gardatra_friend_image);
				holder.nameView = (TextView) convertView.findViewById(R.id.gardatra_friend_name);
				holder.togetherRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_friend_together_root);
				holder.oneRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_friend_one_root);
				holder.doneRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_friend_done_root);
				holder.sexView = (ImageView) convertView.findViewById(R.id.gardatra_friend_sex_imageview);
				// Sex and location are hidden once at inflation; no later step shows them, so
				// recycled rows keep them hidden.
				holder.sexView.setVisibility(View.GONE);
				holder.locationView = (TextView) convertView.findViewById(R.id.gardatra_friend_location);
				holder.locationView.setVisibility(View.GONE);

				convertView.setTag(holder);
			} else {
				holder = (FriendViewHolder) convertView.getTag();
			}

			FriendContent content = (FriendContent) getItem(position);
			if (content != null) {
				// 设置头像
				ImageLoader.getInstance().display(content.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageLoader);

				// 设置名字
				holder.nameView.setText(content.getNickname());

				// Exactly one of the three button areas is set per row, and the checks run in
				// priority order. The local followed flag wins over server data. is_friend "1"
				// shows the mutual area. is_friend "0" shows the add button unless getFan equals
				// the current user's id, in which case all three are hidden. Any other value also
				// shows the add button.
				if (content.isAddAttention()) {
					holder.togetherRoot.setVisibility(View.INVISIBLE);
					holder.oneRoot.setVisibility(View.INVISIBLE);
					holder.doneRoot.setVisibility(View.VISIBLE);
				} else if (content.getIs_friend().equals("1")) {
					holder.togetherRoot.setVisibility(View.VISIBLE);
					holder.oneRoot.setVisibility(View.INVISIBLE);
					holder.doneRoot.setVisibility(View.INVISIBLE);
				} else if (content.getIs_friend().equals("0")) {
					if (!content.getFan().equals(userProfile.getId())) {
						bindAddButton(holder, content);
					} else {
						holder.togetherRoot.setVisibility(View.INVISIBLE);
						holder.oneRoot.setVisibility(View.INVISIBLE);
						holder.doneRoot.setVisibility(View.INVISIBLE);
					}
				} else {
					bindAddButton(holder, content);
				}
			}

			return convertView;
		}

		/**
		 * The row's current entry goes in the tag and the listener reads it back at click time. A
		 * recycled row that is bound again therefore follows the entry it now shows, not the one
		 * it was first built for.
		 */
		private void bindAddButton(FriendViewHolder holder, FriendContent content) {
			holder.togetherRoot.setVisibility(View.INVISIBLE);
			holder.oneRoot.setVisibility(View.VISIBLE);
			holder.doneRoot.setVisibility(View.INVISIBLE);
			holder.oneRoot.setTag(content);
			holder.oneRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					FriendContent contentData = (FriendContent) view.getTag();
					if (contentData != null) {
						new AddFriendTask(contentData).execute();
					}
				}
			});
		}

		/**
		 * Holds one row's child views, stored as the row's tag.
		 */
		class FriendViewHolder {

			private ImageView avatarView;
			private TextView nameView;
			private LinearLayout togetherRoot;
			private LinearLayout oneRoot;
			private LinearLayout doneRoot;
			private ImageView sexView;
			private TextView locationView;
		}
	}

	/**
	 * 
	 * 提交搜索的Task
	 * 
	 */
	private class SearchFriendTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Filled in doInBackground and read in onPostExecute on the main thread.
		 */
		private SearchFriendsList searchResult = null;
		private ProgressDialog progressDialog = null;
		private String keyword = "";

		public SearchFriendTask(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SearchFriendActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Blocking network call, run off the main thread; its result is handled only in
			// onPostExecute.
			searchResult = GardatraApi.searchFriends(userProfile.getId(), keyword);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.cancel();
			}

			// Nothing in the list or hint changes unless handleResponse accepts the response.
			if (AppHelper.handleResponse(searchResult, SearchFriendActivity.this, true)) {
				AppHelper.hideSoftInput(SearchFriendActivity.this, searchEdit);

				// Replace the list first, then notify, so the adapter redraws from the new data.
				friendList = searchResult.getData();
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
				}

				// A warn value of "-1" picks the "too many matches, refine the keyword" wording.
				// Otherwise an empty list picks the "no users contain" wording, and any other
				// result the plain "users containing" wording.
				if (searchResult.getWarn().equals("-1")) {
					resultHint.setText(buildHintText(keyword, true, true));
				} else if (friendList == null || friendList.isEmpty()) {
					resultHint.setText(buildHintText(keyword, false, false));
				} else {
					resultHint.setText(buildHintText(keyword, true, false));
				}
			}

		}
	}

	/**
	 * 
	 * 添加关注
	 * 
	 */
	private class AddFriendTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Stays null if targetFriend is null, and handleResponse then receives null.
		 */
		private BaseContent targetResult = null;
		private ProgressDialog progressDialog = null;
		private FriendContent targetFriend = null;

		public AddFriendTask(FriendContent content) {
			this.targetFriend = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SearchFriendActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (targetFriend != null) {
				// Follows the chosen user, using the current user's id and token.
				targetResult = GardatraApi.addIdols(userProfile.getId(), targetFriend.getUser_id(), userProfile.getToken());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (progressDialog != null) {
				progressDialog.cancel();
			}

			if (AppHelper.handleResponse(targetResult, SearchFriendActivity.this, true)) {
				AppHelper.showToast("添加关注成功", 10);

				// Result code 3 lets the launching screen see that at least one follow succeeded.
				setResult(3);
				// Setting the local flag makes getView show the done area for this entry; nothing
				// is fetched again.
				targetFriend.setAddAttention(true);
				if (friendAdapter != null) {
					friendAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * 
	 * 构建显示关键词和结果的提示
	 * 
	 */
	public static Spannable buildHintText(String keyword, boolean result, boolean heightLigh) {
		StringBuilder builder = new StringBuilder("");
		if (!result) {
			builder.append("没有包含\"");
		} else {
			builder.append("包含\"");
		}
		int firstPart = builder.length();

		builder.append(keyword);
		int secondPart = builder.length();

		if (heightLigh) {
			builder.append("\"的慢慢看用户太多，请重新输入更精确的关键字");
		} else {
			builder.append("\"的慢慢看用户");
		}

		Spannable hintSpan = new SpannableString(builder.toString());
		hintSpan.setSpan(new ForegroundColorSpan(0xFF000000), 0, firstPart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hintSpan.setSpan(new ForegroundColorSpan(0xFF1DA1D2), firstPart, secondPart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hintSpan.setSpan(new ForegroundColorSpan(0xFF000000), secondPart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return hintSpan;
	}

}
