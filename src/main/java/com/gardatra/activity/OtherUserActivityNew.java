/*
 * Shows another user's profile screen. It has a title bar with back and message buttons, a
 * horizontally scrolling header strip with an avatar/signature panel and a latest-activity panel,
 * and a two-page ViewPager of fragments under it. onCreate reads the target user's id and nickname
 * from the intent and wires the views in initViews. onResume starts LoadProfileTask, whose
 * onPostExecute stores the profile, fills the header through bindProfile and only then installs
 * ProfilePagerAdapter, so the pager's fragments always receive the loaded profile. The strip and
 * the pager are kept in step both ways: strip taps and touch release switch pages, and
 * onPageSelected scrolls the strip and swaps the tab indicators.
 */
package com.gardatra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.NewUserProfile;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.activity.fragment.BaseFragmentActivity;
import com.gardatra.activity.fragment.BaseTopicFragment;
import com.gardatra.activity.fragment.UserProfileFeedFragment;
import com.gardatra.activity.fragment.UserProfileFragment;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.FeedContent;
import com.gardatra.content.NewUserProfileContent;
import com.gardatra.custom.ScanTextDialog;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

/**
 * The BaseFragmentActivity overrides below expose the pinned header view, its heights, the current
 * tab index and a shared scroll position.
 */
public class OtherUserActivityNew extends BaseFragmentActivity
{
    /**
     * Tab constants are ViewPager page positions; TAB_COUNT is 2 and sizes both the adapter's page
     * count and its fragments array.
     */
    private static final int TAB_AVATAR  = 0;
    private static final int TAB_FEED    = 1;
    private static final int TAB_COUNT   = TAB_FEED + 1;

    /**
     * Held per instance of this activity; initViews and bindProfile of this instance set them, and
     * the getters below return them.
     */
    private int pinnedHeight = 0;
    /**
     * headerHeight starts as the avatar panel height set in initViews, and bindProfile adds 45 dp
     * when the now-watching bar is shown; pinnedHeight is headerHeight minus 38 dp.
     */
    private int headerHeight = 0;
    private ViewPager viewPager;
   
    /**
     * Stays null until LoadProfileTask succeeds; click handlers and onResume test it before using
     * profile data.
     */
    private NewUserProfile profile = null;
    /**
     * The logged-in user, or null when nobody is logged in; onResume re-reads it from AppCache.
     */
    private UserProfile currentUser = null;
    private LinearLayout loadingView = null;
    private RelativeLayout contentRoot = null;
    /**
     * Taken from the intent extras; a null or empty id makes LoadProfileTask skip the request.
     */
    private String userId = "";
    private String nickname = "";
    private TextView titleView = null;
    /**
     * Caches avatar bitmaps keyed by the avatar string; onDestroy releases it by calling finalize.
     */
    private BitmapFileCache bitmapCache = new BitmapFileCache();
    private LinearLayout pinnedView = null;

    private ProfilePagerAdapter pagerAdapter = null;
    /**
     * Non-null only while a load is in flight; onPostExecute clears it, and onResume uses it so
     * that two loads never overlap.
     */
    private LoadProfileTask loadTask = null;
    
    /**
     * Scroll offset 0 shows the avatar panel; middleRoot width minus this view's width, named
     * halfWidth below, shows the feed panel.
     */
    private HorizontalScrollView middleScrollView = null;
    private RelativeLayout avatarRoot = null;
    private RelativeLayout feedRoot = null;
    private ImageView avatarView = null;
    private TextView avatarChangeText = null;
    private TextView signatureView = null;
    private LinearLayout middleRoot = null;
    private RelativeLayout signatureRoot = null;
    private RelativeLayout topRoot = null;
    private TextView programNameView = null;
    private ImageView avatarIndicator = null;
    private ImageView feedIndicator = null;
    private TextView feedContentView = null;
    private TextView feedActionView = null;
    private TextView feedTimeView = null;
    
    
    @Override
    public View getHeaderView()
    {
        // Null until initViews has run.
        return pinnedView;
    }


    @Override
    public int getHeaderHeight()
    {
        // Zero until bindProfile computes it after a successful load.
        return pinnedHeight;
    }
    

    @Override
    public int getEmptyHeight()
    {
        return headerHeight;
    }
    

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be set before any fragment tag is built, because makeFragmentTag appends it to
        // every tag.
        this.startTime = System.currentTimeMillis();
        
        IkanUtils.ensureUserProfile(getApplicationContext());
        // Read after ensureUserProfile so the cache has a chance to be filled first.
        this.currentUser = AppCache.getCurrentUser();
        
        Intent intent = getIntent();
        // The launching intent must carry extras, or getExtras() returns null here; a missing key
        // leaves userId null.
        this.userId = intent.getExtras().getString("LOGIN_USERID_KEY");
        this.nickname = intent.getExtras().getString("LOGIN_NICKNAME_KEY");
        
        // The layout must be set before initViews, since every findViewById there depends on it.
        setContentView(R.layout.gardatra_main_other_new);
        initViews();
        PageTracker.startPage(this, "otherUserProfile");
    }
    

    private void initViews()
    {
        RelativeLayout topLeftButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_leftbutton);
        topLeftButton.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                OtherUserActivityNew.this.finish();
            }
        });
        
        ImageView iconView = (ImageView)findViewById(R.id.gardatra_second_titlebar3_rightbutton_image);
        iconView.setImageResource(R.drawable.android_common_pop_icon_mail_normal);
        RelativeLayout topRightButton = (RelativeLayout)findViewById(R.id.gardatra_second_titlebar3_rightbutton);
        
        // Viewing your own profile hides the message button; otherwise it either asks for login or
        // opens a private chat.
        if (currentUser != null && currentUser.getId().equals(userId))
        {
            topRightButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            topRightButton.setVisibility(View.VISIBLE);
            topRightButton.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    if (currentUser == null)
                    {
                        // Request code 2 is passed to login; onActivityResult only calls super, so
                        // the chat is not opened after login, and onResume picks up the newly
                        // logged-in user.
                        AppHelper.openLoginForResult(OtherUserActivityNew.this, 2);
                        return;
                    }
                    else if (profile != null)
                    {
                        AppHelper.openP2P(OtherUserActivityNew.this, nickname, userId);
                    }
                }
            });
        }
        
        titleView = (TextView)findViewById(R.id.gardatra_second_titlebar3_title);
        titleView.setText(nickname);

        loadingView = (LinearLayout)findViewById(R.id.wait_loading2);
        // Hidden at start; LoadProfileTask.onPreExecute shows it while the request runs.
        loadingView.setVisibility(View.GONE);

        contentRoot = (RelativeLayout)findViewById(R.id.gardatra_user_profile_init_root);
        topRoot = (RelativeLayout)findViewById(R.id.gardatra_user_profile_top);
        programNameView = (TextView)findViewById(R.id.gardatra_user_profile_program_name);
        middleScrollView = (HorizontalScrollView)findViewById(R.id.gardatra_user_profile_middle_scrolllayout);
        avatarIndicator = (ImageView)findViewById(R.id.gardatra_user_profile_middle_avatar_indicate);
        feedIndicator = (ImageView)findViewById(R.id.gardatra_user_profile_middle_feed_indicate);
        // The avatar tab is the first page, so only its indicator starts out visible.
        feedIndicator.setVisibility(View.GONE);
        feedContentView = (TextView)findViewById(R.id.gardatra_user_profile_middle_feed_content);
        feedActionView = (TextView)findViewById(R.id.gardatra_user_profile_middle_feed_action);
        feedTimeView = (TextView)findViewById(R.id.gardatra_user_profile_middle_feed_time);
        avatarView = (ImageView)findViewById(R.id.gardatra_user_profile_middle_avatar);
        avatarChangeText = (TextView)findViewById(R.id.gardatra_user_profile_avatar_change_text);
        avatarChangeText.setVisibility(View.INVISIBLE);
        signatureView = (TextView)findViewById(R.id.gardatra_user_profile_middle_signature);
        signatureRoot = (RelativeLayout)findViewById(R.id.gardatra_user_profile_middle_signature_root);
        signatureRoot.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // Before the adapter is set getCurrentItem returns 0, so early taps take the
                // avatar branch and then stop on the null profile check.
                if (viewPager.getCurrentItem() == TAB_AVATAR)
                {
                    // The dialog opens only for a non-empty signature that renders on at least 3
                    // lines, since shorter text already fits in the panel.
                    if (profile == null || profile.getSignature().equals("") || signatureView.getLineCount() < 3)
                    {
                        return;
                    }
                    
                    ScanTextDialog dialog = new ScanTextDialog(OtherUserActivityNew.this);
                    dialog.showText(profile.getSignature());
                }
                else
                {
                    // On the feed tab, tapping the signature switches back to the avatar page and
                    // scrolls the strip back to its start.
                    showAvatarTab();
                    middleScrollView.scrollTo(0, 0);
                }
            }
        });
        
        avatarRoot = (RelativeLayout)findViewById(R.id.gardatra_user_profile_middle_avatar_root);
        LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams)avatarRoot.getLayoutParams();
        // The panel is two thirds of the width from calcWidthMinus, and its height is 0.81 of that
        // width; for 1080 this gives 719 by 582, and 582 becomes headerHeight.
        avatarParams.width = (int)(AppHelper.calcWidthMinus((Context) this, 0) * 0.666f);
        avatarParams.height = (int)(avatarParams.width * 0.81f);
        headerHeight = avatarParams.height;
        avatarRoot.setLayoutParams(avatarParams);
        avatarRoot.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                if (viewPager.getCurrentItem() == TAB_AVATAR)
                {
                    // Nothing opens for an empty avatar; otherwise the viewer gets both the avatar
                    // string and its large-image URL.
                    if (profile == null || profile.getAvatar().equals(""))
                    {
                        return;
                    }
                    
                    AppHelper.openScanImage(OtherUserActivityNew.this, profile.getAvatar(), 
                            AppHelper.toLargeImageUrl(profile.getAvatar()));
                }
                else
                {
                    showAvatarTab();
                    middleScrollView.scrollTo(0, 0);
                }
            }
        });
        
        feedRoot = (RelativeLayout)findViewById(R.id.gardatra_user_profile_middle_feed_root);
        LinearLayout.LayoutParams feedParams = (LinearLayout.LayoutParams)feedRoot.getLayoutParams();
        // The feed panel is 46 * 2 narrower than the full width and copies the avatar panel's
        // height, so both panels line up in the strip.
        feedParams.width = AppHelper.calcWidthMinus((Context) this, 46 * 2);
        feedParams.height = avatarParams.height;
        feedRoot.setLayoutParams(feedParams);
        feedRoot.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // halfWidth is the strip's largest scroll offset; with middleRoot 1800 wide and
                // the scroll view 1080 wide it is 720, which puts the feed panel in view.
                int halfWidth = middleRoot.getWidth() - middleScrollView.getWidth();
                showFeedTab();
                middleScrollView.scrollTo(halfWidth, 0);
            }
        });
        
        // On release, snap the header strip to whichever tab is closer
        middleScrollView.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false in every case leaves scrolling and flinging to the
                // HorizontalScrollView; only the release is acted on.
                if (event.getAction() != MotionEvent.ACTION_UP)
                {
                    return false;
                }
                
                int currentScroll = middleScrollView.getScrollX();
                int halfWidth = middleRoot.getWidth() - middleScrollView.getWidth();
                
                // If the strip already rests at either end, only the page is switched and no
                // scroll is needed.
                if (currentScroll == 0 || currentScroll == halfWidth)
                {
                    if (currentScroll == 0)
                    {
                        showAvatarTab();
                    }
                    else
                    {
                        showFeedTab();
                    }
                }
                else
                {
                    // The midpoint decides the snap: with halfWidth 720, release at 400 is past
                    // 360 and goes to the feed tab, while 300 returns to the avatar tab.
                    if (currentScroll > halfWidth * 0.50f)
                    {
                        middleScrollView.scrollTo(halfWidth, 0);
                        showFeedTab();
                    }
                    else
                    {
                        middleScrollView.scrollTo(0, 0);
                        showAvatarTab();
                    }
                }
                
                return false;
            }
        });
        
        // These are looked up last; the listeners above read them only when a touch happens, which
        // is after initViews has returned.
        middleRoot = (LinearLayout)findViewById(R.id.gardatra_user_profile_middle_root);
        pinnedView = (LinearLayout)findViewById(R.id.gardatra_user_profile_pinned_view);
        viewPager = (ViewPager)findViewById(R.id.gardatra_user_profile_pager);
    }


    private void showFeedTab()
    {
        // Acts only when the avatar page is showing, so repeated calls are harmless;
        // onPageSelected will also set the same indicators and scroll.
        if (viewPager.getCurrentItem() == TAB_AVATAR)
        {
            viewPager.setCurrentItem(TAB_FEED, true);
            avatarIndicator.setVisibility(View.GONE);
            feedIndicator.setVisibility(View.VISIBLE);
        }
    }


    private void showAvatarTab()
    {
        if (viewPager.getCurrentItem() == TAB_FEED)
        {
            viewPager.setCurrentItem(TAB_AVATAR, true);
            avatarIndicator.setVisibility(View.VISIBLE);
            feedIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * Turns one feed entry into a headline and an optional detail line based on its type string; a
     * null feed or an unknown type returns a summary whose two fields are empty.
     */
    private FeedSummary buildFeedSummary(FeedContent feed)
    {
        FeedSummary summary = new FeedSummary();
        if (feed == null)
        {
            return summary;
        }

        if (feed.getType().equals("watch"))
        {
            // Watching a live channel names the channel, with no detail; otherwise it names the
            // program with a trailing colon and uses the item title as detail.
            if (!feed.getParams().getChannel_id().equals(""))
            {
                summary.text = "在看 " + feed.getParams().getChannel_name() + " 直播";
            }
            else
            {
                summary.text = "在看 " + feed.getParams().getProgram_name() + ":";
                summary.detail = feed.getParams().getItem_title();
            }
        }
        else if (feed.getType().equals("order"))
        {
            summary.text = "预约了 " + feed.getParams().getProgram_name();
        }
        else if (feed.getType().equals("vote_up"))
        {
            summary.text = "觉得 " + feed.getParams().getNickname() + " 在" + feed.getParams().getProgram_name() + "的评论很赞!";
        }
        else if (feed.getType().equals("post_review"))
        {
            // Missing params in a review entry return the empty summary instead of a partial
            // phrase.
            if (feed.getParams() == null)
            {
                return summary;
            }

            if (feed.getParams().getReview_type().equals("checkin"))
            {
                // Star level vote_up and vote_down get their own phrases; any other value falls
                // through to the third phrase.
                if (feed.getParams().getStar_level().equals("vote_up"))
                {
                    summary.text = "喜欢 " + feed.getParams().getProgram_name();
                }
                else if (feed.getParams().getStar_level().equals("vote_down"))
                {
                    summary.text = "不喜欢 " + feed.getParams().getProgram_name();
                }
                else
                {
                    summary.text = "不适合 " + feed.getParams().getProgram_name();
                }

                // A colon is appended only when the check-in has text, but detail stays empty, so
                // that text itself is not shown here.
                if (feed.getContent() != null && !feed.getContent().equals(""))
                {
                    summary.text += ":";
                }
            }
            else
            {
                summary.text = "评论了 " + feed.getParams().getProgram_name() + ":";
                summary.detail = feed.getContent();
            }
        }
        else if (feed.getType().equals("post_comment"))
        {
            summary.text = "回复了 " + feed.getParams().getNickname() + 
                    " 在" + feed.getParams().getProgram_name() + "的评论:";
            summary.detail = feed.getContent();
        }
        else if (feed.getType().equals("add_friend"))
        {
            summary.text = "关注了 " + feed.getParams().getNickname();
        }
        else if (feed.getType().equals("change_avatar"))
        {
            // For avatar changes the server-sent content is shown as the headline as it is.
            summary.text = feed.getContent();
        }
        else if (feed.getType().equals("change_signature"))
        {
            summary.text = feed.getContent() + ":";
            summary.detail = feed.getParams().getSignature();
        }
        
        return summary;
    }

    
    /**
     * Both fields default to the empty string; detail can still become null when it is copied from
     * a null getter, which bindProfile allows for.
     */
    public class FeedSummary
    {
        public String text = "";
        public String detail = "";
    }

    
    /**
     * Fills the header strip from the loaded profile: the newest feed entry, the now-watching bar
     * with its heights, the avatar and the signature; it runs once, from onPostExecute.
     */
    private void bindProfile()
    {
        if (profile == null)
        {
            return;
        }
        
        if (profile.getFeeds() != null && !profile.getFeeds().isEmpty())
        {
            // Only the first entry of the feed list is shown in the strip.
            FeedSummary summary = buildFeedSummary(profile.getFeeds().get(0));
            feedActionView.setText(summary.text);
            if (summary.detail == null || summary.detail.equals(""))
            {
                // An empty detail hides the content line; nothing here makes it visible again.
                feedContentView.setVisibility(View.GONE);
            }
            else
            {
                feedContentView.setText(summary.detail);
            }
            
            feedTimeView.setText(profile.getFeeds().get(0).getCreated());
        }
        
        // Without a channel or program name the top bar is hidden and header stays the avatar
        // height; if dpToPx(38.0f) returned 76 and header were 582, pinned would be 506.
        if (profile.getIn_channel() == null || profile.getIn_channel().getProgram_name().equals(""))
        {
            topRoot.setVisibility(View.GONE);
            this.pinnedHeight = this.headerHeight - AppHelper.dpToPx(38.0f);
        }
        else
        {
            topRoot.setVisibility(View.VISIBLE);
            this.topRoot.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    // The click re-reads in_channel and does nothing when the play id is empty.
                    if (profile.getIn_channel() == null || profile.getIn_channel().getPlay_id().equals(""))
                        return;
                    
                    AppHelper.openProgramDetail(OtherUserActivityNew.this, 
                            profile.getIn_channel().getPlay_id(), profile.getIn_channel().getProgram_name());
                }
            });
            this.programNameView.setText("正在看《" + profile.getIn_channel().getProgram_name() + "》");
            // With the bar shown the header grows by 45 dp; if dpToPx gave 90 and 76, header 582
            // becomes 672 and pinned becomes 596.
            this.headerHeight += AppHelper.dpToPx(45.0f);
            this.pinnedHeight = this.headerHeight - AppHelper.dpToPx(38.0f);
        }

        // A cached bitmap, or the shared placeholder, is shown at once while ImageLoader then
        // fetches the large image, with the cached bitmap as fallback and bitmapCache as its
        // store.
        Bitmap avatarBitmap = bitmapCache.getBitmap(profile.getAvatar());
        if (avatarBitmap != null)
        {
            avatarView.setImageBitmap(avatarBitmap);
        }
        else
        {
            avatarView.setImageBitmap(AppCache.getAvatarNullBitmap());
        }

        ImageLoader.getInstance().display(AppHelper.toLargeImageUrl(this.profile.getAvatar()),
                this.avatarView, bitmapCache.getBitmap(this.profile.getAvatar()), bitmapCache);
        signatureView.setText(profile.getSignature());
    }
    

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    /**
     * Fetches the target user's profile off the UI thread; its result field is written in
     * doInBackground and read in onPostExecute.
     */
    private class LoadProfileTask extends AsyncTask<Void, Integer, Void>
    {
        private NewUserProfileContent profileResult = null;

        @Override
        protected void onPreExecute()
        {
            loadingView.setVisibility(View.VISIBLE);
            // The content is hidden with INVISIBLE rather than GONE, so it keeps its layout space
            // while the request runs.
            contentRoot.setVisibility(View.INVISIBLE);
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            // An anonymous viewer is sent as an empty id.
            String currentUserId = "";
            if (currentUser != null)
            {
                currentUserId = currentUser.getId();
            }
            
            // Without a target id no request is made and profileResult stays null, which
            // handleResponse then receives.
            if (userId != null && !userId.equals(""))
            {
                profileResult = GardatraApi.queryNewUser(userId, "", true, currentUserId);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void result)
        {
            // Cleared first, so after a failure the next onResume may start a new load.
            loadTask = null;
            // On failure the activity is scheduled to finish, profile stays null and the content
            // stays hidden.
            if (!AppHelper.handleResponse(profileResult, OtherUserActivityNew.this, true))
            {
                IKanApplication.scheduleFinish(OtherUserActivityNew.this);
                return;
            }

            loadingView.setVisibility(View.INVISIBLE);
            contentRoot.setVisibility(View.VISIBLE);
            profile = profileResult.getData();
            bindProfile();
            
            // The adapter is created only now, so createFragment hands each fragment the loaded
            // profile; the adapter is also the page-change listener.
            pagerAdapter = new ProfilePagerAdapter(OtherUserActivityNew.this.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(pagerAdapter);
        }
    }

    
    @Override
    public void onResume()
    {
        // Re-read on each resume, so a login done through the message button takes effect here.
        currentUser = AppCache.getCurrentUser();
        // Loading runs only while profile is null and no load is running. Returning to a loaded
        // page does not refetch, and a load that left profile null is tried again on the next resume.
        if (this.profile == null && loadTask == null)
        {
            loadTask = new LoadProfileTask();
            loadTask.execute();
        }
        
        super.onResume();
        PageTracker.resumePage(this);
    }


    @Override
    public void onPause()
    {
        super.onPause();
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (loadTask != null)
        {
            // cancel(false) does not interrupt a running request, but AsyncTask then skips
            // onPostExecute, so no views are touched after destroy.
            loadTask.cancel(false);
        }
        bitmapCache.finalize();
    }


    public int getPendingPosition()
    {
        // The last position given to adjustScrollPosition, or 0 if none has been given.
        return pendingPosition;
    }
    

    @Override
    public void adjustScrollPosition(int position)
    {
        // pagerAdapter is set only in onPostExecute, so this depends on being called after a
        // successful load.
        pendingPosition = position;
        pagerAdapter.dispatchFeedPosition(position);
    }
    

    @Override
    public int getTabIndex()
    {
        // Returns 0 before the adapter is installed, because ViewPager's current item starts at 0.
        return this.viewPager.getCurrentItem();
    }
    
    
    /**
     * Set in onCreate; until then it holds the field default of 0.
     */
    private long startTime = 0L;
    private int pendingPosition = 0;
    
    /**
     * Manages the two fragment pages by hand: instantiateItem and destroyItem queue work on one
     * shared transaction, finishUpdate commits and runs it, and the fragments stay in the
     * FragmentManager while detached. It also listens for page changes to keep the header strip
     * and indicators in step.
     */
    public class ProfilePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
    {
        private static final String TAG = "FragmentPagerAdapter";
        private static final boolean DEBUG = false;

        /**
         * Filled only by createFragment; a fragment found again by its tag in instantiateItem is
         * not stored here again.
         */
        private BaseTopicFragment[] fragments = new BaseTopicFragment[TAB_COUNT];

        private final FragmentManager fragmentManager;
        /**
         * Begun lazily by instantiateItem or destroyItem, shared by all of them in one update
         * pass, and committed and cleared in finishUpdate.
         */
        private FragmentTransaction fragmentTransaction = null;
        /**
         * The page last made primary in setPrimaryItem; it keeps its menu and visibility hints.
         */
        private Fragment currentFragment = null;

        
        public ProfilePagerAdapter(FragmentManager fragmentManager)
        {
            this.fragmentManager = fragmentManager;
        }
        
        
        @Override
        public void startUpdate(ViewGroup container)
        {
        }
        
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            if (fragmentTransaction == null)
            {
                fragmentTransaction = fragmentManager.beginTransaction();
            }
            
            String name = makeFragmentTag(container.getId(), position);
            
            // A fragment already in the manager under this tag is attached again and not rebuilt.
            Fragment fragment = fragmentManager.findFragmentByTag(name);

            if (fragment != null)
            {
                //get back from memory
                fragmentTransaction.attach(fragment);
            }
            else
            {
                //get back from air
                fragment = createFragment(position);
                fragmentTransaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), position));
            }
            
            if (fragment != currentFragment)
            {
                // Non-primary pages start hidden from menus and user-visible checks;
                // setPrimaryItem turns these on for the current page.
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            if (this.fragmentTransaction == null)
            {
                this.fragmentTransaction = fragmentManager.beginTransaction();
            }

            // Detach keeps the fragment in the manager under its tag, so the next instantiateItem
            // for this position finds it again.
            this.fragmentTransaction.detach((Fragment)object);
        }
        

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            Fragment fragment = (Fragment) object;
            // Hints change only when the primary page changes, and the old page is turned off
            // before the new one is turned on.
            if (fragment != currentFragment)
            {
                if (currentFragment != null)
                {
                    currentFragment.setMenuVisibility(false);
                    currentFragment.setUserVisibleHint(false);
                }
                
                if (fragment != null)
                {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }

                currentFragment = fragment;
            }
        }
        

        @Override
        public void finishUpdate(ViewGroup container)
        {
            if (fragmentTransaction != null)
            {
                // commitAllowingStateLoss does not throw if state was already saved;
                // executePendingTransactions makes fragment views exist at once, before
                // isViewFromObject compares them.
                fragmentTransaction.commitAllowingStateLoss();
                fragmentTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return ((Fragment)object).getView() == view;
        }


        @Override
        public Parcelable saveState()
        {
            // No adapter state is saved, and restoreState ignores whatever it is given.
            return null;
        }
        
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader)
        {
            
        }
        
        
        // The start time keeps tags unique per activity instance
        private String makeFragmentTag(int container, int position)
        {
            // For container id C, position 1 and start time T this yields
            // "android:switcher:C:1:T".
            return "android:switcher:" + container + ":" + position + ":" + OtherUserActivityNew.this.startTime;
        }
        

        public void dispatchFeedPosition(int position)
        {
            // Forwards the position to every created fragment except the page now showing; entries
            // never created are null and are skipped.
            for (int i = 0; i < fragments.length; i++)
            {
                BaseTopicFragment fragment = fragments[i];
                if (fragment != null && OtherUserActivityNew.this.viewPager.getCurrentItem() != i)
                {
                    fragment.adjustScrollPosition(position);
                }
            }
        }
        
        
        @Override
        public int getCount()
        {
            return TAB_COUNT;
        }


        /**
         * Position 0 builds the profile fragment and position 1 the feed fragment, each given its
         * tab index, the loaded profile and this activity; any other position returns null.
         */
        public Fragment createFragment(int position)
        {
            BaseTopicFragment newFragment = null;
            if (position == TAB_AVATAR)
            {
                UserProfileFragment profileFragment = new UserProfileFragment();
                newFragment = profileFragment;
                profileFragment.setProfile(TAB_AVATAR, OtherUserActivityNew.this.profile);
                profileFragment.attachActivity(OtherUserActivityNew.this);
                fragments[position] = newFragment;
            }
            else if (position == TAB_FEED)
            {
                UserProfileFeedFragment feedFragment = new UserProfileFeedFragment();
                newFragment = feedFragment;
                feedFragment.initProfile(TAB_FEED, OtherUserActivityNew.this.profile);
                feedFragment.attachActivity(OtherUserActivityNew.this);
                fragments[position] = newFragment;
            }
            
            return newFragment;
        }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            
        }


        @Override
        public void onPageSelected(int state)
        {
            // The parameter holds the selected page index; that fragment re-syncs its header
            // offset before the strip is scrolled.
            BaseTopicFragment fragment = fragments[state];
            if (fragment != null)
            {
                fragment.syncHeaderOffset();
            }
                
            // Mirrors showAvatarTab and showFeedTab for swipes, always scrolling the strip to the
            // matching end and swapping the indicators.
            if (state == TAB_AVATAR)
            {
                OtherUserActivityNew.this.middleScrollView.scrollTo(0, 0);
                OtherUserActivityNew.this.avatarIndicator.setVisibility(View.VISIBLE);
                OtherUserActivityNew.this.feedIndicator.setVisibility(View.GONE);
            }
            else if (state == TAB_FEED)
            {
                int halfWidth = OtherUserActivityNew.this.middleRoot.getWidth() - OtherUserActivityNew.this.middleScrollView.getWidth();
                OtherUserActivityNew.this.middleScrollView.scrollTo(halfWidth, 0);
                OtherUserActivityNew.this.avatarIndicator.setVisibility(View.GONE);
                OtherUserActivityNew.this.feedIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only calls super; the login result with request code 2 gets no handling of its own here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
