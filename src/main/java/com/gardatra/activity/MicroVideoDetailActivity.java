/*
 * Shows the detail screen for a single micro video and lets the user play, cache, like, collect,
 * comment on and share it. onResume starts LoadDetailTask once per screen, and it fetches the
 * program detail off the UI thread. Its onPostExecute hands the base info and video list to
 * bindDetail, which fills the views and wires every action button. Like and collect send their
 * requests through VoteUpTask and CollectTask. The activity-level fields userProfile, programId
 * and collectTask are shared between those tasks and the click handlers.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.AppHelper.NoOpClickListener;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.base.OfflineCacheManager.NetworkChoiceCallback;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ItemContent;
import com.gardatra.content.ProgramDetailNewContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class MicroVideoDetailActivity extends Activity{

	/**
	 * Holds the loaded response and stays null until LoadDetailTask finishes its background fetch,
	 * which is what onResume checks to avoid loading again.
	 */
	private ProgramDetailNewContent detailContent = null;
	private RelativeLayout shareButton;
	private ImageView shareIcon;
	private RelativeLayout backButton;
	private TextView titleText;
	private LinearLayout detailContainer;
	private LinearLayout loadingLayout;
	private UserProfile userProfile;
	private String programId;
	private String programType;
	private String programName;
	private String programSubtitle;
	/**
	 * Passed to ImageLoader when the still image is displayed in bindDetail, and finalized in
	 * onDestroy.
	 */
	private BitmapFileCache imageListener = new BitmapFileCache();
	private OfflineCacheManager downloadManager = new OfflineCacheManager();
	
	/**
	 * Non-null while a collect or uncollect request is in flight; the collection button ignores
	 * taps until CollectTask's onPostExecute sets it back to null.
	 */
	private CollectTask collectTask = null;
	private static final int MODE_COLLECT = 0;
	private static final int MODE_UNCOLLECT = 1;
    /**
     * When true, collection labels use the series-follow wording and a successful collect may show
     * the update notice dialog.
     */
    private boolean serialized = false;
    private boolean uncollected = false;

    private TextView likeText;
    private TextView commentText;
    private TextView collectionText;
    private LinearLayout likeButton;
    private LinearLayout commentButton;
    private LinearLayout collectionButton;
    private LinearLayout downloadButton;
	private ArrayList<ProgramDetailNewContent.VideoItem> videos;
	private ImageView likeIcon;
	private ImageView collectionIcon;
	private TextView downloadText;
	private ImageView downloadIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardatra_micro_video_detail_activity);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		Intent intent = getIntent();
		// programName is shown as the title at first and is replaced by the name from the loaded
		// detail once it arrives.
		this.programId = intent.getStringExtra("id");
		this.programName = intent.getStringExtra("playname");		
		
    	initViews();
	}
	
	public void initViews() {
		loadingLayout = (LinearLayout)findViewById(R.id.wait_loading1);
		((TextView)findViewById(R.id.wait_loading_text)).setTextColor(Color.WHITE);
		titleText = (TextView)findViewById(R.id.gardatra_second_titlebar3_title);
		titleText.setText(programName);
		
		backButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_leftbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_rightbutton);
		shareButton.setVisibility(View.VISIBLE);
		shareIcon = (ImageView)findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);		
		shareIcon.setImageResource(R.drawable.android_common_btn_share);

		detailContainer = (LinearLayout) findViewById(R.id.program_detail_base);
		RelativeLayout videoRoot = (RelativeLayout) findViewById(R.id.program_detail_video_root);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoRoot.getLayoutParams();
		lp.width = AppHelper.calcWidthMinus((Context) this, 0);
		// Keeps the video area at a fixed aspect ratio, e.g. a width of 1080 px gives a height of
		// 459 px.
		lp.height = (int)(lp.width * 0.425);

		videoRoot.setLayoutParams(lp);
	}

	@Override
	protected void onDestroy() {
		// Called before super.onDestroy so the image cache used by bindDetail is finalized while
		// the activity still exists.
		imageListener.finalize();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		PageTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		PageTracker.onResume(this);

		// The user is re-read on every resume, so logging in from the login screen opened by like
		// or collect takes effect on return.
		userProfile = AppCache.getCurrentUser();
		if (detailContent == null) {
			new LoadDetailTask().execute();
		}
		super.onResume();
	}
	
	/**
	 * Looks up the detail views, fills them from info and installs the click handlers. It does
	 * nothing when info is null, and the play and download actions always use the first entry of
	 * videos.
	 */
	public void bindDetail(ProgramDetailNewContent.BaseInfo info, final ArrayList<ProgramDetailNewContent.VideoItem> videos) {
		if (null == info) {
			return;
		}
		
		ImageView ivPic = (ImageView)findViewById(R.id.program_detail_video_pic);
		TextView tvTime = (TextView)findViewById(R.id.program_detail_video_time);
		TextView name = (TextView)findViewById(R.id.micro_video_name);
		TextView describ = (TextView)findViewById(R.id.micro_video_describe);
		TextView from = (TextView)findViewById(R.id.micro_video_from);
		TextView creatd = (TextView)findViewById(R.id.micro_video_create_time);
		
		LinearLayout playBtn = (LinearLayout)findViewById(R.id.program_play_btn);
		
		likeButton = (LinearLayout)findViewById(R.id.program_like_btn);
		collectionButton = (LinearLayout)findViewById(R.id.program_collection_btn);
		commentButton = (LinearLayout)findViewById(R.id.program_comment_btn);
		downloadButton = (LinearLayout)findViewById(R.id.program_download_btn);
		downloadIcon = (ImageView)findViewById(R.id.program_download_icon);
		downloadText = (TextView)findViewById(R.id.program_download_text);
		
		likeText = (TextView)findViewById(R.id.program_like_text);
		commentText = (TextView)findViewById(R.id.program_comment_text);
		collectionText = (TextView)findViewById(R.id.program_collection_text);
		likeIcon = (ImageView)findViewById(R.id.program_like_icon);
		collectionIcon = (ImageView)findViewById(R.id.program_collection_icon);
		
		ImageLoader.getInstance().display(info.getYouku_still(), ivPic, null, this.imageListener);
		tvTime.setText(info.getSeconds());
		name.setText(info.getProgram_name());
		if (info.getIntro() != null) {
			describ.setText(info.getIntro().getContent());			
		}
		else {
			describ.setVisibility(View.GONE);
		}

		from.setText("来自" + info.getFrom_site());
		creatd.setText(info.getCreated_formated());

		// cache
		if (videos != null && !videos.isEmpty()) {
			downloadIcon.setImageResource(R.drawable.android_icon_cache);
			downloadText.setText("缓存");
			downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the download item from the first video, with the program id, name and
					// still image taken from this screen.
					ItemContent.ItemData item = new ItemContent.ItemData();
					item.setId(videos.get(0).getItem_id()); 
					item.setTitle(videos.get(0).getTitle());
					item.setProgram_id(programId);
					item.setProgram_name(programName);
					item.setPic_url(info.getYouku_still());
					item.setSub_enname("zhengpian");
					// The callback reports the user's network choice, and only an accepted
					// download switches the button to its cached look with a no-op listener.
					downloadManager.startDownloadWithPrompt(MicroVideoDetailActivity.this, item, null, true, false, new NetworkChoiceCallback() {
						@Override
						public void onChoice(boolean accept) {
							if (accept) {
								downloadButton.setOnClickListener(new NoOpClickListener());
								downloadButton.setBackgroundResource(R.drawable.android_detail_nor);
								downloadIcon.setImageResource(R.drawable.gardatra_download_icon_selected);
								downloadText.setText("已缓存");								
							}
						}
					});
				}
			});
		}
		else {
			downloadButton.setVisibility(View.GONE);
		}

		// playBtn
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored when there is no video to play.
				if (videos != null && !videos.isEmpty()) {
					AppHelper.playItem(MicroVideoDetailActivity.this, videos.get(0).getItem_id(), programName, "INTENT_TYPE_VIDEO");
				}
			}
		});		

		setCountText(likeText, "赞", info.getVote_up());
		
		// Only the exact string "false" counts as not collected; any other value shows the
		// collected state.
		if (info.getBefaved().equals("false")) {
			updateCollectionState(false);
		}
		else {
			updateCollectionState(true);
		}
		
		// An existing vote shows the liked icon and makes the button inert, so a user can vote at
		// most once from this screen.
		if(info.getHas_voteup().equals("true")){
			likeButton.setOnClickListener(new NoOpClickListener());
			likeButton.setBackgroundResource(R.drawable.android_detail_mid_nor);
			likeIcon.setImageResource(R.drawable.android_detail_like_icon);
		}
		else {
			likeButton.setBackgroundResource(R.drawable.android_detail_mid_btn_bg);
			likeIcon.setImageResource(R.drawable.android_detail_unlike_icon);
			likeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(userProfile == null){
						AppHelper.openLogin((Context) MicroVideoDetailActivity.this);
					}
					else {
						// The count, icon and has_voteup flag change immediately without waiting
						// for VoteUpTask. The view's listener is then swapped for a no-op so a
						// second tap sends nothing.
						voteUpTask = new VoteUpTask();
						voteUpTask.execute();
						setCountText(likeText, "赞", info.getVote_up() + 1);
						likeIcon.setImageResource(R.drawable.android_detail_like_icon);
						info.setHas_voteup("true");
						v.setOnClickListener(new NoOpClickListener());
						v.setBackgroundResource(R.drawable.android_detail_mid_nor);
					}			
				}
			});
		}	
		
		this.setCountText(commentText, "评论", info.getReview_count());
		commentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Request code 18 is the one onActivityResult checks to refresh the comment count.
				AppHelper.openVotersAndCommentForResult(MicroVideoDetailActivity.this, programId, programName, 18);		
			}
		});			
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.openShare(MicroVideoDetailActivity.this, info.getWeibo_content(), info.getWeibo_pic(), programId,"", info.getWeibo_tail());
			}
		});		
	}
	
	private void showSerialDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你收藏了一部正在更新的电视剧，当该剧更新时我们会通知你");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * Chooses between the series-follow and collect wordings, each in a collected and an
	 * uncollected form.
	 */
	private String getCollectLabel(boolean collected) {
		if (this.serialized) {
			return collected ? "已追剧" : "追剧";
		}
		return collected ? "已收藏" : "收藏";
	}
	
	/**
	 * Records the state in the button's tag and re-installs the click handler, so the next tap
	 * reads the state set here. CollectTask calls this again after a successful request to flip
	 * the state.
	 */
	public void updateCollectionState(boolean collected) {
		collectionButton.setTag(collected);
		if (collected) {
			collectionText.setText(this.getCollectLabel(collected));
			collectionIcon.setImageResource(R.drawable.android_detail_collect_icon);
			
		}
		else {
			collectionText.setText(this.getCollectLabel(collected));
			collectionIcon.setImageResource(R.drawable.android_detail_uncollect_icon);
		}
		
		collectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(userProfile == null){
					AppHelper.openLogin((Context) MicroVideoDetailActivity.this);
				}
				else {
					// The tag holds the state last passed to updateCollectionState, so a collected
					// program sends an uncollect request and the reverse.
					boolean collected = (Boolean)v.getTag();
					if (collectTask == null) {
						if (collected) {						
							collectTask = new CollectTask(MODE_UNCOLLECT);
							collectTask.execute();
						}
						else {
							collectTask = new CollectTask(MODE_COLLECT);
							collectTask.execute();
						}
					}
				}
			}
		});
	}

	/**
	 * A count of 0 shows the name itself, 1 to 99 show the number (e.g. 42 shows "42"), and 100 or
	 * more, such as 150, show "99+".
	 */
	public void setCountText(TextView textView, String name, int count) {
		if (count == 0) {
			textView.setText(name);
		}
		else if (count > 0 && count < 100) {
			textView.setText("" + count);
		}
		else {
			textView.setText("99+");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 14 from the comment screen updates the count; a missing or
		// unparsable extra becomes 0 and so shows the plain label.
		if(requestCode == 18 && resultCode == 14){
			String count = data.getStringExtra("INTENT_PROGRAM_COMMENT_COUNT_KEY");
			this.setCountText(commentText, "评论", AppHelper.parseIntOrDefault(count, 0));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Fetches the program detail in the background while the loading layout covers the content. It
	 * then binds the result, or closes the screen when the response is rejected or has no data.
	 */
	public class LoadDetailTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Without a logged-in user the request is made with an empty uid.
			String uid = "";
			if (userProfile != null) {
				uid = userProfile.getId();
			}
			detailContent = GardatraApi.getProgramDetail(programId, uid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingLayout.setVisibility(View.INVISIBLE);
			detailContainer.setVisibility(View.VISIBLE);
			// The loading layout is hidden before the check, so the failure path also uncovers the
			// content until the screen finishes.
			if (AppHelper.handleResponse(detailContent, MicroVideoDetailActivity.this, false)
					&& detailContent.getData() != null) {
				programType = detailContent.getData().getBaseinfo().getProgram_type();
				titleText.setText(detailContent.getData().getBaseinfo().getProgram_name());
				programName = detailContent.getData().getBaseinfo().getProgram_name();
				bindDetail(detailContent.getData().getBaseinfo(), detailContent.getData().getVideos());
				// Stored after bindDetail, whose handlers use the list passed as the parameter
				// rather than this field.
				videos = detailContent.getData().getVideos();
			}
			else {
				IKanApplication.scheduleFinish(MicroVideoDetailActivity.this);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);
			detailContainer.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}
	}

	/**
	 * Sends an add or delete favorite request according to mode, shows a cancelable progress
	 * dialog meanwhile, and updates the collection button only when the response is accepted.
	 */
	public class CollectTask extends AsyncTask<Void, Void, Void> {
		private int mode;
		private ProgressDialog progressDialog = null;
		private BaseContent result = null;

		CollectTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected Void doInBackground(Void... params) {
            // userProfile is non-null here because the click handler only creates this task for a
            // logged-in user.
            if (mode == MODE_COLLECT) {
            	result = GardatraApi.addFavorite(userProfile.getId(), 
            			userProfile.getToken(), programId);
            }
            else {
            	result = GardatraApi.deleteFavorite(userProfile.getId(), 
            			userProfile.getToken(), programId);
            }
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (AppHelper.handleResponse(result, MicroVideoDetailActivity.this, true)) {
				if (this.mode == MODE_COLLECT) {
					if (serialized) {
						// the serial notice dialog is shown at most twice
						int guideCount = SettingsStore.getCollectionGuideShowCount(MicroVideoDetailActivity.this);
						// With a stored count of 1 the dialog shows and the count becomes 2; every
						// later collect finds 2 and skips the dialog.
						if (guideCount < 2) {
							guideCount++;
							SettingsStore.setCollectionGuideShowCount(guideCount);
							showSerialDialog();
						}
					}
					AppHelper.showToast("收藏成功，你可以稍后观看", 10);
					updateCollectionState(true);
					uncollected = false;
					PageTracker.onEvent(MicroVideoDetailActivity.this, "Collection");
				}
				else {
					AppHelper.showToast("已从收藏中移除", 10);
					updateCollectionState(false);
					uncollected = true;
				}
			}
			// Cleared whether or not the request succeeded, so the collection button accepts the
			// next tap.
			collectTask = null;
			super.onPostExecute(arg);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MicroVideoDetailActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			// Cancelling only closes the dialog; the request keeps running and collectTask stays
			// set until onPostExecute.
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPreExecute();
		}
	}
	
	
	private VoteUpTask voteUpTask = null;

	/**
	 * Sends an upvote for the program in the background; the request is skipped when no user is
	 * logged in, and upvoted is never changed from true.
	 */
	private class VoteUpTask extends AsyncTask<Void, Void, Void> {
		private BaseContent result = null;
		private boolean upvoted = true;

		@Override
		protected Void doInBackground(Void... params) {
			if (userProfile != null) {
				result = GardatraApi.voteProgram(
						userProfile.getId(),
						userProfile.getToken(),
						programId,
						upvoted);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void arg) {
			// Releases the reference held by the activity once the request completes.
			voteUpTask = null;
		}

		@Override
		protected void onPreExecute() {
		}
	}
}
