/*
 * Shows a non-cancellable progress dialog while a background task polls until Vitamio reports
 * itself initialized. It then starts the activity named by the "package" and "className" extras,
 * forwarding the original data and extras plus the FROM_ME flag, and schedules this activity to
 * finish. The task is created anew on every onResume, and the screen is kept on while it waits.
 */
package io.vov.vitamio.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import io.vov.vitamio.Vitamio;

import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;

public class UnzipDecoderActivity extends Activity {

  public static final String EXTRA_MSG = "EXTRA_MSG";
  public static final String EXTRA_FILE = "EXTRA_FILE";

  public static final String FROM_ME = "fromVitamioInitActivity";

  private ProgressDialog mPD;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  protected void onResume() {
    super.onResume();

    new AsyncTask<Object, Object, Object>() {
      private boolean isInstall = false;

      @Override
      protected void onPreExecute() {
        mPD = new ProgressDialog(UnzipDecoderActivity.this);
        mPD.setCancelable(false);
        // The message resource id comes from EXTRA_MSG and defaults to load_video_decoder when the
        // extra is absent.
        mPD.setMessage(getString(getIntent().getIntExtra(EXTRA_MSG, R.string.load_video_decoder)));
        mPD.show();
      }

      @Override
      protected Object doInBackground(Object... params) {
        // Spins without any pause until isInitialized returns true; isInstall is read and written
        // only on this background thread.
        while (!isInstall) {
          isInstall = Vitamio.isInitialized(getApplicationContext());
        }
        return null;
      }

      @Override
      protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        mPD.cancel();
        Intent intent = getIntent();
        Intent newIntent = new Intent();
        newIntent.setClassName(intent.getStringExtra("package"), intent.getStringExtra("className"));
        newIntent.setData(intent.getData());
        // Copies every extra of the incoming intent, including package, className and EXTRA_MSG,
        // onto the forwarded intent.
        newIntent.putExtras(intent);
        newIntent.putExtra(LibsChecker.FROM_ME, true);
        startActivity(newIntent);
        IKanApplication.scheduleFinish(UnzipDecoderActivity.this);
      }

    }.execute();
  }
}
