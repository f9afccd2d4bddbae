/*
 * Lets a signed-in user edit a short text, capped at 100 characters, and post it with the picture
 * key and item ids from the launching intent to whichever social accounts are bound. onCreate
 * reads the intent extras and builds the views. It then wraps the four platform buttons in a
 * ShareImageController, which later reports which accounts are bound. onResume reloads the current
 * user and the bindings. The send button checks login, then bindings, then non-empty text before
 * running ShareTask, whose result decides whether the screen finishes or refreshes its account
 * state.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ShareImageController;
import com.gardatra.content.BaseContent;
import com.gardatra.net.GardatraApi;

public class GardatraShareActivity extends Activity {
    /**
     * Upper bound on comment length, enforced by the text watcher and used for the remaining-count
     * hint.
     */
    private static final int MAX_CONTENT_LENGTH = 100;

    private RelativeLayout titleLeftButton;
    private RelativeLayout titleRightButton;

    private EditText commentEdit = null;
    private TextView commentHintText = null;
    private TextView titleText = null;

    private ImageButton tencentWeiboButton;
    private ImageButton sinaWeiboButton;
    private ImageButton qqZoneButton;
    private ImageButton renrenButton;

    /**
     * Null until onResume loads the current user; while null, the send button opens the login
     * screen instead of sharing.
     */
    private UserProfile userProfile = null;

    private String shareContent = "";
    private String sharePicKey = "";
    private String shareId = "";
    private String topicItemId = "";
    private String trailId = "";
    private ShareImageController shareButtonsHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IkanUtils.ensureUserProfile(this
                .getApplicationContext());

        setContentView(R.layout.gardatra_share);

        Intent intent = this.getIntent();

        // The intent must carry extras, or getExtras() returns null and this throws; a missing key
        // sets the field to null, replacing its empty default.
        this.shareContent = intent.getExtras().getString(
                "INTENT_SHARE_CONTENT_KEY");
        this.sharePicKey = intent.getExtras().getString(
                "INTENT_SHARE_PIC_KEY");
        this.shareId = intent.getExtras().getString("id");

        this.trailId = intent.getExtras().getString(
                "INTENT_SHARE_TRAIL_KEY");

        this.topicItemId = intent.getExtras().getString(
                "INTENT_TOPIC_ITEM_ID_KEY");

        initViews();

        // Built after initViews because it needs the four button views; the send listener set in
        // initViews only reads it on click, by which time it exists.
        shareButtonsHelper = new ShareImageController(this,
                sinaWeiboButton, tencentWeiboButton, renrenButton,
                qqZoneButton);
    }

    /**
     * Initialize ui views.
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.gardatra_second_titlebar2_title);
        titleText.setText("分享");

        commentHintText = (TextView) findViewById(R.id.gardatra_share_comment_hint_text);

        tencentWeiboButton = (ImageButton) findViewById(R.id.gardatra_share_tencent_weibo_btn);
        sinaWeiboButton = (ImageButton) findViewById(R.id.gardatra_share_sina_weibo_btn);
        qqZoneButton = (ImageButton) findViewById(R.id.gardatra_share_qqzone_btn);
        renrenButton = (ImageButton) findViewById(R.id.gardatra_share_renren_btn);

        this.titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
        this.titleLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.hideSoftInput(GardatraShareActivity.this, commentEdit);
                finish();
            }
        });

        this.titleRightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton);
        this.titleRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: no user opens login; none of the four accounts bound shows
                // a toast; empty text shows another toast; only then does the share task start.
                if (userProfile == null) {
                    AppHelper.openLogin((Context) GardatraShareActivity.this);
                } else if (!shareButtonsHelper.isSinaBound()
                        && !shareButtonsHelper.isTencentBound()
                        && !shareButtonsHelper.isRenrenBound()
                        && !shareButtonsHelper.isQqBound()) {
                    AppHelper.showToast("请先绑定新浪或腾讯微博", 10);
                } else if (commentEdit.getText().toString().length() <= 0) {
                    AppHelper.showToast("分享内容不能为空", 10);
                } else {
                    new ShareTask().execute();
                }
            }
        });

        this.commentEdit = (EditText) findViewById(R.id.gardatra_share_comment_edit);

        // The text watcher is added after this, so prefilling the passed content neither triggers
        // it nor truncates it; the cursor goes to the end and the hint matches the prefilled
        // length.
        this.commentEdit.setText(this.shareContent);
        this.commentEdit.setSelection(this.commentEdit.length());
        this.updateRemainingCount(this.commentEdit.length());

        this.commentEdit.addTextChangedListener(new TextWatcher() {

            private CharSequence beforeText;
            private int selectionStart;
            private int selectionEnd;

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                beforeText = s;
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // do nothing
            }

            public void afterTextChanged(Editable s) {
                selectionStart = commentEdit.getSelectionStart();
                selectionEnd = commentEdit.getSelectionEnd();

                // Past 100 characters, everything from index 100 on is deleted, the text re-set
                // and the cursor moved to the end; e.g. pasting up to 130 characters keeps the
                // first 100 and the hint shows 0 remaining in red. setText re-enters this watcher,
                // but the length is then 100, so no further cut happens.
                if (beforeText.length() > MAX_CONTENT_LENGTH) {
                    IkanUtils.showToast("分享内容不能超过" + MAX_CONTENT_LENGTH + "个字",
                            0);

                    s.delete(MAX_CONTENT_LENGTH, s.length());
                    int tempSelection = s.length();
                    commentEdit.setText(s);
                    commentEdit.setSelection(tempSelection);
                }

                updateRemainingCount(s.length());
            }
        });
    }

    private void updateRemainingCount(int length) {
        // Example: 30 characters gives 70 remaining, shown in grey; 0 characters gives 100, which
        // is not below the max, so the hint is cleared; 100 characters gives 0 and the colour
        // turns red.
        int remainingLength = MAX_CONTENT_LENGTH - length;

        if (remainingLength < MAX_CONTENT_LENGTH) {
            String hintText = "剩余" + remainingLength + "个字";
            commentHintText.setText(hintText);
        } else {
            commentHintText.setText("");
        }

        if (remainingLength <= 0) {
            commentHintText.setTextColor(0xFFFF0000);
        } else {
            commentHintText.setTextColor(0xFF7A7F85);
        }
    }

    /**
     * Posts the share content to the bound accounts.
     */
    private class ShareTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog progressDialog = null;
        private String content = null;

        private boolean sinaChecked = false;
        private boolean tencentChecked = false;
        private boolean qqZoneChecked = false;
        private boolean renrenChecked = false;

        private BaseContent result = null;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed by the user, which blocks further taps until
            // onShareFinished cancels it.
            progressDialog = new ProgressDialog(GardatraShareActivity.this);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Text and binding flags are copied here on the UI thread, so doInBackground works
            // only with these copies and touches no views.
            content = commentEdit.getText().toString();

            if (GardatraShareActivity.this.shareButtonsHelper.isSinaBound()) {
                sinaChecked = true;
            }

            if (GardatraShareActivity.this.shareButtonsHelper.isTencentBound()) {
                tencentChecked = true;
            }

            if (GardatraShareActivity.this.shareButtonsHelper.isRenrenBound()) {
                renrenChecked = true;
            }

            if (GardatraShareActivity.this.shareButtonsHelper.isQqBound()) {
                qqZoneChecked = true;
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread; userProfile is non-null here because the send button only
            // starts this task when a user is loaded.
            result = GardatraApi.addToShareList(userProfile.getId(),
                    userProfile.getToken(), content, sharePicKey, shareId,
                    topicItemId, trailId, sinaChecked, tencentChecked,
                    qqZoneChecked, renrenChecked);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onShareFinished(result);
        }

        protected void onShareFinished(Void result) {
            progressDialog.cancel();
            // this.result is the API response field, not the Void parameter. On success the
            // activity is scheduled to finish and a success toast shown; otherwise the current
            // user and the account bindings are reloaded from the cache before the user tries
            // again.
            if (AppHelper.handleResponse(this.result, GardatraShareActivity.this, true)) {
                IKanApplication.scheduleFinish(GardatraShareActivity.this);
                AppHelper.showToast("分享成功", 10);
            } else {
                userProfile = AppCache.getCurrentUser();
                GardatraShareActivity.this.shareButtonsHelper.loadProfile();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on each resume so a login or account binding done in another screen applies
        // here.
        this.userProfile = AppCache.getCurrentUser();
        shareButtonsHelper.loadProfile();
        PageTracker.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPause(this);
    }
}
