/*
 * Account management screen: shows the cached avatar and nickname and, on every resume, the city
 * name of the current user, and routes all taps through one listener that dispatches by view id.
 * Avatar changes run as a chain: the pick or capture result reaches onActivityResult, which starts
 * cropImage; the crop result goes to saveAvatarBitmap, which writes a JPEG file and, on
 * confirmation, starts UploadAvatarTask to call uploadAvatar. Password and nickname changes
 * validate dialog input and then run their own AsyncTask. Each task field stays non-null while
 * that task runs, so a second start is refused until onPostExecute clears it.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.file.SaveResult;
import com.solmevia.ui.R;
import com.solmevia.utility.InputValidator;
import com.solmevia.utility.MultipartUploader;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.BaseContent;
import com.gardatra.net.GardatraApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class SetUserInfoActivity extends Activity {
	private TextView cityNameView;
	public TextView nicknameTextView;
	public RelativeLayout backButtonLayout;
	public TextView titleTextView;
	public ImageView avatarImageView;
	public Button actionButton;
	public EditText nicknameEditText = null;
	public Button nicknameButton;
	public Button passwordButton;
	public Button locationButton;
	public Button logoutButton;
	public Button bindButton;

	/**
	 * Holds the bitmap from the most recent crop result's "data" extra.
	 */
	public Bitmap avatarBitmap = null;
	public String pendingText = null;
	
	/**
	 * Read in onCreate and re-read in onResume and in each task's doInBackground; initViews and
	 * onResume check it for null before use.
	 */
	private UserProfile userProfile = null;
	/**
	 * Used as the header title and passed as the "parentname" extra to the location and
	 * account-bind screens.
	 */
	private static final String TITLE_ACCOUNT_MANAGEMENT = "\u8d26\u53f7\u7ba1\u7406";
	/**
	 * Each of these three task fields is non-null only while its task runs; the dialog handlers
	 * start a task only when the field is null, and the task sets it back to null in
	 * onPostExecute, so repeated confirms during a run are ignored.
	 */
	public UploadAvatarTask uploadTask = null;
	public PasswordChangeTask passwordTask = null;
	public NicknameUpdateTask nicknameTask = null;

	/**
	 * Shared by the header back button, the settings buttons, the avatar image and both buttons of
	 * the photo dialog, so every id handled here must be unique across those layouts.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.dialog_choose_photo:
					// pickPhotoDialog is assigned in showAvatarDialog, the only place these two
					// dialog buttons get this listener, so it is set whenever these cases run.
					pickPhotoDialog.dismiss();
					choosePhoto();
					break;
				case R.id.dialog_take_photo:
					pickPhotoDialog.dismiss();
					takePhoto();
					break;
				case R.id.set_image_avatar:
					showAvatarDialog();
					break;
				case R.id.btn_set_nickname:
					showNicknameDialog();
					break;
				case R.id.btn_set_password:
					showChangePasswordDialog();
					break;
				case R.id.btn_set_location:
					openLocationSettings();
					break;
				case R.id.btn_bind:
					openThirdAccountBind();
					break;
				case R.id.btn_logout:
					// Exceptions from logout are only printed, so the switch to the login screen
					// below happens whether or not logout succeeded.
					try {
						IkanUtils.logout();
						IkanUtils.showToast("\u6ce8\u9500\u6210\u529f", 10);
						IkanUtils.isInitialized = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent();
					intent.setClass(SetUserInfoActivity.this, LoginActivity.class);
					startActivity(intent);
					// Finishing removes this screen from the back stack after the switch to login.
					finish();
					break;
				case R.id.gardatra_second_title_left_btn:
					finish();
					break;
			}
		}
	};
	public static final String IMAGE_MIME_TYPE = "image/*";
	/**
	 * onActivityResult compares against PICK_IMAGE_REQUEST (0), TAKE_PHOTO_REQUEST (1) and
	 * CROP_IMAGE_REQUEST (2); CAPTURE_IMAGE_REQUEST and CROP_RESULT_REQUEST carry the same values
	 * 1 and 2.
	 */
	public static final int PICK_IMAGE_REQUEST = 0;
	public static final int CAPTURE_IMAGE_REQUEST = 1;
	public static final int CROP_IMAGE_REQUEST = 2;
	public Uri imageUri = null;
	/**
	 * Set to true on each onActivityResult call, whatever the request or result code.
	 */
	public boolean resultReceived = false;
	public Button takePhotoButton;
	public Button choosePhotoButton;
	public Button unusedButton;
	public AlertDialog pickPhotoDialog;
	public AlertDialog passwordDialog;
	public EditText oldPasswordEditText = null;
	public EditText newPasswordEditText = null;
	public static final int TAKE_PHOTO_REQUEST = 1;
	public static final int CROP_RESULT_REQUEST = 2;
	public static final int RESULT_FLAG_ONE = 1;
	public static final int RESULT_FLAG_TWO = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called ahead of the AppCache read below, with the application context rather than the
		// activity.
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.register_set_avatar);

		userProfile = AppCache.getCurrentUser();
		
		// Must follow the userProfile assignment, because initViews reads the nickname from it.
		initViews();
	}

	public void initViews() {
		backButtonLayout = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		backButtonLayout.setOnClickListener(clickListener);
		titleTextView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleTextView.setText(TITLE_ACCOUNT_MANAGEMENT);
		avatarImageView = (ImageView) findViewById(R.id.set_image_avatar);
		cityNameView = (TextView) findViewById(R.id.city_name);
		nicknameTextView = (TextView) findViewById(R.id.text_nickname);
		nicknameButton = (Button) findViewById(R.id.btn_set_nickname);
		passwordButton = (Button) findViewById(R.id.btn_set_password);
		locationButton = (Button) findViewById(R.id.btn_set_location);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		bindButton = (Button) findViewById(R.id.btn_bind);
		
		logoutButton.setOnClickListener(clickListener);
		nicknameButton.setOnClickListener(clickListener);
		passwordButton.setOnClickListener(clickListener);
		locationButton.setOnClickListener(clickListener);
		avatarImageView.setOnClickListener(clickListener);
		bindButton.setOnClickListener(clickListener);
		
		// Same cache key that uploadAvatar replaces after a successful upload, so the screen opens
		// with the last uploaded avatar when one is cached.
		Bitmap cachedBitmap = AppCache.loadCachedBitmap("avatar.jpg");
		if (cachedBitmap != null) {
			avatarImageView.setImageBitmap(cachedBitmap);
		}
		
		// The nickname is written only when a profile exists and its nickname is non-empty;
		// otherwise the layout's own text remains.
		if (userProfile != null && !userProfile.getNickname().equals("")) {
			nicknameTextView.setText(userProfile.getNickname());
		}
	}
	
	public void goBack() {
		finish();
	}
	
	/**
	 * Opens the location settings screen.
	 */
	public void openLocationSettings() {
		Intent intent = new Intent();
		intent.setClass(this, SetLocationActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("parentname", TITLE_ACCOUNT_MANAGEMENT);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Mirrors openLocationSettings, passing the same "parentname" extra to a different screen.
	 */
	public void openThirdAccountBind() {		
		Intent intent = new Intent();
		intent.setClass(this, ThirdAccountBindActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("parentname", TITLE_ACCOUNT_MANAGEMENT);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * The camera writes the full image to temp_avatar.jpg through EXTRA_OUTPUT; onActivityResult
	 * rebuilds that file's Uri with AppHelper.toImageCachePath instead of reading returned data,
	 * so both helpers must resolve the same name to the same file.
	 */
	public void takePhoto() {
	    Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    File imageOutput = new File(IkanUtils.getImageCachePath("temp_avatar.jpg"));
	    
        captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageOutput));
        startActivityForResult(captureImageIntent, TAKE_PHOTO_REQUEST);
	}
	
	/**
	 * ACTION_GET_CONTENT with the openable category and an image MIME type; the chosen item's Uri
	 * comes back as data.getData() in onActivityResult.
	 */
	public void choosePhoto() {
		Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
	    pickImageIntent.setType(IMAGE_MIME_TYPE);
        startActivityForResult(pickImageIntent, PICK_IMAGE_REQUEST);
	}

	/**
	 * The inflated layout gets the screen width as its minimum width so the dialog spans the
	 * display; its two buttons reuse clickListener, which dismisses pickPhotoDialog before acting.
	 */
	void showAvatarDialog() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_setavatar_style, null);
		layout.setMinimumWidth(width);

		pickPhotoDialog = new AlertDialog.Builder(this).setTitle("\u9009\u53d6\u7167\u7247")
				.setView(layout).create();
		takePhotoButton = (Button) layout.findViewById(R.id.dialog_take_photo);
		choosePhotoButton = (Button) layout
				.findViewById(R.id.dialog_choose_photo);
		takePhotoButton.setOnClickListener(this.clickListener);
		choosePhotoButton.setOnClickListener(this.clickListener);
		pickPhotoDialog.show();
	}

	void showChangePasswordDialog() {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.dialog_change_password, null);
		oldPasswordEditText = (EditText) layout
				.findViewById(R.id.dialog_change_password_old);
		newPasswordEditText = (EditText) layout
				.findViewById(R.id.dialog_change_password_new);
		passwordDialog = new AlertDialog.Builder(this).setTitle("\u4fee\u6539\u5bc6\u7801")
				.setView(layout)
				.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The new password is checked first, then the old one, each against a
						// minimum of 6; a failed check shows a toast, and the standard positive
						// button still closes the dialog, so the user must reopen it.
						if (!InputValidator.isValidPassword(newPasswordEditText.getText()
								.toString(), 6)) {
							IkanUtils.showToast("\u65b0\u5bc6\u7801\u6700\u5c11\u516d\u4e2a\u5b57\u7b26,\u53ef\u4ee5\u662f\u5b57\u6bcd\u548c\u6570\u5b57", 10);
						} else if (!InputValidator.isValidPassword(oldPasswordEditText
								.getText().toString(), 6)) {
							IkanUtils.showToast("\u539f\u5bc6\u7801\u8f93\u5165\u9519\u8bef", 10);
						} else {
							// A confirm while a change is still running does nothing.
							if (passwordTask == null) {
								passwordTask = new PasswordChangeTask(
										oldPasswordEditText.getText()
												.toString(), newPasswordEditText
												.getText().toString());
								passwordTask.execute();
							}
						}
					}
				})
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		passwordDialog.show();
	}
	
	void showNicknameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u8bf7\u8f93\u5165\u65b0\u6635\u79f0");
		nicknameEditText = new EditText(this);
		builder.setView(nicknameEditText);
		builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String nickname = nicknameEditText.getText().toString();

					// isValidNickname is given a limit of 12; on failure the field is cleared and
					// no task starts.
					if (!InputValidator.isValidNickname(nickname, 12)
							|| nickname == null) {
						IkanUtils.showToast("\u6635\u79f0\u4e0d\u5408\u6cd5", 0);
						nicknameEditText.setText("");
					} else {
						if (nicknameTask == null) {
							nicknameTask = new NicknameUpdateTask(nickname);
							nicknameTask.execute();
						}
					}
				}
		}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
		});
		builder.create().show();
	}
	
	/**
	 * Sets the dialog's private mShowing flag to false via reflection.
	 */
	public static void forceDialogHidden(AlertDialog dialog)
	{
		Field field = null;
		 
		// Looks up mShowing on the dialog class's direct superclass only, so this works only when
		// that superclass declares the field; any exception is printed and the dialog is left
		// unchanged.
		try {
			field = dialog.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			field.set(dialog, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the dialog's private mShowing flag to true via reflection.
	 */
	public static void forceDialogShown(AlertDialog dialog)
	{
		Field field = null;
		 
		// Same lookup as forceDialogHidden but sets the flag to true, with the same behaviour on
		// failure.
		try {
			field = dialog.getClass().getSuperclass().getDeclaredField(
					"mShowing");
			field.setAccessible(true);
			field.set(dialog, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For example, a picked image comes back with request 0 and a content Uri, goes to cropImage,
	 * returns with request 2 carrying an 80x80 bitmap, and ends in saveAvatarBitmap.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		resultReceived = true;
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, such as a cancelled pick, camera or crop, is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == PICK_IMAGE_REQUEST || requestCode == TAKE_PHOTO_REQUEST) {
				if (requestCode == PICK_IMAGE_REQUEST) {
					if (data == null) {
						return;
					}
					// A pick result carries the image Uri in its data; a missing intent stops the
					// flow here.
					imageUri = data.getData();
				} else {
					// A camera result is located through the file named in takePhoto, not through
					// the returned intent.
					imageUri = Uri.fromFile(new File(AppHelper.toImageCachePath("temp_avatar.jpg")));
				}
				cropImage(imageUri);
			} else if (requestCode == CROP_IMAGE_REQUEST) {
				// The crop activity puts the bitmap in the "data" extra because cropImage asks for
				// return-data.
				Bundle extras = data.getExtras();
				if (extras != null) {
					avatarBitmap = extras.getParcelable("data");
					try {
						saveAvatarBitmap(avatarBitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}
	
	/**
	 * Writes the cropped avatar to the upload file and asks whether to save it.
	 */
	public void saveAvatarBitmap(final Bitmap bitmap) throws IOException {
		File uploadFile = new File(AppHelper.toImageCachePath("upload_avatar.jpg"));
		// createNewFile returns false when the file exists; the output stream then overwrites it.
		uploadFile.createNewFile();
		
		FileOutputStream fOut = null;
		
		try {
			fOut = new FileOutputStream(uploadFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u4fdd\u5b58\u65b0\u5934\u50cf\uff1f");
		builder.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					if (uploadTask == null) {
						uploadTask = new UploadAvatarTask(bitmap);
						uploadTask.execute();
					}
				}
			}
		).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}
		).create().show();
	}

	/**
	 * Starts the system crop activity for the given image.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP_IMAGE_REQUEST);
	}
	
	/**
	 * Uploads the avatar in the background.
	 */
	public class UploadAvatarTask extends AsyncTask<Void, Void, Boolean> {
	    private Bitmap avatarBitmap = null;
	    private ProgressDialog progressDialog = null;
	    
		UploadAvatarTask(Bitmap bitmap) {
			avatarBitmap = bitmap;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            progressDialog = new ProgressDialog(SetUserInfoActivity.this);
			progressDialog.setMessage("\u4e0a\u4f20\u5934\u50cf\u4e2d...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return uploadAvatar(avatarBitmap);
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);

			progressDialog.cancel();
			if (success) {
				avatarImageView.setImageBitmap(avatarBitmap);
				IkanUtils.showToast("\u65b0\u5934\u50cf\u4fdd\u5b58\u6210\u529f",
						10);
			} else {
				IkanUtils.showToast("\u5934\u50cf\u4e0a\u4f20\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc",
						10);
			}
			// Cleared on both outcomes so a later confirmation can start a new upload.
			uploadTask = null;
		}
	}
	
	/**
	 * Uploads the saved avatar file and updates the local caches on success.
	 */
	public boolean uploadAvatar(Bitmap avatarBitmap) {
		try {
			String urlString = "http://upload.example/services2/rest/users/uploadFile?user_id="
					+ userProfile.getId() + "&token=" + userProfile.getToken();
			Map<String, String> params = new HashMap<String, String>();
			params.put("submit", "Submit");

			SaveResult uploadResult = MultipartUploader.upload(
					AppHelper.toImageCachePath("upload_avatar.jpg"),
					"image/jpg", urlString, params	
			);

			if (uploadResult != null && uploadResult.getStatus().equals("OK")) {
				// The old entry is removed before the new bitmap is cached under the same key,
				// then the bitmap is also stored under the returned file URL, and the upload file
				// is renamed to avatar.jpg.
				AppCache.removeCachedBitmap("avatar.jpg", true);				
				AppCache.cacheBitmap("avatar.jpg", avatarBitmap);
				BitmapFileCache.saveBitmap(uploadResult.getFileUrl(), avatarBitmap);
				AppHelper.renameFile(AppHelper.toImageCachePath("upload_avatar.jpg"), AppHelper.toImageCachePath("avatar.jpg"));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Changes the password in the background.
	 */
	public class PasswordChangeTask extends AsyncTask<Void, Void, Void> {
        BaseContent responseContent = null;
		private ProgressDialog progressDialog = null;
		private String oldPassword;
		private String newPassword;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(SetUserInfoActivity.this);
			progressDialog.setMessage("\u63d0\u4ea4\u4e2d...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		PasswordChangeTask(String old, String newPass) {
			oldPassword = old;
			newPassword = newPass;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The current user is re-read here, so the id sent is the one cached at run time.
			userProfile = AppCache.getCurrentUser();
			responseContent = GardatraApi.changePassword(userProfile.getId(), oldPassword, newPassword);

			return null;
		}

		@Override
		protected void onPostExecute(final Void param) {
			super.onPostExecute(param);

			progressDialog.cancel();
			// Handling runs after the progress dialog closes, with this activity and true passed
			// through.
			if (AppHelper.handleResponse(responseContent, SetUserInfoActivity.this, true)) {
				IkanUtils.showToast("\u5bc6\u7801\u4fee\u6539\u6210\u529f", 10);
			}
			
			passwordTask = null;
		}
	}
	
	/**
	 * Changes the nickname in the background.
	 */
	public class NicknameUpdateTask extends AsyncTask<Void, Void, Void> {
        BaseContent responseContent = null;
		private ProgressDialog progressDialog = null;
		String nickname;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = new ProgressDialog(SetUserInfoActivity.this);
			progressDialog.setMessage("\u63d0\u4ea4\u4e2d...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		NicknameUpdateTask(String nick) {
			nickname = nick;
		}

		@Override
		protected Void doInBackground(Void... params) {
			userProfile = AppCache.getCurrentUser();
			try {
				// URL-encodes the nickname as UTF-8 before the API call; for example "a b" becomes
				// "a+b". If encoding throws, responseContent stays null and is still passed to
				// handleResponse.
				String encodedNickname = URLEncoder.encode(nickname, "UTF-8");
				
				responseContent = GardatraApi.changeNickName(userProfile.getId(), userProfile.getToken(),
					encodedNickname);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
				
			return null;
		}

		@Override
		protected void onPostExecute(final Void param) {
			super.onPostExecute(param);
			progressDialog.cancel();
			
			if (AppHelper.handleResponse(responseContent, SetUserInfoActivity.this, true)) {
				// The unencoded nickname goes to the text view, the session prefs and the cached
				// user, so all three hold the same value.
				nicknameTextView.setText(nickname);
				IkanUtils.showToast("\u65b0\u6635\u79f0\u8bbe\u7f6e\u6210\u529f",	10);
				UserSessionPrefs.setNickname(SetUserInfoActivity.this, nickname);
				AppCache.getCurrentUser().setNickname(nickname);
			}
			
			nicknameTask = null;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Paired with PageTracker.onResume in onResume.
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
	    super.onResume(); 
	    
	    // Re-read on every resume so the city reflects the cached user each time the screen
	    // returns to the front, including after SetLocationActivity; a missing or empty city code
	    // clears the text.
	    userProfile = AppCache.getCurrentUser();
		if (userProfile != null && userProfile.getCity_code() != null && !userProfile.getCity_code().equals("")) {
			cityNameView.setText(AppCache.getAreaName(userProfile.getCity_code(), true));
		} else {
			cityNameView.setText("");
		}
	    
		PageTracker.onResume(this);
	}
}
