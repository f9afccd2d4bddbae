/*
 * Shows one review with its replies and lets a signed-in user post text replies, up-vote the
 * review, toggle reply notifications and play a voice review. onCreate wires the views and starts
 * a LoadTask in mode 0, which fetches the review detail, the vote info and the first page of
 * replies off the main thread. Its onPostExecute then builds the program bar, the list header and
 * a CommentAdapter over a copy of replies. Scrolling to the last row starts a mode 1 LoadTask that
 * appends the next page after the last shown reply's timestamp, and only while loadTask is null.
 * ReplyTask, VoteTask and SetNoticeTask each show a modal progress dialog, call the server in the
 * background and update the shared reviewContent, voteState, isCommented and noticeRejectId fields
 * that refreshReplyState and updateVoteText render, while voice playback runs through
 * PlayVoiceTask, a MediaPlayer and a polling thread feeding progressHandler.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.ResultCode;
import com.solmevia.database.UserProfile;
import com.solmevia.file.RejectNotice;
import com.solmevia.file.ReviewVote;
import com.solmevia.file.ReviewList;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.CustomProcessbarView;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ProgramCommentContent;
import com.gardatra.content.ProgramCommentContent.ReviewContent;
import com.gardatra.content.ProgramCommentReplyList;
import com.gardatra.content.ProgramCommentReplyList.ReviewCommentWapper;
import com.gardatra.content.ProgramCommentReplyList.ReviewCommentWapper.ReviewComment;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.HttpUtil;
import com.gardatra.net.GardatraApi;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ProgramCommentReplyActivity extends Activity {
    /**
     * Longest reply text in characters; the text watcher cuts input beyond this and shows a toast
     * naming the limit.
     */
    private static final int MAX_REPLY_LENGTH = 100;
    private RelativeLayout backButton = null;
    private RelativeLayout noteButton = null;
    private EditText replyEditText = null;
    private Button commitButton = null;
    private UserProfile currentUser = null;
    private String reviewId;
    /**
     * Every reply loaded so far, in server order. loadReplies fills it on background threads, so
     * the adapter is only ever given copies of it.
     */
    private List<ReviewCommentWapper> replies = new ArrayList<ReviewCommentWapper>();
    /**
     * Scratch list for one fetched page; loadReplies clears it, swaps in the server's page and
     * then moves its items into replies.
     */
    private List<ReviewCommentWapper> tempReplies = new ArrayList<ReviewCommentWapper>();
    private ListView replyListView = null;
    private CommentAdapter commentAdapter = null;
    /**
     * Index just past the last visible row (first visible plus visible count), with the header row
     * counted; the scroll listener compares it with the reply count to decide when to page.
     */
    private int lastVisibleItem = 0;
    /**
     * Static, so the burst limit is shared by every instance of this screen in the process:
     * lastReplyTime is when the first reply of the current burst succeeded, and replyBurstCount
     * counts successes in that burst, cycling 0, 1, 2 and back to 0 after the third.
     */
    private static long lastReplyTime = 0;
    private static int replyBurstCount = 0;
    private ReviewContent reviewContent = null;
    private View headerView = null;
    private TextView detailUsernameView;
    private TextView detailTimeView;
    private TextView detailContentView;
    private ImageView detailImageView = null;
    private TextView zanCountView = null;
    private Button zanButton = null;
    private TextView replyCountView;
    /**
     * Vote state text; "vote_up" means the current user has up-voted, which hides the up-vote
     * button and changes the count text, while guests keep "null".
     */
    private String voteState = "null";
    /**
     * The running initial or scroll-triggered load, or null once it finishes; scroll paging only
     * starts while it is null, and onDestroy cancels it.
     */
    private LoadTask loadTask = null;
    private LinearLayout loadingView = null;
    private RelativeLayout contentRootView = null;
    /**
     * Passed to every ImageLoader display call on this screen and finalized in onDestroy.
     */
    private BitmapFileCache imageLoadOptions = new BitmapFileCache();
    /**
     * LoadTask modes: 0 loads the review detail plus the first page; the value 1 (also written as
     * VIEW_TYPE_VOICE and as a literal) loads replies from a given cursor.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_VOICE = 1;
    private ImageView detailAvatarView;
    /**
     * From the launching intent; when true the program bar is hidden and bindProgramInfo is never
     * called.
     */
    private boolean fromProgramDetail = false;
    private MediaPlayer mediaPlayer = null;
    private RelativeLayout noteRootView = null;
    private TextView noteTextView = null;
    private ImageView noteImageView = null;
    /**
     * Reject id of the reply-notice setting. Empty selects the notify-me icon and makes the next
     * note-button click send SetNoticeTask mode 1; non-empty shows the stop-notifying icon and
     * sends mode 0.
     */
    private String noticeRejectId = "";
    /**
     * Server flag held as text; the note button only appears when it equals "true", which the
     * detail load sets and a successful reply forces.
     */
    private String isCommented = "false";
    private RelativeLayout playingRootView = null;
    private TextView programNameView = null;
    private TextView playStateView = null;
    /**
     * From the intent extra; when true the reply box takes focus and the soft keyboard is
     * requested after the first load.
     */
    private boolean focusReplyInput = false;
    /**
     * Hides the notice banner when its delayed message 0 arrives; showNote schedules that message.
     */
    private Handler hideNoteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showNote(false);
        }
    };

    /**
     * Fades the notice banner in or out. Showing removes any pending hide message first so the
     * 3-second timer restarts: a second show 2 s after the first hides the banner 3 s after the
     * second, not 1 s later.
     */
    private void showNote(boolean show) {
        if (show) {
            noteRootView.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.fade_in));
            noteRootView.setVisibility(View.VISIBLE);
            hideNoteHandler.removeMessages(0);
            hideNoteHandler.sendEmptyMessageDelayed(0, 3000L);
        } else {
            noteRootView.startAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.fade_out));
            noteRootView.setVisibility(View.INVISIBLE);
        }
    }

    private final int VIEW_TYPE_TEXT = 0;
    private final int VIEW_TYPE_VOICE = 1;
    /**
     * Set once addCommentHeader sees review type "voice"; it selects the voice header layout and
     * makes onPause stop playback.
     */
    private boolean isVoiceReview = false;

    private RelativeLayout voicePlayButton;
    private CustomProcessbarView voiceProgressBar;
    private TextView voiceTimeView;
    private ImageView voicePlayStateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: initViews must run before hidePlayingRoot touches the program bar,
        // and reviewId must be set before LoadTask reads it in the background.
        super.onCreate(savedInstanceState);
        IkanUtils.logoutIfInvalid();
        setContentView(R.layout.gardatra_program_comment_reply);
        Intent intent = getIntent();
        this.reviewId = intent.getStringExtra("review_id");
        fromProgramDetail = intent.getBooleanExtra("fromProgramDetail", false);
        focusReplyInput = intent.getBooleanExtra("INTENT_TOPIC_ITEM_FOUCS_KEY", false);
        this.currentUser = AppCache.getCurrentUser();
        initViews();
        if (fromProgramDetail) {
            hidePlayingRoot();
        }
        loadTask = new LoadTask(MODE_NONE);
        loadTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // IkanUtils.handleBackPress gets the first chance at Back; when it returns true the key is
        // consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (IkanUtils.handleBackPress(this))
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user on return, for example from the login screen, so the note button
        // reflects the current account; before the first load finishes refreshReplyState does
        // nothing.
        currentUser = AppCache.getCurrentUser();
        refreshReplyState();
        PageTracker.onPageResume(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) means a pending initial or page load gets onCancelled instead of
        // onPostExecute, so it does not touch this activity's views.
        if (loadTask != null)
            loadTask.cancel(true);
        imageLoadOptions.finalize();
    }

    /**
     * Finds and wires every view outside the list header; the header is built later by
     * addCommentHeader once the review is known.
     */
    private void initViews() {
        noteImageView = (ImageView) findViewById(R.id.program_comment_reply_note_image);
        noteRootView = (RelativeLayout) findViewById(R.id.program_comment_reply_note_root);
        noteTextView = (TextView) findViewById(R.id.program_comment_reply_note_text);
        noteRootView.setVisibility(View.INVISIBLE);

        backButton = (RelativeLayout) findViewById(R.id.program_comment_reply_back_btn);
        noteButton = (RelativeLayout) findViewById(R.id.program_comment_reply_note_btn);
        // Stays hidden until refreshReplyState decides the user may toggle notifications.
        noteButton.setVisibility(View.INVISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (IkanUtils.handleBackPress(ProgramCommentReplyActivity.this))
                    return;
                finish();
            }
        });
        // Guests are sent to login. Otherwise an empty reject id sends mode 1 and a set one sends
        // mode 0, so each click flips the setting.
        noteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (currentUser == null) {
                    IkanUtils.gotoLogin(ProgramCommentReplyActivity.this, true);
                    return;
                }
                if (noticeRejectId.equals("")) {
                    new SetNoticeTask(1).execute();
                } else {
                    new SetNoticeTask(0).execute();
                }
            }
        });
        // Default icon and text before any server state is known.
        updateNoteIcon(true);

        this.contentRootView = (RelativeLayout) findViewById(R.id.program_comment_reply_root);
        this.loadingView = (LinearLayout) findViewById(R.id.wait_loading1);

        this.replyEditText = (EditText) findViewById(R.id.program_comment_reply_edit);
        this.commitButton = (Button) findViewById(R.id.program_comment_reply_commit_btn);
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IkanUtils.hideKeyboard(ProgramCommentReplyActivity.this, v);
                // Re-read in case the account changed since the screen opened.
                currentUser = AppCache.getCurrentUser();
                if (currentUser != null) {
                    if (replyEditText.getText().toString().trim().length() > 0) {
                        // a third reply within 10 seconds of the first one is refused
                        if ((System.currentTimeMillis() - lastReplyTime) < 10 * 1000) {
                            // Worked case: replies succeed at 0 s and 4 s, so replyBurstCount is 2
                            // and lastReplyTime is 0 s; a third send at 7 s is refused with a
                            // dialog, while one at 12 s goes through and its success resets the
                            // count to 0.
                            if (replyBurstCount == 2) {
                                showMessageDialog(getString(R.string.send_too_fast_hint));
                                return;
                            }
                        }
                        // Only the trimmed text is sent; ReplyTask posts it off the main thread.
                        new ReplyTask().execute(replyEditText.getText().toString().trim());
                    } else {
                        // Whitespace-only input counts as empty and is refused without a server
                        // call.
                        IkanUtils.showToast("回复不能为空", Toast.LENGTH_SHORT);
                    }
                } else {
                    IkanUtils.gotoLogin(ProgramCommentReplyActivity.this, true);
                }
            }
        });

        this.replyListView = (ListView) findViewById(R.id.program_comment_reply_list);
        this.replyListView.setOnScrollListener(new OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is skipped while a tracked load is running and before the first load has
                // built the adapter.
                if (loadTask == null && commentAdapter != null) {
                    List<ReviewCommentWapper> shown = commentAdapter.comments;
                    // The list holds the header plus shown.size() rows, so lastVisibleItem equals
                    // size+1 only when the last reply is on screen: with 10 replies and rows 3 to
                    // 10 visible, 3 plus 8 gives 11 and a page is requested. Fewer than 10 shown
                    // replies never page.
                    if (lastVisibleItem == shown.size() + 1
                            && lastVisibleItem > 1 && shown.size() >= 10) {
                        loadTask = new LoadTask(1);
                        // The last shown reply's created_microtime is the cursor for the next
                        // page.
                        loadTask.execute(reviewId, shown.get(shown.size() - 1).getReviewComment().getCreated_microtime());
                    }
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItem = firstVisibleItem + visibleItemCount;
            }
        });

        this.replyEditText.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed before the change; its length is what afterTextChanged
            // checks against the limit.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = replyEditText.getSelectionStart();
                selectionEnd = replyEditText.getSelectionEnd();
                // Over the limit, the characters from just before the selection start to its end
                // are removed: with 101 characters and the cursor at the end, the range 100 to 101
                // goes.
                if (temp.length() > MAX_REPLY_LENGTH) {
                    IkanUtils.showToast("回复不能超过" + MAX_REPLY_LENGTH + "个字", Toast.LENGTH_SHORT);
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    replyEditText.setText(s);
                    replyEditText.setSelection(tempSelection);
                }
            }
        });
        playingRootView = (RelativeLayout) findViewById(R.id.program_comment_reply_playing_root);
        programNameView = (TextView) findViewById(R.id.program_comment_reply_program_name);
        playStateView = (TextView) findViewById(R.id.program_comment_reply_program_playstate);
        // Caps the program name at 84 dp wide; bindProgramInfo also shrinks the text for long
        // names.
        programNameView.setMaxWidth(IkanUtils.dpToPx((Context) this, 84));
    }

    /**
     * Shows the program bar for the loaded review, only after a successful initial load and only
     * when not opened from the program page. Names of 14 or more characters drop from 16 to 12
     * dip, so a 15-character name renders at 12.
     */
    private void bindProgramInfo() {
        final String programName = reviewContent.getProgram_name();
        reviewContent.getPlaying_state();
        playingRootView.setVisibility(View.VISIBLE);
        programNameView.setText("《" + programName + "》");
        if (programName != null && programName.length() >= 14) {
            programNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        } else {
            programNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // The click opens the program's detail screen with the captured name.
        playingRootView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (reviewContent != null) {
                    AppHelper.openProgramDetail(ProgramCommentReplyActivity.this, reviewContent.getProgram_id(), programName);
                }

            }

        });
        // The play-state label stays hidden whatever the review's playing state.
        playStateView.setVisibility(View.GONE);
    }

    private void hidePlayingRoot() {
        playingRootView.setVisibility(View.GONE);
    }

    /**
     * true shows the accept-notifications icon and text, false the reject ones; it only changes
     * the banner contents, and showNote makes it visible.
     */
    private void updateNoteIcon(boolean enabled) {
        if (enabled) {
            noteImageView.setImageResource(R.drawable.comment_reply_acceptnote_icon);
            noteTextView.setText("当有新回复通知我");
        } else {
            noteImageView.setImageResource(R.drawable.comment_reply_rejectnote_icon);
            noteTextView.setText("不再通知该主题回复");
        }
    }

    /**
     * Builds the list header: voice reviews get a play button, duration and progress bar, text
     * reviews get content and an optional picture, and both layouts must contain the shared vote,
     * count, avatar, name and time ids looked up afterwards. It runs before setAdapter because
     * older ListView versions reject headers added after an adapter is set, and this header row is
     * why the scroll listener adds one to the reply count.
     */
    private void addCommentHeader() {
        if (reviewContent != null) {
            if (reviewContent.getReview_type().equals("voice")) {
                isVoiceReview = true;
            }
            if (isVoiceReview) {
                headerView = getLayoutInflater().inflate(R.layout.comment_reply_voice_head, null);
                voicePlayStateView = (ImageView) headerView.findViewById(R.id.comment_reply_voice_play_state);
                voiceTimeView = (TextView) headerView.findViewById(R.id.comment_reply_voice_time);
                voicePlayButton = (RelativeLayout) headerView.findViewById(R.id.comment_reply_voice_play_btn);
                voiceProgressBar = (CustomProcessbarView) headerView.findViewById(R.id.comment_voice_playing_progressbar);
                voiceProgressBar.setProgressImage(R.drawable.comment_voice_playing_bg, 0);
                voiceProgressBar.updateProgress(0);
            } else {
                headerView = getLayoutInflater().inflate(R.layout.comment_reply_head, null);
                detailContentView = (TextView) headerView.findViewById(R.id.comment_detail_content);
                detailImageView = (ImageView) headerView.findViewById(R.id.comment_detail_content_imageview);
            }
            zanCountView = (TextView) headerView.findViewById(R.id.comment_reply_zan_text);
            zanButton = (Button) headerView.findViewById(R.id.comment_reply_zan_btn);
            // Guests are sent to login; others send a vote_up request.
            zanButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (currentUser != null)
                        new VoteTask().execute("vote_up");
                    else
                        IkanUtils.gotoLogin(ProgramCommentReplyActivity.this, true);
                }
            });
            replyCountView = (TextView) headerView.findViewById(R.id.comment_detail_reply_count);
            detailAvatarView = (ImageView) headerView.findViewById(R.id.comment_detail_image);
            detailUsernameView = (TextView) headerView.findViewById(R.id.comment_detail_username);
            detailTimeView = (TextView) headerView.findViewById(R.id.comment_detail_created);
            detailAvatarView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (reviewContent != null) {
                        AppHelper.openOtherUser((Context) ProgramCommentReplyActivity.this, reviewContent.getUser_id(), reviewContent.getNickname(), "");
                    }
                }
            });
            ImageLoader.getInstance().display(reviewContent.getAvatar(), detailAvatarView, AppCache.getAvatarNullBitmap(), imageLoadOptions);
            detailUsernameView.setText(reviewContent.getNickname());
            detailTimeView.setText("发表于 " + reviewContent.getCreated());
            replyCountView.setText("回复(" + reviewContent.getReplys_count() + ")");
            // A user who already up-voted never sees the button.
            if (!voteState.equals("vote_up"))
                zanButton.setVisibility(View.VISIBLE);
            else
                zanButton.setVisibility(View.GONE);
            if (isVoiceReview) {
                voiceTimeView.setText(reviewContent.getTime_lenght() + "\"");
                // The voice header starts with the play listener; PlayVoiceTask swaps in the stop
                // listener while playing.
                voicePlayButton.setOnClickListener(playVoiceClick);
            } else {
                detailContentView.setText(reviewContent.getContent());
                if (reviewContent.getPic_url() != null && !reviewContent.getPic_url().equals("")) {
                    // The picture is shown 94 dp wide and half as tall; on a 2x density screen
                    // that is 188 by 94 pixels.
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) detailImageView.getLayoutParams();
                    lp.width = IkanUtils.dpToPx((Context) this, 94);
                    lp.height = (int) (lp.width * 0.5f);
                    detailImageView.setLayoutParams(lp);
                    final String largeImageUrl = AppHelper.toLargeImageUrl(reviewContent.getPic_url());
                    ImageLoader.getInstance().display(largeImageUrl, detailImageView, AppCache.getScreenThumbBitmap(), imageLoadOptions);
                    detailImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Opens the image viewer with both the original and the large URL.
                            AppHelper.openScanImage(ProgramCommentReplyActivity.this, reviewContent.getPic_url(), largeImageUrl);
                        }
                    });
                } else {
                    // Text reviews without a picture drop the image area entirely.
                    detailImageView.setVisibility(View.GONE);
                }
            }
            replyListView.addHeaderView(headerView);
        }
    }

    /**
     * Decides whether the notification toggle shows: never before the review loads, never on the
     * user's own review, not until isCommented is "true"; otherwise it is visible with the icon
     * chosen by noticeRejectId. Called on resume, after the first load, after a reply and after a
     * notice change.
     */
    public void refreshReplyState() {
        if (reviewContent != null) {
            if (currentUser != null && currentUser.getId().equals(reviewContent.getUser_id())) {
                noteButton.setVisibility(View.INVISIBLE);
            } else {
                if (!isCommented.equals("true")) {
                    noteButton.setVisibility(View.INVISIBLE);
                    return;
                }
                noteButton.setVisibility(View.VISIBLE);
                if (noticeRejectId.equals("")) {
                    updateNoteIcon(true);
                } else {
                    updateNoteIcon(false);
                }
            }
        }
    }

    /**
     * Runs on a LoadTask background thread. An empty lastCommentTime fetches the first page and
     * replaces replies with it; a cursor fetches the page after it and appends. Every return path
     * gives true, so a caller's result rests on its other steps.
     */
    public boolean loadReplies(String reviewId, String lastCommentTime) {
        if (tempReplies != null) {
            tempReplies.clear();
        }
        // The review id, true and the cursor go straight to the API; the page comes back as
        // ReviewCommentWapper items.
        ProgramCommentReplyList commentList = GardatraApi.getReviewCommentList(reviewId, true, lastCommentTime);
        if (commentList != null && commentList.getItem() != null) {
            // A failed or item-less fetch keeps the cleared scratch list, so a failed first page
            // empties replies and a failed later page appends nothing.
            tempReplies = commentList.getItem();
        }
        if (tempReplies != null || tempReplies.size() != 0) {
            // A page of one reply with an empty id marks the end: for a later page nothing is
            // appended, while for the first page that single item is still copied into replies.
            if ((tempReplies.size() == 1 && tempReplies.get(0).getReviewComment().getId().equals(""))
                    || lastCommentTime.equals("")) {
                if (lastCommentTime.equals("")) {
                    replies.clear();
                    for (ReviewCommentWapper comment : tempReplies) {
                        replies.add(comment);
                    }
                    tempReplies.clear();
                }
                return true;
            }
            for (int i = 0; i < tempReplies.size(); i++) {
                replies.add(tempReplies.get(i));
            }
            tempReplies.clear();
        }
        return true;
    }

    /**
     * Background loader whose mode is fixed at construction. Mode 0 takes no params and uses the
     * activity's review id; mode 1 expects the review id and a cursor as params. Both write shared
     * fields (reviewContent, voteInfo, voteState, replies) from the background thread and leave
     * all view changes to onPostExecute.
     */
    private class LoadTask extends AsyncTask<String, String, Boolean> {
        String reviewId;
        String lastCommentTime;
        int mode = MODE_NONE;
        ProgramCommentContent programComment = null;

        public LoadTask(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            if (mode == MODE_NONE) {
                // Guests fetch the detail with an empty user id; signed-in users pass theirs.
                if (currentUser == null) {
                    programComment = GardatraApi.getReviewDetail(ProgramCommentReplyActivity.this.reviewId, "");
                } else {
                    programComment = GardatraApi.getReviewDetail(ProgramCommentReplyActivity.this.reviewId, currentUser.getId());
                }
                if (programComment != null) {
                    reviewContent = programComment.getReview();
                    result = true;
                }
                // Vote info is only fetched when the detail arrived; guests keep voteState "null"
                // so the up-vote button shows and the count text does not count them.
                if (result) {
                    if (currentUser == null) {
                        voteInfo = IkanApi.getVoteInfo("", ProgramCommentReplyActivity.this.reviewId);
                        voteState = "null";
                    } else {
                        voteInfo = IkanApi.getVoteInfo(currentUser.getId(), ProgramCommentReplyActivity.this.reviewId);
                        voteState = voteInfo.getResult();
                    }

                }
                // The first page is fetched only after a successful detail load; otherwise the &&
                // skips it.
                result = result && loadReplies(ProgramCommentReplyActivity.this.reviewId, "");
            } else if (mode == VIEW_TYPE_VOICE) {
                reviewId = params[0];
                lastCommentTime = params[1];
                result = loadReplies(reviewId, lastCommentTime);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only the initial load hides the content behind the spinner; page loads run without
            // it.
            if (mode == MODE_NONE) {
                loadingView.setVisibility(View.VISIBLE);
                contentRootView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mode == MODE_NONE) {
                // A false result or missing review shows an error toast and ends the screen
                // through IKanApplication.scheduleFinish.
                if (result && reviewContent != null) {
                    loadingView.setVisibility(View.INVISIBLE);
                    contentRootView.setVisibility(View.VISIBLE);
                    if (!fromProgramDetail) {
                        bindProgramInfo();
                    }
                    addCommentHeader();
                    // The list shows a copy: replies changes in the background when more load.
                    commentAdapter = new CommentAdapter(ProgramCommentReplyActivity.this, new ArrayList<ReviewCommentWapper>(replies));
                    replyListView.setAdapter(commentAdapter);
                    // The notice fields come from the detail and are set here, before
                    // refreshReplyState reads them.
                    isCommented = reviewContent.getIs_commented();
                    noticeRejectId = reviewContent.getNotice_reject_id();
                    refreshReplyState();
                    updateVoteText();
                    if (focusReplyInput) {
                        replyEditText.requestFocus();
                        // Asks for the keyboard 200 ms after focusing, from a Timer thread; flag 2
                        // is InputMethodManager.SHOW_FORCED.
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            public void run() {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.showSoftInput(replyEditText, 2);
                            }
                        }, 200);
                    }
                } else {
                    IkanUtils.showToast(getString(R.string.obtain_data_from_server_error), 10);
                    IKanApplication.scheduleFinish(ProgramCommentReplyActivity.this);
                }
            } else if (mode == VIEW_TYPE_VOICE) {
                if (result && replies != null) {
                    // A fresh copy replaces the adapter's list, so replies added on the background
                    // thread appear in one step.
                    commentAdapter.comments = new ArrayList<ReviewCommentWapper>(replies);
                    commentAdapter.notifyDataSetChanged();
                }
            }
            // Cleared whatever the mode or result, which lets scroll paging start again.
            loadTask = null;
            super.onPostExecute(result);
        }
    }

    /**
     * Posts a text reply as form fields and returns the boolean from HttpUtil.submitXmlStatus.
     * Called from ReplyTask's background thread; currentUser must be non-null, which the commit
     * button checks before starting the task.
     */
    public boolean postReply(String content) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("review_id", reviewId));
        params.add(new BasicNameValuePair("user_id", currentUser.getId()));
        params.add(new BasicNameValuePair("token", currentUser.getToken()));
        params.add(new BasicNameValuePair("type", "text"));
        params.add(new BasicNameValuePair("content", content));
        return HttpUtil.submitXmlStatus("http://comments.example/services2/rest/reviewcomments/add", params, null);
    }

    /**
     * Submits one reply behind a progress dialog. On success it clears the box, refreshes a short
     * list, bumps the shown reply count and advances the burst counter; on failure it maps the
     * server's last result code to a message.
     */
    private class ReplyTask extends AsyncTask<String, String, Boolean> {
        private ProgressDialog progressDialog = null;
        private String replyContent = null;

        protected Boolean doInBackground(String... params) {
            replyContent = params[0];
            // Empty content never reaches the server and counts as failure.
            if (!replyContent.equals(""))
                return postReply(replyContent);
            else
                return false;
        }

        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            // Nothing more happens unless IkanUtils.ensureLoggedIn returns true; the dialog is
            // closed either way.
            if (IkanUtils.ensureLoggedIn(ProgramCommentReplyActivity.this)) {
                if (result) {
                    IkanUtils.showToast("提交回复成功！", Toast.LENGTH_SHORT);
                    replyEditText.setText("");
                    // With fewer than 10 replies loaded the first page is reloaded, replacing
                    // replies so the new reply appears; with 10 or more the list waits for paging.
                    // This load is not stored in loadTask.
                    if (replies.size() < 10) {
                        new LoadTask(VIEW_TYPE_VOICE).execute(reviewId, "");
                    }
                    try {
                        if (reviewContent != null) {
                            // The count is held as text; a non-numeric value leaves the shown
                            // count unchanged.
                            int repliesCount = Integer.parseInt(reviewContent.getReplys_count());
                            repliesCount++;
                            reviewContent.setReplys_count(String.valueOf(repliesCount));
                            replyCountView.setText("回复(" + reviewContent.getReplys_count() + ")");
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The burst clock starts at the first success of a burst; the third success
                    // resets the count so the next send begins a new burst.
                    if (replyBurstCount == 0) {
                        lastReplyTime = System.currentTimeMillis();
                    }
                    replyBurstCount++;
                    if (replyBurstCount == 3) {
                        replyBurstCount = 0;
                    }
                    // Having replied, the user may now toggle notifications, so the note button is
                    // re-evaluated.
                    isCommented = "true";
                    refreshReplyState();
                } else {
                    // Known codes from IkanApi.getLastResultCode get a dialog; any other failure
                    // gets a generic toast.
                    if (IkanApi.getLastResultCode().equals(ResultCode.code110000)) {
                        showMessageDialog(getString(R.string.part_word_exsit_hint));
                    } else if (IkanApi.getLastResultCode().equals(ResultCode.code100008)) {
                        showMessageDialog(getString(R.string.send_too_fast_hint));
                    } else if (IkanApi.getLastResultCode().equals(ResultCode.code100009)) {
                        showMessageDialog(getString(R.string.send_too_many_word_hint));
                    } else {
                        IkanUtils.showToast("评论失败，请稍后重试！", Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        //任务启动，可以在这里显示一个对话框，这里简单处理
        protected void onPreExecute() {
            // Not cancelable, so the user cannot send again before the result arrives.
            progressDialog = new ProgressDialog(ProgramCommentReplyActivity.this);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Modal message with a single OK button that only dismisses it.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops voice playback and resets its controls for voice reviews.
        if (isVoiceReview) {
            stopVoice();
        }
        PageTracker.onPagePause(this);
    }

    /**
     * Polls the player every 100 ms and posts the played share as a whole percentage in
     * message.what: 1500 ms of 6000 ms gives 25. The loop ends when running is cleared or on any
     * exception, for example after the player is released or when its duration is 0.
     */
    class PlaybackProgressThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            while (running) {
                try {
                    Message message = new Message();
                    message.what = mediaPlayer.getCurrentPosition() * 100
                            / mediaPlayer.getDuration();
                    // Progress goes through progressHandler, which was created on the main thread,
                    // because the bar may only be changed there.
                    progressHandler.sendMessage(message);
                    sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * The play button swaps between these two listeners: showStopIcon sets the stop one and
     * resetVoiceUi the play one.
     */
    private OnClickListener playVoiceClick = new OnClickListener() {
        public void onClick(View v) {
            playVoice();
        }
    };
    private OnClickListener stopVoiceClick = new OnClickListener() {

        public void onClick(View v) {
            stopVoice();
        }
    };

    /**
     * Releases any player and resets the controls; with no player it only resets the controls.
     */
    private void stopVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        resetVoiceUi();
    }

    private void playVoice() {
        new PlayVoiceTask().execute();
    }

    /**
     * Looks up the voice file in the background through IkanUtils.getCachedAudioFile, then plays
     * it on the main thread; a null file shows a download-failed toast. An existing player is
     * released first, prepare runs synchronously, and any setup exception releases the player and
     * shows a playback-failed toast.
     */
    private class PlayVoiceTask extends AsyncTask<Void, Void, Boolean> {
        private File voiceFile = null;

        @Override
        protected Boolean doInBackground(Void... params) {
            if (reviewContent != null) {
                voiceFile = IkanUtils.getCachedAudioFile(reviewContent
                        .getFile_url());
                if (voiceFile != null) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {
                    if (mediaPlayer != null) {
                        stopVoice();
                    }
                    mediaPlayer = new MediaPlayer();
                    setPlayerListeners();
                    mediaPlayer.setDataSource(voiceFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // A new progress thread per playback; resetVoiceUi stops and drops the
                    // previous one.
                    playbackThread = new PlaybackProgressThread();
                    playbackThread.start();
                    showStopIcon();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    stopVoice();
                    IkanUtils.showToast("播放失败，请稍后重试！", 10);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    stopVoice();
                    IkanUtils.showToast("播放失败，请稍后重试！", 10);
                } catch (IOException e) {
                    e.printStackTrace();
                    stopVoice();
                    IkanUtils.showToast("播放失败，请稍后重试！", 10);
                }
            } else {
                IkanUtils.showToast("下载失败，请稍后重试！", 10);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private void showStopIcon() {
        voicePlayStateView.setImageResource(R.drawable.comment_voice_stop_icon);
        voicePlayButton.setOnClickListener(stopVoiceClick);
    }

    /**
     * Restores the play icon and listener, zeroes the bar and tells the progress thread to stop.
     * Dropping the thread reference also makes progressHandler ignore progress messages still
     * queued.
     */
    private void resetVoiceUi() {
        voicePlayStateView.setImageResource(R.drawable.comment_voice_play_icon);
        voicePlayButton.setOnClickListener(playVoiceClick);
        voiceProgressBar.updateProgress(0);
        if (playbackThread != null) {
            playbackThread.running = false;
            playbackThread = null;
        }
    }

    /**
     * Must run on the fresh player before start. Completion and error both release the player and
     * reset the controls.
     */
    private void setPlayerListeners() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer mp) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    resetVoiceUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    resetVoiceUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false makes MediaPlayer also call the completion listener, whose catch
                // block then absorbs the failure from mediaPlayer already being null.
                return false;
            }
        });
    }

    private PlaybackProgressThread playbackThread = null;
    /**
     * Moves the bar to msg.what percent, but only while a progress thread is current.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (playbackThread != null) {
                voiceProgressBar.updateProgress(msg.what);
            }
        }
    };

    /**
     * Shows one row per reply with avatar, name, text and time. LoadTask replaces comments
     * wholesale with a copy of replies, and getItemId is just the position.
     */
    public class CommentAdapter extends BaseAdapter {

        private List<ReviewCommentWapper> comments = null;
        private LayoutInflater inflater;

        public CommentAdapter(Context context, List<ReviewCommentWapper> comments) {
            this.inflater = LayoutInflater.from(context);
            this.comments = comments;
        }

        @Override
        public int getCount() {
            return comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null rather than throwing.
            if (position >= 0 && position < comments.size())
                return comments.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (comments != null) {
                ViewHolder holder;
                if (convertView == null) {
                    // Rows are recycled through ViewHolder, so the view lookups run once per
                    // inflated row.
                    convertView = inflater.inflate(R.layout.comment_reply_listarray, null);
                    holder = new ViewHolder();
                    holder.usernameView = (TextView) convertView.findViewById(R.id.comment_reply_list_username);
                    holder.contentView = (TextView) convertView.findViewById(R.id.comment_reply_list_content);
                    holder.timeView = (TextView) convertView.findViewById(R.id.comment_reply_list_time);
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.comment_reply_list_avatar);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                ReviewComment comment = comments.get(position).getReviewComment();
                ImageLoader.getInstance().display(comment.getAvatar(), holder.avatarView, AppCache.getAvatarNullBitmap(), imageLoadOptions);
                // The comment is stored on the avatar so a click opens the user of the reply the
                // row currently shows, even after recycling.
                holder.avatarView.setTag(comment);
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ReviewComment tempComment = (ReviewComment) v.getTag();
                        if (tempComment != null) {
                            AppHelper.openOtherUser((Context) ProgramCommentReplyActivity.this, tempComment.getUser_id(), tempComment.getNickname(), "");
                        }
                    }
                });
                holder.usernameView.setText(comment.getNickname());
                holder.contentView.setText(comment.getContent());
                holder.timeView.setText(comment.getCreated());
            }
            return convertView;
        }

        class ViewHolder {
            TextView usernameView;
            TextView timeView;
            TextView contentView;
            ImageView avatarView;
        }
    }

    /**
     * Vote info from the initial load, fetched for guests and users alike; its reviews list holds
     * the voters whose nicknames updateVoteText shows.
     */
    private ReviewList voteInfo = null;

    /**
     * Builds the vote line from reviewContent's vote_up count, voteState and the voter list.
     * voteCount counts other voters: vote_up "7" with the user's own vote gives 6. Up to five
     * nicknames follow, comma-separated with none after the last, and "等" is added when the count
     * exceeds five, so 6 others with voters A to F read A,B,C,D,E then 等.
     */
    private void updateVoteText() {
        if ((voteInfo == null || voteInfo.getReviews().isEmpty())
                && !voteState.equals("vote_up")) {
            zanCountView.setText("还没有人赞过");
        } else {
            int voteCount = 0;
            try {
                voteCount = Integer.parseInt(reviewContent.getVote_up());
                if (voteState.equals("vote_up"))
                    voteCount--;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The user's own vote alone (vote_up "1" becoming 0) shows the you-only text.
            if (voteState.equals("vote_up") && voteCount == 0) {
                zanCountView.setText("你觉得这很赞");
            } else {
                StringBuilder builder = new StringBuilder();
                if (voteState.equals("vote_up")) {
                    builder.append("你和" + voteCount + "人都觉得这很赞:");
                } else {
                    builder.append("有" + voteCount + "人觉得这很赞:");
                }
                LinkedList<ReviewVote> reviews = voteInfo.getReviews();
                for (int i = 0; i < reviews.size() && i < 5; i++) {
                    builder.append(reviews.get(i).getNickname());
                    if (i != Math.min(reviews.size(), 5) - 1)
                        builder.append(",");
                }
                if (voteCount > 5) {
                    builder.append("等");
                }
                zanCountView.setText(builder.toString());
            }
        }
    }

    /**
     * Sends a vote of the type given as the first param through a GET URL and treats the body "OK"
     * as success. On success it hides the up-vote button, raises vote_up by one locally and sets
     * voteState to vote_up before redrawing the text.
     */
    private class VoteTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog = null;

        protected String doInBackground(String... params) {
            // Re-read on the background thread; the click handler only checked the field on the
            // main thread.
            currentUser = AppCache.getCurrentUser();
            String httpRequest = "http://comments.example/services2/rest/reviews/vote?review_id=" + encodeQueryValue(reviewId)
                    + "&type=" + encodeQueryValue(params[0])
                    + "&user_id=" + encodeQueryValue(currentUser.getId())
                    + "&token=" + encodeQueryValue(currentUser.getToken());
            return IkanApi.requestString(httpRequest);
        }

        /**
         * Form-encodes each query value as UTF-8; String.valueOf turns null into the text "null".
         * Java always supports UTF-8, so the catch only rethrows it as unchecked.
         */
        private String encodeQueryValue(String value) {
            try {
                return URLEncoder.encode(String.valueOf(value), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        protected void onPostExecute(String result) {
            progressDialog.cancel();
            if (IkanUtils.ensureLoggedIn(ProgramCommentReplyActivity.this)) {
                if (result.equals("OK")) {
                    IkanUtils.showToast("顶评论成功!", 10);
                    zanButton.setVisibility(View.GONE);
                    try {
                        if (reviewContent != null) {
                            int voteCount = Integer.parseInt(reviewContent.getVote_up());
                            reviewContent.setVote_up(String.valueOf(voteCount + 1));
                            voteState = "vote_up";
                            updateVoteText();
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    IkanUtils.showToast("顶踩失败，请检查网络!", 10);
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ProgramCommentReplyActivity.this);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }
    }

    /**
     * Changes the reply-notice setting for this review: mode 0 calls setReplyNotice with true,
     * mode 1 with false. Success is read from IkanApi.getLastResultCode, not from the returned
     * object; on success the returned reject id replaces noticeRejectId, the icon is refreshed and
     * the banner shows for 3 s.
     */
    private class SetNoticeTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog = null;
        private int noticeMode = 0;
        private RejectNotice noticeResult = null;

        public SetNoticeTask(int noticeMode) {
            this.noticeMode = noticeMode;
        }

        protected Boolean doInBackground(Void... params) {
            // Guests get false, which leads to the failure toast if ensureLoggedIn lets the result
            // through.
            if (currentUser == null) {
                return false;
            } else {
                if (noticeMode == 0) {
                    noticeResult = IkanApi.setReplyNotice(currentUser.getId(),
                            currentUser.getToken(), reviewId, true);
                } else if (noticeMode == 1) {
                    noticeResult = IkanApi.setReplyNotice(currentUser.getId(),
                            currentUser.getToken(), reviewId, false);
                }
                return IkanApi.getLastResultCode().equals("OK") ? true : false;
            }
        }

        protected void onPostExecute(Boolean result) {
            progressDialog.cancel();
            if (IkanUtils.ensureLoggedIn(ProgramCommentReplyActivity.this)) {
                if (result) {
                    noticeRejectId = noticeResult.getRejectId();
                    refreshReplyState();
                    showNote(true);
                } else {
                    IkanUtils.showToast("设置失败，请稍后重试！", 10);
                }
            }
        }

        //任务启动，可以在这里显示一个对话框，这里简单处理
        protected void onPreExecute() {
            // Not cancelable, so the setting cannot be flipped again while a request is in flight.
            progressDialog = new ProgressDialog(ProgramCommentReplyActivity.this);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
