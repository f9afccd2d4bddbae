/*
 * Shows the detail page for one program, whose id comes from the launching intent. On the first
 * resume a background task fetches the detail response, and its completion step builds the page in
 * order: the intro block, then an episode grid or episode list depending on the program type, then
 * extra-info rows, then a strip of similar programs. The like, collect, comment, download and
 * share buttons are wired from the loaded data. Like and collect each run their own background
 * request and update the button state afterwards. The episode views share currentVideoId, taken
 * from watch history, to mark and scroll to the last watched episode, and later resumes refresh
 * it.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.base.SettingsStore;
import com.gardatra.content.BaseContent;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.ProgramDetailNewContent;
import com.gardatra.content.ProgramDetailNewContent.BaseInfo;
import com.gardatra.content.ProgramDetailNewContent.OtherInfoItem;
import com.gardatra.content.ProgramDetailNewContent.SimilarItem;
import com.gardatra.content.ProgramDetailNewContent.VideoItem;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class ProgramDetailActivityNew extends Activity {
  private ScrollView scrollView;
  private LinearLayout movieTopLayout;
  private LinearLayout detailLayout;

  private TextView titleText;
  private RelativeLayout titleLeftButton;
  private RelativeLayout titleRightButton;
  private ImageView titleShareIcon;

  private LinearLayout loadingLayout;

  private ImageView lightIcon;
  private UserProfile userProfile;
  private LayoutInflater inflater;

  /**
   * Holds the response of the detail request. It stays null until LoadDetailTask's background step
   * stores it, and onResume uses that null to decide whether to start a load.
   */
  private ProgramDetailNewContent detailContent = null;
  /**
   * The same instance is passed to every ImageLoader display call in this activity and is released
   * in onDestroy.
   */
  private BitmapFileCache imageOptions = new BitmapFileCache();
  /**
   * At most one of the two episode adapters is created for a program, chosen by its type in
   * onDetailLoaded. onResume and scrollToCurrentEpisode check the list adapter before the grid
   * adapter.
   */
  private JujiTableAdapter jujiTableAdapter = null;
  private JujiListAdapter jujiListAdapter = null;
  private OfflineCacheManager downloadManager = new OfflineCacheManager();

  private String programId;
  /**
   * Set from the loaded base info before showProgramInfo runs. showProgramInfo and addJujiList
   * call equals on it, so they must not run before a successful load.
   */
  private String programType;
  /**
   * Starts as the intent's "playname" extra and is replaced by the loaded program name once the
   * detail arrives.
   */
  private String programName;
  /**
   * Assigned only for the grid and list episode layouts. The grid touch handler and playFirstVideo
   * index into it.
   */
  private ArrayList<VideoItem> videoItems;
  /**
   * Item id read from watch history for this program. Both adapters compare it with each item id,
   * and an empty string means nothing was watched yet, which marks the first episode instead.
   */
  private String currentVideoId;

  /**
   * Non-null while a collect request is running. The collect button ignores taps until
   * onCollectDone sets it back to null.
   */
  private CollectTask collectTask = null;
  /**
   * Set by showProgramInfo when fewer videos arrived than the stated episode count. It switches
   * the collect label wording and allows the update notice after a successful collect.
   */
  private boolean episodesUpdating = false;
  /**
   * When true, onKeyDown sets a result that carries the program id. Only a successful removal sets
   * it to true; a successful add sets it back to false.
   */
  private boolean collectionChanged = false;
  /**
   * Separates the first resume, which starts the load, from later resumes, which only refresh the
   * watched-episode marker.
   */
  private boolean firstResume = true;
  /**
   * CollectTask treats mode 0 as add and any other value as remove, matching these two values.
   */
  private static final int COLLECT_ADD = 0;
  private static final int COLLECT_REMOVE = 1;

  private LinearLayout commentButton;
  private LinearLayout likeButton;
  private LinearLayout collectionButton;
  private LinearLayout downloadButton;

  private ImageView downloadIcon;
  private TextView downloadText;
  private TextView likeText;
  private TextView commentText;
  private TextView collectionText;
  private ImageView likeIcon;
  private ImageView collectionIcon;

  /**
   * Pixel width of one of the four episode grid columns: the width returned by
   * AppHelper.calcWidthMinus for 32, divided by 4. For example, a returned width of 688 gives
   * columns of 172.
   */
  private float columnWidth;
  /**
   * Height of one grid row in dp. getPositionAt converts it to pixels to turn a vertical offset
   * into a row index.
   */
  private static final int ROW_HEIGHT_DP = 40;
  /**
   * Time and grid index of the most recent ACTION_DOWN on the episode grid. ACTION_UP compares
   * against both to decide whether the touch was a tap.
   */
  private Long lastTouchTime = 0L;
  int pressedPosition = -1;
  /**
   * Set by the like button when it starts a vote request. VoteUpTask clears it when it finishes.
   */
  private VoteUpTask voteUpTask = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IkanUtils.ensureUserProfile(getApplicationContext());

    Intent intent = getIntent();
    // The "id" extra is needed by every request this activity makes. The "playname" extra is only
    // shown in the title until the loaded name replaces it.
    this.programId = intent.getStringExtra("id");
    this.programName = intent.getStringExtra("playname");

    // The layout must be in place before initViews looks up its views.
    setContentView(R.layout.program_detail_activity_new);
    this.inflater = LayoutInflater.from(this);

    // initViews writes programName into the title, so the intent extras have to be read first.
    initViews();

    this.userProfile = AppCache.getCurrentUser();

    // Computed once here and reused by getPositionAt for every grid touch.
    this.columnWidth = AppHelper.calcWidthMinus((Context) this, 32) / 4.0F;
  }

  public void initViews() {
    this.scrollView = ((ScrollView) findViewById(R.id.program_detail_scroll));
    this.movieTopLayout = ((LinearLayout) findViewById(R.id.program_movie_top));

    this.detailLayout = ((LinearLayout) findViewById(R.id.program_detail_base));

    this.loadingLayout = ((LinearLayout) findViewById(R.id.wait_loading1));

    this.lightIcon = ((ImageView) findViewById(R.id.program_detail_light));

    ((TextView) findViewById(R.id.wait_loading_text)).setTextColor(Color.WHITE);

    this.titleText = ((TextView) findViewById(R.id.gardatra_second_titlebar3_title));
    // Shows the intent's name right away. onDetailLoaded overwrites it with the loaded name.
    this.titleText.setText(this.programName);
    this.titleLeftButton = ((RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_leftbutton));
    this.titleLeftButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The activity finishes only when IkanUtils.handleBackPress returns false, which means it
        // did not take over the back action.
        if (!IkanUtils.handleBackPress(ProgramDetailActivityNew.this))
          ProgramDetailActivityNew.this.finish();
      }
    });
    this.titleRightButton = ((RelativeLayout) findViewById(R.id.gardatra_second_titlebar3_rightbutton));
    // The share button is made visible here, but its click listener is attached only in
    // showProgramInfo once the share texts are loaded.
    this.titleRightButton.setVisibility(View.VISIBLE);
    this.titleShareIcon = ((ImageView) findViewById(R.id.gardatra_second_titlebar3_rightbutton_image));
    this.titleShareIcon.setImageResource(R.drawable.android_common_btn_share);
  }

  protected void onPause() {
    super.onPause();
    PageTracker.onPause(this);
  }

  protected void onDestroy() {
    // Releases the download manager and the image cache that this activity owns.
    this.downloadManager.release();
    this.imageOptions.finalize();
    super.onDestroy();
  }

  protected void onResume() {
    // Re-read on every resume, so a login finished through openLogin, started from the like or
    // collect buttons, counts on return.
    this.userProfile = AppCache.getCurrentUser();
    // A detail request starts on the first resume only while no response is stored. If the load
    // fails, onDetailLoaded finishes the activity.
    if (this.firstResume && this.detailContent == null) {
      new LoadDetailTask().execute(new Void[0]);
    }

    super.onResume();
    // On later resumes the history id is read again and the active adapter is redrawn. This moves
    // the watched marker after playback that was started from this page.
    if (!this.firstResume) {
      this.currentVideoId = ItemHistory.getIdByProgramId(this.programId);
      if (this.jujiListAdapter != null) { 
        this.                                         jujiListAdapter.notifyDataSetChanged();
      } else if (this.jujiTableAdapter != null) {
        this.jujiTableAdapter.notifyDataSetChanged();
      }
      // Scrolls the episode view so the newly watched episode is visible.
      scrollToCurrentEpisode();
    }

    this.firstResume = false;
    PageTracker.onResume(this);
  }

  private void showUpdateDialog() {
    // A one-button notice shown after collecting a series that is still updating. Its button only
    // closes the dialog.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("你收藏了一部正在更新的电视剧，当该剧更新时我们会通知你");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    });
    builder.create().show();
  }

  /**
   * Builds the intro block from the base info and attaches it to detailLayout. It also looks up
   * the action buttons that setCollectedState and onDetailLoaded use later, so it must run with
   * non-null data before them. A null data argument adds nothing and leaves those fields unset.
   */
  public void showProgramInfo(BaseInfo data, ArrayList<VideoItem> videos) {
    if (data != null) {
      // Final copies so the click listeners created below can capture them.
      final BaseInfo info = data;
      final ArrayList<VideoItem> videos2 = videos;

      View programDetailView = this.inflater.inflate(R.layout.program_detail_introduce, null);

      ImageView imgView = (ImageView) programDetailView.findViewById(R.id.program_image);
      TextView program_name = (TextView) programDetailView.findViewById(R.id.program_name);
      TextView program_rate_num = (TextView) programDetailView.findViewById(R.id.program_rate_num);
      TextView program_rate = (TextView) programDetailView.findViewById(R.id.program_rate);
      ImageView program_rate_star = (ImageView) programDetailView.findViewById(R.id.program_rate_star);
      TextView program_zhengpian_total_num = (TextView) programDetailView.findViewById(R.id.program_length);
      TextView program_describe = (TextView) programDetailView.findViewById(R.id.program_describe_text);
      LinearLayout program_describeInfo = (LinearLayout) programDetailView.findViewById(R.id.program_describe_layout);
      TextView program_describe_director = (TextView) programDetailView.findViewById(R.id.program_describe_director);
      TextView program_describe_actor = (TextView) programDetailView.findViewById(R.id.program_describe_actor);
      TextView program_describe_type = (TextView) programDetailView.findViewById(R.id.program_describe_type);
      TextView program_describe_area = (TextView) programDetailView.findViewById(R.id.program_describe_area);
      LinearLayout playBtn = (LinearLayout) programDetailView.findViewById(R.id.program_play_btn);

      // These button fields are assigned only here. Calling setCollectedState or onDetailLoaded's
      // download wiring before this would dereference null.
      this.likeButton = ((LinearLayout) programDetailView.
        findViewById(R.id.program_like_btn));
      this.collectionButton = ((LinearLayout) programDetailView.
          findViewById(R.id.program_collection_btn));
      this.commentButton = ((LinearLayout) programDetailView.
          findViewById(R.id.program_comment_btn));
      this.downloadButton = ((LinearLayout) programDetailView.
          findViewById(R.id.program_download_btn));

      this.downloadIcon = ((ImageView) programDetailView
          .findViewById(R.id.program_download_icon));
      this.downloadText = ((TextView) programDetailView
          .findViewById(R.id.program_download_text));
      this.likeText = ((TextView) programDetailView
          .findViewById(R.id.program_like_text));
      this.commentText = ((TextView) programDetailView
          .findViewById(R.id.program_comment_text));
      this.collectionText = ((TextView) programDetailView
          .findViewById(R.id.program_collection_text));
      this.likeIcon = ((ImageView) programDetailView
          .findViewById(R.id.program_like_icon));
      this.collectionIcon = ((ImageView) programDetailView
          .findViewById(R.id.program_collection_icon));

      // Views are appended in call order, so onDetailLoaded's call order decides the vertical
      // order of the page.
      detailLayout.addView(programDetailView);

      ImageLoader.getInstance().display(info.getYouku_still(), imgView, 
          AppCache.getHaibaoBitmap(), this.imageOptions);
      // Appends the year in parentheses when it is non-empty, so name "X" with year "2012" shows
      // "X(2012)".
      if ((info.getYear() != null) && (!info.getYear().equals("")))
        program_name.setText(info.getProgram_name() + "(" +
        info.getYear() + ")");
      else {
        program_name.setText(info.getProgram_name());
      }

      // For these two type ids the first score shown below is tried first and the second score is
      // the fallback. For every other type the order is reversed. A score counts only when it is
      // non-null, non-empty and not "0". When neither score qualifies, the label, number and star
      // are all hidden.
      if ((this.programType.equals("506013b4e419bede68000002")) || 
        (this.programType.equals("4fb368f5e419be0818000016")))
      {
        if ((info.getDouban_score() != null) && (!info.getDouban_score().equals("")) &&
          (!info.getDouban_score().equals("0"))) {
          program_rate.setText("豆瓣评分");
          program_rate_num.setText(info.getDouban_score());
          program_rate_star.setVisibility(View.VISIBLE);
        } else if ((info.getYouku_score() != null) && (!info.getYouku_score().equals("")) &&
          (!info.getYouku_score().equals("0"))) {
          program_rate.setText("优酷评分");
          program_rate_num.setText(info.getYouku_score());
          program_rate_star.setVisibility(View.VISIBLE);
        }
        else {
          program_rate.setVisibility(View.GONE);
          program_rate_num.setVisibility(View.GONE);
          program_rate_star.setVisibility(View.GONE);
        }
      }
      else if ((info.getYouku_score() != null) && (!info.getYouku_score().equals("")) &&
        (!info.getYouku_score().equals("0"))) {
        program_rate.setText("优酷评分");
        program_rate_num.setText(info.getYouku_score());
        program_rate_star.setVisibility(View.VISIBLE);
      } else if ((info.getDouban_score() != null) && (!info.getDouban_score().equals("")) &&
        (!info.getDouban_score().equals("0"))) {
        program_rate.setText("豆瓣评分");
        program_rate_num.setText(info.getDouban_score());
        program_rate_star.setVisibility(View.VISIBLE);
      }
      else {
        program_rate.setVisibility(View.GONE);
        program_rate_num.setVisibility(View.GONE);
        program_rate_star.setVisibility(View.GONE);
      }

      // When there are videos, the download button caches the first video as a "zhengpian" item.
      // The download starts only after the user confirms the network choice. On confirmation the
      // button gets a no-op listener and shows the cached state, so a second tap does nothing.
      // onDetailLoaded replaces this listener for the grid and list layouts.
      if ((videos != null) && (!videos.isEmpty())) {
        this.downloadButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            ItemData data = new ItemData();
            data.setId(videos2.get(0).getItem_id());
            data.setTitle(videos2.get(0).getTitle());
            data.setProgram_id(ProgramDetailActivityNew.this.programId);
            data.setProgram_name(ProgramDetailActivityNew.this.programName);
            data.setPic_url(info.getYouku_still());
            data.setSub_enname("zhengpian");

            ProgramDetailActivityNew.this.
            downloadManager.startDownloadWithPrompt(
              ProgramDetailActivityNew.this, data, null, 
              true, false, 
              new OfflineCacheManager.NetworkChoiceCallback() {
              @Override
              public void onChoice(boolean confirmed) {
                if (confirmed) {
                  ProgramDetailActivityNew.this.downloadButton.setOnClickListener(new AppHelper.NoOpClickListener());
                  ProgramDetailActivityNew.this.downloadButton.setBackgroundResource(R.drawable.android_detail_nor);
                  ProgramDetailActivityNew.this.downloadIcon.
                  setImageResource(
                    R.drawable.gardatra_download_icon_selected);
                  ProgramDetailActivityNew.this.downloadText.setText("已缓存");
                }
              }
            });
          }
        });
      } else {
        this.downloadButton.setVisibility(View.GONE);
      }

      // The intro layout depends on the AppHelper type checks, tried in this order. Category types
      // show the info block with broadcaster, host, tags and area, each hidden when empty. Pinned
      // types show the intro text and duration. Secondary types show the intro text and episode
      // count. All other types show only the intro text and no play button.
      if (AppHelper.isCategoryId(this.programType)) {
        program_describeInfo.setVisibility(View.VISIBLE);
        program_describe.setVisibility(View.GONE);
        program_zhengpian_total_num.setVisibility(View.GONE);
        if ((info.getPlay_tv() != null) && (!info.getPlay_tv().equals("")))
          program_describe_director.setText("播出:" + info.getPlay_tv());
        else {
          program_describe_director.setVisibility(View.GONE);
        }
        if ((info.getHost() != null) && (!info.getHost().equals("")))
          program_describe_actor.setText("主持人:" + info.getHost());
        else {
          program_describe_actor.setVisibility(View.GONE);
        }
        if ((info.getProgram_tags() != null) && (!info.getProgram_tags().equals("")))
          program_describe_type.setText("类型:" + info.getProgram_tags());
        else {
          program_describe_type.setVisibility(View.GONE);
        }
        if ((info.getArea() != null) && (!info.getArea().equals("")))
          program_describe_area.setText("地区:" + info.getArea());
        else {
          program_describe_area.setVisibility(View.GONE);
        }
        // Plays through playFirstVideo, which prefers the last watched episode.
        if ((videos != null) && (!videos.isEmpty())) {
          playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              ProgramDetailActivityNew.this.playFirstVideo();
            }
          });
        }
        else
          playBtn.setVisibility(View.GONE);
      }
      else if (AppHelper.isPinnedId(this.programType)) {
        // One specific type id additionally reveals the top layout and the light icon.
        if (this.programType.equals("4fb368f5e419be0818000016")) {
          this.movieTopLayout.setVisibility(View.VISIBLE);
          this.lightIcon.setVisibility(View.VISIBLE);
        }
        // The intro text is shown only when it is non-empty. Tapping it opens the topic reply
        // screen for the intro's id and records a tracking event.
        if ((info.getIntro() != null) && (info.getIntro().getDescr() != null) && 
          (!info.getIntro().getDescr().equals(""))) {
          program_describe.setText(info.getIntro().
            getDescr());
          program_describe.setVisibility(View.VISIBLE);
          program_describe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              AppHelper.openTopicReply(ProgramDetailActivityNew.this, info.getIntro().getId(), false, "简介");
              PageTracker.trackEvent( ProgramDetailActivityNew.this, "ReadIntroduce");
            }
          });
        }
        else {
          program_describe.setVisibility(View.GONE);
        }
        program_describeInfo.setVisibility(View.GONE);

        // For pinned types the play button always starts the first video and does not look at
        // watch history.
        if ((videos != null) && (videos.size() > 0)) {
          playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              AppHelper.playItem(
                ProgramDetailActivityNew.this, 
                videos2.get(0).
                getItem_id(), 
                ProgramDetailActivityNew.this.programName, 
                "INTENT_TYPE_VIDEO");
            }
          });
        }
        else {
          playBtn.setVisibility(View.GONE);
        }
        if ((info.getVideo_duration() != null) && (!info.getVideo_duration().equals(""))) {
          program_zhengpian_total_num.setText("时长:" + info.getVideo_duration());
          program_zhengpian_total_num.setVisibility(View.VISIBLE);
        }
        else {
          program_zhengpian_total_num.setVisibility(View.GONE);
        }
        program_describeInfo.setVisibility(View.GONE);
      }
      else if (AppHelper.isSecondaryId(this.programType)) {
        if ((info.getIntro() != null) && (info.getIntro().getDescr() != null) && 
          (!info.getIntro().getDescr().equals(""))) {
          program_describe.setText(info.getIntro().
            getDescr());
          program_describe.setVisibility(View.VISIBLE);
          program_describe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              AppHelper.openTopicReply(ProgramDetailActivityNew.this, info.getIntro().getId(), false, "简介");
              PageTracker.trackEvent( ProgramDetailActivityNew.this, "ReadIntroduce");
            }
          });
        }
        else {
          program_describe.setVisibility(View.GONE);
        }
        // Builds the episode count text. For example, epi_num 20 with 20 videos gives "共20集(全)",
        // while 15 videos give "共20集(更新中)" and set episodesUpdating. An epi_num of 0 or less hides
        // the text. This runs before setCollectedState below, so the collect label already uses
        // the series wording.
        if (info.getEpi_num() > 0) {
          String episodesText = "共" + info.getEpi_num() + "集";
          if ((videos != null) && (videos.size() >= info.getEpi_num())) {
            episodesText = episodesText + "(全)";
          } else {
            episodesText = episodesText + "(更新中)";
            this.episodesUpdating = true;
          }
          program_zhengpian_total_num.setText(episodesText);
          program_zhengpian_total_num.setVisibility(View.VISIBLE);
        } else {
          program_zhengpian_total_num.setVisibility(View.GONE);
        }
        program_describe_director.setVisibility(View.GONE);
        program_describe_actor.setVisibility(View.GONE);
        program_describe_type.setVisibility(View.GONE);
        program_describe_area.setVisibility(View.GONE);

        if ((videos != null) && (!videos.isEmpty())) {
          playBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              ProgramDetailActivityNew.this.playFirstVideo();
            }
          });
        }
        else
          playBtn.setVisibility(View.GONE);
      }
      else {
        program_zhengpian_total_num.setVisibility(View.GONE);
        playBtn.setVisibility(View.GONE);
        program_zhengpian_total_num.setVisibility(View.GONE);
        program_describeInfo.setVisibility(View.GONE);
        if ((info.getIntro() != null) && (info.getIntro().getDescr() != null) && 
          (!info.getIntro().getDescr().equals(""))) {
          program_describe.setText(info.getIntro().
            getDescr());
          program_describe.setVisibility(View.VISIBLE);
          program_describe.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              AppHelper.openTopicReply(ProgramDetailActivityNew.this, info.getIntro().getId(), false, "简介");
              PageTracker.trackEvent( ProgramDetailActivityNew.this, "ReadIntroduce");
            }
          });
        }
        else {
          program_describe.setVisibility(View.GONE);
        }
      }

      // setCountText turns the count into the button caption: the word itself for 0, the number up
      // to 99, and "99+" above that.
      setCountText(this.likeText, "赞", info.getVote_up());
      // Only the exact string "false" counts as not collected; any other value shows the collected
      // state.
      if (info.getBefaved().equals("false"))
        setCollectedState(false);
      else {
        setCollectedState(true);
      }
      // When has_voteup is "true", the like button shows the liked state with a no-op listener.
      // Otherwise a tap either opens login when no user is set, or starts VoteUpTask. In that case
      // the UI moves to the liked state immediately, without waiting for the request.
      if (info.getHas_voteup().equals("true")) {
        this.likeButton.setOnClickListener(new AppHelper.NoOpClickListener());
        this.likeButton.setBackgroundResource(R.drawable.android_detail_mid_nor);
        this.likeIcon.setImageResource(R.drawable.android_detail_like_icon);
      } else {
        this.likeButton.setBackgroundResource(R.drawable.android_detail_mid_btn_bg);
        this.likeIcon.setImageResource(R.drawable.
          android_detail_unlike_icon);
        this.likeButton.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            if (ProgramDetailActivityNew.this.userProfile == null) {
              AppHelper.openLogin(ProgramDetailActivityNew.this);
            } else {
              ProgramDetailActivityNew.this.voteUpTask = new ProgramDetailActivityNew.VoteUpTask();
              ProgramDetailActivityNew.this.voteUpTask.execute(new Void[0]);
              // Shows the loaded count plus one. For example, 98 becomes 99, and 99 becomes 100,
              // which displays as "99+".
              ProgramDetailActivityNew.this.setCountText(ProgramDetailActivityNew.this.likeText, "赞", 
                info.getVote_up() + 1);
              ProgramDetailActivityNew.this.likeIcon.setImageResource(R.drawable.android_detail_like_icon);
              // Updating info keeps the captured data consistent with the liked state that was
              // just shown.
              info.setHas_voteup("true");
              v.setOnClickListener(new AppHelper.NoOpClickListener());
              v.setBackgroundResource(R.drawable.android_detail_mid_nor);
            }
          }
        });
      }

      setCountText(this.commentText, "评论", info.getReview_count());
      // Opens the voters and comments screen with request code 18. onActivityResult reads the new
      // comment count back from that request.
      this.commentButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          AppHelper.openVotersAndCommentForResult(
            ProgramDetailActivityNew.this, 
            ProgramDetailActivityNew.this.programId, 
            ProgramDetailActivityNew.this.programName, 
            18);
        }
      });
      // The share button uses the share content, picture and tail from the loaded base info.
      this.titleRightButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          AppHelper.openShare(ProgramDetailActivityNew.this, info.getWeibo_content(), 
            info.getWeibo_pic(), ProgramDetailActivityNew.this.programId, "", info.getWeibo_tail());
        }
      });
    }
  }

  /**
   * Plays the last watched episode when history has one, otherwise the first item of videoItems.
   * If neither is available, it does nothing.
   */
  private void playFirstVideo() {
    if ((this.currentVideoId != null) && (!this.currentVideoId.equals("")))
      AppHelper.playItem(this, this.currentVideoId, this.programName, "INTENT_TYPE_VIDEO");
    else if ((this.videoItems != null) && (!this.videoItems.isEmpty()))
      AppHelper.playItem(this, this.videoItems.get(0).getItem_id(), this.programName, 
        "INTENT_TYPE_VIDEO");
  }

  /**
   * Appends one tappable info row. It skips null items and items with an empty title, and hides
   * the content line when the content is empty. A tap dispatches on the item type: "tags", "huaxu"
   * or "plays". Any other type does nothing.
   */
  public void addOtherInfo(final OtherInfoItem info)
  {
    if ((info == null) || (info.getTitle().equals(""))) {
      return;
    }
    View infoView = this.inflater.inflate(R.layout.program_detail_info_item, null);
    TextView infoTitle = (TextView) infoView.findViewById(R.id.info_title);
    TextView infoContent = (TextView) infoView.findViewById(R.id.info_content);
    infoTitle.setText(info.getTitle());
    if (info.getContent().equals(""))
      infoContent.setVisibility(View.GONE);
    else {
      infoContent.setText(info.getContent());
    }
    infoView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (info.getType().equals("tags")) {
          AppHelper.openProgramTags( ProgramDetailActivityNew.this, ProgramDetailActivityNew.this.programId, info.getTitle());
          PageTracker.trackEvent( ProgramDetailActivityNew.this, "ProgramTag");
        } else if (info.getType().equals("huaxu")) {
          AppHelper.openProgramPeripheral( ProgramDetailActivityNew.this, ProgramDetailActivityNew.this.programId, info.getTitle());
          PageTracker.trackEvent( ProgramDetailActivityNew.this, "ProgramHuaxu");
        } else if (info.getType().equals("plays")) {
          AppHelper.openProgramEpg( ProgramDetailActivityNew.this, ProgramDetailActivityNew.this.programId, info.getTitle());
          PageTracker.trackEvent( ProgramDetailActivityNew.this, "ProgramEpg");
        }
      }
    });
    detailLayout.addView(infoView);
  }

  /**
   * Adds the similar-programs strip only when the list is non-empty. A null or empty list adds
   * nothing.
   */
  public void addSimilarItems(ArrayList<SimilarItem> items) {
    if ((items == null) || (items.size() == 0)) {
      return;
    }
    View similarListView = this.inflater.inflate(R.layout.program_detail_recommend, null);
    LinearLayout recommend_list = (LinearLayout) similarListView.findViewById(R.id.similar_gallery);
    fillSimilarGallery(recommend_list, items);
    detailLayout.addView(similarListView);
  }

  /**
   * Uses the series wording when episodesUpdating is set and the plain collect wording otherwise,
   * in both the collected and uncollected forms.
   */
  private String getCollectLabel(boolean isCollected)
  {
    if (this.episodesUpdating)
      return isCollected ? "已追剧" : "追剧";
    return isCollected ? "已收藏" : "收藏";
  }

  /**
   * Stores the state in the button's tag, and the click listener reads the tag at tap time. A tap
   * with no user opens login. Otherwise it starts a remove when collected and an add when not.
   * Taps while collectTask is non-null are ignored, which prevents overlapping requests.
   */
  public void setCollectedState(boolean isCollected) {
    this.collectionButton.setTag(Boolean.valueOf(isCollected));
    if (isCollected) {
      this.collectionText.setText(getCollectLabel(isCollected));
      this.collectionIcon.setImageResource(R.drawable.android_detail_collect_icon);
    } else {
      this.collectionText.setText(getCollectLabel(isCollected));
      this.collectionIcon.setImageResource(R.drawable.android_detail_uncollect_icon);
    }
    this.collectionButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        if (ProgramDetailActivityNew.this.userProfile == null) {
          AppHelper.openLogin(ProgramDetailActivityNew.this);
        } else {
          boolean isCollected = ((Boolean)v.getTag()).booleanValue();
          if (ProgramDetailActivityNew.this.collectTask == null)
            if (isCollected) {                                     
              ProgramDetailActivityNew.this.collectTask = new ProgramDetailActivityNew.CollectTask(1);
              ProgramDetailActivityNew.this.collectTask.execute(new Void[0]);
            } else {
              ProgramDetailActivityNew.this.collectTask = new ProgramDetailActivityNew.CollectTask(0);
              ProgramDetailActivityNew.this.collectTask.execute(new Void[0]);
            }
        }
      }
    });
  }

  private void fillSimilarGallery(LinearLayout gallery, ArrayList<SimilarItem> tempList)
  {
    // Clears the gallery first, so calling this again replaces the old items instead of adding to
    // them.
    gallery.removeAllViews();
    if (tempList == null) return;
    for (int i = 0; i < tempList.size(); i++) {
      View child = createSimilarView(tempList.get(i));
      // Each child gets a 10dp left margin, and only the last one also gets a 10dp right margin.
      // With three items, all three have the left margin and only the third has the right margin.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
      params.leftMargin = AppHelper.dpToPx(10.0F);
      if (i == tempList.size() - 1) {
        params.rightMargin = AppHelper.dpToPx(10.0F);
      }
      gallery.addView(child, params);
    }
  }

  /**
   * Builds one fixed-size similar-program cell: a 56x80dp image, a 54dp-wide name of up to two
   * lines at 10dp text size, with the rating views hidden. Tapping the cell opens that program's
   * own detail page and records a tracking event.
   */
  private View createSimilarView(final SimilarItem item)
  {
    View view = this.inflater.inflate(R.layout.program_detail_recommend_item, null);

    RecommendViewHolder holder = new RecommendViewHolder();

    holder.imageView = ((ImageView)view.findViewById(R.id.recommend_img));
    holder.programRateStar = ((ImageView)view.findViewById(R.id.program_rate_star));
    holder.programRateText = ((TextView)view.findViewById(R.id.program_rate));
    holder.programRateNumText = ((TextView)view.findViewById(R.id.program_rate_num));
    holder.nameText = ((TextView)view.findViewById(R.id.recommend_name));
    view.setTag(view);

    ImageLoader.getInstance().display(item.getYouku_still(), holder.imageView, 
      AppCache.getHaibaoBitmap(), this.imageOptions);
    
    ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
    layoutParams.height = AppHelper.dpToPx(80.0F);
    layoutParams.width = AppHelper.dpToPx(56.0F);
    holder.imageView.setLayoutParams(layoutParams);

    ViewGroup.LayoutParams layoutParams2 = holder.nameText.getLayoutParams();
    layoutParams2.width = AppHelper.dpToPx(54.0F);
    holder.nameText.setLayoutParams(layoutParams2);
    holder.nameText.setMaxLines(2);
    holder.nameText.setSingleLine(false);

    holder.programRateStar.setVisibility(View.GONE);
    holder.programRateText.setVisibility(View.GONE);
    holder.programRateNumText.setVisibility(View.GONE);
    
    holder.nameText.setText(item.getProgram_name());
    // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is 10dp.
    holder.nameText.setTextSize(1, 10.0F);
    view.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        AppHelper.openProgramDetail( ProgramDetailActivityNew.this, item.getId(), item.getProgram_name());
        PageTracker.trackEvent( ProgramDetailActivityNew.this, "ProgramRecommend");
      }
    });
    return view;
  }

  /**
   * Groups the child views of one similar-program cell while createSimilarView fills them.
   */
  public class RecommendViewHolder
  {
    ImageView imageView;
    ImageView programRateStar;
    TextView programRateText;
    TextView programRateNumText;
    TextView nameText;

    public RecommendViewHolder()
    {
    }
  }

  /**
   * While a finger is down or moving on the list, the outer scroll view is asked not to intercept,
   * so the inner list can scroll. On ACTION_UP the list clears its own request. Returning false
   * leaves normal list touch handling in place.
   */
  public void preventParentScroll(final ListView listView)
  {
    listView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP)
          listView.requestDisallowInterceptTouchEvent(false);
        else
          ProgramDetailActivityNew.this.scrollView
            .requestDisallowInterceptTouchEvent(true);
        return false;
      }
    });
  }

  // Maps a touch point to an episode index in the four-column grid.
  public int getPositionAt(ListView juji_list, float x, float y) {
    // The top of the first visible row is negative when that row is partly scrolled off, which
    // adds its hidden part to the offset.
    int firstChildTop = juji_list.getChildAt(0).getTop();
    int firstVisiblePosition = juji_list.getFirstVisiblePosition();

    int column = (int) (x / this.columnWidth);
    // The float is cast to int before the integer division. Example: 40dp is 80px, the first
    // visible position is 3, the first child top is -30, y is 50 and x is 200 with columnWidth
    // 172. The row is (50+30+240)/80 = 4 and the column is 1, giving index 4*4+1 = 17.
    int row = (int) (y - firstChildTop + firstVisiblePosition * AppHelper.dpToPx(ROW_HEIGHT_DP)) / AppHelper.dpToPx(ROW_HEIGHT_DP);
    return row * 4 + column;
  }

  /**
   * Detects taps on the episode grid. ACTION_DOWN records the time and the cell index. An
   * ACTION_UP within 200 ms on the same index plays that episode; any other ACTION_UP resets
   * pressedPosition to -1. Every non-up event keeps the outer scroll view from intercepting.
   * Returning false lets the list still scroll.
   */
  public void setJujiTouchListener(final ListView juji_list) {
    juji_list.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          juji_list.requestDisallowInterceptTouchEvent(false);
          if ((Long.valueOf(System.currentTimeMillis() - ProgramDetailActivityNew.this.lastTouchTime.longValue())
            .longValue() < 200L) && 
            (ProgramDetailActivityNew.this.pressedPosition == 
            ProgramDetailActivityNew.this.getPositionAt(
            juji_list, event.getX(), event.getY())))
          {
            // Blank cells in the last row map to indexes at or past the end of videoItems, so taps
            // on them play nothing.
            if (ProgramDetailActivityNew.this.pressedPosition < ProgramDetailActivityNew.this.videoItems.size())
              AppHelper.playItem(ProgramDetailActivityNew.this, 
                ProgramDetailActivityNew.this.videoItems.get(ProgramDetailActivityNew.this.pressedPosition).getItem_id(), 
                ProgramDetailActivityNew.this.programName, "INTENT_TYPE_VIDEO");
          }
          else {
            ProgramDetailActivityNew.this.pressedPosition = -1;
          }
        } else {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ProgramDetailActivityNew.this.lastTouchTime = Long.valueOf(System.currentTimeMillis());
            ProgramDetailActivityNew.this.pressedPosition = 
              ProgramDetailActivityNew.this.getPositionAt(
              juji_list, event.getX(), event.getY());
          }
          ProgramDetailActivityNew.this.scrollView
            .requestDisallowInterceptTouchEvent(true);
        }
        return false;
      }
    });
  }

  /**
   * Adds the four-column episode grid. The row count rounds up, so 10 items make 3 rows and a
   * height of 120dp. More than 4 rows gives a fixed 180dp scrolling area. When all rows fit, the
   * fading edge is turned off.
   */
  public void addJujiTable(ArrayList<VideoItem> items)
  {
    if ((items == null) || (items.size() == 0)) {
      return;
    }
    View juji_table_view = this.inflater.inflate(R.layout.program_detail_juji_table, null);
    ListView juji_table_list = (ListView) juji_table_view.findViewById(R.id.juji_table_list);
    
    // History is read before the adapter is created, so the first draw already marks the watched
    // episode.
    this.currentVideoId = ItemHistory.getIdByProgramId(this.programId);

    this.jujiTableAdapter = new JujiTableAdapter(items,juji_table_list);
    juji_table_list.setAdapter(this.jujiTableAdapter);
    setJujiTouchListener(juji_table_list);

    int rowCount = items.size() / 4 + (items.size() % 4 > 0 ? 1 : 0);

    LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) juji_table_list.getLayoutParams();
    if (rowCount > 4) {
      parms.height = AppHelper.dpToPx(180.0F);
      juji_table_list.setLayoutParams(parms);
    } else {
      parms.height = AppHelper.dpToPx(40 * rowCount);
      juji_table_list.setLayoutParams(parms);
      juji_table_list.setFadingEdgeLength(0);
    }

    detailLayout.addView(juji_table_view);

    // Runs after the view is attached so the selection applies to the new list.
    scrollToCurrentEpisode();
  }

  /**
   * Adds a one-column episode list with a title chosen by one specific type id. Each row is 40dp,
   * up to 4 rows; more than 4 items give a fixed 180dp scrolling area. Tapping a row plays that
   * episode.
   */
  public void addJujiList(ArrayList<VideoItem> items) {
    if ((items == null) || (items.size() == 0)) {
      return;
    }
    View juji_list_view = this.inflater.inflate(R.layout.program_detail_juji_list, null);
    ListView juji_list_list = (ListView) juji_list_view.findViewById(R.id.juji_list_list);
    TextView juji_list_list_title = (TextView) juji_list_view
        .findViewById(R.id.juji_list_list_title);
    if (this.programType.equals("4f751caae58a3aee64000001"))
      juji_list_list_title.setText("精彩回放");
    else {
      juji_list_list_title.setText("剧集列表");
    }
    
    // The list scrolls inside the page's ScrollView, so parent interception is blocked while
    // touching it.
    preventParentScroll(juji_list_list);
    
    this.currentVideoId = ItemHistory.getIdByProgramId(this.programId);

    this.jujiListAdapter = new JujiListAdapter(items, juji_list_list);
    juji_list_list.setAdapter(this.jujiListAdapter);
    juji_list_list.setOnItemClickListener(this.jujiListAdapter);

    LinearLayout.LayoutParams parms = (LinearLayout.LayoutParams) juji_list_list.getLayoutParams();
    if (items.size() > 4) {
      parms.height = AppHelper.dpToPx(180.0F);
      juji_list_list.setLayoutParams(parms);
    } else {
      parms.height = AppHelper.dpToPx(40 * items.size());
      juji_list_list.setLayoutParams(parms);
      juji_list_list.setFadingEdgeLength(0);
    }
    detailLayout.addView(juji_list_view);

    scrollToCurrentEpisode();
  }

  /**
   * Does nothing for an empty history id. Otherwise it selects one position before the watched one
   * so the previous episode stays visible above it. In the list the item index is used. In the
   * grid the row is used: a match at index 9 is row 2, so row 1 is selected. If no item matches,
   * nothing changes.
   */
  public void scrollToCurrentEpisode() {
    if (this.currentVideoId.equals("")) {
      return;
    }

    if ((this.jujiListAdapter != null) && 
      (this.jujiListAdapter.getItems() != null)) {
      for (int i = 0; i < this.jujiListAdapter.getItems().size(); i++) {
        if (this.jujiListAdapter.getItems().get(i).getItem_id().equals(this.currentVideoId)) {
          if (i <= 0)
            this.jujiListAdapter.getListView().setSelection(i);
          else
            this.jujiListAdapter.getListView().setSelection(i - 1);
          break;
        }
      }
    }
    else if ((this.jujiTableAdapter != null) && 
      (this.jujiTableAdapter.getItems() != null))
      for (int i = 0; i < this.jujiTableAdapter.getItems().size(); i++)
        if (this.jujiTableAdapter.getItems().get(i).getItem_id().equals(this.currentVideoId)) {
          int row = i / 4;
          if (row <= 0)
            this.jujiTableAdapter.getListView().setSelection(row);
          else
            this.jujiTableAdapter.getListView().setSelection(row - 1);
          break;
        }
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Any key press while collectionChanged is set records result code 20 with the program id
    // before the key is handled.
    if (this.collectionChanged) {
      Intent intent = new Intent();
      intent.putExtra("id", this.programId);
      setResult(20, intent);
    }

    // Key code 4 is KEYCODE_BACK. It is consumed only when IkanUtils.handleBackPress returns true;
    // otherwise the default handling runs.
    return (keyCode == 4) && (IkanUtils.handleBackPress(this)) ? true : 
      super.onKeyDown(keyCode, event);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request 18 comes from the comment button. Result 14 carries the new comment count as a
    // string, and a missing or unparsable value becomes 0, which shows the plain label.
    if ((requestCode == 18) && (resultCode == 14)) {
      String countText = data.getStringExtra("INTENT_PROGRAM_COMMENT_COUNT_KEY");
      setCountText(this.commentText, "评论", AppHelper.parseIntOrDefault(countText, 0));
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Maps 0 to the label text, 1 to 99 to the number itself, and anything else to "99+". For
   * example, 150 shows "99+", and so does -1.
   */
  public void setCountText(TextView textView, String content, int count) {
    if (count == 0)
      textView.setText(content);
    else if ((count > 0) && (count < 100)) {
      textView.setText(new StringBuilder(String.valueOf(count)).toString());
    }
    else
      textView.setText("99+");
  }

  /**
   * Loads the program detail off the main thread and builds the page on the main thread. The
   * loading layout is shown before the request and hidden when it completes.
   */
  public class LoadDetailTask extends AsyncTask<Void, Void, Void>
  {
    public LoadDetailTask()
    {
    }

    protected Void doInBackground(Void[] jParams) {
      return requestDetail(jParams);
    }

    protected void onPostExecute(Void result) {
      onDetailLoaded(result);
    }

    protected void onPreExecute() {
      ProgramDetailActivityNew.this.loadingLayout.setVisibility(View.VISIBLE);
      super.onPreExecute();
    }

    /**
     * Writes detailContent directly from the background thread. A logged-out user is sent as an
     * empty user id.
     */
    protected Void requestDetail(Void[] jParams) {
      String userId = ProgramDetailActivityNew.this.userProfile != null ? ProgramDetailActivityNew.this.userProfile.getId() : "";
      ProgramDetailActivityNew.this.detailContent = GardatraApi.getProgramDetail(ProgramDetailActivityNew.this.programId, userId);
      return null;
    }

    /**
     * Builds the page only when AppHelper.handleResponse accepts the response and it has data.
     * Otherwise it schedules the activity to finish. programType and programName must be set
     * before showProgramInfo because that method reads both.
     */
    protected void onDetailLoaded(Void result) {
      ProgramDetailActivityNew.this.loadingLayout.setVisibility(View.INVISIBLE);
      if (AppHelper.handleResponse(ProgramDetailActivityNew.this.detailContent, ProgramDetailActivityNew.this, false)
          && ProgramDetailActivityNew.this.detailContent.getData() != null) {
        ProgramDetailActivityNew.this.programType = ProgramDetailActivityNew.this.detailContent.getData().getBaseinfo().getProgram_type();
        ProgramDetailActivityNew.this.titleText.setText(ProgramDetailActivityNew.this.detailContent.getData().getBaseinfo().getProgram_name());
        ProgramDetailActivityNew.this.programName = ProgramDetailActivityNew.this.detailContent.getData().getBaseinfo().getProgram_name();
        ProgramDetailActivityNew.this.showProgramInfo(ProgramDetailActivityNew.this.detailContent.getData().getBaseinfo(), ProgramDetailActivityNew.this.detailContent.getData().getVideos());
        
        // These two type ids use the episode grid, and the nine ids below use the episode list.
        // Other types get no episode view and keep the download listener set in showProgramInfo.
        if ((ProgramDetailActivityNew.this.programType.equals("4fb36911e419beed200001e0")) ||
          (ProgramDetailActivityNew.this.programType.equals("506013b4e419bede68000002"))) {
          ProgramDetailActivityNew.this.addJujiTable(ProgramDetailActivityNew.this.detailContent.getData().getVideos());
          ProgramDetailActivityNew.this.videoItems = ProgramDetailActivityNew.this.detailContent.getData().getVideos();
          ProgramDetailActivityNew.this.downloadIcon.setImageResource(R.drawable.android_icon_cache);
          ProgramDetailActivityNew.this.downloadText.setText("缓存");
          // Replaces the single-video download action with a screen for choosing which episodes to
          // cache, using mode "juji" for the grid.
          ProgramDetailActivityNew.this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              AppHelper.openCacheableVideoList( ProgramDetailActivityNew.this, ProgramDetailActivityNew.this.programName, 
                ProgramDetailActivityNew.this.programId, "juji", 
                ProgramDetailActivityNew.this.detailContent.getData().getBaseinfo().getYouku_still(), 
                ProgramDetailActivityNew.this.videoItems, true);
            }
          });
        }
        else if ((ProgramDetailActivityNew.this.programType.equals("4f751caae58a3aee64000001")) ||
          (ProgramDetailActivityNew.this.programType.equals("50626399e419be7d73000006")) ||
          (ProgramDetailActivityNew.this.programType.equals("502367c7e419be3951000000")) ||
          (ProgramDetailActivityNew.this.programType.equals("4f751c8fe58a3aee64000000")) ||
          (ProgramDetailActivityNew.this.programType.equals("4f751c77e58a3af008000086")) ||
          (ProgramDetailActivityNew.this.programType.equals("4e49e3d6095cc26c6f00008d")) ||
          (ProgramDetailActivityNew.this.programType.equals("4e49e3d6095cc26c6f00008a")) ||
          (ProgramDetailActivityNew.this.programType.equals("4e49e3d6095cc26c6f000087")) ||
          (ProgramDetailActivityNew.this.programType.equals("506263a6e419be597300006f"))) {
          ProgramDetailActivityNew.this.addJujiList(ProgramDetailActivityNew.this.detailContent.getData().getVideos());
          ProgramDetailActivityNew.this.videoItems = ProgramDetailActivityNew.this.detailContent.getData().getVideos();
          ProgramDetailActivityNew.this.downloadIcon.setImageResource(R.drawable.android_icon_cache);
          ProgramDetailActivityNew.this.downloadText.setText("缓存");
          // Same as the grid case but with mode "huaxu" and false as the last argument.
          ProgramDetailActivityNew.this.downloadButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              AppHelper.openCacheableVideoList( ProgramDetailActivityNew.this, ProgramDetailActivityNew.this.programName, 
                ProgramDetailActivityNew.this.programId, "huaxu", 
                ProgramDetailActivityNew.this.detailContent.getData().getBaseinfo().getYouku_still(), 
                ProgramDetailActivityNew.this.videoItems, false);
            }
          });
        }

        // Extra-info rows are appended after the episode view in response order, and the similar
        // strip comes last.
        if ((ProgramDetailActivityNew.this.detailContent.getData().getOther_info() != null) && 
          (ProgramDetailActivityNew.this.detailContent.getData().getOther_info().size() > 0)) {
          for (OtherInfoItem infoItem : ProgramDetailActivityNew.this.detailContent.getData().getOther_info()) {
            ProgramDetailActivityNew.this.addOtherInfo(infoItem);
          }

        }

        ProgramDetailActivityNew.this.addSimilarItems(ProgramDetailActivityNew.this.detailContent.getData().getSimilars());
      }
      else {
        IKanApplication.scheduleFinish( ProgramDetailActivityNew.this);
      }
      super.onPostExecute(result);
    }
  }

  /**
   * One row per video, read directly from items by position. getItem returns null and getItemId
   * returns 0, so the row views and the click handler index items themselves.
   */
  public class JujiListAdapter extends BaseAdapter
    implements AdapterView.OnItemClickListener
  {
    private ArrayList<VideoItem> items;
    private ListView listView;

    public ArrayList<VideoItem> getItems()
    {
      return this.items;
    }

    public void setItems(ArrayList<VideoItem> items) {
      this.items = items;
    }

    public ListView getListView() {
      return this.listView;
    }

    public void setListView(ListView listView) {
      this.listView = listView;
    }

    JujiListAdapter(ArrayList<VideoItem> items,
      ListView listView)
    {
      this.items = items;
      this.listView = listView;
    }

    public int getCount()
    {
      // Returns 0 for a null or empty list, so an empty adapter draws no rows.
      return (this.items == null) || (this.items.size() == 0) ? 0 : 
        this.items.size();
    }

    public Object getItem(int position)
    {
      return null;
    }

    public long getItemId(int position)
    {
      return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      JujiListHolder holder = null;

      // Recycles rows through the holder stored in the view tag.
      if (convertView == null) {
        holder = new JujiListHolder();
        convertView = ProgramDetailActivityNew.this.inflater.inflate(R.layout.program_detail_juji_list_listarray, 
          null);
        holder.titleText = ((TextView)convertView
          .findViewById(R.id.juji_list_name));
        holder.iconView = ((ImageView)convertView
          .findViewById(R.id.juji_list_icon));
        convertView.setTag(holder);
      } else {
        holder = (JujiListHolder) convertView.getTag();
      }

      holder.titleText.setText(this.items.get(position).
        getTitle());

      // An empty history id marks row 0. Otherwise the row whose item id equals currentVideoId is
      // marked. Both branches set the icon and the color because recycled rows keep the previous
      // row's state. -1 is opaque white.
      if (ProgramDetailActivityNew.this.currentVideoId.equals("")) {
        if (position == 0) {
          holder.iconView.setVisibility(View.VISIBLE);
          holder.titleText.setTextColor(-1);
        } else {
          holder.iconView.setVisibility(View.GONE);
          holder.titleText.setTextColor(-5459788);
        }
      }
      else if (ProgramDetailActivityNew.this.currentVideoId.equals(this.items.get(position).getItem_id())) {
        holder.iconView.setVisibility(View.VISIBLE);
        holder.titleText.setTextColor(-1);
      } else {
        holder.iconView.setVisibility(View.GONE);
        holder.titleText.setTextColor(-5459788);
      }

      return convertView;
    }

    /**
     * Plays the tapped row's item under the current program name.
     */
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
      String item_id = this.items.get(position).getItem_id();
      AppHelper.playItem( ProgramDetailActivityNew.this, item_id, ProgramDetailActivityNew.this.programName, "INTENT_TYPE_VIDEO");
    }

    public class JujiListHolder
    {
      TextView titleText;
      ImageView iconView;

      public JujiListHolder()
      {
      }
    }
  }

  /**
   * Lays out the videos four per list row. The four id arrays map cell index 0 to 3 to the views
   * in the row layout. getCount rounds up, so 10 items give 3 rows.
   */
  public class JujiTableAdapter extends BaseAdapter
  {
    private ListView listView;
    private ArrayList<VideoItem> items;
    public final int[] rowIds = { R.id.juji_layout_1, 
      R.id.juji_layout_2, R.id.juji_layout_3, 
      R.id.juji_layout_4 };

    public final int[] buttonIds = { R.id.juji_btn_1, 
      R.id.juji_btn_2, R.id.juji_btn_3, 
      R.id.juji_btn_4 };

    public final int[] textIds = { R.id.juji_text_1, 
      R.id.juji_text_2, R.id.juji_text_3, 
      R.id.juji_text_4 };
    public final int[] hasSeenIds = { R.id.juji_hasseen_1, 
      R.id.juji_hasseen_2, R.id.juji_hasseen_3, 
      R.id.juji_hasseen_4 };

    JujiTableAdapter(ArrayList<VideoItem> items, 
      ListView listView) {
      this.items = items;
      setListView(listView);
    }

    public int getCount()
    {
      if ((this.items == null) || (this.items.size() == 0)) {
        return 0;
      }

      int result = this.items.size();
      int count = result % 4 == 0 ? result / 4 : result / 4 + 1;

      return count;
    }

    public Object getItem(int position)
    {
      return null;
    }

    public long getItemId(int position)
    {
      return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      JujiTableHolder holder;
      // Looks up the four cells once per new row view and keeps them in the holder for reuse.
      if (convertView == null) {
    	holder = new JujiTableHolder();
        convertView = ProgramDetailActivityNew.this.inflater.inflate(R.layout.program_detail_juji_table_listarray, null);
        for (int index = 0; index < 4; index++) {
          RelativeLayout rowView = (RelativeLayout) convertView.findViewById(this.rowIds[index]);
          holder.rowViews[index] = rowView;

          RelativeLayout buttonView = (RelativeLayout) convertView.findViewById(this.buttonIds[index]);
          holder.buttonViews[index] = buttonView;

          TextView titleView = (TextView) convertView.findViewById(this.textIds[index]);
          holder.titleViews[index] = titleView;

          ImageView hasSeen = (ImageView) convertView.findViewById(this.hasSeenIds[index]);
          holder.hasSeenViews[index] = hasSeen;
        }

        convertView.setTag(holder);
      } else {
    	holder = (JujiTableHolder) convertView.getTag();
      }

      // The last row may hold fewer than four items. Unused cells are made INVISIBLE rather than
      // GONE, so the remaining cells keep their places in the four columns.
      ArrayList<VideoItem> rowItems = getRowItems(position);
      int rowItemCount = rowItems.size();

      int rowViewCount = 4;

      for (int index = 0; index < rowViewCount; index++) {
        if (index < rowItemCount) {
          holder.rowViews[index].setVisibility(View.VISIBLE);
          holder.titleViews[index].setText(rowItems.get(index).getTitle());
          // With an empty history id only the first cell of row 0 is marked. Otherwise the cell
          // whose item id matches is marked. The marker is set in every branch because views are
          // recycled.
          if (ProgramDetailActivityNew.this.currentVideoId.equals("")) {
            if ((position == 0) && (index == 0))
              holder.hasSeenViews[index].setVisibility(View.VISIBLE);
            else {
              holder.hasSeenViews[index].setVisibility(View.INVISIBLE);
            }
          }
          else if (ProgramDetailActivityNew.this.currentVideoId.equals(rowItems.get(index).getItem_id()))
            holder.hasSeenViews[index].setVisibility(View.VISIBLE);
          else
            holder.hasSeenViews[index].setVisibility(View.INVISIBLE);
        }
        else {
          holder.rowViews[index].setVisibility(View.INVISIBLE);
        }

      }

      return convertView;
    }

    /**
     * Returns up to four items starting at row*4. For 10 items, row 2 gives indexes 8 and 9, and a
     * row past the end gives an empty list.
     */
    public ArrayList<VideoItem> getRowItems(int row) {
      ArrayList<VideoItem> rowItems = new ArrayList<VideoItem>();

      int itemCout = this.items.size();
      int firstItemIndex = row * 4;
      int index = firstItemIndex;

      while ((index < itemCout) && (index - firstItemIndex < 4)) {
        rowItems.add(this.items.get(index));
        index++;
      }

      return rowItems;
    }

    /**
     * Pads the episode number to two digits when there are fewer than 100 items and to three
     * digits otherwise. For example, with 150 items, 7 gives "第007集" and 42 gives "第042集".
     */
    public String formatEpisodeTitle(int i) {
      String result = null;
      if (this.items.size() < 100) {
        result = i < 10 ? "第0" + i + "集" : "第" + i + "集";
      } else {
        if (i < 10)
          result = "第00" + i + "集";
        else if (i < 100)
          result = "第0" + i + "集";
        else {
          result = "第" + i + "集";
        }
      }
      return result;
    }

    public void setListView(ListView listView) {
      this.listView = listView;
    }

    public ListView getListView() {
      return this.listView;
    }

    public ArrayList<VideoItem> getItems() {
      return this.items;
    }

    public void setItems(ArrayList<VideoItem> items) {
      this.items = items;
    }
    
    public class JujiTableHolder
	{
	    /**
	     * Each array holds exactly four entries, one per grid column, allocated in the
	     * constructor.
	     */
	    RelativeLayout[] rowViews;
	    RelativeLayout[] buttonViews;
	    TextView[] titleViews;
	    ImageView[] hasSeenViews;
		
	    public JujiTableHolder()
	    {
	      this.rowViews = new RelativeLayout[4];
	      this.buttonViews = new RelativeLayout[4];
	      this.titleViews = new TextView[4];
	      this.hasSeenViews = new ImageView[4];
	    }
	}
  }

  /**
   * Adds the program to favorites when the mode is 0 and removes it for any other mode. A
   * cancelable progress dialog is shown during the request. The setCollectedState listener starts
   * it only when userProfile is non-null, which requestCollect relies on for the id and token.
   */
  public class CollectTask extends AsyncTask<Void, Void, Void>
  {
    private BaseContent collectResult = null;
    private ProgressDialog progressDialog = null;
    private int collectMode;

		CollectTask(int collectType) {
			collectMode = collectType;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return requestCollect(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			onCollectDone(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ProgramDetailActivityNew.this);
			progressDialog.setMessage("提交中...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.show();
			super.onPreExecute();
		}

    protected Void requestCollect(Void[] jParams) {
      if (this.collectMode == 0) {
        this.collectResult = GardatraApi.addFavorite(ProgramDetailActivityNew.this.userProfile.getId(), 
          ProgramDetailActivityNew.this.userProfile.getToken(), ProgramDetailActivityNew.this.programId);
      }
      else {
        this.collectResult = GardatraApi.deleteFavorite(ProgramDetailActivityNew.this.userProfile.getId(), 
          ProgramDetailActivityNew.this.userProfile.getToken(), ProgramDetailActivityNew.this.programId);
      }

      return null;
    }

    /**
     * On success the button state, toast and collectionChanged follow the mode. The update notice
     * appears after an add only for a series that is still updating, and only while the stored
     * show count is below 2. The count goes 0 to 1 and then 1 to 2, so it is shown at most twice.
     */
    protected void onCollectDone(Void result) {
    	
		if (progressDialog != null)
			progressDialog.dismiss();
    	
      if (AppHelper.handleResponse(this.collectResult, ProgramDetailActivityNew.this, true)) {
        if (this.collectMode == 0) {
          if (ProgramDetailActivityNew.this.episodesUpdating) {
            int count = SettingsStore.getCollectionGuideShowCount(ProgramDetailActivityNew.this);
            if (count < 2) {
              count++;
              SettingsStore.setCollectionGuideShowCount(count);
              ProgramDetailActivityNew.this.showUpdateDialog();
            }
          }
          AppHelper.showToast("收藏成功，你可以稍后观看", 10);
          ProgramDetailActivityNew.this.setCollectedState(true);
          ProgramDetailActivityNew.this.collectionChanged = false;
          PageTracker.trackEvent(ProgramDetailActivityNew.this, "Collection");
        } else {
          AppHelper.showToast("已从收藏中移除", 10);
          ProgramDetailActivityNew.this.setCollectedState(false);
          ProgramDetailActivityNew.this.collectionChanged = true;
        }
      }

      // Cleared whether or not the request succeeded, so the collect button accepts taps again.
      ProgramDetailActivityNew.this.collectTask = null;
    }
  }

  /**
   * Sends a like for the program with the active flag set to true. It runs only for a logged-in
   * user, and on completion it just clears the activity's reference to itself.
   */
  private class VoteUpTask extends AsyncTask<Void, Void, Void>
  {
    private BaseContent voteUpResult = null;
    private boolean active = true;

    private VoteUpTask() {
    }
    protected Void doInBackground(Void[] jParams) {
      return requestVoteUp(jParams);
    }

    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      onVoteUpDone(result);
    }

    protected void onPreExecute() {
      super.onPreExecute();
    }

    protected Void requestVoteUp(Void[] jParams) {
      if (ProgramDetailActivityNew.this.userProfile != null) {
        this.voteUpResult = GardatraApi.voteProgram(ProgramDetailActivityNew.this.userProfile.getId(), 
          ProgramDetailActivityNew.this.userProfile.getToken(), ProgramDetailActivityNew.this.programId, this.active);
      }

      return null;
    }

    protected void onVoteUpDone(Void result) {
      ProgramDetailActivityNew.this.voteUpTask = null;
    }
  }
}
