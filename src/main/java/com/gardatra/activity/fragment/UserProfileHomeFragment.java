/*
 * Shows one user's profile as the header row of a ListView. The header holds nickname, gender,
 * location, last login, viewing statistics, up to two follower and following avatars with counts,
 * and Sina and Tencent weibo binding buttons. setProfile must run before onCreateView, because
 * onCreateView builds the header and fills it from the stored NewUserProfile right away. Tapping
 * the nickname or gender row opens a dialog that starts SubmitProfileTask, which calls GardatraApi
 * in the background and writes the accepted value back into the views and models. onResume reloads
 * the cached current user, copies weibo version strings into it and rebuilds the binding buttons
 * through isCurrentTab.
 */
package com.gardatra.activity.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.auth.SinaWeiboOAuth;
import com.solmevia.auth.TencentOAuth2;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.NewUserProfile;
import com.solmevia.ui.R;
import com.solmevia.utility.InputValidator;
import com.gardatra.activity.UserFriendsActivity;
import com.gardatra.activity.GardatraUserWeiboActivity;
import com.gardatra.base.AppHelper;
import com.gardatra.content.BaseContent;
import com.gardatra.content.FriendContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Two profile objects are in play. profile is the one handed in through setProfile and fills the
 * header. userProfile is the inherited field that onResume reloads from AppCache, and the weibo
 * buttons and setLocation read only that one.
 */
public class UserProfileHomeFragment extends BaseTopicFragment {

    /**
     * Null until setProfile runs. The refresh and dialog code checks it, but the follow-row click
     * handlers read it directly, so it must be set before those rows can be tapped.
     */
    private NewUserProfile profile = null;
    private ListView       profileList = null;
    /**
     * Created once in onViewCreated and kept if the fragment's view is recreated, so the list
     * reuses the same instance.
     */
    private ProfileAdapter adapter = null;

    private TextView  usernameText = null;
    private TextView  sexText = null;
    private TextView  locationText = null;
    private TextView  lastLoginText = null;
    private TextView  recentWatchText = null;
    private TextView  likeTypeText = null;
    private TextView  followingLabel = null;
    private TextView  followerLabel = null;

    private ImageView followingAvatar1 = null;
    private ImageView followingAvatar2 = null;
    private TextView  followingNum = null;
    private ImageView followerAvatar1 = null;
    private ImageView followerAvatar2 = null;
    private TextView  followerNum = null;
    private ImageView sinaButton = null;
    private ImageView qqButton = null;
    
    private LinearLayout followingLayout = null;
    private LinearLayout followerLayout = null;
    private LinearLayout locationLayout = null;
    private LinearLayout sexLayout = null;
    
    /**
     * Type codes for SubmitProfileTask. doInBackground and onPostExecute branch on them, and any
     * other value sends no request and leaves result null.
     */
    private static final int TASK_NICKNAME = 1;
    private static final int TASK_GENDER = 3;

    /**
     * Only stores the values and never touches views. refreshProfile runs only from onCreateView,
     * so a call made after the view exists leaves the header showing the older data.
     */
    public void setProfile(int tabIndex, NewUserProfile profile) {
        super.setTabIndex(tabIndex);
        this.profile = profile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (adapter == null) {
            adapter = new ProfileAdapter();
        }

        // bindProfileHeader has already called addHeaderView in onCreateView, before this
        // setAdapter, which is the order older ListView versions require.
        profileList.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.gardatra_user_profile_home_new, container, false);

        profileList = (ListView) view.findViewById(R.id.gardatra_user_profile_home_list);
        setListView(profileList);
        // Order matters. bindProfileHeader looks up every header view that refreshProfile then
        // writes into, and swapping these calls would leave those fields null when refreshProfile
        // uses them.
        bindProfileHeader();
        refreshProfile();

        return view;
    }

    private void bindProfileHeader() {
        // Inflated with no parent, so the root element's layout_ attributes are not applied. The
        // ListView supplies the header's layout params when it is added.
        View header = layoutInflater.inflate(
                R.layout.gardatra_me_user_profile_baseinfo, null);
        usernameText = (TextView) header
                .findViewById(R.id.gardatra_user_profile_username);
        usernameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileHomeFragment.this.showNicknameDialog();
            }
        });
        sexText = (TextView) header
                .findViewById(R.id.gardatra_user_profile_sex_text);
        locationText = (TextView) header
                .findViewById(R.id.gardatra_user_profile_location_text);
        locationLayout = (LinearLayout) header
                .findViewById(R.id.gardatra_user_profile_location_root);
        // The location row hands off to AppHelper.openSetLocation. The displayed text is updated
        // only through setLocation.
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelper.openSetLocation(activity);
            }
        });
        sexLayout = (LinearLayout) header.findViewById(R.id.gardatra_user_profile_sex_root);
        sexLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UserProfileHomeFragment.this.showGenderDialog();
            }
            
        });
        lastLoginText = (TextView) header
                .findViewById(R.id.gardatra_user_profile_last_login_text);
        recentWatchText = (TextView) header
                .findViewById(R.id.gardatra_user_profile_recent_watch);
        likeTypeText = (TextView) header
                .findViewById(R.id.gardatra_user_profile_like_program_type);
        followingLabel = (TextView) header
                .findViewById(R.id.gardatra_user_profile_friend_me_attention_text);
        followerLabel = (TextView) header
                .findViewById(R.id.gardatra_user_profile_friend_attention_me_text);
        followingAvatar1 = (ImageView) header
                .findViewById(R.id.gardatra_user_profile_friend_me_attention_avatar1);
        followingAvatar2 = (ImageView) header
                .findViewById(R.id.gardatra_user_profile_friend_me_attention_avatar2);
        followingNum = (TextView) header
                .findViewById(R.id.gardatra_user_profile_friend_me_attention_num);
        followerAvatar1 = (ImageView) header
                .findViewById(R.id.gardatra_user_profile_friend_attention_me_avatar1);
        followerAvatar2 = (ImageView) header
                .findViewById(R.id.gardatra_user_profile_friend_attention_me_avatar2);
        followerNum = (TextView) header
                .findViewById(R.id.gardatra_user_profile_friend_attention_me_num);
        sinaButton = (ImageView) header
                .findViewById(R.id.gardatra_user_profile_bind_weibo_sina_btn);
        qqButton = (ImageView) header
                .findViewById(R.id.gardatra_user_profile_bind_weibo_qq_btn);
        followingLayout = (LinearLayout)header.
                findViewById(R.id.gardatra_user_profile_me_attention_layout);
        // Opens UserFriendsActivity for the users this profile follows (TYPE 1), while the
        // follower row below sends TYPE 2 with the same extras. A null or empty profile id makes
        // the tap do nothing.
        followingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final String id = profile.getId();
                final String id_show = profile.getNickname();

                if (id != null && !id.equals("")) {
                    Intent intent = new Intent(activity, UserFriendsActivity.class);
                    intent.putExtra("USER_ID", id);
                    intent.putExtra("USER_NAME", id_show);
                    intent.putExtra("GENDER", profile.getGender());
                    intent.putExtra("TYPE", 1);
                    startActivity(intent);
                }
            }
        });
        followerLayout = (LinearLayout)header.
                findViewById(R.id.gardatra_user_profile_attention_me_layout);
        followerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final String id = profile.getId();
                final String id_show = profile.getNickname();

                if (id != null && !id.equals("")) {
                    Intent intent = new Intent(activity, UserFriendsActivity.class);
                    intent.putExtra("USER_ID", id);
                    intent.putExtra("USER_NAME", id_show);
                    intent.putExtra("TYPE", 2);
                    intent.putExtra("GENDER", profile.getGender());
                    startActivity(intent);
                }
            }
        });

        // Added before onViewCreated sets the adapter, so the header is in place when the adapter
        // is attached.
        profileList.addHeaderView(header);
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so the buttons read whatever AppCache holds now, including
        // bindings changed while the fragment was paused.
        userProfile = AppCache.getCurrentUser();
        if (userProfile != null && profile != null) {
            // Only the exact string "2.0" is copied into the cached user. For example, profile
            // "2.0" with cached "1.0" gives cached "2.0", while profile "1.0" leaves the cached
            // value untouched. Both version getters must return non-null because equals is called
            // on them.
            if (profile.getTencent_weibo_version().equals("2.0")) {
                userProfile.setTencent_weibo_version(profile.getTencent_weibo_version());
            }
            if (profile.getSina_weibo_version().equals("2.0")) {
                userProfile.setSina_weibo_version(profile.getSina_weibo_version());
            }
         }
        // Rebuilds the binding buttons from the freshly loaded userProfile.
        isCurrentTab();
    }

    /**
     * Empty getter values select fixed placeholder text instead of blank fields. The getters must
     * return non-null strings, because equals is called on them directly.
     */
    private void refreshProfile() {
        if (profile != null) {
            usernameText.setText(profile.getNickname());
            if (!profile.getGender().equals("")) {
                sexText.setText(profile.getGender());
            } else { 
                sexText.setText("未设置性别");
            }
            if (!profile.getCity_code().equals("")) {
                // Maps the stored city code to a display name through AppCache. An empty code
                // skips the lookup and shows the placeholder.
                locationText.setText(AppCache.getAreaName(profile.getCity_code(), true));
            } else {
                locationText.setText("未设置地理信息");
            }
            lastLoginText.setText("最后登录:" + profile.getLast_login_date());

            if (!profile.getFav_channels_str().equals("")) {
                recentWatchText.setText(profile.getFav_channels_str());	
            } else {
                recentWatchText.setText("使用次数太少，还没有统计数据");
            }
            
            if (!profile.getFav_channeltypes_str().equals("")) {
                likeTypeText.setText(profile.getFav_channeltypes_str());	
            } else {
                likeTypeText.setText("使用次数太少，还没有统计数据");
            }
            
            // Fixed captions, set here rather than in the layout, for the following and follower
            // rows.
            followingLabel.setText("我关注");
            followerLabel.setText("关注我");
            
            // Avatar slots follow the list size. With null or empty, both slots are hidden. With
            // one entry, the second slot is hidden and the first is loaded. With two or more, only
            // entries 0 and 1 are loaded. For example, five followers load two avatars and skip
            // the other three.
            ArrayList<FriendContent> followers = profile.getFollowers_list();
            if (followers != null && !followers.isEmpty()) {
               if (followers.size() == 1) {
                   followerAvatar2.setVisibility(View.GONE);
                   ImageLoader.getInstance().display(followers.
                                                     get(0).getAvatar(),
                                                     followerAvatar1,
                                                     AppCache.
                                                     getAvatarNullBitmap(),
                                                     loader);
               } else {
	               
                   ImageLoader.getInstance().display(followers.
                                                     get(0).getAvatar(),
                                                     followerAvatar1,
                                                     AppCache.
                                                     getAvatarNullBitmap(),
                                                     loader);
                       ImageLoader.getInstance().display(followers.
                                                         get(1).getAvatar(),
                                                         followerAvatar2,
                                                         AppCache.
                                                         getAvatarNullBitmap(),
                                                         loader);
               }
            } else {
               followerAvatar1.setVisibility(View.GONE);
               followerAvatar2.setVisibility(View.GONE);
            }
            
            // Same slot rule as the follower block, applied to the following list and its own two
            // ImageViews.
            ArrayList<FriendContent> following = profile.getFollowing_list();
            if (following != null && !following.isEmpty()) {
                if (following.size() == 1) {
                    followingAvatar2.setVisibility(View.GONE);
                    ImageLoader.getInstance().display(following.
                                                      get(0).getAvatar(),
                                                      followingAvatar1,
                                                      AppCache.
                                                      getAvatarNullBitmap(),
                                                      loader);
                } else {

                    ImageLoader.getInstance().display(following.
                                                      get(0).getAvatar(),
                                                      followingAvatar1,
                                                      AppCache.
                                                      getAvatarNullBitmap(),
                                                      loader);
                    ImageLoader.getInstance().display(following.
                                                      get(1).getAvatar(),
                                                      followingAvatar2,
                                                      AppCache.
                                                      getAvatarNullBitmap(),
                                                      loader);
                }
            } else {
               followingAvatar1.setVisibility(View.GONE);
               followingAvatar2.setVisibility(View.GONE);
            }
            
            // The counts come from the profile's own fields, not from the list sizes used above.
            // So two avatars can sit beside a much larger count.
            followingNum.setText(profile.getFollowing());
            followerNum.setText(profile.getFollowers());

            // Sets up the weibo buttons here too, so they are ready before the first onResume.
            isCurrentTab();
        }
    }

    private void showNicknameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请输入新昵称");
        final EditText input = new EditText(activity);
        builder.setView(input);
        builder.setPositiveButton(
                      "确定",
                      new android.content.DialogInterface.OnClickListener() {

                          @Override
                          public void onClick(DialogInterface dialog,
                                              int which) {
                              // The nickname is accepted only when InputValidator.isValidNickname
                              // passes with the limit 12. Rejected input shows a toast and sends
                              // nothing, and the dialog closes in both cases.
                              String newName = input.getText().toString();
                              if (InputValidator.isValidNickname(newName, 12)
                                      && newName != null) {
                                  
                                  new SubmitProfileTask(newName, TASK_NICKNAME, "")
                                      .execute();
                              } else {
                                  IkanUtils.showToast("昵称不合法", Toast.LENGTH_SHORT);
                              }
                          }
                      }).
            setNegativeButton("取消", 
                              new android.content.DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog,
                                                      int which) {
                                  }
                              });
        builder.create().show();
    }
    
    private void showGenderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("请选择性别");
        View dialogContent = layoutInflater
                .inflate(R.layout.gardatra_set_gender, null);
        final RadioGroup genderGroup = (RadioGroup) dialogContent
                .findViewById(R.id.gardatra_set_gender_radioGroup);
        builder.setView(dialogContent);

        // Male is preselected only when the stored gender is exactly "男". Any other value,
        // including empty, keeps the layout's default checked state.
        if (profile != null && profile.getGender().equals("男")) {
            RadioButton male = (RadioButton)dialogContent.
                findViewById(R.id.gardatra_set_gender_male_radio);
            RadioButton female = (RadioButton)dialogContent.
                findViewById(R.id.gardatra_set_gender_female_radio);
            male.setChecked(true);
            female.setChecked(false);
        }
        builder.setPositiveButton(
                      "确定",
                      new android.content.DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog,
                                              int which) {
                              
                              String gender = null;
                              // Any state other than the male radio being checked is submitted as
                              // "女". That includes no selection, where getCheckedRadioButtonId
                              // returns -1.
                              if (genderGroup.getCheckedRadioButtonId() ==
                                  R.id.gardatra_set_gender_male_radio) {
                                  
                                  gender = "男";
                              } else {
    
                                  gender = "女";
                              }
                              // The tag argument is always empty from both dialogs.
                              new SubmitProfileTask(gender, TASK_GENDER, "")
    							  .execute();
                          }
                      })
            .setNegativeButton(
                 "取消",
                 new android.content.DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                     }
                 });
        builder.create().show();
    }
    
    /**
     * Sends one profile change (nickname or gender) to GardatraApi off the UI thread. Views, profile
     * and caches are updated only after AppHelper.handleResponse accepts the result.
     */
    public class SubmitProfileTask extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the raw, unencoded value. onPostExecute writes this raw value into views and
         * models, while doInBackground sends an encoded copy.
         */
        private String       newValue = "";
        private ProgressDialog progressDialog = null;
        /**
         * Stays null if profile is null, encoding throws, or the task type matches neither branch.
         * In each case that null goes to AppHelper.handleResponse.
         */
        private BaseContent  result = null;
        private int taskType = 0;
        private String tag = "";

        public SubmitProfileTask(String newValue, int taskType, String tag) {
            this.newValue = newValue;
            this.taskType = taskType;
            this.tag = tag;
        }
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
			// Not cancelable, so the user cannot dismiss it or start another edit until
			// onPostExecute cancels it.
			progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
    	}
    	
        @Override
        protected Void doInBackground(Void... vs) {
            // With no profile there is no id or token, so no request is made and result stays
            // null.
            if (profile != null) {
                try {
                	if (taskType == TASK_GENDER) {
                		// The value is UTF-8 URL-encoded before it is sent. For example, a
                		// nickname "a b" is sent as "a+b".
                		String enc = URLEncoder.encode(newValue, "UTF-8");
                		result = GardatraApi.changeGender(profile.getId(),
                                                       profile.getToken(),
                                                       enc);
                	} else if (taskType == 1) {
                		String enc = URLEncoder.encode(newValue, "UTF-8");
                		result = GardatraApi.changeNickName(
                                                    	 profile.getId(),
                                                         profile.getToken(),
                                                         enc);
                	}
                } catch (UnsupportedEncodingException e) {
                	// UTF-8 is always supported on Java, so this path leaves result null only in
                	// theory.
                	e.printStackTrace();
                }
            }
            return null;
        }
        
		@Override
		protected void onPostExecute(Void vs) {
			super.onPostExecute(vs);
			// The progress dialog is closed before the response is handled, so any error UI from
			// handleResponse is not hidden behind it.
			progressDialog.cancel();
			// Local state changes only when handleResponse accepts the result. A rejected or null
			// result leaves the views and profile as they were.
			if (AppHelper.handleResponse(result, activity, true)) {
				if (taskType == TASK_GENDER) {
					IkanUtils.showToast("性别设置成功", 10);
					sexText.setText(newValue);
					// The gender is stored only on the shown profile. The cached current user and
					// session prefs are not changed.
					profile.setGender(newValue);
				} else if (taskType == TASK_NICKNAME) {
					IkanUtils.showToast("新昵称设置成功", 10);
					// The nickname is written to three places: session prefs, the cached current
					// user and the shown profile. A cached current user must exist, because its
					// setter is called without a check.
					UserSessionPrefs.setNickname(activity, newValue);
					AppCache.getCurrentUser().setNickname(newValue);
					usernameText.setText(newValue);
					profile.setNickname(newValue);
				}
			}
		}
    }
    
    /**
     * Does nothing before onCreateView, while locationText is still null. Only the argument's
     * emptiness is checked. A non-empty argument shows the name for userProfile's city code, so
     * userProfile must already hold the new code when this is called.
     */
    public void setLocation(String new_user_location) {
        if(locationText != null) {
            if ((new_user_location == null) ||
                new_user_location.equals("")) {
                
                locationText.setText("设置位置");
            } else {
                locationText.setText(AppCache.getAreaName(userProfile.getCity_code(), true));
            }
        }
    }
        
    /**
     * Reports zero rows, so the ListView shows only the header added in bindProfileHeader. getView
     * is never reached while getCount returns 0.
     */
    public class ProfileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return null;
        }

    }

    // Updates the Sina and Tencent weibo binding buttons for the current user.
    public void isCurrentTab() {

        // Nothing changes while userProfile is null. An empty secret counts as "not bound": the
        // icon is grey and a click starts authorization. Otherwise a click opens
        // GardatraUserWeiboActivity with the stored credentials.
        if (userProfile != null) {
            // Each call replaces the button's image and its previous listener, so calling this
            // again after a binding change switches the button's behaviour.
            if (userProfile.getSina_weibo_secret().equals("")) {
                sinaButton
                        .setImageResource(R.drawable.android_check_share_sina_not_actived);
                sinaButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IkanUtils.showToast("请登录新浪微博", Toast.LENGTH_SHORT);
                        // Sina authorization passes 2 and Tencent passes 1, the same codes the
                        // bound branches put in WEIBO_TYPE. The final argument is 0 for both.
                        AppHelper.openWeiboAuthorize(activity,
                                                     SinaWeiboOAuth.
                                                     buildAuthorizeUrl(),
                                                     2,
                                                     0);
                    }

                });
            } else {
                sinaButton
                        .setImageResource(R.drawable.android_check_share_sina_actived);
                sinaButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(
                                        activity,
                                        GardatraUserWeiboActivity.class);
                                // The Sina launch adds SINA_UID. The Tencent launch below has no
                                // matching UID extra.
                                intent.putExtra("WEIBO_TYPE", 2);
                                intent.putExtra("SINA_ACCESS_TOKEN", userProfile
                                        .getSina_weibo_token());
                                intent.putExtra("SINA_ACCESS_SECRET", userProfile
                                        .getSina_weibo_secret());
                                intent.putExtra("USER_NAME", userProfile
                                        .getNickname());
                                intent.putExtra("SINA_UID", userProfile
                                        .getSina_uid());
                                intent.putExtra("USER_ID", userProfile.getId());
                                // Reads the version at click time, so it reflects any "2.0" copied
                                // in by onResume.
                                intent.putExtra("WEIBO_VERSION", userProfile
                                        .getSina_weibo_version());
                                // This marks the launch as coming from the personal center, for
                                // GardatraUserWeiboActivity.
                                intent
                                        .putExtra(
                                                "INTENT_FROM_PERSON_CENTER_KEY",
                                                true);
                                startActivity(intent);
                            }

                        });
            }

            // Decided on the Tencent secret alone, separately from Sina, so one button can show as
            // bound while the other does not.
            if (userProfile.getTencent_weibo_secret().equals("")) {
                qqButton
                        .setImageResource(R.drawable.android_check_share_qq_not_actived);
                qqButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        IkanUtils.showToast("请登录腾讯微博", Toast.LENGTH_SHORT);
                        AppHelper.openWeiboAuthorize(activity, TencentOAuth2.buildAuthorizeUrl(), 1, 0);
                    }

                });
            } else {
                qqButton
                        .setImageResource(R.drawable.android_check_share_qq_actived);
                qqButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                Intent intent = new Intent(activity, GardatraUserWeiboActivity.class);
                                // The extra keys carry a TENCENT_ prefix in place of SINA_, and
                                // the WEIBO_TYPE value 1 tells GardatraUserWeiboActivity which set
                                // to read.
                                intent.putExtra("WEIBO_TYPE", 1);
                                intent.putExtra("USER_NAME", userProfile
                                        .getNickname());
                                intent.putExtra("TENCENT_ACCESS_TOKEN", userProfile
                                        .getTencent_weibo_token());
                                intent.putExtra("TENCENT_ACCESS_SECRET", userProfile
                                        .getTencent_weibo_secret());
                                intent.putExtra("USER_ID", userProfile.getId());
                                intent.putExtra("WEIBO_VERSION", userProfile
                                        .getTencent_weibo_version());
                                intent
                                        .putExtra(
                                                "INTENT_FROM_PERSON_CENTER_KEY",
                                                true);
                                startActivity(intent);

                            }
                        });
            }
        }
    }
}
