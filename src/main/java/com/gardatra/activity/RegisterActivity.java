/*
 * Collects an account, password and nickname, checks them locally, and registers the user through
 * GardatraApi in a background task. The confirm button converts the account with toHalfWidth, runs
 * validateInput, and only then starts RegisterTask. RegisterTask shows a blocking progress dialog
 * and calls the API off the main thread. On a successful response it stores the new user in
 * AppCache as logged in, starts the report and avatar download tasks, sets result code 10 and
 * schedules the activity to finish. Touches on the window hide the keyboard.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.AppConstants;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.AvatarDownloadTask;
import com.gardatra.base.ReportTask;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.RegisterResultContent;
import com.gardatra.net.GardatraApi;

public class RegisterActivity extends Activity {

    EditText accountEdit;

    EditText passwordEdit;

    EditText nicknameEdit;

    Button confirmButton;


    RelativeLayout titleLeftButton;                // title特有的左边按钮

    TextView titleView;                                // title区显示的文字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gardatra_create_account);
        initViews();
        // Returning false leaves the touch unconsumed, so normal touch handling continues after
        // the keyboard is hidden.
        getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                IkanUtils.hideKeyboard(RegisterActivity.this, v);
                return false;
            }
        });
    }

    void initViews() {
        titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
        titleView.setText("新用户注册");
        titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
        titleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.hideSoftInput(RegisterActivity.this, accountEdit);
                finish();

            }
        });
        accountEdit = (EditText) findViewById(R.id.gardatra_register_account_edit);
        passwordEdit = (EditText) findViewById(R.id.gardatra_register_password_edit);
        nicknameEdit = (EditText) findViewById(R.id.gardatra_register_nickname_edit);
        confirmButton = (Button) findViewById(R.id.gardatra_register_confirm_btn);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Full-width characters in the account are converted to half-width before
                // validation and registration; the password and nickname are used as typed.
                String account = AppHelper.toHalfWidth(accountEdit.getText().toString());
                String password = passwordEdit.getText().toString();
                String nickname = nicknameEdit.getText().toString();
                if (validateInput(account, password, nickname)) {
                    RegisterTask task = new RegisterTask(account, password, nickname);
                    task.execute();
                }
            }
        });

        // A cached value fills the account field and is then cleared, so it is used only once.
        if (AppConstants.cachedRequestUrl != null) {
            accountEdit.setText(AppConstants.cachedRequestUrl);
            accountEdit.selectAll();
            AppConstants.cachedRequestUrl = null;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each failure showing one toast.
     * Empty account, password and nickname are checked first, then email format, password format
     * and nickname validity. For example, an empty password together with a badly formed account
     * reports only the empty password.
     */
    boolean validateInput(String account, String password, String nickname) {

        if (account.equals("")) {
            AppHelper.showToast("邮箱或手机号码不能为空", 10);
            return false;
        }
        if (password.equals("")) {
            AppHelper.showToast("密码不能为空", 10);
            return false;
        }
        if (nickname.equals("")) {
            AppHelper.showToast("昵称不能为空", 10);
            return false;
        }
        if (!InputValidator.isEmailFormat(account)) {
            AppHelper.showToastResource(R.string.wrong_email_format, 10);
            return false;
        }

        if (!InputValidator.isPasswordFormat(password)) {
            AppHelper.showToastResource(R.string.register_wrong_password_formate, 10);
            return false;
        }

        if (!InputValidator.isNicknameValid(nickname)) {
            AppHelper.showToast("昵称过长", 10);
            return false;
        }

        return true;
    }

    private class RegisterTask extends AsyncTask<Void, Void, Void> {

        private String account = "";

        private String password = "";

        private String nickname = "";

        private ProgressDialog progressDialog = null;

        private RegisterResultContent result = null;

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(RegisterActivity.this);
            progressDialog.setMessage("注册中...");
            progressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog, so it stays until onRegistered cancels it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        public RegisterTask(String account, String password, String nickname) {
            this.account = account;
            this.password = password;
            this.nickname = nickname;
        }

        /**
         * Runs on the background thread and keeps the API response in the result field for
         * onRegistered.
         */
        protected Void register(Void... params) {
            result = GardatraApi.register(account, password, nickname);

            return null;
        }

        /**
         * The Void parameter shadows the result field, so the response is read through
         * this.result.
         */
        protected void onRegistered(Void result) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // On a failed response only the dialog is closed, and the form stays open for another
            // attempt.
            if (AppHelper.handleResponse(this.result, RegisterActivity.this, true)) {
                SettingsStore.setSiteId(0);
                ReportTask.launch(RegisterActivity.this, this.result.getData().getId(), this.result.getData().getToken());
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
                IkanUtils.showToastFromResource(R.string.register_success, 10);
                IkanUtils.addUserToHistory(account);
                // The new profile uses the typed account as its email and takes the token, id and
                // nickname from the server response.
                UserProfile up = new UserProfile();
                up.setEmail(account);
                up.setToken(this.result.getData().getToken());
                up.setId(this.result.getData().getId());
                up.setNickname(this.result.getData().getNickname());
                AppCache.setLastUser(up);
                // The profile just stored as the last user is passed to onUserLogin.
                AppCache.onUserLogin(AppCache.getLastUser());
                new AvatarDownloadTask().execute();
                // Result code 10 is set only on this success path.
                RegisterActivity.this.setResult(10);
                IKanApplication.scheduleFinish(RegisterActivity.this);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return register(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onRegistered(result);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.trackPause(this);
    }

}
