/*
 * Collects playback feedback for one topic item. Four checkable rows each toggle an image button
 * whose tag holds its Boolean state, and a text field takes free text. The title bar's right
 * button joins the labels of the checked rows with "||" and starts a background task. That task
 * passes the labels and the text to GardatraApi.submitPlayFeedback, along with the current user's
 * id and the channel and item ids read from the launching intent. While a task runs, the
 * feedbackTask field is non-null, so further taps are ignored; onPostExecute clears it.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.BaseContent;
import com.gardatra.net.GardatraApi;

public class PlayFeedBackActivity extends Activity
{
	private TextView nameText = null;
	private ImageButton cantPlayButton = null;
	private ImageButton contentSrcErrorButton = null;
	private ImageButton loadingErrorButton = null;
	private ImageButton contentLengthErrorButton = null;
	private TextView cantPlayText = null;
	private TextView contentSrcErrorText = null;
	private TextView loadingErrorText = null;
	private TextView contentLengthErrorText = null;
	private LinearLayout cantPlayRoot = null;
	private LinearLayout contentSrcErrorRoot = null;
	private LinearLayout loadingErrorRoot = null;
	private LinearLayout contentLengthErrorRoot = null;
	private EditText feedbackEdit = null;
	private RelativeLayout titleRightButton = null;

	private UserProfile userProfile = null;

	private SubmitFeedbackTask feedbackTask = null;

	private String channelId = "";
	private String topicItemId = "";
	private String topicItemName = "";

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardatra_play_feedback);
		// These extras are read before initViews because initViews shows topicItemName in
		// nameText.
		channelId = getIntent().getExtras().getString("INTENT_CHANNEL_ID_KEY");
		topicItemId = getIntent().getExtras().getString("INTENT_TOPIC_ITEM_ID_KEY");
		topicItemName = getIntent().getExtras().getString("INTENT_TOPIC_ITEM_NAME_KEY");
		userProfile = AppCache.getCurrentUser();
		initViews();
		
		// The listener hides the keyboard for touches that reach the window's root view. Returning
		// false leaves the event unconsumed.
		this.getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				IkanUtils.hideKeyboard(PlayFeedBackActivity.this, v);
				return false;
			}
		});
	}

	/**
	 * Stores the state as a Boolean tag, which the toggle handlers and buildFeedbackContent later
	 * cast and unbox. Each button must therefore pass through here before any click, or that
	 * unboxing of a null tag throws.
	 */
	private void updateCheckState(View v, boolean checked)
	{
		if (!checked)
		{
			v.setBackgroundResource(R.drawable.android_channelhall_setting_uncheck_pressed);
		}
		else
		{
			v.setBackgroundResource(R.drawable.android_channelhall_setting_check_pressed);
		}
		v.setTag(checked);
	}

	/**
	 * 初始化界面相关的控件对象与方法
	 */
	private void initViews()
	{
		TextView title = (TextView) findViewById(R.id.gardatra_second_titlebar2_title);
		title.setText("反馈");
		RelativeLayout leftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		leftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		nameText = (TextView) findViewById(R.id.gardatra_play_name_text);
		nameText.setText(topicItemName);
		cantPlayButton = (ImageButton) findViewById(R.id.gardatra_cant_play_btn);
		contentSrcErrorButton = (ImageButton) findViewById(R.id.gardatra_content_src_error_btn);
		loadingErrorButton = (ImageButton) findViewById(R.id.gardatra_loading_error_btn);
		contentLengthErrorButton = (ImageButton) findViewById(R.id.gardatra_content_length_error_btn);
		// Gives every button an unchecked tag before its row's click handler can read it.
		updateCheckState(cantPlayButton, false);
		updateCheckState(contentSrcErrorButton, false);
		updateCheckState(loadingErrorButton, false);
		updateCheckState(contentLengthErrorButton, false);
		cantPlayRoot = (LinearLayout) findViewById(R.id.gardatra_cant_play_root);
		// A tap anywhere in the row flips its button. Each later row repeats this pattern for its
		// own button.
		cantPlayRoot.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				boolean check = (Boolean) cantPlayButton.getTag();
				check = !check;
				updateCheckState(cantPlayButton, check);
			}
		});
		contentSrcErrorRoot = (LinearLayout) findViewById(R.id.gardatra_content_src_error_root);
		contentSrcErrorRoot.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				boolean check = (Boolean) contentSrcErrorButton.getTag();
				check = !check;
				updateCheckState(contentSrcErrorButton, check);
			}
		});
		loadingErrorRoot = (LinearLayout) findViewById(R.id.gardatra_loading_error_root);
		loadingErrorRoot.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				boolean check = (Boolean) loadingErrorButton.getTag();
				check = !check;
				updateCheckState(loadingErrorButton, check);
			}
		});
		contentLengthErrorRoot = (LinearLayout) findViewById(R.id.gardatra_content_length_error_root);
		contentLengthErrorRoot.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				boolean check = (Boolean) contentLengthErrorButton.getTag();
				check = !check;
				updateCheckState(contentLengthErrorButton, check);
			}
		});
		cantPlayText = (TextView) findViewById(R.id.gardatra_cant_play_text);
		contentSrcErrorText = (TextView) findViewById(R.id.gardatra_content_src_error_text);
		loadingErrorText = (TextView) findViewById(R.id.gardatra_loading_error_text);
		contentLengthErrorText = (TextView) findViewById(R.id.gardatra_content_length_error_text);
		feedbackEdit = (EditText) findViewById(R.id.gardatra_play_feedback_edit);
		titleRightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		titleRightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps made while a submission is in flight do nothing until onPostExecute resets
				// the field.
				if (feedbackTask == null)
				{
					AppHelper.hideSoftInput(PlayFeedBackActivity.this, feedbackEdit);
					String cont1 = buildFeedbackContent();
					String cont2 = feedbackEdit.getText().toString();
					// A submission needs at least one checked row or some typed text. When both
					// are empty, only a prompt is shown.
					if (cont1.equals("") && cont2.equals(""))
					{
						AppHelper.showToast("请选择反馈内容", 10);
					}
					else
					{
						feedbackTask = new SubmitFeedbackTask(cont1, cont2);
						feedbackTask.execute();
					}
				}
			}
		});
	}

	/**
	 * Appends the label text of each checked row followed by "||", in fixed row order. For
	 * example, checking the first and third rows gives "label1||label3||", with a trailing
	 * separator. With nothing checked, the result is the empty string.
	 */
	private String buildFeedbackContent()
	{
		String cont = "";
		if ((Boolean) cantPlayButton.getTag())
		{
			cont += cantPlayText.getText() + "||";
		}
		if ((Boolean) contentSrcErrorButton.getTag())
		{
			cont += contentSrcErrorText.getText() + "||";
		}
		if ((Boolean) loadingErrorButton.getTag())
		{
			cont += loadingErrorText.getText() + "||";
		}
		if ((Boolean) contentLengthErrorButton.getTag())
		{
			cont += contentLengthErrorText.getText() + "||";
		}
		return cont;
	}

	private class SubmitFeedbackTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * The dialog is non-cancelable, so the user waits on it until onPostExecute cancels it.
		 */
		private ProgressDialog progressDialog = null;
		/**
		 * Holds the API response, because doInBackground returns Void. onPostExecute reads it
		 * through this.result, since its own parameter shadows the name.
		 */
		private BaseContent result = null;
		private String content = null;
		private String contact = null;

		public SubmitFeedbackTask(String content, String contact)
		{
			this.content = content;
			this.contact = contact;
		}

		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = new ProgressDialog(PlayFeedBackActivity.this);
			progressDialog.setMessage("提交反馈中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		protected Void doInBackground(Void... params)
		{
			// With no cached user profile, an empty id is sent instead.
			result = GardatraApi.submitPlayFeedback(userProfile != null ? userProfile.getId() : "", channelId, topicItemId, content, contact);
			return null;
		}

		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			progressDialog.cancel();
			// The field is cleared before the response is checked, so a failed submission can be
			// retried.
			feedbackTask = null;
			// A toast is shown and finishing is scheduled only when handleResponse accepts the
			// result.
			if (AppHelper.handleResponse(this.result, PlayFeedBackActivity.this, true))
			{
				IkanUtils.showToast("提交反馈成功，感谢支持！", Toast.LENGTH_SHORT);
				IKanApplication.scheduleFinish(PlayFeedBackActivity.this);
			}
		}
	}

	protected void onResume()
	{
		super.onResume();
		// Paired with onPagePause below, so each visible period is reported.
		PageTracker.onPageResume(this);
	}

	protected void onPause()
	{
		super.onPause();
		PageTracker.onPagePause(this);
	}
}
