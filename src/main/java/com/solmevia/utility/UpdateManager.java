package com.solmevia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.gardatra.net.GardatraApi;
import com.solmevia.common.AppConstants;
import com.solmevia.common.IkanUtils;
import com.solmevia.config.AppConfig;
import com.solmevia.file.VersionInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads and installs a package: the app's own new version, after checking the server for it,
 * or another package whose address the screen sets (the player's decoder).
 *
 * The screen's handler gets: 1 to show the dialog (the update offer for the app's own update, the
 * download progress for another package), 2 with the bytes loaded and the total in arg1 and arg2,
 * 3 when the package is downloaded and is to be installed. The screen calls back the matching
 * methods on its own thread.
 */
public class UpdateManager {
	/** The newest package of the app, beside the player's packages. */
	private static final String APP_APK_URL = "http://www.app.example/ikan.apk";
	private static final String AUTHORITY = "com.solmevia.ui.apk";
	private static final int MSG_SHOW = 1;
	private static final int MSG_PROGRESS = 2;
	private static final int MSG_FINISHED = 3;

	private Activity activity;
	private Handler handler;
	/** true: the app's own update, whose message 1 shows the update offer. */
	private boolean appUpdate;
	private VersionInfo newVersion = null;
	private String downloadUrl = null;
	private ProgressDialog progressDialog = null;
	private File apkFile;

	public UpdateManager(Activity activity, Handler handler, boolean appUpdate) {
		this.activity = activity;
		this.handler = handler;
		this.appUpdate = appUpdate;
		this.apkFile = new File(activity.getCacheDir(), AppConstants.tmpApkFileName);
	}

	/**
	 * Asks the server for the app's newest version (on a worker thread); true when its version
	 * code is above this app's. Then the download address is the app's package.
	 */
	public boolean checkForUpdate() {
		VersionInfo info = GardatraApi.checkVersion();
		int code;
		try {
			code = info == null ? 0 : Integer.parseInt(info.getVersionCode().trim());
		} catch (NumberFormatException e) {
			code = 0;
		}
		if (code > IkanUtils.getVersionCode(activity)) {
			newVersion = info;
			downloadUrl = APP_APK_URL;
			return true;
		}
		return false;
	}

	public Boolean checkNewVersion() {
		return checkForUpdate();
	}

	/** The offer of the version found; a forced update can't be put off. */
	public void showUpdateDialog() {
		if (newVersion == null || activity.isFinishing()) {
			return;
		}
		boolean forced = newVersion.getForceUpdate().equals("1") || newVersion.getForceUpdate().equals("true");
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("发现新版本 " + newVersion.getVersion())
				.setMessage(newVersion.getNotice()).setCancelable(!forced)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownload();
					}
				});
		if (!forced) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	public void showNoNewVersion() {
		new AlertDialog.Builder(activity).setTitle("慢慢看提示").setMessage("已是最新版本").setPositiveButton("确定", null)
				.show();
	}

	public void setDownloadUrl(String url) {
		this.downloadUrl = url;
	}

	/** Starts the download on a worker thread; without an address there is nothing to load. */
	public void startDownload() {
		if (downloadUrl == null) {
			Toast.makeText(activity, "没有适合本机的安装包", Toast.LENGTH_SHORT).show();
			return;
		}
		if (appUpdate) {
			showDownloadProgress();
		} else {
			handler.sendEmptyMessage(MSG_SHOW);
		}
		final String url = downloadUrl;
		new Thread() {
			@Override
			public void run() {
				download(url);
			}
		}.start();
	}

	private void download(String url) {
		HttpURLConnection connection = null;
		FileOutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(AppConfig.getInstance().toServerUrl(url)).openConnection();
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download answered " + connection.getResponseCode());
			}
			int total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int loaded = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				loaded += read;
				handler.obtainMessage(MSG_PROGRESS, loaded, Math.max(total, loaded)).sendToTarget();
			}
			in.close();
			out.close();
			out = null;
			handler.sendEmptyMessage(MSG_FINISHED);
		} catch (IOException e) {
			e.printStackTrace();
			failed();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void failed() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Toast.makeText(activity, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showDownloadProgress() {
		if (progressDialog == null && !activity.isFinishing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("正在下载...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/** In KB, so that the dialog's numbers stay readable. */
	public void updateProgress(int loaded, int total) {
		if (progressDialog != null) {
			progressDialog.setMax(Math.max(1, total / 1024));
			progressDialog.setProgress(loaded / 1024);
		}
	}

	public void updateDownloadProgress(int loaded, int total) {
		updateProgress(loaded, total);
	}

	/** Hands the downloaded package to the system's installer. */
	public void installApk() {
		dismissProgress();
		Uri uri = Build.VERSION.SDK_INT >= 24 ? Uri.parse("content://" + AUTHORITY + "/" + apkFile.getName())
				: Uri.fromFile(apkFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}

	public void installUpdate() {
		installApk();
	}

	public void onDownloadFinished() {
		installApk();
	}

	public void finishDownload() {
		installApk();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Lets the installer read the downloaded package from the app's cache, which a file address
	 * can't do since Android 7.
	 */
	public static class ApkProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = new File(getContext().getCacheDir(), AppConstants.tmpApkFileName);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "application/vnd.android.package-archive";
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
