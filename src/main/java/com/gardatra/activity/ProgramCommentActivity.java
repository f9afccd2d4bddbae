/*
 * Lets a logged-in user write a comment of up to 100 characters on a program, optionally attach a
 * screen capture, and post it with flags for syncing to two microblog accounts. onCreate builds
 * the views, creates a ShareBindingController over the two share buttons and starts ParmsLoadTask,
 * whose result decides whether the insert-picture button appears. A chosen capture comes back
 * through onActivityResult and is stored in selectedCapture, which submitComment turns into a
 * pic_id parameter. SubmitCommentTask posts off the main thread. On success it advances a throttle
 * that is shared across the process through two static fields.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.ResultCode;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ShareBindingController;
import com.gardatra.content.ScreenCaptureParmsContent;
import com.gardatra.content.ScreenCapturesContentList;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.HttpUtil;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgramCommentActivity extends Activity {

	/**
	 * The character limit, enforced by the text watcher and used in the remaining-count hint.
	 */
	private final static int MAX_COMMENT_LENGTH = 100;

	private RelativeLayout titleLeftButton;
	private Button submitButton;
	private Button tencentWeiboButton;
	private Button sinaWeiboButton;
	private EditText commentEdit = null;
	private TextView hintText = null;
	private TextView titleText = null;
	private UserProfile userProfile = null;
	private String programId = null;
	/**
	 * Holds the binding state of the two share accounts. That state becomes the sync flags in
	 * submitComment and is refreshed on every resume.
	 */
	private ShareBindingController shareSync = null;
	private RelativeLayout screenCaptureRoot = null;
	private ImageView screenCaptureImage = null;
	private ImageButton insertPicButton = null;
	private ImageButton deletePicButton = null;
	/**
	 * The capture chosen for attachment; while it is null, submitComment sends no pic_id.
	 */
	private ScreenCapturesContentList.ScreenCapturesContent selectedCapture = null;
	/**
	 * Static, so the throttle window and the count survive closing and reopening this screen
	 * within the same process.
	 */
	private static long lastSubmitTime = 0;
	private static int submitCount = 0;
	private BitmapFileCache imageLoadConfig = new BitmapFileCache();
	private RelativeLayout middleRoot = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Make sure user is logged-in
		IkanUtils.logoutIfInvalid();

		setContentView(R.layout.gardatra_program_comment);
		programId = getIntent().getExtras().getString("id");

		// The views must exist before ShareBindingController is created, because it is handed the
		// two share buttons.
		this.initViews();

		this.shareSync = new ShareBindingController(this, sinaWeiboButton,
				tencentWeiboButton);

		new ParmsLoadTask().execute();
	}

	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void initViews() {
		this.middleRoot = (RelativeLayout) findViewById(R.id.gardatra_program_comment_middle_root);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.middleRoot
				.getLayoutParams();
		// The height is 55% of the width from AppHelper.calcWidthMinus(this, 0); for example, a
		// width of 720 gives (int)396.0 = 396.
		lp.height = (int) (AppHelper.calcWidthMinus(this, 0) * 0.55f);
		this.middleRoot.setLayoutParams(lp);

		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText("评论");

		hintText = (TextView) findViewById(R.id.comment_hint_text);

		tencentWeiboButton = (Button) findViewById(R.id.comment_tencent_weibo_btn);
		sinaWeiboButton = (Button) findViewById(R.id.comment_sina_weibo_btn);

		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submitButton = (Button) findViewById(R.id.comment_sumbit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input is refused here, but SubmitCommentTask later sends the
				// untrimmed text.
				if (commentEdit.getText().toString().trim().length() > 0) {
					// Refuses a submit when two have already succeeded and less than 10000 ms has
					// passed since the first of them. Trace: a success at t=0 stamps the time and
					// sets the count to 1; a success at 4 s sets it to 2; a click at 7 s is
					// refused; a click at 12 s goes through.
					if (System.currentTimeMillis() - lastSubmitTime < 10000
							&& submitCount == 2) {
						showMessage(getString(R.string.send_too_fast_hint));
					} else {
						new SubmitCommentTask().execute();
					}
				} else {
					IkanUtils.showToast("评论内容不能为空",
							Toast.LENGTH_SHORT);
				}
			}
		});

		this.commentEdit = (EditText) findViewById(R.id.comment_edit);
		this.commentEdit.addTextChangedListener(new TextWatcher() {
			private CharSequence beforeText;
			private int selectionStart = 0;
			private int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeText = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = commentEdit.getSelectionStart();
				selectionEnd = commentEdit.getSelectionEnd();

				// Over the limit, this deletes from one character before the cursor through the
				// selection end, then writes the buffer back into the field and moves the cursor
				// to the saved start.
				if (beforeText.length() > MAX_COMMENT_LENGTH) {
					IkanUtils.showToast("评论不能超过" + MAX_COMMENT_LENGTH
							+ "个字", Toast.LENGTH_SHORT);
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					commentEdit.setText(s);
					commentEdit.setSelection(tempSelection);
				}

				// With 30 characters, remaining is 70 and the hint shows 70. An empty field gives
				// 100, which is not below the limit, so the hint is cleared.
				int remaining = MAX_COMMENT_LENGTH - s.length();

				if (remaining < MAX_COMMENT_LENGTH) {
					String str = "剩余" + remaining + "个字";
					hintText.setText(str);
				} else {
					hintText.setText("");
				}

				// The hint turns red once the limit is reached (remaining is 0 or less) and is
				// grey otherwise.
				if (remaining <= 0)
					hintText.setTextColor(0xFFFF0000);
				else
					hintText.setTextColor(0xFF7A7F85);
			}
		});

		this.insertPicButton = (ImageButton) findViewById(R.id.gardatra_comment_insert_pic_btn);
		this.insertPicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// onActivityResult matches request code 9 and accepts only result code 13 with
				// data.
				AppHelper.openSelectPicture(ProgramCommentActivity.this,
						programId, "", 9);
			}
		});
		// Stays hidden until ParmsLoadTask confirms that capture parameters exist for this
		// program.
		this.insertPicButton.setVisibility(View.INVISIBLE);

		this.deletePicButton = (ImageButton) findViewById(R.id.gardatra_comment_delete_pic_btn);
		this.deletePicButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePicButton.setVisibility(View.GONE);
				insertPicButton.setVisibility(View.VISIBLE);

				// Clearing selectedCapture drops pic_id from the next submission.
				selectedCapture = null;
				screenCaptureImage.setImageBitmap(null);
			}
		});
		this.deletePicButton.setVisibility(View.INVISIBLE);

		this.screenCaptureRoot = (RelativeLayout) findViewById(R.id.gardatra_comment_screen_capture_root);
		this.screenCaptureImage = (ImageView) findViewById(R.id.gardatra_program_screen_capture_imageview);

	}

	/**
	 * Runs on SubmitCommentTask's background thread and waits for the HTTP call. It reads
	 * userProfile, which onResume loads, and returns the boolean from HttpUtil.submitXmlStatus.
	 */
	public boolean submitComment(String comment) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("program_play_id", programId));
		params.add(new BasicNameValuePair("user_id", userProfile.getId()));
		params.add(new BasicNameValuePair("token", userProfile.getToken()));

		if (this.selectedCapture != null)
			params.add(new BasicNameValuePair("pic_id", this.selectedCapture
					.getId()));

		// Each sync flag is sent as the string true or false, according to the state shareSync
		// last refreshed.
		if (this.shareSync.isSinaBound()) {
			params.add(new BasicNameValuePair("sync_to_sina", "true"));
		} else {
			params.add(new BasicNameValuePair("sync_to_sina", "false"));
		}

		if (this.shareSync.isTencentBound()) {
			params.add(new BasicNameValuePair("sync_to_tencent", "true"));
		} else {
			params.add(new BasicNameValuePair("sync_to_tencent", "false"));
		}

		params.add(new BasicNameValuePair("type", "text"));
		params.add(new BasicNameValuePair("content", comment));

		return HttpUtil.submitXmlStatus(
				"https://reviews.example/services2/rest/reviews/add", params,
				null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a user who logged in or switched account in another screen
		// is the one used for the next submission.
		userProfile = AppCache.getCurrentUser();
		shareSync.refresh();

		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		PageTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.imageLoadConfig.finalize();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Needs the insert button's request code and result code 13 with data; any other result,
		// including a cancel, leaves the current attachment as it was.
		if (requestCode == 9 && resultCode == 13 && data != null) {
			insertPicButton.setVisibility(View.INVISIBLE);
			deletePicButton.setVisibility(View.VISIBLE);
			// The new content object holds only the returned id and URL, which is all that
			// submitComment and the image display use.
			this.selectedCapture = new ScreenCapturesContentList.ScreenCapturesContent();

			this.selectedCapture.setId(data.getExtras().getString(
					"INTENT_SCREEN_CAPTURE_ID_KEY"));
			this.selectedCapture.setPic_url(data.getExtras().getString(
					"INTENT_SCREEN_CAPTURE_URL_KEY"));

			String bigImage = AppHelper.toLargeImageUrl(
					this.selectedCapture.getPic_url());
			// The cached original shows while the large image loads, as on the preview screen.
			ImageLoader.getInstance().display(bigImage, this.screenCaptureImage,
					this.imageLoadConfig.getBitmap(this.selectedCapture
							.getPic_url()), this.imageLoadConfig);
		}
	}

	/**
	 * Looks up the screen-capture parameters for programId in the background; its only visible
	 * effect is whether the insert-picture button appears.
	 */
	private class ParmsLoadTask extends
			AsyncTask<Void, Void, Void> {
		private ScreenCaptureParmsContent parmsContent = null;

		@Override
		protected Void doInBackground(Void... params) {
			this.parmsContent = GardatraApi
					.getScreenCaptureParms(programId);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onParmsLoaded(result);
		}

		protected void onParmsLoaded(Void result) {
			super.onPostExecute(result);

			// The button appears only when AppHelper.handleResponse accepts the response, data is
			// present and its id is non-empty; otherwise it stays invisible.
			if (AppHelper.handleResponse(this.parmsContent,
					ProgramCommentActivity.this, false)
					&& this.parmsContent.getData() != null
					&& !this.parmsContent.getData().getId().equals("")) {
				insertPicButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled and captures the text,
	 * doInBackground sends it, and handleResult reports the outcome on the main thread.
	 */
	private class SubmitCommentTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progressDialog = null;
		private String commentText = null;

		protected Boolean doInBackground(Void... notParam) {
			Boolean isSucess = false;
			// Empty text skips the network call and reports failure.
			if (!commentText.equals("")) {
				isSucess = submitComment(commentText);
			}
			return isSucess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProgramCommentActivity.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Read here on the UI thread, so doInBackground never has to touch the EditText.
			commentText = commentEdit.getText().toString();
		}

		protected void handleResult(Boolean result) {
			// Dismisses the dialog before any message or toast is shown.
			progressDialog.cancel();

			// The throttle counter advances after each accepted submit. It resets to 0 after the
			// third.
			if (IkanUtils.ensureLoggedIn(ProgramCommentActivity.this) && result) {
				// The window start is stamped only on the first success of a batch, so the
				// 10-second check in the submit handler measures from that first success.
				if (submitCount == 0)
					lastSubmitTime = System.currentTimeMillis();

				submitCount++;

				if (submitCount == 3)
					submitCount = 0;

				AppHelper.hideSoftInput(ProgramCommentActivity.this,
						commentEdit);
				IkanUtils.showToast("评论成功", Toast.LENGTH_SHORT);

				IKanApplication.scheduleFinish(ProgramCommentActivity.this);
			} else if (IkanApi.getLastStatus().equals(ResultCode.code110000)) // 含有非法词语
				showMessage(getString(R.string.part_word_exsit_hint));
			else if (IkanApi.getLastStatus().equals(ResultCode.code100008)) // 发送过快
				showMessage(getString(R.string.send_too_fast_hint));
			else if (IkanApi.getLastStatus().equals(ResultCode.code100009)) // 发送内容过多
				showMessage(getString(R.string.send_too_many_word_hint));
			else
				IkanUtils.showToast("评论失败，请稍后重试", Toast.LENGTH_SHORT);
		}
	}
}
