/*
 * Shows the current user's notification inbox as a list that is loaded from the server one page at
 * a time, with background tasks doing the network calls and an inner adapter drawing rows.
 * onResume starts a full load, shown under a loading overlay, when the cached user has changed or
 * the list is empty. Scrolling to the end appends the next page, using the last item's getExtra5
 * value as the cursor. Tapping a row marks it read and opens a screen chosen by its getDate value.
 * A second task type runs clear-all, mark-read, delete and read-all calls, then updates the shared
 * messages list and unreadCount on the UI thread.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.file.MessageBoxItemContent;
import com.solmevia.file.MessageBoxResult;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.LinkedList;

public class MessageBoxActivity extends Activity {
    /**
     * Codes passed to MessageActionTask that select both the server call in doInBackground and the
     * UI update in onPostExecute; clear-all and delete also show a non-cancelable progress dialog
     * while they run.
     */
    private final int TASK_CLEAR_ALL = 1;
    private final int TASK_MARK_READ = 2;
    private final int TASK_DELETE = 3;
    private final int TASK_READ_ALL = 4;

    private static final String TITLE = "通知";
    private RelativeLayout backButton = null;
    private ListView messageListView = null;
    /**
     * Shared by the adapter and both task types, and only read or changed from listeners and
     * onPreExecute/onPostExecute on the UI thread; page loads add to either end depending on their
     * prepend flag.
     */
    private LinkedList<MessageBoxItemContent> messages = new LinkedList<MessageBoxItemContent>();
    /**
     * The user the list was last fully loaded for; onResume compares it by reference with
     * AppCache.getCurrentUser(), and the tasks take id and token from it, sending empty strings
     * when it is null.
     */
    private UserProfile userProfile = null;
    /**
     * Non-null while a load is running; the scroll handler starts a page load only when this is
     * null, and each load resets it when done.
     */
    private LoadMessagesTask loadTask = null;

    /**
     * Set from the server's not-read count after each load, decremented and clamped at zero when
     * an unread row is tapped or deleted, and zeroed after a successful clear-all or read-all.
     */
    private int unreadCount = 0;

    LinearLayout loadingLayout = null;
    RelativeLayout listRoot = null;
    TextView emptyHint = null;
    TextView titleView = null;

    /**
     * Written by the long-press listener just before the context menu opens; the delete task reads
     * the message at this index in its onPreExecute.
     */
    private int selectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IkanUtils.ensureUserProfile(getApplicationContext());
        userProfile = AppCache.getCurrentUser();
        setContentView(R.layout.messagebox);

        // Opening the inbox resets the stored message counts and cancels the message notification
        // before any load starts.
        SettingsStore.setMessageCounts(0, 0, 0);
        AlarmService.cancelMessageNotification();

        titleView = (TextView) this.findViewById(R.id.gardatra_second_title_name);
        titleView.setText(TITLE);
        backButton = (RelativeLayout) this.findViewById(R.id.gardatra_second_title_left_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when handleFinishRequest returns false, the same rule onKeyDown
                // uses for the hardware back key.
                if (!IkanUtils.handleFinishRequest(MessageBoxActivity.this))
                    MessageBoxActivity.this.finish();
            }
        });

        listRoot = (RelativeLayout) this.findViewById(R.id.messagebox_list_root);
        emptyHint = (TextView) this.findViewById(R.id.messagebox_empty_hint);
        loadingLayout = (LinearLayout) this.findViewById(R.id.wait_loading1);

        messageListView = (ListView) this.findViewById(R.id.messagebox_list);
        MessageAdapter adapter = new MessageAdapter(MessageBoxActivity.this);
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(adapter);
        messageListView.setOnScrollListener(adapter);

        // The menu has one item, id 0, which onContextItemSelected handles as deleting the
        // long-pressed row.
        messageListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("操作");
                menu.add(0, 0, 0, "删除消息");
            }
        });

        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long-press unconsumed, so the list goes on to open
                // the context menu after the row index has been stored.
                selectedPosition = position;
                return false;
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
            MessageActionTask deleteTask = new MessageActionTask(TASK_DELETE);
            // The string argument is unused by the delete branch, which takes its message from
            // selectedPosition instead.
            deleteTask.execute("");
            break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads when the cached user object is no longer the one of the last full load (a
        // reference comparison) or nothing is loaded yet. An empty list therefore triggers a fresh
        // full load on every resume.
        if (AppCache.getCurrentUser() != userProfile || messages == null || messages.isEmpty()) {
            userProfile = AppCache.getCurrentUser();
            messages.clear();
            ((BaseAdapter) (messageListView.getAdapter())).notifyDataSetChanged();
            loadTask = new LoadMessagesTask("", true, true);
            loadTask.execute();
        }

        PageTracker.trackResume(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (IkanUtils.handleFinishRequest(MessageBoxActivity.this))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.trackPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds only the clear item, id 1, which onOptionsItemSelected confirms with a dialog
        // before starting a clear-all task.
        menu.add(1, 1, 1, "清空");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("将清空所有系统消息，是否确定？");
            builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MessageActionTask clearTask = new MessageActionTask(TASK_CLEAR_ALL);
                    clearTask.execute();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } else if (item.getItemId() == 2) {
            MessageActionTask readTask = new MessageActionTask(TASK_READ_ALL);
            readTask.execute();
        }

        super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * One object serves as data source, scroll listener and click listener, so paging and tap
     * routing both work straight from the activity's messages list.
     */
    public class MessageAdapter extends BaseAdapter implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
        private LayoutInflater inflater;
        /**
         * Index one past the last visible row, refreshed on every onScroll and read when the
         * scroll state changes.
         */
        private int lastVisibleEnd = 0;

        class ViewHolder {
            private TextView contentView;
            private TextView timeView;
        }

        public MessageAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the message; code here reads messages.get(position)
            // directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.messagebox_listitem, null);
                holder = new ViewHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.messagebox_item_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.messagebox_item_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MessageBoxItemContent msgItem = messages.get(position);
            // A read flag of "1" marks an unread message, and onItemClick sets it to "0" after
            // sending mark-read. Unread rows are bold dark grey and all others plain lighter grey.
            // Both branches set color, typeface and fake bold, because a recycled view keeps the
            // previous row's style.
            if (msgItem.getReadFlag().equals("1")) {
                holder.contentView.setTextColor(0xFF4C4C4C);
                holder.contentView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.contentView.getPaint().setFakeBoldText(true);
            } else {
                holder.contentView.setTextColor(0xFF7A7F85);
                holder.contentView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                holder.contentView.getPaint().setFakeBoldText(false);
            }
            holder.contentView.setText(msgItem.getExtra1());
            holder.timeView.setText(msgItem.getExtra4());

            return convertView;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastVisibleEnd = firstVisibleItem + visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Example: with 20 messages, first visible 12 and 8 visible, lastVisibleEnd is 20,
            // which equals the size. If no load is running, the next page is requested with item
            // 19's getExtra5 as cursor, appended and shown without the overlay. A value of 0 means
            // no scroll has been reported yet.
            if (lastVisibleEnd != 0 && (lastVisibleEnd == messages.size()) && (loadTask == null)) {
                loadTask = new LoadMessagesTask(messages.get(lastVisibleEnd - 1).getExtra5(), false, false);
                loadTask.execute();
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MessageBoxItemContent item = messages.get(position);
            if (item == null)
                return;

            // Only an unread row sends mark-read. The flag is flipped locally at once, without
            // waiting for the server, so the redraw below shows the row as read; that task's
            // result is only logged.
            if (item.getReadFlag().equals("1")) {
                unreadCount = unreadCount - 1;
                if (unreadCount < 0)
                    unreadCount = 0;
                MessageActionTask readTask = new MessageActionTask(TASK_MARK_READ);
                readTask.execute(item.getMessageId());
                item.setReadFlag("0");
            }

            ((BaseAdapter) (MessageBoxActivity.this.messageListView.getAdapter())).notifyDataSetChanged();

            // getDate holds a type key that chooses the destination. "to_home" does nothing beyond
            // the read marking above, and any key not listed opens a topic comment screen with
            // getExtra2.
            if (item.getDate().equals("chat_chatroom") || item.getDate().equals("chat_dialog")
                    || item.getDate().equals("chat_private")) {
                Intent it = new Intent();
                it.setClass(MessageBoxActivity.this, P2PActivity.class);
                Bundle bl = new Bundle();
                // The chat screen's bundle is filled from getType, getImageUrlAlt and getStatus of
                // the tapped message.
                bl.putString("LOGIN_EMAIL_KEY", item.getType());
                bl.putString("LOGIN_USERID_KEY", item.getImageUrlAlt());
                bl.putString("LOGIN_NICKNAME_KEY", item.getStatus());
                it.putExtras(bl);
                MessageBoxActivity.this.startActivity(it);
            } else if (item.getDate().equals("follow")) {
                AppHelper.openOtherUser(MessageBoxActivity.this, item.getImageUrlAlt(), item.getStatus(), "");
            } else if (item.getDate().equals("liveroom_invite")) {
                AppHelper.openLiveRoom(MessageBoxActivity.this, item.getExtra14(), "", "");
            } else if (item.getDate().equals("to_program")) {
                AppHelper.openProgramDetail(MessageBoxActivity.this, item.getExtra8(), item.getExtra12());
            } else if (item.getDate().equals("to_channel")) {
                AppHelper.openChannelDetail(MessageBoxActivity.this, item.getExtra10(), item.getExtra12());
            } else if (item.getDate().equals("to_item")) {
                AppHelper.openTopicReply(MessageBoxActivity.this, item.getExtra11(), true, item.getExtra12());
            } else if (item.getDate().equals("fav_new_update")) {
                AppHelper.openProgramDetail(MessageBoxActivity.this, item.getExtra8(), item.getExtra9());
            } else if (item.getDate().equals("to_home")) {

            } else {
                AppHelper.openTopicComment(MessageBoxActivity.this, item.getExtra2(), false);
            }
        }
    }

    /**
     * Fetches one page from the position given by cursor. A first load uses prepend and
     * showLoading; a scroll page uses neither. showLoading hides the list behind the loading
     * layout and, when the load finishes, also starts read-all and clears the tab badge.
     */
    private class LoadMessagesTask extends AsyncTask<Void, Void, Boolean> {
        private String cursor = "";
        private boolean prepend = true;
        private boolean showLoading = false;

        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs on the UI
         * thread after the background step returns.
         */
        private MessageBoxResult response = null;

        public LoadMessagesTask(String cursor, boolean prepend, boolean showLoading) {
            super();
            this.cursor = cursor;
            this.prepend = prepend;
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showLoading) {
                loadingLayout.setVisibility(View.VISIBLE);
                listRoot.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String uid = "";
            String token = "";
            if (userProfile != null) {
                uid = userProfile.getId();
                token = userProfile.getToken();
            }

            // Success is judged by IkanApi.getLastStatus() read right after this call, not by the
            // returned object.
            response = IkanApi.loadNoticeList(uid, token, this.cursor, this.prepend, "", false, true);

            if (IkanApi.getLastStatus().equals("OK"))
                return true;
            else
                return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (showLoading) {
                loadingLayout.setVisibility(View.INVISIBLE);
                listRoot.setVisibility(View.VISIBLE);

                // Only the overlay load marks everything read on the server and resets the home
                // tab badge; later page loads leave both alone.
                MessageActionTask readTask = new MessageActionTask(TASK_READ_ALL);
                readTask.execute();

                HomepageTabActivity.updateTabBadge(0);
            }

            if (IkanUtils.ensureUserProfile(MessageBoxActivity.this)) {
                ArrayList<MessageBoxItemContent> readItems = response.getNotices();

                try {
                    // unreadCount is refreshed even when the load failed; a count that does not
                    // parse leaves the previous value.
                    unreadCount = Integer.parseInt(response.getNotRead());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (result) {
                    if (!readItems.isEmpty()) {
                        if (prepend) {
                            // Walking backwards with addFirst keeps page order: for page [a, b, c]
                            // it adds c, then b, then a, so the list starts a, b, c. Appending
                            // walks forward with addLast.
                            for (int i = readItems.size() - 1; i >= 0; i--)
                                messages.addFirst(readItems.get(i));
                        } else {
                            for (int i = 0; i < readItems.size(); i++)
                                messages.addLast(readItems.get(i));
                        }
                        ((BaseAdapter) (MessageBoxActivity.this.messageListView.getAdapter())).notifyDataSetChanged();
                    }

                    // Checked even when the page was empty, so a first load with no messages shows
                    // the empty hint instead of the list.
                    if (messages.isEmpty()) {
                        emptyHint.setVisibility(View.VISIBLE);
                        messageListView.setVisibility(View.INVISIBLE);
                    } else {
                        emptyHint.setVisibility(View.INVISIBLE);
                        messageListView.setVisibility(View.VISIBLE);
                    }

                } else {
                    /* Get data from server failed. */
                    IkanUtils.showToast(getString(R.string.obtain_data_from_server_error), 10);
                    // A failed overlay load schedules the activity to finish; a failed page load
                    // only shows the toast.
                    if (showLoading) {
                        IKanApplication.scheduleFinish(MessageBoxActivity.this);
                    }
                }
            }

            // Cleared whatever the outcome, so a later scroll can start another page load.
            loadTask = null;
        }
    }

    /**
     * Runs one server action per instance, chosen by taskType; params[0] is used only by
     * mark-read, as the message id.
     */
    private class MessageActionTask extends AsyncTask<String, Void, Boolean> {
        private ProgressDialog progressDialog = null;

        private int taskType = 0;

        /**
         * Holds the read-all response for onPostExecute, where the Boolean parameter shadows this
         * name, hence this.result there.
         */
        private BaseContent result = null;

        private MessageBoxItemContent deleteItem = null;

        public MessageActionTask(int taskType) {
            super();
            this.taskType = taskType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (taskType == TASK_CLEAR_ALL || taskType == TASK_DELETE) {
                progressDialog = new ProgressDialog(MessageBoxActivity.this);
                progressDialog.setMessage("提交中...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            if (taskType == TASK_DELETE)
                deleteItem = messages.get(selectedPosition);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String uid = "";
            String token = "";
            if (userProfile != null) {
                uid = userProfile.getId();
                token = userProfile.getToken();
            }

            // Each branch returns true only when getLastStatus() is "OK" and otherwise falls
            // through to false. Read-all always returns false, and its outcome is judged from
            // this.result instead.
            if (taskType == TASK_CLEAR_ALL) /* Clean up all messages. */
            {
                IkanApi.cleanNotices(uid, token);
                if (IkanApi.getLastStatus().equals("OK"))
                    return true;
            } else if (taskType == TASK_MARK_READ) /* Modify the read status of one message. */
            {
                IkanApi.markNoticeRead(params[0], uid, token);
                if (IkanApi.getLastStatus().equals("OK"))
                    return true;
            } else if (taskType == TASK_DELETE) /* Delete one message. */
            {
                // The row is the message taken from selectedPosition in onPreExecute on the UI
                // thread, and the same message is removed in onPostExecute.
                MessageBoxItemContent msgItem = deleteItem;
                if (msgItem == null)
                    return false;
                IkanApi.removeNotice(msgItem.getMessageId(), uid, token);
                if (IkanApi.getLastStatus().equals("OK"))
                    return true;
            } else if (taskType == TASK_READ_ALL) {
                result = GardatraApi.readAllNotices(uid, token);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.cancel();

            if (taskType == TASK_READ_ALL) {
                // Read-all returns before the user-profile check below, and zeroes unreadCount
                // only when handleResponse accepts the response.
                if (AppHelper.handleResponse(this.result, MessageBoxActivity.this, true))
                    unreadCount = 0;
                return;
            }

            // When ensureUserProfile returns false, no list or UI update is made for clear,
            // mark-read or delete.
            if (IkanUtils.ensureUserProfile(MessageBoxActivity.this) == false)
                return;

            if (taskType == TASK_CLEAR_ALL) /* Clean up all messages. */
            {
                if (result) {
                    unreadCount = 0;
                    messages.clear();
                    ((BaseAdapter) (MessageBoxActivity.this.messageListView.getAdapter())).notifyDataSetChanged();

                    emptyHint.setVisibility(View.VISIBLE);
                    messageListView.setVisibility(View.INVISIBLE);
                } else
                    IkanUtils.showToast("提交失败，请稍后重试！", 10);
            } else if (taskType == TASK_MARK_READ) /* Modify the read status of one message. */
                Log.d("msgbox_debug", "read_messagebox_task set = " + result);
            else if (taskType == TASK_DELETE && IkanUtils.ensureUserProfile(MessageBoxActivity.this)) /* Delete one message. */
            {
                if (result) {
                    MessageBoxItemContent msgItem = deleteItem;
                    // Uses the same unread rule as a tap: a deleted message flagged "1" lowers
                    // unreadCount, clamped at zero.
                    if (msgItem.getReadFlag().equals("1")) {
                        unreadCount = unreadCount - 1;
                        if (unreadCount < 0)
                            unreadCount = 0;
                    }

                    // Removes by object, the instance captured in onPreExecute, so rows added at
                    // the front while the call ran do not shift which message goes.
                    messages.remove(msgItem);
                    ((BaseAdapter) (MessageBoxActivity.this.messageListView.getAdapter())).notifyDataSetChanged();

                    // When the last message is deleted, the empty hint is made visible but the
                    // list's own visibility is not changed, unlike after clear-all.
                    if (messages.isEmpty()) {
                        emptyHint.setVisibility(View.VISIBLE);
                    }
                } else
                    IkanUtils.showToast("删除消息失败，请稍后重试！", 10);
            }
        }

    }
}
