/*
 * Runs a one-to-one chat screen with a single partner: it loads the conversation from GardatraApi
 * in background tasks, shows it in a ListView, and sends typed text or recorded voice messages.
 * Two synchronized lists feed the adapter. historyMessages holds server messages oldest first, and
 * pendingMessages holds messages created here that the server has not confirmed; these are drawn
 * after the history. LoadMessagesTask fills the history in three modes: full initial load, newer
 * messages and older messages. loadTask tracks the running load so that pause, send and the
 * load-more header can cancel it or avoid starting a second one. Text sends go through
 * SendMessageTask, while voice recording, upload and playback go through VoiceRecorder, which
 * reports back through the VoiceCallback methods here; currentUser, which the send paths read, is
 * set only in onResume from AppCache.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.R;
import com.solmevia.utility.CustomProcessbarView;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.VoiceRecorder;
import com.gardatra.base.VoiceCallback;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.CommentResult;
import com.gardatra.content.P2PChatContentList;
import com.gardatra.content.P2PChatContentList.ChatContent;
import com.gardatra.custom.ChatBubbleEx;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class P2PActivity extends Activity implements VoiceCallback {

    private RelativeLayout titleLeftButton = null;
    private TextView titleTextView = null;
    private RelativeLayout titleRightButton = null;
    private ListView chatListView = null;
    private ChatAdapter chatAdapter = null;
    /**
     * Server messages in display order, oldest first; the adapter shows them before
     * pendingMessages. Its writers are the load modes in onPostExecute, appendHistory,
     * insertSortedHistory and removeTooManyChatList, all running on the UI thread.
     */
    private List<ChatContent> historyMessages =
        Collections.synchronizedList(new LinkedList<ChatContent>());
    /**
     * Messages created on this screen and not yet confirmed. Text rows are appended at the end and
     * voice rows inserted at index 0. A confirmed text row moves to history in handleSendResult. A
     * confirmed voice row is dropped in onSendSuccess and returns through a newer-messages load. A
     * failed row stays here until it is resent or deleted from its context menu.
     */
    private List<ChatContent> pendingMessages =
        Collections.synchronizedList(new LinkedList<ChatContent>());
    private UserProfile currentUser = null;
    private LinearLayout loadingView = null;
    private RelativeLayout contentRoot = null;
    private RelativeLayout commentTypeButton = null;
    private RelativeLayout voiceTypeButton = null;
    private RelativeLayout commentLayout = null;
    private RelativeLayout voiceLayout = null;
    private VoiceRecorder chatController = null;
    private String loginEmail = "";
    private String targetUserId = "";
    private String targetNickname = "";
    /**
     * Passed to ImageLoader for each avatar display in getView, and finalized in onDestroy.
     */
    private BitmapFileCache imageRecycler = new BitmapFileCache();
    private ImageButton sendButton;
    private EditText commentEditText = null;
    private RelativeLayout loadMoreRoot = null;
    private LinearLayout loadMoreBottom = null;
    private TextView loadMoreText = null;
    private ProgressBar loadMoreProgress = null;
    private View loadMoreView = null;
    /**
     * Written by ChatAdapter.onScroll and read by onScrollStateChanged to decide whether the
     * load-more header shows. firstVisibleItem receives onScroll's visibleItemCount argument, not
     * the first visible position.
     */
    private int firstVisibleItem = 0;
    private int totalItemCount = 0;
    /**
     * Set to false when a load returns fewer than 10 messages; from then on, scrolling shows the
     * no-more hint instead of the load-earlier hint. Nothing here sets it back to true.
     */
    private boolean hasMoreHistory = true;
    /**
     * Makes the full-screen initial load run on the first onResume, and again on a resume after a
     * pause canceled it. Other resumes keep the lists as they are.
     */
    private boolean needsInitialLoad = true;
    /**
     * The MODE_LOAD_ values serve two roles. They are the loadMode of LoadMessagesTask (ZERO full
     * reload, ONE older messages, TWO newer messages) and the seven item view types 0 to 6 that
     * ChatAdapter.getItemViewType returns.
     */
    private static final int MODE_LOAD_ZERO = 0;
    private static final int MODE_LOAD_ONE = 1;
    private static final int MODE_LOAD_TWO = 2;
    private static final int MODE_LOAD_THREE = 3;
    private static final int MODE_LOAD_FOUR = 4;
    private static final int MODE_LOAD_FIVE = 5;
    private static final int MODE_LOAD_SIX = 6;
    private static final int SCROLL_DELAY_MILLIS = 5000;
    /**
     * Zero, used as the uiHandler message code, the delete item id of the failed-row context
     * menus, the collapsed header height and the index of the oldest history entry.
     */
    private static final int INITIAL_COUNT = 0;
    /**
     * Set in onPause and cleared in onResume; uiHandler checks it before acting on a message.
     */
    private boolean paused = false;
    public final int STATE_NONE = 0;
    public final int STATE_ONE = 1;
    public final int STATE_TWO = 2;
    /**
     * The LoadMessagesTask in flight, or null. onSendSuccess and the header tap start a load only
     * when it is null. onPostExecute and cancelLoadTask set it back to null.
     */
    private LoadMessagesTask loadTask = null;
    /**
     * Optional extra; when present, it is sent as an ordinary text message once the initial load
     * completes.
     */
    private String parentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IkanUtils.ensureUserProfile(getApplicationContext());
        setContentView(R.layout.gardatra_p2p_chat);

        // The three login extras name the chat partner: loginEmail and targetUserId are the
        // recipient fields of the messages built here, and targetNickname is the screen title.
        Intent intent = getIntent();
        loginEmail = intent.getExtras().getString(
            "LOGIN_EMAIL_KEY");
        targetNickname = intent.getExtras().getString(
            "LOGIN_NICKNAME_KEY");
        targetUserId = intent.getExtras().getString(
            "LOGIN_USERID_KEY");

        parentName = intent.getExtras().getString("parentname");

        // If a message count is stored for this partner, the notification is canceled with that
        // count as the argument and the count is removed. Opening the chat therefore clears the
        // stored unread state.
        if (SettingsStore.getMessageCount(targetUserId) != 0) {
            AlarmService.cancelNotification(SettingsStore.getMessageCount(targetUserId));
            SettingsStore.removeMessageCount(targetUserId);
        }
                
        loadingView = (LinearLayout)findViewById(R.id.wait_loading1);
        contentRoot = (RelativeLayout)findViewById(R.id.p2p_chat_init_root);
        titleTextView =
            (TextView)findViewById(R.id.gardatra_second_titlebar3_title);
        titleTextView.setText(targetNickname);

        titleRightButton =
            (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_rightbutton);

        // The right title button opens the partner's profile screen.
        titleRightButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    AppHelper.openOtherUser((Context) P2PActivity.this,
                        targetUserId,
                        targetNickname, "");
                }
            });

        titleLeftButton =
            (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_leftbutton);

        // The title back button finishes only when IkanUtils.handleBackPress does not handle the
        // press, the same rule onKeyDown applies to the hardware back key.
        titleLeftButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (IkanUtils.handleBackPress(P2PActivity.this) == false) {
                        finish();
                    }
                }
            });

        ImageView rightButtonImage =
            (ImageView)findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);
        rightButtonImage.setImageResource(R.drawable.android_p2p_profile);
        chatListView = (ListView)findViewById(R.id.p2p_chat_list);

        // Touching the list hides the soft keyboard. Returning false leaves the touch to the list,
        // so scrolling still works.
        chatListView.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    IkanUtils.hideKeyboard(P2PActivity.this, v);
                    return false;
                }
            });

        chatAdapter = new ChatAdapter();
        // The header is added before setAdapter, because older ListView versions accept
        // addHeaderView only before an adapter is set. The adapter then doubles as the scroll
        // listener that drives that header.
        initLoadMoreHeader();
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(chatAdapter);
        // The two mode buttons swap the text-input row and the hold-to-talk row; each button is
        // hidden while its own mode is showing.
        commentTypeButton =
            (RelativeLayout)findViewById(R.id.p2p_chat_comment_type_btn);
        commentTypeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showCommentMode();
                }
            });
        voiceTypeButton =
            (RelativeLayout)findViewById(R.id.p2p_chat_voice_type_btn);
        voiceTypeButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showVoiceMode();
                    AppHelper.hideSoftInput(P2PActivity.this, v);
                }
            });
        commentLayout =
            (RelativeLayout)findViewById(R.id.p2p_chat_comment_root);
        voiceLayout = (RelativeLayout)findViewById(R.id.p2p_chat_voice_root);
        
        // Hold-to-talk. ACTION_DOWN starts recording for targetUserId, or opens LoginActivity when
        // no user or an empty user id is cached. ACTION_UP stops recording. Returning false lets
        // the view's own touch handling still run.
        voiceLayout.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if ((currentUser == null) ||
                            (currentUser.getId().equals(""))) {
                            Intent intent = new Intent();
                            intent.setClass(P2PActivity.this, LoginActivity.class);
                            P2PActivity.this.startActivity(intent);
                        } else {
                            chatController.startRecording("", targetUserId);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        chatController.stopRecording();
                    }
                    return false;
                }
            });

        // The empty click listener makes voiceLayout clickable. A clickable view consumes
        // ACTION_DOWN, so it keeps receiving the touch stream and the ACTION_UP branch above is
        // reached.
        voiceLayout.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                }
            });

        // Comment mode is the starting input mode.
        showCommentMode();
        commentEditText = (EditText)findViewById(R.id.p2p_comment_edit);
        sendButton = (ImageButton)findViewById(R.id.p2p_chat_send_btn);

        // Send flow: hide the keyboard, require a cached user, reject text that is blank after
        // trim, then add a pending row, start SendMessageTask on it and clear the box. The pending
        // row appears at once; handleSendResult later moves it to history or marks it failed.
        sendButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    AppHelper.hideSoftInput(P2PActivity.this, v);
                    if (currentUser == null) {
                        Intent intent = new Intent();
                        intent.setClass(P2PActivity.this,
                            LoginActivity.class);
                        P2PActivity.this.startActivity(intent);
                    } else {
                        String commentText =
                            commentEditText.getText().toString()
                            .trim();
                        if ((commentText == null) ||
                            commentText.equals("")) {
                            AppHelper.showToast("发言不能为空！",
                                10);
                        } else {
                            ChatContent pMessage = addPendingTextMessage(commentText);
                            SendMessageTask task = 
                                new SendMessageTask(pMessage);

                            task.execute(new String[0]);
                            commentEditText.setText("");
                        }
                    }
                }
            });

        // The recorder is created last. The listeners above reach chatController only when they
        // are invoked, and onResume calls loadUserProfile on it. bindView receives the saved state
        // and contentRoot.
        chatController = new VoiceRecorder(this, 1);
        chatController.setCallback(this);
        chatController.bindView(savedInstanceState, contentRoot);
    }

    /**
     * Shows the text row and the button that switches to voice; showVoiceMode is the mirror image.
     */
    private void showCommentMode() {
        commentTypeButton.setVisibility(View.INVISIBLE);
        voiceTypeButton.setVisibility(View.VISIBLE);
        commentLayout.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.INVISIBLE);
    }

    private void showVoiceMode() {
        commentTypeButton.setVisibility(View.VISIBLE);
        voiceTypeButton.setVisibility(View.INVISIBLE);
        commentLayout.setVisibility(View.INVISIBLE);
        voiceLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // currentUser is refreshed on each resume, so a login done in LoginActivity takes effect
        // when this screen comes back.
        paused = false;
        currentUser = AppCache.getCurrentUser();
        // The full-screen load (mode ZERO) runs here while needsInitialLoad is set. It is stored
        // in loadTask so onPause can cancel it.
        if (needsInitialLoad) {
            LoadMessagesTask task =
                new LoadMessagesTask("", true, MODE_LOAD_ZERO);

            task.execute();
            loadTask = task;
            needsInitialLoad = false;
        }
        chatController.loadUserProfile();
        PageTracker.onPageResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        chatController.stopAll();
        // If the task about to be canceled is the initial load, needsInitialLoad is set again so
        // the next onResume repeats it. A canceled newer or older load is simply dropped.
        if ((loadTask != null) && (loadTask.loadMode == MODE_LOAD_ZERO)) {
            needsInitialLoad = true;
        }
        cancelLoadTask();
        PageTracker.onPagePause(this);

    }

    /**
     * Cancels the running load with interruption and forgets it, then removes queued uiHandler
     * messages with code 0. AsyncTask does not call onPostExecute on a canceled task, so a
     * canceled result never reaches the lists.
     */
    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        uiHandler.removeMessages(0);
    }

    @Override
    public void onRecordStart(Object pObj) {
    }

    @Override
    public Object prepareUpload(String fileUrl, int recordSeconds) {
        ChatContent msg = new ChatContent();
        msg.setFrom_user_id(currentUser.getId());
        msg.setFrom_email(currentUser.getEmail());
        msg.setFrom_avatar("avatar.jpg");
        msg.setFile_url(fileUrl);
        msg.setCreated("刚刚");
        msg.setTime_lenght("" + recordSeconds);
        msg.setType("voice");
        msg.setTo_email(loginEmail);
        msg.setTo_user_id(targetUserId);
        pendingMessages.add(0, msg);
        refreshChatList();
        return msg;
    }

    @Override
    public void onRecordFinished(Object pObj) {
    }

    @Override
    public void onSendSuccess(Object pContentObject, CommentResult commentResult) {
        ChatContent cContent = (ChatContent)pContentObject;
        pendingMessages.remove(cContent);

        String localFile = cContent.getFile_url();

        // The local path is rewritten from .pcm to .amr before the existence check. For example, a
        // recording path ending in rec.pcm is looked up as rec.amr; if no such file exists,
        // nothing is moved.
        localFile = localFile.replace(".pcm", ".amr");
        File recordedFile = new File(localFile);
        
        // move the local recording to the cache path of the uploaded url
        if (recordedFile.exists()) {
            String newFile =
                AppHelper.lastPathSegment(commentResult.getData().getFile_url());
            File cachedFile = new File(IkanUtils.getAudioCachePath(newFile));
            
            recordedFile.renameTo(cachedFile);
        }
        cContent.setFile_url(commentResult.getData().getFile_url());

        // The reload starts only when no load is running; otherwise the message appears with a
        // later load.
        if (loadTask == null) {
            LoadMessagesTask task = 
                new LoadMessagesTask("", true,
                    MODE_LOAD_TWO);
            
            task.execute();
            loadTask = task;
        }
    }


    @Override
    public void onSendFailed(Object pContentObject) {
        ChatContent cContent = (ChatContent)pContentObject;
        if (cContent != null) {
            cContent.setSend_extra("error");
        }
        chatAdapter.notifyDataSetChanged();
        return;
    }

    @Override
    public void onDownloadStart(Object pContentObject) {
        ChatAdapter.ChatItemTag ctag = (ChatAdapter.ChatItemTag)pContentObject;

        if ((ctag != null) && (ctag.viewHolder != null)) {
            ChatViewHolder hd = ctag.viewHolder;
            Animation mp = AnimationUtils.loadAnimation(this,
                    R.anim.rotate);

            hd.voicePlayState.setImageResource(R.drawable.android_common_icon_loading);
            hd.voicePlayState.startAnimation(mp);
        }
        return;
    }

    @Override
    public void onPlayStarted(Object pContentObject) {
        ChatAdapter.ChatItemTag ctag = (ChatAdapter.ChatItemTag)pContentObject;

        if ((ctag != null) && (ctag.viewHolder != null)) {
            ChatViewHolder hd = ctag.viewHolder;
            String msgpath = (String)hd.voiceProgressBar.getTag();

            ctag.message.setRead_extra("1");
            if ((selectedVoiceTag != null) &&
                (selectedVoiceTag.message.getFile_url().equals(msgpath))) {
                hd.voiceProgressBar.setPlayProgress(0);
                hd.voicePlayState.clearAnimation();
                hd.voicePlayState.setImageResource(R.drawable.android_common_voice_stop);
                hd.readFlagView.setVisibility(View.GONE);
                // While playing, a tap on the button stops playback. onPlayStopped swaps the play
                // listener back.
                hd.voicePlayButton.setOnClickListener(stopVoiceClickListener);
            }
        }
        return;
    }

    @Override
    public void onPlayStopped(Object pContentObject) {
        ChatAdapter.ChatItemTag ctag = (ChatAdapter.ChatItemTag)pContentObject;

        if ((ctag != null) && (ctag.viewHolder != null)) {
            ChatViewHolder hd = ctag.viewHolder;
            String msgpath = (String)hd.voiceProgressBar.getTag();

            if ((selectedVoiceTag != null) &&
                (selectedVoiceTag.message.getFile_url().equals(msgpath))) {
                hd.voicePlayState.clearAnimation();
                hd.voiceProgressBar.setPlayProgress(0);
                hd.voicePlayState.setImageResource(R.drawable.android_common_voice_play);
                hd.voicePlayButton.setOnClickListener(playVoiceClickListener);
            }
        }
        return;
    }

    @Override
    public void onSendStart(Object pContentObject) {
    }

    @Override
    public void onDownloadFailed(Object pContentObject) {
    }

    @Override
    public void onPlayProgress(Object pContentObject, int step) {
        ChatAdapter.ChatItemTag ctag = (ChatAdapter.ChatItemTag)pContentObject;

        if ((ctag != null) && (ctag.viewHolder != null)) {
            ChatViewHolder hd = ctag.viewHolder;
            String msgpath = (String)hd.voiceProgressBar.getTag();

            if ((selectedVoiceTag != null) &&
                (selectedVoiceTag.message.getFile_url().equals(msgpath))) {
                hd.voiceProgressBar.setPlayProgress(step);
                hd.voicePlayState.setImageResource(R.drawable.android_common_voice_stop);
                hd.voicePlayButton.setOnClickListener(stopVoiceClickListener);
            }
        }
        return;
    }

    /**
     * Row views looked up once per inflated row and stored as the view's tag. Which fields are set
     * depends on the row type in getView; the others stay null, so code must check the type before
     * touching a field.
     */
    class ChatViewHolder {
        private ImageView avatarView;
        private ImageView meImageView;
        private ChatBubbleEx bubbleView;
        private TextView toUserView;
        private RelativeLayout voicePlayButton;
        private CustomProcessbarView voiceProgressBar;
        private ImageView voicePlayState;
        private TextView voiceTimeView;
        private TextView voiceCreateView;
        private TextView voiceFailView;
        private RelativeLayout retryButton;
        private ImageView readFlagView;
        private ImageView reviewIconView = null;
    }

    /**
     * Shows historyMessages followed by pendingMessages, choosing one of seven row layouts per
     * item. As the list's scroll listener, it also shows or collapses the load-more header.
     */
    public class ChatAdapter extends BaseAdapter implements OnScrollListener {
        private int scrollFirstItem = 0;

        public ChatAdapter() {
            super();
        }

        public int getCount() {
            // Positions run through history first and then pending. With 3 history and 2 pending
            // messages, positions 0 to 2 are history and 3 to 4 are pending. The list header is
            // not counted here.
            return pendingMessages.size() + historyMessages.size();
        }

        /**
         * Returns null for an index past both lists.
         */
        public Object getItem(int index) {
            ChatContent c = null;
            
            if (index < historyMessages.size()) {
                c = historyMessages.get(index);
            } else {
                int m = index - historyMessages.size();
                
                if (m < pendingMessages.size()) {
                    c = pendingMessages.get(m);
                }
            }
            return c;
        }

        public long getItemId(int index) {
            return index;
        }

        @Override
        public int getViewTypeCount() {
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            int rt = MODE_LOAD_FIVE;
            if (position >= historyMessages.size()) {
                ChatContent chat = (ChatContent)getItem(position);

                if ((chat != null) && chat.getType().equals("voice")) {
                    rt = MODE_LOAD_FOUR;
                } else {
                    rt = MODE_LOAD_FIVE;
                }
            } else {
                ChatContent chat = (ChatContent)getItem(position);

                if ((chat != null) && (currentUser != null)) {
                    if (chat.getType().equals("text")) {
                        if (chat.getFrom_user_id().equals(currentUser.getId())) {
                            rt = MODE_LOAD_THREE;
                        } else {
                            rt = MODE_LOAD_ONE;
                        }
                    } else if (chat.getType().equals("voice")) {
                        if (chat.getFrom_user_id().equals(currentUser.getId())) {
                            rt = MODE_LOAD_TWO;
                        } else {
                            rt = MODE_LOAD_ZERO;
                        }
                    } else {
                        rt = MODE_LOAD_SIX;
                    }
                } else {
                    if (chat.getType().equals("text")) {
                        rt = MODE_LOAD_ONE;
                    } else if (chat.getType().equals("voice")) {
                        rt = MODE_LOAD_ZERO;
                    } else {
                        rt = MODE_LOAD_SIX;
                    }
                }
            }
            return rt;
        }

        /**
         * Pairs a row holder with the message it shows. It is set as the voice button's tag and
         * handed to the recorder as the playback context.
         */
        public class ChatItemTag {
            ChatViewHolder viewHolder;
            ChatContent message;

            public ChatItemTag(ChatViewHolder holder,
                ChatContent content) {
                viewHolder = holder;
                message = content;
            }
        }
        
        /**
         * Inflates the layout for the row type only when no reused view is given, filling just the
         * holder fields that layout has; a reused view brings its holder in its tag. Binding then
         * sets the avatar and the type's content: ONE, THREE and FIVE size and fill a text bubble,
         * ZERO and TWO set up a playable voice row, FOUR a pending voice row, and SIX gets only
         * its avatar.
         */
        public View getView(int position, View view,
            ViewGroup parent) {
            int rt = getItemViewType(position);
            // A fresh holder is built on every call but is kept only when a view is inflated;
            // otherwise the reused view's tag replaces it.
            ChatViewHolder hd = new ChatViewHolder();

            if (view == null) {
                // ONE and SIX share the partner text layout. In it, as in the THREE layout, the
                // holder's icon view is hidden.
                if ((rt == MODE_LOAD_ONE) || (rt == MODE_LOAD_SIX)) {
                    view = P2PActivity.this.getLayoutInflater().inflate(
                            R.layout.gardatra_channelhall_chat_other_listarray, null);
                    hd.reviewIconView =
                        (ImageView)view
                        .findViewById(R.id.channelhall_chat_review_icon);
                    hd.reviewIconView.setVisibility(View.GONE);
                } else if (rt == MODE_LOAD_ZERO) {
                    view = P2PActivity.this.getLayoutInflater().inflate(
                            R.layout.gardatra_channelhall_chat_voice_other_listarray, null);
                } else if (rt == MODE_LOAD_THREE) {
                    view = P2PActivity.this.getLayoutInflater().inflate(
                            R.layout.gardatra_channelhall_chat_me_listarray, null);
                    hd.reviewIconView =
                        (ImageView)view
                        .findViewById(R.id.channelhall_chat_review_icon);
                    hd.reviewIconView.setVisibility(View.GONE);
                } else if (rt == MODE_LOAD_FIVE) {
                    view = P2PActivity.this.getLayoutInflater().inflate(
                            R.layout.gardatra_channelhall_chat_fake_me_listarray,
                            null);
                    hd.retryButton =
                        (RelativeLayout)view
                        .findViewById(R.id.channelhall_text_send_retry_btn);
                } else if (rt == MODE_LOAD_TWO) {
                    view = P2PActivity.this.getLayoutInflater().inflate(
                            R.layout.gardatra_channelhall_chat_voice_me_listarray,
                            null);
                } else if (rt == MODE_LOAD_FOUR) {
                    view = P2PActivity.this.getLayoutInflater().inflate(
                            R.layout.gardatra_channelhall_chat_voice_fake_me_listarray,
                            null);
                    hd.voiceFailView =
                        (TextView)view
                        .findViewById(R.id.channelhall_voice_fail_text);
                }
                // Only THREE, ONE and FIVE look up a bubble; SIX never does, so its row shows no
                // text.
                if ((rt == MODE_LOAD_THREE) || (rt == MODE_LOAD_ONE) ||
                        (rt == MODE_LOAD_FIVE)) {
                    hd.bubbleView = (ChatBubbleEx)view
                        .findViewById(R.id.channelhall_chat_content);
                }
                if ((rt == MODE_LOAD_FOUR) || (rt == MODE_LOAD_TWO) ||
                        (rt == MODE_LOAD_ZERO)) {
                    hd.voicePlayButton = (RelativeLayout)view
                        .findViewById(R.id.channelhall_voice_play_btn);
                    hd.voicePlayState = (ImageView)view
                        .findViewById(R.id.channelhall_voice_play_state);
                    hd.toUserView =
                        (TextView)view.findViewById(R.id.channelhall_voice_to_user);
                    hd.toUserView.setVisibility(View.GONE);
                    hd.readFlagView =
                        (ImageView)view.findViewById(R.id.channelhall_voice_read_flag);
                    hd.readFlagView.setVisibility(View.GONE);
                    // The pending voice layout (FOUR) has no progress bar, time or date views, so
                    // those fields stay null for it.
                    if (rt != MODE_LOAD_FOUR) {
                        hd.voiceProgressBar = (CustomProcessbarView) view
                                 .findViewById(R.id.channelhall_voice_playing_progressbar);
                        hd.voiceProgressBar.setBarColors(
                                -11130864, 0);
                        hd.voiceTimeView = (TextView)view
                                .findViewById(R.id.channelhall_voice_time);
                        hd.voiceCreateView = (TextView)view
                                .findViewById(R.id.channelhall_voice_create);
                    }
                }
                // All layouts have these two image views: the self image is hidden, and the avatar
                // view gets the sender avatar below.
                hd.meImageView =
                    (ImageView)view.findViewById(R.id.channelhall_chat_image_me);
                hd.meImageView.setVisibility(View.GONE);
                hd.avatarView =
                    (ImageView)view.findViewById(R.id.channelhall_chat_image);
                view.setTag(hd);
            } else {
                hd = (ChatViewHolder)view.getTag();
            }

            final ChatContent chat = (ChatContent)getItem(position);

            // The bubble listener is rebound on each bind because the row may now show another
            // message. A tap opens a card web view when the message carries params with a
            // non-empty event id.
            if (hd.bubbleView != null) {
                hd.bubbleView.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            if ((chat != null) &&
                                (chat.getParams() != null) &&
                                (!chat.getParams().getEvent_id().equals(""))) {
                                AppHelper.openCardWebView(P2PActivity.this, chat
                                    .getParams().getEvent_id());
                            }
                        }
                    });
            }
            if (chat != null) {
                String avatarUrl = chat.getFrom_avatar();

                ImageLoader.getInstance().display(avatarUrl, hd.avatarView, 
                     AppCache.getAvatarNullBitmap(),
                     imageRecycler);
                // Pending text row: the bubble width is computed from the same text, created label
                // and channel name that are then displayed. The retry controls show only when
                // send_extra is "fail", the value handleSendResult sets.
                if (rt == MODE_LOAD_FIVE) {
                    String text = chat.getContent();
                    String rawText = AppHelper.buildCommentText("", text,
                        chat.getCreated(), chat.getChannel_name());
                    int recWidth =
                        AppHelper.calcWrappedWidth(P2PActivity.this, rawText, false,
                            AppHelper.commentPrefixLength(
                                "", text), false);
                    RelativeLayout.LayoutParams cols =
                        (RelativeLayout.LayoutParams) hd.bubbleView
                            .getLayoutParams();

                    cols.width = recWidth;
                    hd.bubbleView.setLayoutParams(cols);
                    hd.bubbleView.setChatText(AppHelper
                            .buildStyledComment("", text, chat.getCreated(),
                                    chat.getChannel_name()));
                    hd.bubbleView.setBackgroundColor(0xC0000000);
                    // A failed send shows the retry button with the message as its tag. A tap
                    // resends the message. A long press records it in contextMenuMessage and
                    // returns false, so the context menu with the delete item (id 0) still opens
                    // and onContextItemSelected can remove it.
                    if (chat.getSend_extra().equals("fail")) {
                        hd.retryButton.setVisibility(View.VISIBLE);
                        hd.retryButton.setTag(chat);
                        hd.retryButton.setOnCreateContextMenuListener(
                                new OnCreateContextMenuListener() {
                                    public void onCreateContextMenu(ContextMenu menu, View v, 
                                            ContextMenuInfo menuInfo) {
                                        menu.setHeaderTitle("操作");
                                        menu.add(0, 0, 0, "删除消息");
                                    }
                                });
                        hd.retryButton.setOnLongClickListener(
                                new OnLongClickListener() {
                                    public boolean onLongClick(View v) {
                                        contextMenuMessage = (ChatContent)v.getTag();
                                        return false;
                                    }
                                });
                        hd.retryButton.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    ChatContent nChat = (ChatContent)v.getTag();
                                    if (nChat != null) {
                                        // The SendMessageTask constructor clears the fail mark and
                                        // resets the created label, so the redraw shows the row as
                                        // sending again.
                                        SendMessageTask ctask = new SendMessageTask(
                                                nChat);
                                        ctask.execute(new String[0]);
                                        chatAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                    } else {
                        // A reused row that last showed a failed message needs its retry button
                        // hidden again.
                        hd.retryButton.setVisibility(View.INVISIBLE);
                    }
                } else if (rt == MODE_LOAD_FOUR) {
                    // Pending voice row width comes from calcColumnsWidth with the flag false, the
                    // same call the user's own sent voice rows use.
                    int cols = AppHelper
                            .calcColumnsWidth(P2PActivity.this, false);
                    RelativeLayout.LayoutParams nt =
                            (RelativeLayout.LayoutParams) hd.voicePlayButton
                                    .getLayoutParams();

                    nt.width = cols;
                    hd.voicePlayButton.setLayoutParams(nt);
                    hd.voicePlayButton.setBackgroundColor(0xC0000000);
                    // On "error" (set by onSendFailed) the row shows the retry icon. A tap clears
                    // the mark and uploads the same local file again through uploadPath. Long
                    // press and context menu offer deletion, as for failed text.
                    if (chat.getSend_extra().equals("error")) {
                        hd.voiceFailView.setVisibility(View.VISIBLE);
                        hd.voicePlayState.clearAnimation();
                        hd.voicePlayState
                                .setImageResource(R.drawable.android_common_icon_retry);
                        hd.voicePlayButton.setTag(chat);
                        hd.voicePlayButton
                                .setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        ChatContent nChat = (ChatContent) v
                                                .getTag();
                                        nChat.setSend_extra("");
                                        chatController.uploadPath(
                                                nChat, nChat.getFile_url());
                                        chatAdapter.notifyDataSetChanged();
                                    }
                                });
                        hd.voicePlayButton
                                .setOnCreateContextMenuListener(
                                        new OnCreateContextMenuListener() {
                                            public void onCreateContextMenu(ContextMenu menu, View v, 
                                                    ContextMenuInfo menuInfo) {
                                                menu.setHeaderTitle("操作");
                                                menu.add(0, 0, 0, "删除语音");
                                            }
                                        });
                        hd.voicePlayButton
                                .setOnLongClickListener(
                                        new OnLongClickListener() {
                                            public boolean onLongClick(View v) {
                                                contextMenuMessage = (ChatContent)v.getTag();
                                                return false;
                                            }
                                        });
                    } else {
                        // Otherwise the upload is still running: the button has no click action
                        // and shows a spinning loading icon.
                        hd.voiceFailView.setVisibility(View.GONE);
                        hd.voicePlayButton.setOnClickListener(null);

                        Animation mp = AnimationUtils.loadAnimation(
                                P2PActivity.this, R.anim.rotate);

                        hd.voicePlayState
                                .setImageResource(R.drawable.android_common_icon_loading);
                        hd.voicePlayState.startAnimation(mp);
                    }
                } else {
                    String text = chat.getContent();

                    if (rt == MODE_LOAD_ONE) {
                        String rawText = AppHelper.buildCommentText("", text,
                                chat.getCreated(), chat.getChannel_name());
                        int recWidth = AppHelper
                                .calcWrappedWidth(P2PActivity.this, rawText, true,
                                        AppHelper.commentPrefixLength(
                                            "", text), false);
                        RelativeLayout.LayoutParams cols = (RelativeLayout.LayoutParams) hd.bubbleView
                                .getLayoutParams();

                        cols.width = recWidth;
                        hd.bubbleView.setLayoutParams(cols);
                        hd.bubbleView.setChatText(AppHelper
                                .buildStyledComment("", text, chat.getCreated(),
                                        chat.getChannel_name()));
                    } else if (rt == MODE_LOAD_THREE) {
                        String rawText = AppHelper.buildCommentText("", text,
                                chat.getCreated(), chat.getChannel_name());
                        int recWidth = AppHelper.calcWrappedWidth(P2PActivity.this,
                                rawText, false,
                                AppHelper.commentPrefixLength("", text), false);
                        RelativeLayout.LayoutParams cols =
                            (RelativeLayout.LayoutParams) hd.bubbleView.
                                    getLayoutParams();

                        cols.width = recWidth;
                        hd.bubbleView.setLayoutParams(cols);
                        hd.bubbleView.setChatText(AppHelper
                                .buildStyledComment("", text, chat.getCreated(),
                                        chat.getChannel_name()));
                        hd.bubbleView.setBackgroundColor(0xC0000000);
                    } else if (rt == MODE_LOAD_ZERO) {
                        // Partner voice row. The play button carries a ChatItemTag and the
                        // progress bar carries the file URL that the playback callbacks compare
                        // with selectedVoiceTag. Icon and progress are reset on every bind, so a
                        // reused row does not keep another message's playback state.
                        int cols = AppHelper.calcColumnsWidth(P2PActivity.this,
                                true);
                        RelativeLayout.LayoutParams nt =
                                (RelativeLayout.LayoutParams) hd.voicePlayButton
                                        .getLayoutParams();

                        nt.width = cols;
                        hd.voicePlayButton.setLayoutParams(nt);
                        hd.voicePlayState.clearAnimation();
                        hd.voicePlayState
                                .setImageResource(R.drawable.android_common_voice_play);

                        ChatItemTag ctag = new ChatItemTag(hd, chat);

                        hd.voicePlayButton.setTag(ctag);
                        hd.voicePlayButton.setOnClickListener(playVoiceClickListener);
                        hd.voiceProgressBar.setTag(chat.getFile_url());
                        hd.voiceProgressBar.setPlayProgress(0);
                        // Duration text is the stored length followed by a double-quote mark; a
                        // length of 12 shows as 12".
                        hd.voiceTimeView.setText(new StringBuilder(String
                                 .valueOf(chat.getTime_lenght())).append("\"").toString());
                        // When a channel name is present, the date line appends it after the
                        // created label; otherwise only the created label shows.
                        if ((chat.getChannel_name() != null)
                                 && (!chat.getChannel_name().equals(""))) {
                                     hd.voiceCreateView.setText(new StringBuilder(
                                             String.valueOf(chat.getCreated()))
                                      .append(" 在").append(chat.getChannel_name())
                                     .toString());
                         } else {
                                    hd.voiceCreateView.setText(chat.
                                         getCreated());
                        }
                        // The unread dot shows unless read_extra is "1", the value set by the
                        // loads in modes ZERO and ONE and by onPlayStarted.
                        if (chat.getRead_extra().equals("1")) {
                            hd.readFlagView.setVisibility(View.GONE);
                        } else {
                            hd.readFlagView.setVisibility(View.VISIBLE);
                        }
                       
                    } else if (rt == MODE_LOAD_TWO) {
                        // The user's own sent voice row: the same binding as ZERO without the read
                        // flag, with its background color set in this branch.
                        int cols = AppHelper.calcColumnsWidth(P2PActivity.this,
                                false);
                        RelativeLayout.LayoutParams nt =
                                (RelativeLayout.LayoutParams) hd.voicePlayButton
                                        .getLayoutParams();

                        nt.width = cols;
                        hd.voicePlayButton.setLayoutParams(nt);
                        hd.voicePlayState.clearAnimation();
                        hd.voicePlayState.setImageResource(R.drawable.android_common_voice_play);

                        ChatItemTag ctag = new ChatItemTag(hd, chat);

                        hd.voicePlayButton.setTag(ctag);
                        hd.voicePlayButton.setBackgroundColor(0xC0000000);
                        hd.voicePlayButton.setOnClickListener(playVoiceClickListener);
                        hd.voiceTimeView.setText(new StringBuilder(String
                                         .valueOf(chat.getTime_lenght())).append("\"").toString());
                        if ((chat.getChannel_name() != null)
                                && (!chat.getChannel_name().equals(""))) {
                                hd.voiceCreateView.setText(new StringBuilder(
                                        String.valueOf(chat.getCreated()))
                                         .append(" 在").append(chat.getChannel_name()).toString());
                        } else {
                                hd.voiceCreateView.setText(chat.getCreated());
                        }
                        hd.voiceProgressBar.setTag(chat.getFile_url());
                        hd.voiceProgressBar.setPlayProgress(0);
                    }
                    // ONE and ZERO get their background color here; THREE and TWO set theirs in
                    // their own branches.
                    if ((rt == MODE_LOAD_ONE) || (rt == MODE_LOAD_ZERO)) {
                        if (rt == MODE_LOAD_ONE) {
                            hd.bubbleView.setBackgroundColor(0xC0000000);
                        } else {
                            hd.voicePlayButton.setBackgroundColor(0xC0000000);
                        }
                    }
                }
            }
            return view;
        }

        /**
         * Records the list metrics for onScrollStateChanged, storing visibleItemCount in the outer
         * firstVisibleItem field.
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            scrollFirstItem = firstVisibleItem;
            P2PActivity.this.totalItemCount = totalItemCount;
            P2PActivity.this.firstVisibleItem = visibleItemCount;
        }

        /**
         * Runs on each scroll-state change. The header collapses when the stored visible count
         * reaches totalItemCount minus one (8 visible of 8 rows gives 8 >= 7) or when history has
         * fewer than 10 messages. Otherwise it shows the load-earlier hint while hasMoreHistory
         * holds and the list has under 80 rows, and the no-more hint from 80 rows on.
         */
        public void onScrollStateChanged(AbsListView view, int state) {
            if ((P2PActivity.this.firstVisibleItem >= P2PActivity.this.totalItemCount - 1)
                    || (historyMessages.size() < 10)) {
                hideLoadMoreView();
            } else {
                showLoadMoreView();
                if (P2PActivity.this.totalItemCount < 80) {
                    if (hasMoreHistory) {
                        showLoadEarlierHint();
                    } else {
                        showNoMoreHint();
                    }
                } else {
                    showNoMoreHint();
                }
            }
        }
    };

    /**
     * Installed on the playing row's button by onPlayStarted and onPlayProgress. It cancels
     * pending play on the recorder and clears selectedVoiceTag, which the playback callbacks
     * require to be set before they touch a row.
     */
    private OnClickListener stopVoiceClickListener = new OnClickListener() {
        public void onClick(View v) {
            chatController.cancelPendingPlay();
            selectedVoiceTag = null;
        }
    };

    /**
     * Plays the tapped row's file URL through the recorder, with its ChatItemTag as the callback
     * object, and makes that tag the selection the playback callbacks match against.
     */
    private OnClickListener playVoiceClickListener = new OnClickListener() {
        public void onClick(View v) {
            ChatAdapter.ChatItemTag ctag = (ChatAdapter.ChatItemTag)v.getTag();
            String mp3Url = ctag.message.getFile_url();

            chatController.playRemote(mp3Url, ctag);
            selectedVoiceTag = ctag;
        }
    };

    /**
     * Loads one page of the dialog in the background and merges it into historyMessages on the UI
     * thread. ZERO replaces the history behind a full-screen loading view. TWO appends messages
     * newer than the last history entry. ONE prepends messages older than a given time while the
     * header shows a spinner.
     */
    private class LoadMessagesTask extends AsyncTask<Void, Integer, Void> {
        private String lastMessageTime = "";
        private int loadMode = MODE_LOAD_ZERO;
        private boolean latestQuery = true;
        private P2PChatContentList response = null;

        /**
         * For mode TWO the passed time is ignored and replaced by the created_microtime of the
         * newest history entry, or by an empty string when history is empty.
         */
        public LoadMessagesTask(String lastTimeStr, boolean latest, int mode) {
            loadMode = mode;
            lastMessageTime = lastTimeStr;
            latestQuery = latest;
            if (loadMode == MODE_LOAD_TWO) {
                if ((historyMessages == null) || (historyMessages.isEmpty() == true)) {
                    lastMessageTime = "";
                } else {
                    lastMessageTime =
                        historyMessages.get(historyMessages.size() - 1)
                            .getCreated_microtime();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // ZERO hides the chat behind loadingView until onPostExecute, ONE puts the header into
            // its spinner state, and TWO shows nothing.
            if (loadMode == MODE_LOAD_ZERO) {
                loadingView.setVisibility(View.VISIBLE);
                contentRoot.setVisibility(View.INVISIBLE);
            } else if (loadMode == MODE_LOAD_ONE) {
                showLoadingState();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (currentUser != null) {
                response = GardatraApi.getDialogs(currentUser.getId(),
                    targetUserId, this.latestQuery, lastMessageTime);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            // loadTask is cleared first, so the header and onSendSuccess may start the next load.
            loadTask = null;
            if (AppHelper.handleResponse(response, P2PActivity.this, false)) {
                if ((response != null) && (response.getData() != null)) {
                    if (loadMode == MODE_LOAD_ZERO) {
                        // The page is added in reverse, so its last element becomes history index
                        // 0: a response of c, b, a gives history a, b, c. Every loaded message is
                        // marked read.
                        historyMessages.clear();
                        for (int k = (response.getData().size() - 1); k >= 0; k--) {
                            (response.getData().get(k))
                                .setRead_extra("1");
                            historyMessages.add(response.getData()
                                .get(k));
                        }
                    } else if (loadMode == MODE_LOAD_TWO) {
                        appendHistory(response);
                    } else if (loadMode == MODE_LOAD_ONE) {
                        // Each element is inserted at index 0 in response order. A response of c,
                        // b, a placed ahead of an existing d gives a, b, c, d, the same reversal
                        // as the other modes.
                        if (!response.getData().isEmpty()) {
                            for (int k = 0; k < response.getData()
                                    .size(); k++) {
                                (response.getData().get(k))
                                    .setRead_extra("1");
                                historyMessages.add(0, response
                                        .getData().get(k));
                            }
                        }
                    }
                }
                if (loadMode == MODE_LOAD_ZERO) {
                    loadingView.setVisibility(View.INVISIBLE);
                    contentRoot.setVisibility(View.VISIBLE);

                    // After the initial load, a parentname extra is sent as an ordinary text
                    // message.
                    if (parentName != null) {
                        ChatContent pMessage = addPendingTextMessage(parentName);
                        SendMessageTask task = 
                            new SendMessageTask(pMessage);

                        task.execute(new String[0]);
                    }
                }                
                if ((loadMode == MODE_LOAD_ZERO) ||
                        (loadMode == MODE_LOAD_TWO)) {
                    // For ZERO and TWO with data, rows marked ok are dropped from pending. In TWO,
                    // the history is trimmed to 40 only when the list's last row is in view. Then
                    // refreshChatList redraws and moves the list to the end.
                    if (!response.getData().isEmpty()) {
                        removeSentPending();
                        if ((loadMode == MODE_LOAD_TWO) && 
                            (chatListView.getLastVisiblePosition() == 
                            (chatListView.getCount() - 1))) {
                            removeTooManyChatList();
                            Log.d("p2p_debug", "P2P removeTooManyChatList");
                        }
                        refreshChatList();
                    }
                } else {
                    // With the header at list position 0, setSelection(n) lands on the last of the
                    // n prepended rows, at the boundary between the older page and the messages
                    // shown before.
                    if (!response.getData().isEmpty()) {
                        chatAdapter.notifyDataSetChanged();
                        chatListView.setSelection(response.getData().size());
                    }
                }
                // A page of fewer than 10 messages, in any mode, collapses the header and turns
                // hasMoreHistory false.
                if (response.getData().size() < 10) {
                    hideLoadMoreView();
                    hasMoreHistory = false;
                } else {
                    showLoadMoreView();
                    showLoadEarlierHint();
                }
            } else {
                // When handleResponse rejects the result, the header offers another load.
                showLoadMoreView();
                showLoadEarlierHint();
            }
            // loadTask is already null here, so this call only removes queued uiHandler messages.
            cancelLoadTask();
            super.onPostExecute(result);
        }
        
        /**
         * Appends the page reversed, as the ZERO branch does, but without setting read_extra.
         */
        private void appendHistory(P2PChatContentList response) {
            for (int k = response.getData().size() - 1; k >= 0;
                    k--) {
                ChatContent chatContent = response.getData()
                        .get(k);

                historyMessages.add(chatContent);
            }
        }
        
        /**
         * Drops the oldest entries until 40 remain; 47 history messages lose indexes 0 through 6.
         */
        private void removeTooManyChatList() {
            while (historyMessages.size() > 40) {
                historyMessages.remove(0);
            }
         }
    }

    @SuppressWarnings("rawtypes")
    private class SendMessageTask extends AsyncTask {
        private ProgressDialog progressDialog = null;
        private CommentResult commentResult;
        private ChatContent pendingMessage = null;

        public SendMessageTask(ChatContent message) {
            this.pendingMessage = message;
            pendingMessage.setSend_extra("");
            pendingMessage.setCreated("发送中");
        }

        @Override
        protected void onPreExecute() {
            PageTracker.trackEvent(P2PActivity.this, "sendP2PMsg");
            // Any running load is canceled and forgotten before the send starts.
            cancelLoadTask();
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Both callers pass new String[0] to execute, so params is that String[] and the cast
            // holds.
            return sendMessageRequest((String[])params);
        }

        protected Void sendMessageRequest(String... arg0) {
            // A message with empty content is not sent, which leaves commentResult null for
            // handleSendResult.
            if (pendingMessage != null
                    && !pendingMessage.getContent().equals("")) {
                commentResult = GardatraApi.addDialog(currentUser.getId(),
                        currentUser.getToken(), "", pendingMessage.getContent(),
                        targetUserId, false, false, false, false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSendResult((Void) result);
        }

        protected void handleSendResult(Void result) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            // On success the row goes into history at its server time. Otherwise it gets the
            // failed label and send_extra "fail", which shows its retry button.
            if (AppHelper.handleResponse(commentResult, P2PActivity.this, true)) {
                pendingMessages.remove(pendingMessage);
                insertSortedHistory(pendingMessage, commentResult);
            } else {
                pendingMessage.setCreated("失败");
                pendingMessage.setSend_extra("fail");
            }
            refreshChatList();
            uiHandler.sendEmptyMessage(INITIAL_COUNT);
            super.onPostExecute(result);
        }
    }

    /**
     * The row tag whose playback the user started last, or null after a stop tap. The playback
     * callbacks update a row only when its file URL matches this tag's message.
     */
    private ChatAdapter.ChatItemTag selectedVoiceTag = null;

    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (paused == false) {
                switch (msg.what) {
                case MODE_LOAD_ZERO:
                    break;
                }
            }
        }
    };

    /**
     * Stamps the message with the server time and marks it "ok", then inserts it before the first
     * history entry with a greater created_microtime, or at the end (history is oldest first).
     */
    private void insertSortedHistory(ChatContent pMessage,
            CommentResult commentResult) {
        // add it to history
        pMessage.setCreated_microtime(commentResult.getData()
                .getCreated_microtime());
        pMessage.setCreated("刚刚");
        pMessage.setSend_extra("ok");
        // For history times 100, 200, 300 and a server time of 250, the loop stops at index 2 and
        // gives 100, 200, 250, 300. A time of 400 runs the loop to the end and is appended, and
        // empty history also appends. A parse failure, in the new time or in an entry's, leaves
        // the list unchanged up to that point and appends at the end.
        try {
            Long msgTime = Long.parseLong(commentResult.getData()
                    .getCreated_microtime());
            int i = 0;
            for (i = 0; i < historyMessages.size(); i++) {
                ChatContent t = historyMessages.get(i);
                if (Long.parseLong(t.getCreated_microtime()) > msgTime) {
                    historyMessages.add(i, pMessage);
                    break;
                }
            }
            // After an insert the list is one longer than the index the loop stopped at, so this
            // appends only when no later entry was found.
            if (i == historyMessages.size()) {
                historyMessages.add(pMessage);
            }
        } catch (Exception e) {
            historyMessages.add(pMessage);
            e.printStackTrace();
        }
    }

    /**
     * Removes null entries and entries marked "ok" from pendingMessages, using the iterator so
     * removal during the walk is allowed.
     */
    private void removeSentPending() {
        Iterator<ChatContent> xi = pendingMessages.iterator();

        while (xi.hasNext()) {
            ChatContent pChat = xi.next();
            if ((pChat == null) || (pChat.getSend_extra().equals("ok"))) {
                xi.remove();
            }
        }
    }

    /**
     * Redraws the rows and selects the adapter's last index, bringing the newest rows into view.
     */
    private void refreshChatList() {
        chatAdapter.notifyDataSetChanged();
        chatListView.setSelection(chatAdapter.getCount() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageRecycler.finalize();
    }

    /**
     * Builds a text row from the cached user to the partner, appends it to pendingMessages and
     * redraws. currentUser must be non-null: the send button checks this, while the parentname
     * path relies on onResume having set it.
     */
    public ChatContent addPendingTextMessage(String text) {
        ChatContent pMessage = new ChatContent();
        pMessage.setFrom_user_id(currentUser.getId());
        pMessage.setFrom_email(currentUser.getEmail());
        pMessage.setFrom_avatar(currentUser.getPic_url());
        pMessage.setCreated("发送中");
        pMessage.setType("text");
        pMessage.setContent(text);
        pMessage.setSend_extra("");
        pMessage.setTo_user_id(targetUserId);
        pMessage.setTo_email(loginEmail);
        pMessage.setTo_nickname(targetNickname);
        pendingMessages.add(pMessage);
        refreshChatList();
        return pMessage;
    }

    /**
     * The failed message whose retry or voice button was long-pressed last; the delete menu item
     * acts on it.
     */
    private ChatContent contextMenuMessage = null;

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case INITIAL_COUNT:
            if (contextMenuMessage != null) {
                pendingMessages.remove(contextMenuMessage);
                refreshChatList();
            }
        default:
            break;
        }
        return true;
    }

    /**
     * Inflates the load-more view, adds it as the list header and starts it collapsed. A tap
     * starts an older-messages load (mode ONE) from the oldest history entry's created_microtime.
     * It does so only when there are at least 10 history messages and no load is running.
     */
    public void initLoadMoreHeader() {
        loadMoreView = getLayoutInflater().inflate(
                R.layout.gardatra_channelhall_loadmore, null);
        loadMoreRoot = (RelativeLayout)loadMoreView
                .findViewById(R.id.load_root);
        loadMoreText = (TextView)loadMoreView.findViewById(R.id.load_text);
        loadMoreProgress = (ProgressBar)loadMoreView
                .findViewById(R.id.load_progressbar);
        loadMoreBottom = (LinearLayout)loadMoreView
                .findViewById(R.id.load_bottom);
        chatListView.addHeaderView(loadMoreView);
        hideLoadMoreView();
        loadMoreRoot.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if ((historyMessages.size() >= 10)
                        && (loadTask == null)
                        && (historyMessages.get(INITIAL_COUNT) != null)) {
                    LoadMessagesTask loadMessagesTask = new LoadMessagesTask(
                            historyMessages.get(INITIAL_COUNT)
                                    .getCreated_microtime(), false, 
                                    MODE_LOAD_ONE);

                    loadMessagesTask.execute();
                    loadTask = loadMessagesTask;
                }
            }
        });
    }

    /**
     * Collapses the header by setting both its parts to height 0 and hiding the text and spinner;
     * the header itself stays in the list.
     */
    public void hideLoadMoreView() {
        loadMoreText.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadMoreRoot
                .getLayoutParams();
        params.height = INITIAL_COUNT;
        loadMoreRoot.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)loadMoreBottom
                .getLayoutParams();
        params2.height = INITIAL_COUNT;
        loadMoreBottom.setLayoutParams(params2);
        return;
    }

    /**
     * Restores the header to 45dp with a 13dp bottom part; callers then pick the hint or spinner
     * state.
     */
    public void showLoadMoreView() {
        loadMoreText.setVisibility(View.VISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreView.setVisibility(View.VISIBLE);
        loadMoreRoot.setVisibility(View.VISIBLE);
        int loadmoreHeight = AppHelper.dpToPx(45.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadMoreRoot
                .getLayoutParams();
        params.height = loadmoreHeight;
        loadMoreRoot.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)loadMoreBottom
                .getLayoutParams();
        params2.height = AppHelper.dpToPx(13.0F);
        loadMoreBottom.setLayoutParams(params2);
    }

    /**
     * Clickable state that offers an older-messages load.
     */
    private void showLoadEarlierHint() {
        showLoadMoreView();
        loadMoreText.setText("点击加载更早的消息");
        loadMoreProgress.setVisibility(View.INVISIBLE);
        loadMoreRoot.setClickable(true);
    }

    /**
     * Non-clickable state shown once no earlier messages are expected.
     */
    private void showNoMoreHint() {
        showLoadMoreView();
        loadMoreText.setText("没有更早的消息了");
        loadMoreProgress.setVisibility(View.INVISIBLE);
        loadMoreRoot.setClickable(false);
    }

    /**
     * Spinner state while a mode ONE load runs; the header is not clickable during it.
     */
    private void showLoadingState() {
        showLoadMoreView();
        loadMoreText.setVisibility(View.INVISIBLE);
        loadMoreProgress.setVisibility(View.VISIBLE);
        loadMoreRoot.setClickable(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean nt = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (IkanUtils.handleBackPress(this))) {
            nt = true;
        } else {
            nt = super.onKeyDown(keyCode, event);
        }
        return nt;
    }
}
