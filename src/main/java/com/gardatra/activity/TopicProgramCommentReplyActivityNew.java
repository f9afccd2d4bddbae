/*
 * Shows a swipeable pager of guess items, one comment fragment per page, with a reply box for
 * commenting on the current page's guess and title-bar buttons to like and share it. The items,
 * reply type, start page and topic id come from the launching intent, and onCreate builds the
 * views from them. ReplyPagerAdapter both supplies the fragments and listens for page changes,
 * keeping currentPage as the shared index that the submit, like and share paths read. Submitting
 * and liking run as AsyncTasks, and on success they push the change into the current fragment. A
 * changed cached user on resume reloads the whole list for reply type 1, and leaving the screen
 * hands the item list back as the result.
 */
package com.gardatra.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.content.GuessItemContent;
import com.gardatra.content.TopicProgramGuessListContent;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TopicProgramCommentReplyActivityNew extends
		FragmentActivity {

	/**
	 * Static, so the throttle spans every instance of this activity: a submit within 10 seconds of
	 * a successful one is refused once submitState is 2, which only SubmitCommentTask sets.
	 */
	private static long lastSubmitTime = 0L;
	private static int submitState = 0;
	private UserProfile currentUser = null;
	private RelativeLayout initRoot = null;
	private LinearLayout loadingView = null;
	private TextView titleView = null;
	private RelativeLayout leftButton = null;
	private RelativeLayout guessRightButton = null;
	private RelativeLayout likeButton = null;
	private ImageView likeIcon = null;
	private EditText commentEdit = null;
	private Button commitButton = null;
	private ImageButton moveHintButton = null;
	private ViewPager pager = null;
	private ReplyPagerAdapter pagerAdapter = null;
	/**
	 * Items shown one per page; the adapter reads this field directly for its count and current
	 * item, so replacing it in LoadGuessListTask requires building a new adapter.
	 */
	private ArrayList<? extends Parcelable> itemList = null;
	/**
	 * Share and like act only for types 1 and 2; type 1 also enables the page counter in the title
	 * and the reload on user change.
	 */
	private int replyType = 0;
	/**
	 * Index of the selected page, written by onPageSelected and read by getCurrentFragment and
	 * getCurrentItem; the intent value is the first page shown.
	 */
	private int currentPage = 0;
	/**
	 * Page that was selected before its fragment existed, or -1 when nothing is waiting.
	 */
	private int pendingPage = -1;
	private String topicId = "";
	/**
	 * Consumed once in initViews to focus the reply box and raise the keyboard, then cleared.
	 */
	private boolean focusOnStart = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IkanUtils.ensureUserProfile(getApplicationContext());
		this.setContentView(R.layout.gardatra_topic_program_comment_reply_new);

		// 初始化参数
		Intent intent = this.getIntent();
		// The launching intent must carry extras, and this list must be non-empty, since
		// getCurrentItem indexes it directly.
		itemList = intent.getExtras().getParcelableArrayList("INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY");
		replyType = intent.getExtras().getInt("INTENT_TOPIC_COMMENT_REPLY_TYPE");
		currentPage = intent.getExtras().getInt("INTENT_TOPIC_COMMENT_REPLY_INIT_PAGE");
		topicId = intent.getExtras().getString("id");
		focusOnStart = intent.getBooleanExtra("INTENT_TOPIC_ITEM_FOUCS_KEY", false);
		// Start with no page waiting, before initViews selects the first page.
		resetPendingPage();
		
		this.initViews();

		// Click listeners read currentUser only when tapped, so setting it after initViews is
		// enough; onResume refreshes it again.
		currentUser = AppCache.getCurrentUser();
	}
	
	/**
	 * 获取下一个待处理的页面序号
	 */
	public int getPendingPage()
	{
		// Returns -1 when no selected page is waiting for its fragment.
		return pendingPage;
	}
	
	/**
	 * 恢复切换页面的到队列为空状态
	 */
	public void resetPendingPage()
	{
		pendingPage = -1;
	}

	/**
	 * 控件属性设定
	 */
	private void initViews() {
		
		// 初始部分
		initRoot = (RelativeLayout) this.findViewById(R.id.gardatra_topic_program_comment_reply_new_init_root);
		// 获取竞猜列表的onLoad过程
		loadingView = (LinearLayout) this.findViewById(R.id.wait_loading1);
		// Shown only while LoadGuessListTask reloads the list.
		loadingView.setVisibility(View.GONE);	//默认不可见
		
		// 顶栏返回按钮
		leftButton = (RelativeLayout) this
				.findViewById(R.id.gardatra_second_titlebar_two_image_leftbtn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭键盘
				AppHelper.hideSoftInput(TopicProgramCommentReplyActivityNew.this, commentEdit);
				// Puts the item list into the result before finish so the caller receives it.
				finishWithResult();
				TopicProgramCommentReplyActivityNew.this.finish();
			}
		});

		// 顶栏标题
		titleView = (TextView) this
				.findViewById(R.id.gardatra_second_titlebar_two_image_title);
		titleView.setText("竞猜");
		
		// 顶栏分享按钮
		guessRightButton = (RelativeLayout) this
				.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn2);
		guessRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cast to GuessItemContent only for reply types 1 and 2.
				Object itemObj = pagerAdapter.getCurrentItem();
				if (itemObj != null && (replyType == 2 || replyType == 1))
				{
					GuessItemContent guessItem = (GuessItemContent)itemObj;
					AppHelper.openShare(TopicProgramCommentReplyActivityNew.this,
							guessItem.getWeibo(), guessItem.getPic_raw_url(), guessItem.getProgram_id(), guessItem.getId(), guessItem.getTail());
				}
			}
		});

		// 顶栏点赞按钮
		likeIcon = (ImageView) this
				.findViewById(R.id.gardatra_second_titlebar_two_image_1);
		likeButton = (RelativeLayout) this
				.findViewById(R.id.gardatra_second_titlebar_two_image_right_btn1);

		commitButton = (Button) this
				.findViewById(R.id.gardatra_topic_program_comment_reply_new_commit_btn);
		// Checks login first, then rejects blank text, then applies the throttle, and only then
		// posts.
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 点击后关闭键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);

				if (currentUser == null) {
					AppHelper.openLogin((Context) TopicProgramCommentReplyActivityNew.this);
				} else {
					// 检测是否两次发送过快
					if (commentEdit.getText().toString().trim().length() > 0) {
						// Example: a successful post at t=0 sets submitState to 2; a tap at t=9s
						// shows the alert, a tap at t=10s posts. The first submit is never
						// throttled because submitState starts at 0.
						if ((System.currentTimeMillis() - lastSubmitTime) < 10 * 1000
								&& submitState == 2) {
							showAlert(getString(R.string.send_too_fast_hint));
						} else {
							new SubmitCommentTask(commentEdit.getText().toString().trim())
									.execute();
						}
					} else
						IkanUtils.showToast("回复不能为空", 0);
				}
			}
		});

		// 回复框
		commentEdit = (EditText) this
				.findViewById(R.id.gardatra_topic_program_comment_reply_new_edit);
		// Keeps the keyboard down unless focusOnStart asks for it below.
		commentEdit.clearFocus();

		//引导图
		moveHintButton = (ImageButton) this.findViewById(R.id.gardatra_topic_program_comment_reply_move_leftright_hint);
		// The swipe hint needs the guide setting on and more than one page; tapping it turns the
		// guide off in settings and hides it.
		if (SettingsStore.isGuessGuideShown(this) && itemList != null && itemList.size() > 1)
		{
			moveHintButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingsStore.disableGuessGuide();
					moveHintButton.setVisibility(View.GONE);
				}
			});
			moveHintButton.setVisibility(View.VISIBLE);
		}
		else
		{
			moveHintButton.setVisibility(View.GONE);
		}
		
		//初始化pager
		pager = (ViewPager) this.findViewById(R.id.gardatra_topic_program_comment_reply_new_page);
		pagerAdapter = new ReplyPagerAdapter(getSupportFragmentManager(), System.currentTimeMillis());
		// The adapter doubles as the page listener, so every swipe updates currentPage, loads
		// comments and refreshes the title bar.
		pager.setOnPageChangeListener((ViewPager.OnPageChangeListener) pagerAdapter);
		pager.setAdapter((PagerAdapter) pagerAdapter);
		
		// The pager already starts on page 0, so setCurrentItem(0) would report no selection;
		// onPageSelected is called directly instead.
		if (currentPage != 0)
			pager.setCurrentItem(currentPage, false);
		else
			pagerAdapter.onPageSelected(0);
		
		if (focusOnStart)
		{
			focusOnStart = false;
			commentEdit.requestFocus();
			//打开键盘
			new Timer().schedule(new TimerTask(){
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
				}
			}, 500);
		}
	}

	/**
	 * One-button dialog, used for the too-fast warning.
	 */
	private void showAlert(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 提交评论异步任务
	 * 
	 */
	private class SubmitCommentTask extends
			AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		private String commentText = null;
		private BaseContent response = null;

		public SubmitCommentTask(String text) {
			commentText = text;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(
					TopicProgramCommentReplyActivityNew.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Void doInBackground(Void... params) {
			// The current item is read when the background work runs; if it is not a
			// GuessItemContent or no user is logged in, response stays null and handleResponse
			// receives null.
			if (pagerAdapter.getCurrentItem() instanceof GuessItemContent)
			{
				GuessItemContent currentGuess = (GuessItemContent)pagerAdapter.getCurrentItem();
				if (currentUser != null)
					response = GardatraApi.postGuessComment(currentUser.getId(),
							currentUser.getToken(), commentText,
							currentGuess.getId(), false);
			}
			
			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.cancel();
			// On success, clears the box, starts the 10-second window and appends the text to the
			// current fragment so it shows without a reload.
			if (AppHelper.handleResponse(response, TopicProgramCommentReplyActivityNew.this, true)) {
				AppHelper.showToast("提交评论成功", 10);
				commentEdit.setText("");
				lastSubmitTime = System.currentTimeMillis();
				submitState = 2;
				pagerAdapter.sendCommentToCurrent(commentText);
			}
		}
	}
	
	/**
	 * 赞竞猜异步任务
	 *
	 */
	private class LikeGuessTask extends
	AsyncTask<Void, Void, Void> {
		private ProgressDialog progressDialog = null;
		private BaseContent response = null;
		/**
		 * Guess id captured when refreshLikeState bound the button, not read again at run time.
		 */
		private String guessId = null;

		public LikeGuessTask(String guessId) {
			this.guessId = guessId;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(
					TopicProgramCommentReplyActivityNew.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		protected Void doInBackground(Void... params) {
			if (currentUser != null) 
				response = GardatraApi.voteGuess(currentUser.getId(), currentUser.getToken(), guessId, false);
			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.cancel();
			if (AppHelper.handleResponse(response,
					TopicProgramCommentReplyActivityNew.this, true)) {
				IkanUtils.showToast("顶竞猜成功!",
						10);
				//更新UI
				likeIcon.setImageResource(R.drawable.android_event_comments_icon_has_zan);
				likeButton.setOnClickListener(alreadyLikedListener);
				
				//刷新当前项
				pagerAdapter.refreshCurrent();
			}
		}
	}
	
	/**
	 * Shared by the already-voted branch of refreshLikeState and a successful LikeGuessTask.
	 */
	private View.OnClickListener alreadyLikedListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			AppHelper.showToast("您已经赞过了", 10);
		}
	};
	
	/**
	 * Binds the like button and the title to the current item; runs on every page selection.
	 */
	private void refreshLikeState()
	{
		Object itemObj = pagerAdapter.getCurrentItem();
		if (itemObj != null && (replyType == 2 || replyType == 1)) 
		{
			final GuessItemContent guessItem = (GuessItemContent)itemObj;
			//如果未投票过
			if (!guessItem.getIs_voter().equals("1"))
			{
				likeIcon.setImageResource(R.drawable.android_event_comments_icon_zan);
				likeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						if (currentUser == null) {
							AppHelper.openLogin((Context)TopicProgramCommentReplyActivityNew.this);
						} else {
							new LikeGuessTask(guessItem.getId()).execute();
						}
					}
				});
			}
			else
			{
				//已经投票过
				likeIcon.setImageResource(R.drawable.android_event_comments_icon_has_zan);
				likeButton.setOnClickListener(alreadyLikedListener);
			}
			
			//显示竞猜页数
			if (replyType == 1 && itemList.size() > 1) {
				// Example: on the third of five items the title reads 竞猜(3/5); with one item it
				// keeps the plain title set in initViews.
				String showTxt = "竞猜(" + (currentPage+1) + "/" + itemList.size() + ")";
				titleView.setText(showTxt);
			}
		}
	}
	
	/**
	 * Viewpager接口实现
	 *
	 */
	public class ReplyPagerAdapter extends com.gardatra.activity.fragment.SwitchFragmentPagerAdapter implements ViewPager.OnPageChangeListener{

		//储存当前的fragment实例
		private HashMap<Integer, com.gardatra.activity.fragment.GuessCommentFragment> fragments;
		
		public ReplyPagerAdapter(FragmentManager fm,
				long idBase) {
			super(fm, idBase);
			fragments = new HashMap<Integer, com.gardatra.activity.fragment.GuessCommentFragment>();
			fragments.clear();
		}

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Fragment getItem2(final int position) {
			// Each fragment receives the activity, its item and its position.
			com.gardatra.activity.fragment.GuessCommentFragment fragment = 
				new com.gardatra.activity.fragment.GuessCommentFragment();
			Parcelable parcelableItem = itemList.get(position);
			fragment.setGuessData(TopicProgramCommentReplyActivityNew.this, parcelableItem, position);
			fragments.put(position, fragment);
			return fragment;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Stores the page and clears any pending mark first, so pendingPage reflects only this
			// selection.
			currentPage = position;
			resetPendingPage();
			com.gardatra.activity.fragment.GuessCommentFragment fragment = getCurrentFragment();
			if (fragment != null)
			{
				fragment.loadComments();
			}
			else
			{
				// Example: selecting page 3 before its fragment exists sets pendingPage to 3;
				// getPendingPage returns 3 until the next selection resets it.
				pendingPage = currentPage;	//标记当前page待处理
			}
			refreshLikeState();	//刷新赞竞猜状态，顶栏竞猜页数
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		/**
		 * Requires the current page's fragment to have been created.
		 */
		public void refreshCurrent() {
			com.gardatra.activity.fragment.GuessCommentFragment current = getCurrentFragment();
			current.addSelfVote();
		}
		
		public void sendCommentToCurrent(String txt)
		{
			com.gardatra.activity.fragment.GuessCommentFragment current = getCurrentFragment();
			current.addComment(txt);
		}
		
		public com.gardatra.activity.fragment.GuessCommentFragment getCurrentFragment() {
			return fragments.get(currentPage);
		}
		
		/**
		 * currentPage must be a valid index into itemList.
		 */
		public Parcelable getCurrentItem() {
			return itemList.get(currentPage);
		}
	}

	/**
	 * 重载生命周期函数
	 * 
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		UserProfile user = AppCache.getCurrentUser();
		// Compares references, so any different user object, including a change to or from null,
		// reloads the list for type 1 with that user's id. onCreate read the same cache, so the
		// first resume reloads only if the user changed in between.
		if (user != currentUser && replyType == 1) 
		{
			currentUser = user;
			new LoadGuessListTask().execute();
		}
		else
			currentUser = user;
		PageTracker.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result, then lets default back handling finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finishWithResult();
		return super.onKeyDown(keyCode, event);
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putParcelableArrayListExtra("INTENT_TOPIC_COMMENT_REPLY_ITEM_ARRAY_KEY",
				itemList);
		// Result code 17 returns the possibly reloaded item list, from both the back key and the
		// title-bar back button.
		setResult(17, data);
	}
	
	/**
	 * 用户登录后加载用户相关的竞猜列表
	 */
	private class LoadGuessListTask extends AsyncTask<Void, Void, Void>{
		
		private TopicProgramGuessListContent guessList = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Hides the content and shows the loading view for the duration of the reload.
			initRoot.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
		}
		
		protected Void doInBackground(Void... params) {
			// An empty user id is sent when no one is logged in.
			String userId = currentUser != null? currentUser.getId() : "";
			guessList = GardatraApi.getTopicGuessList(topicId, userId);
			return null;
		}

		protected void onPostExecute(Void result) {
			initRoot.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			
			if (AppHelper.handleResponse(guessList, TopicProgramCommentReplyActivityNew.this, true)) 
			{
				// Replaces the list and builds a fresh adapter so the pager count and fragments
				// match the new data; the same currentPage index is selected again, with page 0
				// handled as in initViews.
				if (guessList.getData() != null) {
					//更新数据和UI
					itemList.clear();
					itemList = guessList.getData();
					pagerAdapter = new ReplyPagerAdapter(getSupportFragmentManager(), System.currentTimeMillis());
					pager.setOnPageChangeListener((ViewPager.OnPageChangeListener) pagerAdapter);
					pager.setAdapter((PagerAdapter) pagerAdapter);
					
					if (currentPage != 0)
						pager.setCurrentItem(currentPage, false);
					else
						pagerAdapter.onPageSelected(0);
				}
			}
		}
	}
}
