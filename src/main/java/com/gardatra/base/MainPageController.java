/*
 * Drives a main screen's start-up and resume work: an optional home-shortcut prompt, a one-time
 * update check, a network sync and a once-a-day login coin reward. setup creates the UpdateManager
 * that both the handler and the background thread call, so it must run before any update message
 * is handled. The update check runs off the UI thread and reports through the handler, which calls
 * back into UpdateManager on the main looper. onResume and onPause maintain the resumed flag, so
 * the reward task shows its hint at once only while the screen is visible.
 */
package com.gardatra.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.utility.UpdateManager;
import com.gardatra.content.BaseContent;
import com.gardatra.net.GardatraApi;

import java.util.Date;

public class MainPageController
{
    private Activity activity = null;
    private boolean resumed = false;
    private boolean rewardPending = false;
    /**
     * Static, so the update check and the login hint happen once per process rather than once per
     * controller.
     */
    public static boolean isFirstRun = true;
    private UpdateManager helper = null;
    private GoldHint goldHint = null;
    /**
     * A Thread can be started only once, and the isFirstRun guard in setup makes sure start is not
     * called a second time.
     */
    BackgroundCheckThread checkThread = new BackgroundCheckThread();
    /**
     * Message 1 shows the update dialog, 2 passes arg1 and arg2 as progress, and 3 installs the
     * update. Any other code is ignored.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                helper.showUpdateDialog();
                break;
            case 2:
                helper.updateProgress(msg.arg1, msg.arg2);
                break;
            case 3:
                helper.installUpdate();
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    public MainPageController(Activity activity)
    {
        this.activity = activity;
        this.goldHint = new GoldHint(activity);
    }
    
    /**
     * 初始化
     */
    public void setup(Bundle savedInstanceState)
    {
        if (SettingsStore.shouldShowNewUserGuide(activity))
        {
            // Marked done before the dialog is shown, so the prompt appears only once whether the
            // user confirms or cancels.
            SettingsStore.markUserGuideDone(activity);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle("是否将慢慢看添加到你的桌面?");
            alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
            {
                
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    AppHelper.createHomeShortcut(activity);
                    dialog.dismiss();
                }
            });
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        helper = new UpdateManager(activity, handler, true);
        if (isFirstRun)
        {
            isFirstRun = false;
            checkThread.start();
            // With no signed-in user and a last-login date already in the past, a hint asking the
            // user to log in is queued.
            if (AppCache.getCurrentUser() == null && AppHelper.daysUntil(SettingsStore.getLastLoginDate()) < 0)
            {
                GoldHint.setHint(GoldHint.GOLD_HINT_TYPE.GOLD_HINT_LOGIN, null);
            }
        }
        // Any exception thrown while starting the sync is printed and swallowed, so setup still
        // finishes.
        try
        {
            startSync();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onResume()
    {
        resumed = true;
        // Starts a new task on a resume while the stored date stays in the past, unless one is still
        // running. The date only moves once the server has answered.
        if(AppCache.getCurrentUser() != null && AppHelper.daysUntil(SettingsStore.getLastLoginDate()) < 0 && !rewardPending)
        {
            rewardPending = true;
            new LoginGoldTask().execute();
        }
        ItemHistory.syncIfStale();
        goldHint.show();
    }

    public void onPause()
    {
        resumed = false;
    }

    public void startSync()
    {
        new NetworkInitTask().execute();
    }

    class BackgroundCheckThread extends Thread
    {
        public void run()
        {
            if (helper.checkForUpdate())
                handler.sendEmptyMessage(1);
        }
    }
    
    public class LoginGoldTask extends AsyncTask<Void, Void, Void>
    {
        private BaseContent response = null;
        protected Void requestLogin(Void... params)
        {
            UserProfile mUserProfile = AppCache.getCurrentUser();
            if (mUserProfile != null)
                response = GardatraApi.addCoin(mUserProfile.getId(), mUserProfile.getToken(), "login");
            return null;
        }

        protected void onPostExecute(Void result)
        {
            // Cleared first, so a later resume can start a new task even when this request failed.
            rewardPending = false;
            // Success queues a gain hint. The hint is shown here only if the screen is still
            // resumed; otherwise it waits for the next onResume, which calls goldHint.show.
            if (AppHelper.handleResponse(response, activity, false))
            {
                //添加金币成功
                GoldHint.setHint(GoldHint.GOLD_HINT_TYPE.GOLD_HINT_GAIN, null);
                if (resumed) goldHint.show();
            }
            //服务器端有返回时,设置lastlogindate
            if (response != null) SettingsStore.setLastLoginDate(AppHelper.formatDateTime(new Date(System.currentTimeMillis())));
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Runs on the worker thread and stores the reply in response, which onPostExecute then
            // reads on the UI thread.
            return requestLogin(params);
        }
    }

}
