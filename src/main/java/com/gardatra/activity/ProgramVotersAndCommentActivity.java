/*
 * Shows one program's likes and comments in a list and lets the signed-in user post a new comment.
 * On resume, LoadVotersAndCommentsTask fetches the program once into programData, and
 * updateVotersAndComments fills the likers header and switches the footer between its states.
 * LoadMoreCommentsTask appends further pages, and SendCommentTask posts a comment that
 * addLocalComment puts at the top. The adapter reads programData straight from the list, and the
 * comment count goes back to the caller as an activity result when the screen closes.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ShareImageController;
import com.gardatra.content.CommentResult;
import com.gardatra.content.FeedContent;
import com.gardatra.content.ProgramCommentContentNew;
import com.gardatra.content.ProgramVoterAndCommentContent;
import com.gardatra.custom.KeyboardLayout;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class ProgramVotersAndCommentActivity extends Activity {
	private RelativeLayout titleLeftButton = null;
	private TextView titleText = null;
	private RelativeLayout initRootLayout = null;
	private LinearLayout loadingLayout = null;
	private ListView commentListView = null;
	private CommentAdapter commentAdapter = null;
	/**
	 * Stays null until the first load succeeds, and most methods check for that. Its review list
	 * is the data the adapter reads directly, and both load-more and local posting change it.
	 */
	private ProgramVoterAndCommentContent.VoterAndCommentDataWrapper programData = null;
	private String programId = null;
	private String playName = null;
	private BitmapFileCache imageCallback = new BitmapFileCache();
	private LoadMoreCommentsTask loadMoreTask = null;
	private LinearLayout replyBottomLayout = null;
	private ImageButton sinaWeiboButton = null;
	private ImageButton tencentWeiboButton = null;
	private ImageButton qqZoneButton = null;
	private ImageButton renrenButton = null;
	private UserProfile userProfile = null;
	private KeyboardLayout keyboardLayout = null;
	private ShareImageController shareController = null;
	private Button replyCommitButton = null;
	private EditText replyEditText = null;

	/**
	 * Handles the delayed keyboard-state messages. -2 collapses the reply bar to 56dp and hides
	 * the submit button. -3 grows it to 96dp so the submit button fits and shows it. Other message
	 * codes are passed on unchanged.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 调整底部评论按钮的高度
			if (msg.what == -2) {
				// 隐藏键盘
				LayoutParams layoutParams = (LayoutParams) replyBottomLayout
						.getLayoutParams();
				layoutParams.height = AppHelper.dpToPx(56);
				replyBottomLayout.setLayoutParams(layoutParams);
				replyCommitButton.setVisibility(View.GONE);
				
			} else if (msg.what == -3) {
				// 显示键盘
				LayoutParams layoutParams = (LayoutParams) replyBottomLayout
						.getLayoutParams();
				layoutParams.height = AppHelper.dpToPx(96);
				replyBottomLayout.setLayoutParams(layoutParams);
				replyCommitButton.setVisibility(View.VISIBLE);
			}
			super.handleMessage(msg);
		}
	};
	private TextView votersTextView = null;
	private LinearLayout votersRootLayout = null;
	private LinearLayout votersHeaderView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_program_voters_and_comments);
		// Both extras are read from the launching intent, so the caller must supply a non-null
		// extras bundle. The program id is what every network call in this screen is keyed on.
		programId = getIntent().getExtras().getString("id");
		playName = getIntent().getExtras().getString("playname");
		initViews();
		// Has to run after initViews, because the four sync buttons it takes are looked up there.
		shareController = new ShareImageController(this, sinaWeiboButton,
				tencentWeiboButton, renrenButton, qqZoneButton);
	}

	private void initViews() {
		keyboardLayout = (KeyboardLayout) findViewById(R.id.gardatra_program_voters_and_comments_root);
		// The keyboard state is not applied in place. It is posted to messageHandler with a 50 ms
		// delay, which then resizes the bottom reply bar.
		keyboardLayout.setKeyboardStateListener(new KeyboardLayout.KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(int stateId) {
				switch (stateId) {
				case -2:
					messageHandler.sendEmptyMessageDelayed(-2, 50);
					break;
				case -3:
					messageHandler.sendEmptyMessageDelayed(-3, 50);
					break;
				}
			}
		});

		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText("评论");

		TextView loading_text = (TextView) findViewById(R.id.wait_loading_text);
		loading_text.setTextColor(Color.WHITE);

		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		// Returns result code 14 with the current review count only once data has loaded.
		// Otherwise the activity just finishes with no result set. onBackPressed repeats the same
		// logic so both ways out report the count.
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (programData != null) {
					Intent resultIntent = new Intent();
					resultIntent.putExtra("INTENT_PROGRAM_COMMENT_COUNT_KEY",
							programData.getReview_count());
					ProgramVotersAndCommentActivity.this.setResult(
							14, resultIntent);
				}
				finish();
			}
		});

		initRootLayout = (RelativeLayout) findViewById(R.id.gardatra_program_voters_and_comments_init_root);
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
		commentListView = (ListView) findViewById(R.id.gardatra_program_comment_list);

		replyBottomLayout = (LinearLayout) findViewById(R.id.gardatra_program_comment_reply_bottom);
		LayoutParams layoutParams = (LayoutParams) replyBottomLayout
				.getLayoutParams();
		// Starts at the collapsed keyboard-hidden height, matching the hidden submit button below.
		layoutParams.height = AppHelper.dpToPx(56);
		replyBottomLayout.setLayoutParams(layoutParams);

		sinaWeiboButton = (ImageButton) findViewById(R.id.gardatra_program_sync_sina_weibo_btn);
		tencentWeiboButton = (ImageButton) findViewById(R.id.gardatra_program_sync_tencent_weibo_btn);
		qqZoneButton = (ImageButton) findViewById(R.id.gardatra_program_sync_qqzone_btn);
		renrenButton = (ImageButton) findViewById(R.id.gardatra_program_sync_renren_btn);
		replyEditText = (EditText) findViewById(R.id.gardatra_program_comment_reply_edit);
		replyCommitButton = (Button) findViewById(R.id.gardatra_program_comment_reply_commit_btn);
		replyCommitButton.setVisibility(View.GONE);
		replyCommitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no cached user, tapping submit opens login rather than posting. onResume
				// re-reads the user, so the next tap after a successful login can post.
				if (userProfile == null) {
					AppHelper.openLogin(ProgramVotersAndCommentActivity.this);
				} else {
					String content = replyEditText.getText().toString();
					// An empty text shows a toast and sends nothing. Text made only of whitespace
					// has a length above zero and is still sent.
					if (content.length() <= 0) {
						AppHelper.showToast("分享内容不能为空", 10);
					} else {
						AppHelper.hideSoftInput(
								ProgramVotersAndCommentActivity.this,
								replyEditText);
						new SendCommentTask(content).execute();
					}
				}
			}
		});

		initHeaderAndAdapter();
	}

	@Override
	public void onBackPressed() {
		if (programData != null) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("INTENT_PROGRAM_COMMENT_COUNT_KEY",
					programData.getReview_count());
			ProgramVotersAndCommentActivity.this.setResult(
					14, resultIntent);
		}
		super.onBackPressed();
	}

	private void initHeaderAndAdapter() {
		// The likers header is attached before setAdapter. The footer is then added already
		// collapsed by hideLoadMore.
		votersHeaderView = (LinearLayout) (getLayoutInflater().inflate(
				R.layout.gardatra_program_voters_headview, null));
		votersTextView = (TextView) votersHeaderView
				.findViewById(R.id.gardatra_program_voters_text);
		votersRootLayout = (LinearLayout) votersHeaderView
				.findViewById(R.id.gardatra_program_voters_root);
		commentListView.addHeaderView(votersHeaderView);
		addLoadMoreFooter(getLayoutInflater());
		commentAdapter = new CommentAdapter();
		commentListView.setAdapter(commentAdapter);
		commentListView.setOnItemClickListener(commentAdapter);
	}

	private void updateVotersAndComments() {
		// Avatars are cleared first so that a repeated call does not stack duplicate images.
		votersRootLayout.removeAllViews();
		if (programData != null) {
			// 填充顶头的点赞数量
			StringBuilder votersString = new StringBuilder();
			ArrayList<FeedContent.Voter> votersList = programData.getVoter();
			// With no likers, the whole header is removed from the list, which also changes
			// getHeaderViewsCount used in onItemClick.
			if (votersList == null || votersList.size() == 0) {
				votersString.append("还没有人喜欢");
				commentListView.removeHeaderView(votersHeaderView);
			} else if (votersList.size() == 1) {
				FeedContent.Voter voter1 = votersList.get(0);
				votersString.append(new StringBuilder().append(voter1.getNickname()).append("喜欢").toString());
				
			} else if (votersList.size() == 2) {
				FeedContent.Voter voter1 = votersList.get(0);
				FeedContent.Voter voter2 = votersList.get(1);
				votersString.append(new StringBuilder().append(voter1.getNickname()).append("和").append(voter2.getNickname()).append("喜欢").toString());

			} else {
				FeedContent.Voter voter1 = votersList.get(0);
				FeedContent.Voter voter2 = votersList.get(1);
				votersString.append(new StringBuilder().append(voter1.getNickname()).append("和").append(voter2.getNickname()).append("等").append(programData.getVote_count()).append("人喜欢").toString());
			}

			for (int i = 0; votersList != null && i < votersList.size(); i++) {
				FeedContent.Voter voter = votersList.get(i);
				// Avatar side length is 8% of the width AppHelper.calcWidthMinus returns for 0.
				// For example, 720 gives 57 px after the int cast. The row height is then set to
				// the same size so the strip fits one row of avatars.
				int size = (int) (AppHelper.calcWidthMinus(this, 0) * 0.08f);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						size, size);
				layout.leftMargin = AppHelper.dpToPx(13);
				ImageView img = new ImageView(this);
				String imgUrl = voter.getAvatar();
				ImageLoader.getInstance().display(imgUrl, img,
						AppCache.getAvatarNullBitmap(),
						ProgramVotersAndCommentActivity.this.imageCallback);
				// The voter is stored in the tag so the shared click listener can tell which
				// profile to open.
				img.setTag(voter);
				img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						FeedContent.Voter vote = (FeedContent.Voter) v.getTag();
						if(null != vote) {
							AppHelper.openOtherUser(ProgramVotersAndCommentActivity.this,
									vote.getUser_id(), vote.getNickname(), "");
						}
						
					}
				});
				
				votersRootLayout.addView(img, layout);
				LayoutParams layoutParams = (LayoutParams) votersRootLayout.getLayoutParams();
				if(layoutParams.height != size) {
					layoutParams.height = size;
					votersRootLayout.setLayoutParams(layoutParams);
					
				}
			}
			votersTextView.setText(votersString.toString());

			// Exactly 20 reviews is treated as a full page that may have more behind it. For
			// example, 20 shows the load-more button, while 13 or none collapses the footer.
			if (programData.getReviews() != null && programData.getReviews().size() == 20) {
				showLoadMoreButton();
			} else {
				hideLoadMore();
			}
		} else {
			hideLoadMore();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		userProfile = AppCache.getCurrentUser();
		shareController.loadProfile();
		// Fetches only while programData is null. Returning from the login or profile screens
		// refreshes the user and share state but keeps the loaded list.
		if(programData == null) {
			(new LoadVotersAndCommentsTask()).execute();
			
		}
		PageTracker.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}

	@Override
	protected void onDestroy() {
		// Lets the bitmap cache used by every avatar load in this screen do its finalize step
		// before the activity is torn down.
		imageCallback.finalize();
		super.onDestroy();
	}

	private void addLoadMoreFooter(LayoutInflater inflater) {
		View loadMoreView = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgressBar = (ProgressBar) loadMoreView
				.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreTextView = (TextView) loadMoreView
				.findViewById(R.id.gardatra_list_load_text);
		loadMoreTextView.setTextColor(Color.WHITE);
		loadMoreRootLayout = (RelativeLayout) loadMoreView
				.findViewById(R.id.gardatra_list_loadmore_root);
		commentListView.addFooterView(loadMoreView);
		hideLoadMore();
	}

	/**
	 * The footer's views are filled in by addLoadMoreFooter. The three footer methods below toggle
	 * them between clickable, loading and collapsed.
	 */
	private RelativeLayout loadMoreRootLayout = null;
	private TextView loadMoreTextView = null;
	private ProgressBar loadMoreProgressBar = null;

	public void showLoadMoreButton() {
		loadMoreTextView.setText("点击加载更多");
		loadMoreTextView.setVisibility(View.VISIBLE);
		loadMoreRootLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancels any request still running before starting a new one, so only one page
				// fetch is active at a time.
				if (loadMoreTask != null) {
					loadMoreTask.cancel(true);
					loadMoreTask = null;
				}
				if (programData != null && programData.getReviews() != null) {
					ArrayList<FeedContent> comments = programData.getReviews();
					// The created_microtime of the last loaded review is the paging cursor sent to
					// the server. With an empty list, the cursor is an empty string.
					String lastCreateTime = "";
					if (comments.size() != 0) {
						lastCreateTime = comments.get(comments.size() - 1)
								.getCreated_microtime();
					}
					loadMoreTask = new LoadMoreCommentsTask(lastCreateTime);
					loadMoreTask.execute();
				}
			}
		});

		LayoutParams layoutParams = (LayoutParams) loadMoreRootLayout
				.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreRootLayout.setLayoutParams(layoutParams);
		loadMoreProgressBar.setVisibility(View.INVISIBLE);
		commentListView.setFooterDividersEnabled(true);
	}

	public void showLoadingMore() {
		loadMoreTextView.setVisibility(View.INVISIBLE);
		// Removing the listener keeps the footer from starting a second request while the progress
		// bar shows.
		loadMoreRootLayout.setOnClickListener(null);
		loadMoreProgressBar.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = (LayoutParams) loadMoreRootLayout
				.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreRootLayout.setLayoutParams(layoutParams);
		commentListView.setFooterDividersEnabled(true);
	}

	public void hideLoadMore() {
		loadMoreProgressBar.setVisibility(View.INVISIBLE);
		loadMoreTextView.setText("");
		loadMoreTextView.setVisibility(View.VISIBLE);
		// Height 0 collapses the footer while leaving it attached to the list. The no-op listener
		// means taps on the collapsed row do nothing.
		loadMoreRootLayout.setOnClickListener(new AppHelper.NoOpClickListener());
		LayoutParams layoutParams = (LayoutParams) loadMoreRootLayout
				.getLayoutParams();
		layoutParams.height = 0;
		loadMoreRootLayout.setLayoutParams(layoutParams);
		commentListView.setFooterDividersEnabled(false);
	}


	private class LoadVotersAndCommentsTask extends
			AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute, which the AsyncTask runs
		 * afterwards on the UI thread.
		 */
		private ProgramVoterAndCommentContent programResult = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the main content behind the loading view until the fetch finishes, whether it
			// succeeds or fails.
			loadingLayout.setVisibility(View.VISIBLE);
			initRootLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			programResult = GardatraApi.getProgramDetail(programId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadingLayout.setVisibility(View.INVISIBLE);
			initRootLayout.setVisibility(View.VISIBLE);
			if (AppHelper.handleResponse(programResult, ProgramVotersAndCommentActivity.this, false)) {
				programData = programResult.getData();
				updateVotersAndComments();
			} else {
				// On a failed response, the screen schedules its own finish instead of showing an
				// empty list.
				IKanApplication.scheduleFinish(ProgramVotersAndCommentActivity.this);
			}
		}
	}

	private class LoadMoreCommentsTask extends AsyncTask<Void, Void, Void> {
		private ProgramCommentContentNew loadMoreResult = null;
		private String lastCreatedTime = "";
		public LoadMoreCommentsTask(String lastCreatedTime) {
			this.lastCreatedTime = lastCreatedTime;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingMore();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A signed-out user is sent as an empty user id.
			String userId = ((userProfile != null) ? userProfile.getId() : "");
			loadMoreResult = GardatraApi.getProgramComments(programId, userId,
					false, lastCreatedTime);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadMoreTask = null;
			if (AppHelper.handleResponse(loadMoreResult, ProgramVotersAndCommentActivity.this, false)) {
				if (loadMoreResult.getData() != null
						&& loadMoreResult.getData().size() != 0) {
					// programData is not null-checked here, because this task starts only from the
					// footer click, which requires loaded data.
					if(programData.getReviews() != null) {
					  programData.getReviews().addAll(loadMoreResult.getData());
					}else {
						programData.setReviews(loadMoreResult.getData());
					}
					// Same 20-per-page rule as the first load. A short page, or an empty one, ends
					// paging by collapsing the footer.
					if (loadMoreResult.getData().size() == 20) {
						showLoadMoreButton();
					} else {
						hideLoadMore();
					}
				} else {
					hideLoadMore();
				}
				commentAdapter.notifyDataSetChanged();
			} else {
				// On a failed response, the button is restored so the user can tap to retry the
				// same cursor.
				showLoadMoreButton();
			}
		}
	}

	private class SendCommentTask extends AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		private String content = null;
		private CommentResult commentResult = null;

		public SendCommentTask(String content) {
			this.content = content;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(
					ProgramVotersAndCommentActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			// The dialog cannot be dismissed, so the user stays blocked until onPostExecute
			// cancels it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If the user signed out in between, no request is made and commentResult stays null
			// for handleResponse to judge.
			if (userProfile != null) {
				// The four bound flags from the share controller tell the server which linked
				// accounts should also receive the comment.
				commentResult = GardatraApi.addChat(userProfile.getId(), userProfile.getToken(), content, 
						programId, shareController.isSinaBound(), shareController.isTencentBound(), shareController.isRenrenBound(), shareController.isQqBound());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.cancel();
			if (AppHelper.handleResponse(commentResult, ProgramVotersAndCommentActivity.this, true)) {
				AppHelper.showToast("提交评论成功", 10);
				replyEditText.setText("");
				String reviewId = "";
				if(commentResult.getData() != null) {
					reviewId = commentResult.getData().getReview_id();
				}
				// Instead of reloading, the new comment is shown locally using the server's review
				// id when one was returned, or an empty id otherwise.
				commentAdapter.addLocalComment(content,reviewId);
				
			} else {
				// A failed post re-reads the cached user and share settings, so a changed login
				// state is picked up for the next try.
				userProfile = AppCache.getCurrentUser();
				shareController.loadProfile();
			}
		}
	}

	public class CommentAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// Returns zero rows until data loads, so the list can be attached before any fetch.
			return ((programData != null && programData.getReviews() != null) ? programData
					.getReviews().size()
					: 0);
		}

		@Override
		public Object getItem(int position) {
			return programData.getReviews().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FeedContent item = (FeedContent) getItem(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.gardatra_program_comment_new_listarray, null);
				viewHolder.createdText = (TextView) convertView
						.findViewById(R.id.gardatra_program_comment_created);
				viewHolder.userNameText = (TextView) convertView
						.findViewById(R.id.gardatra_program_comment_user_name);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.gardatra_program_comment_content);
				viewHolder.avatarView = (ImageView) convertView
						.findViewById(R.id.gardatra_program_comment_avatar);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.createdText.setText(item.getCreated());
			viewHolder.contentText.setText(item.getContent());
			viewHolder.userNameText.setText(item.getNickname());
			
			String imgUrl = item.getAvatar();
			ImageLoader.getInstance().display(imgUrl, viewHolder.avatarView,
					AppCache.getAvatarNullBitmap(), imageCallback);
			
			viewHolder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.openOtherUser(ProgramVotersAndCommentActivity.this,
							item.getUser_id(), item.getNickname(), "");
				}
			});
			
			return convertView;
		}

		public class ViewHolder {
			TextView createdText = null;
			TextView userNameText = null;
			TextView contentText = null;
			ImageView avatarView = null;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// List positions include the header rows, so the header count is subtracted to get the
			// review index. That count is 1 with likers shown, or 0 once the header has been
			// removed.
			int feedPosition = position
					- commentListView
							.getHeaderViewsCount();
			if (feedPosition >= 0) {
				final FeedContent item = (FeedContent) getItem(feedPosition);
				if (item != null && item.getParams() != null) {
					// A review with a non-empty review_id opens that review's comments. Otherwise
					// it opens the topic reply for item_id, passing the video flag when video_url
					// is non-empty.
					if(!item.getParams().getReview_id().equals("")) {
						AppHelper.openTopicComment(
								ProgramVotersAndCommentActivity.this,
								item.getParams().getReview_id(), false);
						
					}else {
						boolean isVideo = (!item.getParams().getVideo_url()
								.equals(""));
						AppHelper.openTopicReply(
								ProgramVotersAndCommentActivity.this,
								item.getParams().getItem_id(), isVideo, item.getParams()
								.getItem_title());
						
					}
				}
			}
		}


		/**
		 * Builds the new entry from the cached profile, with the relative time text set directly.
		 * Its review id comes from the server response so tapping it opens that review's comments.
		 */
		public void addLocalComment(String content, String reviewId) {
				FeedContent feedContent = new FeedContent();
				feedContent.setAvatar(userProfile.getPic_url());
				feedContent.setContent(content);
				feedContent.setCreated("刚刚");
				feedContent.setId(userProfile.getId());
				feedContent.setNickname(userProfile.getNickname());
				feedContent.setUser_id(userProfile.getId());
				feedContent.setParams(new FeedContent.Params());
				feedContent.getParams().setReview_id(reviewId);
				
				if(programData != null) {
					if(programData.getReviews() == null) {
						programData.setReviews(new ArrayList<FeedContent>());
						
					}
					// Inserted at index 0 so it appears first, above the loaded pages. The paging
					// cursor still comes from the last element, so the insert does not change it.
					programData.getReviews().add(0, feedContent);
					commentAdapter.notifyDataSetChanged();
					// The count is parsed with 0 as the fallback and then increased, so "7"
					// becomes "8". This is the value the back paths return as the result.
					int toCommentCount = AppHelper.parseIntOrDefault(programData.getReview_count(), 0) + 1;
					programData.setReview_count(toCommentCount + "");
				}
		}
		
		
	}
	


}
