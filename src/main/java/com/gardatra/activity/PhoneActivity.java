/*
 * Runs a phone-side control screen for playing one video, live or sport item on another display,
 * driving it over the shared TcpManager connection or through GardatraApi push calls. The intent
 * gives an item id, a type and a mode. LoadTask fetches the item details and fills exactly one of
 * videoInfo, liveInfo or sportInfo, picked by videoType. In BOX mode a phone source
 * (currentSource) is chosen and a play packet goes over TCP. In SCREEN mode a big-screen entry
 * (currentScreen) is chosen and PlayTask calls the push API. A settings PopupWindow holds the
 * control buttons, while touch gestures and volume swipes send play-control packets; onPause saves
 * or clears resume extras in IkanUtils.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.SettingsStore;
import com.gardatra.base.UserDataUploadTask;
import com.gardatra.base.UserGuide;
import com.gardatra.box.GestureHelper;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.content.LiveInfoContent;
import com.gardatra.content.SportDetailContent;
import com.gardatra.content.VideoInfoContent;
import com.gardatra.content.VideoInfoContent.BigScreenItem;
import com.gardatra.content.VideoInfoContent.VideoSourceItem;
import com.gardatra.net.GardatraApi;
import com.gardatra.tcp.BaseTcpContent;
import com.gardatra.tcp.PlayControlTcpContent;
import com.gardatra.tcp.PlayTcpContent;
import com.gardatra.tcp.TcpManager;
import com.gardatra.tcp.TcpUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Everything here runs on the main thread except the doInBackground bodies of PlayTask and
 * LoadTask. Those bodies read the same activity fields (videoInfo, currentScreen, userProfile and
 * others) that the UI code writes.
 */
public class PhoneActivity extends Activity{
	

	private static final int CMD_STOP_NONE = 0;
	private static final int CMD_STOP_ONE = 1;
	private static final int CMD_PLAY_NONE = 0;
	private static final int CMD_PLAY_ONE = 1;
	private static final int CMD_PLAY_TWO = 2;
	private static final int CMD_PLAY_THREE = 3;
	private static final int CMD_PLAY_FOUR = 4;
	private static final int CMD_PLAY_FIVE = 5;
	private static final int CMD_PLAY_SIX = 6;
	
	public static final int TYPE_VIDEO = 1;
	public static final int TYPE_LIVE = 2;
	public static final int TYPE_SPORT = 3;
	
	/**
	 * Site keys compared against the site strings of the loaded sources and screens.
	 * getSiteDisplayName and getSiteIconRes both treat the two PP keys as one site.
	 */
	public static final String SITE_YOUKU = "youku";
	public static final String SITE_TUDOU = "tudou";
	public static final String SITE_QIYI = "qiyi";
	public static final String SITE_QQ = "qq";
	public static final String SITE_SOHU = "sohu";
	public static final String SITE_PPLIVE = "pplive";
	public static final String SITE_PPTV = "pptv";
	
	public static final int SITE_NONE = 0;
	public static final int MODE_SOURCE = 0;
	public static final int MODE_SCREEN = 1;

	/**
	 * host activity on create;
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// readIntent calls setContentView again right after this. The findViewById calls made
		// later in onCreate therefore bind to the views of that second inflation.
		setContentView(R.layout.phone_activity);
		IkanUtils.ensureUserProfile(this.getApplicationContext());
		// Must run before initButtons and initUserGuide, because both read fromMode, and it also
		// binds loadingLayout.
		readIntent();
		// initViews creates settingPopup, which the touch listener from initGesture and the click
		// listener from initSettingButton read without a null check.
		initViews();
		initButtons();
		initVolumeControl();
		initGesture();
		initSettingButton();
		initUserGuide();
		// The callbacks are empty, so connect and disconnect events cause no change on this
		// screen.
		TcpManager.getInstance().setConnectionListener(new TcpManager.ConnectionListener(){
			@Override
			public void onDisconnected() {
				
			}

			@Override
			public void onConnected() {
				
			}});
		// A message with what 0 disables the stop and three scale buttons and swaps in their
		// dimmed images. What 1 restores them; any other value leaves them as they are.
		uiHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0){
					stopButton.setEnabled(false);
					stopButton.setImageResource(R.drawable.playstop_words_dis);
					scaleSmallButton.setEnabled(false);
					scaleSmallButton.setImageResource(R.drawable.imagesize_smaller_dis);
					scaleLargeButton.setEnabled(false);
					scaleLargeButton.setImageResource(R.drawable.imagesize_bigger_dis);
					scaleFullButton.setEnabled(false);
					scaleFullButton.setImageResource(R.drawable.imagesize_all_dis);
				}else if(msg.what == 1){
					stopButton.setEnabled(true);
					stopButton.setImageResource(R.drawable.playstop_words);
					scaleSmallButton.setEnabled(true);
					scaleSmallButton.setImageResource(R.drawable.imagesize_smaller);
					scaleLargeButton.setEnabled(true);
					scaleLargeButton.setImageResource(R.drawable.imagesize_bigger);
					scaleFullButton.setEnabled(true);
					scaleFullButton.setImageResource(R.drawable.imagesize_all);
				}
				super.handleMessage(msg);
			}
		};
		// An empty id skips loading and shows the no-source state, so no play packet or push is
		// ever sent for this launch.
		if (!itemId.equals("")) {
			loadItem();
		} else {
			showNoSource();
		}
	}

	private void initUserGuide() {
		// The guide has two pages. onResume calls userGuide.show() every time, and canShowGuide
		// decides whether it actually appears.
		ArrayList<Integer> guidePages = new ArrayList<Integer>();
		guidePages.add(R.drawable.phone_control_guide_1);
		guidePages.add(R.drawable.phone_control_guide_2);
		userGuide = new UserGuide(guidePages,UserGuide.USER_GUIDE_TYPE.USER_GUIDE_PHONE_CONTROL,this);
		userGuide.setListener(new UserGuide.UserGuideListener() {
			@Override
			public boolean canShowGuide(UserGuide.USER_GUIDE_TYPE type) {
				// The guide can show only in BOX mode, and only while SettingsStore still allows
				// it; the help button clears the stored flag to force it again.
				return SettingsStore.shouldShowPhoneControlGuide(PhoneActivity.this) && fromMode.equals("BOX");
			}
			@Override
			public void onGuideFinished(UserGuide userGuide, UserGuide.USER_GUIDE_TYPE type) {
				SettingsStore.setPhoneControlGuideShown(PhoneActivity.this, true);
			}
		});
	}
	

	/* (non-Javadoc)
	 * 初始化以下界面元素
	 * titlebar：标题栏
	 * layoutInflater
	 * root：整屏布局
	 * settingButton：设置按钮
	 * settingPopupView：设置弹出框的布局
	 * settingButtonLayer：设置弹出框的按钮父布局
	 * screenWidth：屏幕宽度
	 * screenHeight：屏幕高度
	 * 
	 */
	private void initViews() {
		titleBar = (LinearLayout) findViewById(R.id.phone_title);
		// The title bar stays hidden until the settings popup is opened, and the popup's dismiss
		// listener hides it again.
		titleBar.setVisibility(View.GONE);
		layoutInflater = this.getLayoutInflater();
		rootLayout = (RelativeLayout) findViewById(R.id.phone_root);
		AppHelper.clearBackgroundTiling(rootLayout);
		settingButton = (ImageButton) findViewById(R.id.settingBtton);
		// This view is inflated without a parent; it becomes the content of settingPopup, and the
		// control buttons are looked up inside it.
		settingPopupView = (LinearLayout) layoutInflater.inflate(
				R.layout.yaokqipop, null);
		settingButtonLayer = (LinearLayout) findViewById(R.id.settingBtLayer);
		Display dp = getWindowManager().getDefaultDisplay();
		// screenWidth and screenHeight are stored here but are not read by any method in this
		// class.
		screenWidth = dp.getWidth();
		screenHeight = dp.getHeight();
		// Creating the popup this early guarantees settingPopup is non-null when the listeners
		// installed later in onCreate first run.
		createSettingPopup();
		TextView loadingText = (TextView) findViewById(R.id.wait_loading_text);
		loadingText.setTextColor(Color.WHITE);
	}

	/* (non-Javadoc)
	 * 初始化一组按钮和点击回调
	 * scaleSmallButton:缩小按钮
	 * scaleLargeButton:放大按钮
	 * scaleFullButton:全屏按钮
	 * stopButton:停止按钮
	 * prevButton：前一节目按钮
	 * nextButton：下一节目按钮
	 * chooseSourceLayout：选择片源布局
	 * chooseSourceIcon:片源图标
	 * chooseSourceText：片源名称
	 * chooseSourceIcon：片源图标
	 * helpButton：帮助按钮
	 * returnButton：返回按钮
	 * 
	 */
	private void initButtons() {
		// These buttons belong to the popup layout, not the activity layout, so they are found
		// through settingPopupView. The return and disconnect buttons below are found in the
		// activity layout.
		scaleSmallButton = (ImageButton) settingPopupView
				.findViewById(R.id.scaleSmallBt);
		scaleLargeButton = (ImageButton) settingPopupView
				.findViewById(R.id.scaleLargeBt);
		scaleFullButton = (ImageButton) settingPopupView
				.findViewById(R.id.scaleFullBt);
		stopButton = (ImageButton) settingPopupView.findViewById(R.id.stopBt);
		prevButton = (ImageButton) settingPopupView.findViewById(R.id.btchoicelast);
		nextButton = (ImageButton) settingPopupView.findViewById(R.id.btchoicenext);
		chooseSourceLayout = (LinearLayout) settingPopupView.findViewById(R.id.choose_source_layout);
		chooseSourceIcon = (ImageView) settingPopupView.findViewById(R.id.choose_source_icon);
		chooseSourceText = (TextView) settingPopupView.findViewById(R.id.choose_source_text);
		chooseSourceIcon = (ImageView) settingPopupView.findViewById(R.id.choose_source_icon);
		helpButton = (ImageView) settingPopupView.findViewById(R.id.hlpBt);
		Button returnButton = (Button)findViewById(R.id.bt_return);
		Button disconnectButton = (Button) findViewById(R.id.bt_disconnect);
		disconnectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDisconnectDialog();
			}
		});
		// One listener serves several buttons and dispatches on the view id; ids it does not list
		// fall through to the empty default.
		buttonClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.scaleLargeBt:
					// Each scale button sends its own fixed command id through sendCommand, with
					// no value attached.
					sendCommand(8);
					break;
				case R.id.scaleSmallBt:
					sendCommand(9);
					break;
				case R.id.scaleFullBt:
					sendCommand(11);
					break;
				case R.id.stopBt:
					// playStopped makes the next onPause clear the stored resume extras instead of
					// saving them. hideSettingPopup only dismisses in BOX mode.
					sendCommand(7);
					hideSettingPopup();
					playStopped = true;
					break;
				case R.id.hlpBt:
					// The guide-shown flag is cleared first so canShowGuide lets userGuide.show()
					// display it again.
					SettingsStore.setPhoneControlGuideShown(PhoneActivity.this, false);
					userGuide.show();
					hideSettingPopup();
					break;
				case R.id.bt_return:
					finish();
					break;
				default:
					break;
				}
			}
		};
		scaleSmallButton.setOnClickListener(buttonClickListener);
		scaleLargeButton.setOnClickListener(buttonClickListener);
		scaleFullButton.setOnClickListener(buttonClickListener);
		stopButton.setOnClickListener(buttonClickListener);
		helpButton.setOnClickListener(buttonClickListener);
		returnButton.setOnClickListener(buttonClickListener);
		TextView titleText = (TextView) findViewById(R.id.title_text);
		
		// The title depends on the launch mode: BOX uses a string resource, any other mode a fixed
		// literal.
		if(fromMode.equals("BOX")){
			titleText.setText(R.string.yaokqi_title);
		}else{
			titleText.setText("k.woniutv.com");
		}
	}

	/* (non-Javadoc)
	 * 初始化音量遥控条
	 * volumeController：音量遥控条
	 * 
	 */
	private void initVolumeControl() {
		// volume is this screen's own estimate, kept between 0 and 100 in steps of 10; applyVolume
		// overwrites it with values received from the peer.
		volumeContainer = (LinearLayout) settingPopupView
				.findViewById(R.id.linear_image);
		volumeController = new SwipeImageView(PhoneActivity.this,
				new SwipeImageView.SwipeListener() {
					@Override
					public void onSwipe(int direction) {
						// -1: 向左滑动, 1: 向右滑动
						if (direction == -1) {
							// The background is cleared and then set to the animation resource,
							// and getBackground() is cast to AnimationDrawable. That cast requires
							// the anim resource to be an animation list.
							volumeController.setBackgroundResource(0);
							volumeController
									.setBackgroundResource(R.anim.lightanimation_left);
							leftAnimation = (AnimationDrawable) volumeController
									.getBackground();
							leftAnimation.setOneShot(true);
							// Example: at volume 5, a left swipe gives -5, which is clamped to 0;
							// the animation is skipped, but 0 is still sent. Repeated left swipes
							// at 0 keep sending 0.
							volume -= 10;
							if (volume < 0) {
								volume = 0;
							} else {
								leftAnimation.start();
							}
							// Uses the same action id 3 that requestAdjustHeight registers for
							// incoming packets, so the value sent and the value received share one
							// scale.
							TcpUtils.sendPlayControl(3,
									volume);
						} else if (direction == 1) {
							volumeController.setBackgroundResource(0);
							volumeController
									.setBackgroundResource(R.anim.lightanimation_right);
							rightAnimation = (AnimationDrawable) volumeController
									.getBackground();
							rightAnimation.setOneShot(true);
							volume += 10;
							// Example: at 95, a right swipe gives 105, which is clamped to 100
							// without playing the animation, and 100 is sent.
							if (volume > 100) {
								volume = 100;
							} else {
								rightAnimation.start();
							}
							TcpUtils.sendPlayControl(3,
									volume);
						}
					}
				});
		// Static first frame shown until a swipe loads one of the animations.
		volumeController.setBackgroundResource(R.drawable.ligtcontol_frame01);
		volumeContainer.addView(volumeController, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	/* (non-Javadoc)
	 * 初始化遥控手势
	 * gestureController：手势遥控控制器
	 * gestureDetector：手势识别监听器
	 * 
	 * 添加整屏的手势区域
	 * 
	 */
	private void initGesture() {
		// GestureHelper reports numeric action codes with a value. Codes 6 and 8 to 11 send
		// something; the rest only log.
		gestureController = new GestureHelper(PhoneActivity.this,
				new GestureHelper.ActionListener() {

					@Override
					public void onAction(int action, int value) {
						switch (action) {
						case 4:
							Log.i("phoneactivity", "left");
							break;
						case 2:
							Log.i("phoneactivity", "right");
							break;
						case 1:
							Log.i("phoneactivity", "up");
							break;
						case 3:
							Log.i("phoneactivity", "down");
							break;
						case 7:
							Log.i("phoneactivity", "GESTURE_STC_UP");
							break;
						case 6:
							Log.i("phoneactivity", "GESTURE_STC");
							// Code 6 sends a bare BaseTcpContent with command id 5 and no value.
							BaseTcpContent tcpContent = new BaseTcpContent();
							tcpContent.setCmdId(5);
							tcpClient.send(tcpContent);
							break;
						case 5:
							Log.i("phoneactivity", "doubletap");
							break;
						case 8:
							Log.i("phoneactivity", "GESTURE_SCROLL_X");
							// Scroll codes forward the gesture value unchanged through
							// sendPlayControl, each under its own command id.
							sendPlayControl(14, value);
							break;
						case 9:
							Log.i("phoneactivity", "GESTURE_SCROLL_Y");
							sendPlayControl(13, value);
							break;
						case 10:
							Log.i("phoneactivity", "GESTURE_SCROLL_X");
							sendPlayControl(4, value);
							break;
						case 11:
							Log.i("phoneactivity", "GESTURE_SCROLL_X");
							sendPlayControl(2, value);
							break;
						default:
							break;
						}
					}
				});
		// Used by onTouchEvent, which receives the touch events that the root layout's listener
		// below does not consume.
		gestureDetector = gestureController.createGestureDetector();
		// Returning true consumes the event. Returning false lets it reach the activity's
		// onTouchEvent and the gesture detector.
		rootLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect frame = new Rect();
				v.getGlobalVisibleRect(frame);
				int topHeight = titleBar.getHeight();
				// bottomLayerHeight is the popup window's height, while settingPopupHeight is the
				// button layer height captured when the popup was last opened.
				int bottomLayerHeight = settingPopup.getHeight();
				int rootFrameHeight = frame.bottom;
				float y = event.getY();
				
				// 设置框显示时总是消费触摸事件
				boolean hidden = true;

				// Only the ACTION_DOWN position is recorded, so the later events of the same
				// gesture are tested against where the finger first landed.
				if (settingPopup.isShowing()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						PhoneActivity.this.touchY = y;

					// Example with title 60, button layer 200, popup 400 and frame bottom 1200:
					// this band is 60 < y < 600, the second band below is 1000 < y < 1200, and a
					// touch at y = 800 hides nothing.
					if (PhoneActivity.this.touchY > topHeight
							&& PhoneActivity.this.touchY < rootFrameHeight
									- settingPopupHeight - bottomLayerHeight) {
						hideSettingPopup();
						// Marks that this gesture closed the popup, so its remaining events are
						// swallowed in the branch below.
						hiddenByTouch = true;
						hidden= true;
					}

					if (PhoneActivity.this.touchY < rootFrameHeight
							&& PhoneActivity.this.touchY > rootFrameHeight
									- settingPopupHeight) {
						hideSettingPopup();
						hiddenByTouch = true;
						hidden= true;
					}
				} else {
					// With the popup hidden, ACTION_DOWN always passes through and resets
					// hiddenByTouch. The move and up events of a gesture that closed the popup are
					// consumed until the next down.
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| settingPopup.isShowing() || hiddenByTouch == false) {
						hidden = false;
						hiddenByTouch = false;
					} else{
						hidden = true;
					}
				}
				return hidden;
			}
		});
	}

	/* (non-Javadoc)
	 * 初始化设置按钮服务
	 * 点击设置弹出设置框
	 * 
	 */
	private void initSettingButton() {
		// Toggles the popup. In SCREEN mode the button is disabled by showControlPanel, and
		// hideSettingPopup would not dismiss anyway.
		settingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// settingPopup is null after releaseSettingPopup, so it is rebuilt on demand.
				if (settingPopup == null) {
					createSettingPopup();
				}
				if (settingPopup.isShowing()) {
					hideSettingPopup();
					titleBar.setVisibility(View.INVISIBLE);
					settingButton.setImageResource(R.drawable.settingbutton);
				} else {
					settingButton
							.setImageResource(R.drawable.setting_button_press);
					// Read at open time because the layer's height is only known once laid out.
					// The touch listener's hide bands depend on it.
					settingPopupHeight = settingButtonLayer.getHeight();
					// Anchored at bottom-left, with offsets of 12dp horizontally and 74dp
					// vertically; showControlPanel uses the same placement.
					settingPopup.showAtLocation(rootLayout, Gravity.BOTTOM
							| Gravity.LEFT, AppHelper.dpToPx(12.0f), AppHelper
							.dpToPx(74.0f));
					titleBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * create a button menu using a PopupWindow
	 */
	public void createSettingPopup() {
		if (settingPopup == null) {
			// Width comes from AppHelper.calcWidthMinus with 24; height is 323dp converted to
			// pixels plus 8.
			settingPopup = new PopupWindow(settingPopupView, AppHelper
					.calcWidthMinus(this, 24),
					AppHelper.dpToPx(323.0f) + 8);
			settingPopup.setTouchable(true);
			// Outside touches do not close the popup; the root layout's touch listener decides
			// that instead.
			settingPopup.setOutsideTouchable(false);
			settingPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					titleBar.setVisibility(View.GONE);
					settingButton.setImageResource(R.drawable.settingbutton);
				}
			});
		}
	}

	/**
	 * delete the menu using the PopupWindow
	 */
	public void releaseSettingPopup() {
		// Called from onDestroy. Nulling the field lets createSettingPopup build a fresh window
		// later.
		if (settingPopup != null) {
			settingPopup.dismiss();
			settingPopup = null;
		}
	}

	
	/**
	 * start playing video;
	 */
	public void startPlayback() {
		// BOX-mode play path; currentSource must already be set, by refreshPlayData or
		// selectSourceByUrl. Clearing playStopped makes onPause save resume extras again.
		playStopped = false;
		updateTitle();
		// Sets playUrl and getWeb, which the packet below carries.
		fillPlayUrl();
		PlayTcpContent playTcpContent = new PlayTcpContent();
		playTcpContent.setCmdId(1);
		playTcpContent.setGet_web(getWeb);
		playTcpContent.setVideo_url(playUrl);
		playTcpContent.setVideoTitle(videoTitle);
		// videoTime comes from the intent and defaults to 0 when the extra is absent.
		playTcpContent.setVideo_time(videoTime);
		tcpClient.send(playTcpContent);
		Log.i("mVideoTitle------", "mVideoTitle=" + videoTitle);
		// The history is recorded after the packet is handed to tcpClient, whatever the peer does
		// with it.
		reportPlay();
	}

	/**
	 * 获取intent
	 */
	public void readIntent() {
		Intent intent = getIntent();
		// The extras are read as given; videoUrlExtra and fromMode are later compared with equals,
		// so those extras are expected to be present.
		this.itemId = intent.getStringExtra("INTENT_TOPIC_ITEM_ID_KEY");
		this.videoType = intent.getStringExtra("INTENT_VEDIO_TYPE_KEY");
		this.videoUrlExtra = intent.getStringExtra("INTENT_VEDIO_URL_KEY");
		this.videoTime = intent.getLongExtra("INTENT_VIDEO_TIME_KEY", 0);
		this.fromMode = intent.getStringExtra("INTENT_VIDEO_FROMMODE_KEY");
		// userProfile may be null; LoadTask then sends an empty mobile id, and PlayTask skips its
		// upload calls.
		userProfile = AppCache.getCurrentUser();
		setContentView(R.layout.phone_activity);
		// Looked up after the second setContentView, so it belongs to the view hierarchy the rest
		// of onCreate uses.
		loadingLayout = (LinearLayout) findViewById(R.id.wait_loading1);
	}

	/**
	 * 初始化数据,网络异步加载
	 */
	public void loadItem() {
		// Task type 0 marks the first load: it shows the full-screen loading layout, and on
		// failure it schedules the activity to finish. A videoType matching none of the three
		// starts no task.
		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			loadTask = new LoadTask(itemId,  0,
					"INTENT_TYPE_VIDEO");
			loadTask.execute();
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {
			loadTask = new LoadTask(itemId,  0,
					"INTENT_TYPE_LIVE");
			loadTask.execute();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			loadTask = new LoadTask(itemId,  0,
					"INTENT_TYPE_SPORT");
			loadTask.execute();
		}
	}

	/**
	 * 按键事件触发
	 * @param cmd 向服务器发生的操作命令
	 */
	public void sendCommand(int cmd) {
		// Sends through the same TcpManager singleton that tcpClient holds, so both paths share
		// one connection.
		BaseTcpContent btc = new BaseTcpContent();
		btc.setCmdId(cmd);
		TcpManager.getInstance().send(btc);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only by events that the root layout's listener returned false for.
		return gestureDetector.onTouchEvent(event);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 控制前一节目按钮和下一节目按钮是否可用
	 */
	public void updateNavButtons() {
		// Only video items carry prev and next ids; live and sport items always get dimmed
		// buttons.
		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			if (videoInfo.getPrev() != null && !videoInfo.getPrev().equals("")) {
				prevButton.setImageResource(R.drawable.remote_control_play_last_nor);
				prevButton.setBackgroundResource(R.drawable.imagsize);
				prevButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Each click creates a new LoadTask of type 1 and stores it in loadTask,
						// which is the task the progress dialog's cancel listener cancels. Type 1
						// keeps the current data if the load fails.
						loadTask = new LoadTask(videoInfo.getPrev(), 1, videoType);
		            	loadTask.execute();
					}
			    });
			} else {
				prevButton.setImageResource(R.drawable.remote_control_play_last_dis);
				prevButton.setBackgroundResource(R.drawable.imagesize_button_dis);
				// The buttons stay enabled; the no-op listener is what stops them from doing
				// anything.
				prevButton.setOnClickListener(new AppHelper.NoOpClickListener());
			}
			if (videoInfo.getNext() != null && !videoInfo.getNext().equals("")) {
				nextButton.setImageResource(R.drawable.remote_control_play_next_nor);
				nextButton.setBackgroundResource(R.drawable.imagsize);
				nextButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						loadTask = new LoadTask(videoInfo.getNext(), 1, videoType);
		            	loadTask.execute();
		            }
			    });
			} else {
				nextButton.setImageResource(R.drawable.remote_control_play_next_dis);
				nextButton.setBackgroundResource(R.drawable.imagesize_button_dis);
				nextButton.setOnClickListener(new AppHelper.NoOpClickListener());
			}
		} else {
			prevButton.setImageResource(R.drawable.remote_control_play_last_dis);
			prevButton.setBackgroundResource(R.drawable.imagesize_button_dis);
			prevButton.setOnClickListener(new AppHelper.NoOpClickListener());
			nextButton.setImageResource(R.drawable.remote_control_play_next_dis);
			nextButton.setBackgroundResource(R.drawable.imagesize_button_dis);
			nextButton.setOnClickListener(new AppHelper.NoOpClickListener());
		}
	}

	/**
	 * @param action 动作标示
	 * @param value 动作参数
	 * 发射遥控命令
	 */
	public void sendPlayControl(int action, int value) {
		// The action id is sent as the packet's command id, paired with a single int value.
		PlayControlTcpContent playControl = new PlayControlTcpContent();
		playControl.setCmdId(action);
		playControl.setValue(value);
		tcpClient.send(playControl);
	}

	private final String logTag = "phoneactivity";
	private int screenHeight;
	private Handler uiHandler;	
	private View.OnClickListener buttonClickListener;
	private AnimationDrawable leftAnimation;
	private AnimationDrawable rightAnimation;
	/**
	 * Added to volumeContainer by initVolumeControl; disableControls removes it in SCREEN mode.
	 */
	private SwipeImageView volumeController;
	private LinearLayout titleBar;
	private LinearLayout volumeContainer;
	private ImageButton stopButton;
	private ImageButton scaleSmallButton;
	private ImageButton scaleLargeButton;
	private ImageButton scaleFullButton;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private LinearLayout chooseSourceLayout;
	private ImageView chooseSourceIcon;
	private TextView chooseSourceText;
	private ImageView helpButton;
	private String itemId;
	private String videoType;
	private String videoTitle;
	private String videoUrlExtra;
	private long videoTime;
	private String fromMode;
	/**
	 * Null when AppCache has no current user.
	 */
	private UserProfile userProfile;
	private LinearLayout loadingLayout;
	/**
	 * Set by fillPlayUrl: the page URL when getWeb is "true", otherwise the media URL chosen by
	 * currentSource's video_type.
	 */
	private String playUrl;
	private String getWeb;
	@Override
	protected void onResume() {
		// Re-registers the volume callback each time, because onPause unregisters it. The guide
		// check runs afterwards.
		super.onResume();
		PageTracker.trackPage(this);
		requestAdjustHeight();
		userGuide.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.trackPage(this);
		// Drops the TCP callbacks while the screen is not visible; onResume registers command 3
		// again.
		unregisterTcpCallbacks();
		// Resume extras are saved only with a non-empty player type, playable content and playback
		// not stopped. A stop clears them, and any other case leaves the stored extras untouched.
		if(!"".equals(IkanUtils.getPlayerType()) && hasPlayableContent() && !playStopped){
			IkanUtils.setVideoIntentExtras(itemId,getCurrentUrl(),videoType);
		}else if(playStopped){
			IkanUtils.clearVideoIntentExtras();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseSettingPopup();
	}

	private GestureDetector gestureDetector;
	private GestureHelper gestureController;
	private RelativeLayout rootLayout;
	/**
	 * The same singleton that sendCommand fetches each time.
	 */
	private final TcpManager tcpClient = TcpManager.getInstance();
	private ImageButton settingButton;
	private LinearLayout settingPopupView;
	private LinearLayout settingButtonLayer;
	private int screenWidth;
	/**
	 * Holds the most recently started load; it is nulled after a successful load that has playable
	 * content.
	 */
	private LoadTask loadTask;
	
	public void requestAdjustHeight(){
		// The callback is named by a string, so it must stay in step with the name of applyVolume
		// below. Packets are decoded as PlayControlTcpContent.
		tcpClient.register(3, "applyVolume", this, PlayControlTcpContent.class);
	}
	
	

	private LayoutInflater layoutInflater = null;
	/**
	 * Example: after applyVolume receives 40, the next right swipe sends 50.
	 */
	private int volume = 0;
	/**
	 * Captured when the popup opens; 0 until then, which widens the first hide band.
	 */
	private int settingPopupHeight = 0;
	private UserGuide userGuide = null;

	/**
	 * Replaces the local estimate so the next swipe steps from the peer's value, not from the last
	 * value sent.
	 */
	public void applyVolume(PlayControlTcpContent playControlData) {
		playControlData.getValue();
		volume = playControlData.getValue();
	}

	public void onPlayControlReceived(PlayControlTcpContent data) {
	}

	public void unregisterTcpCallbacks() {
		// Unregisters three command ids, including 3, which requestAdjustHeight registers.
		tcpClient.unregister(10);
		tcpClient.unregister(3);
		tcpClient.unregister(12);
	}
	private PopupWindow settingPopup;
	
	/**
	 * SCREEN-mode panel, opened right after a successful load. Disabling the setting button and
	 * hiding help keep it open, since hideSettingPopup does not dismiss in this mode.
	 */
	public void showControlPanel(){
		settingPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.LEFT,
				AppHelper.dpToPx(12.0f), AppHelper.dpToPx(74.0f));
		helpButton.setVisibility(View.INVISIBLE);
		settingButton.setEnabled(false);
		// Rewires stop and full-screen to PlayTask calls and removes the volume control.
		disableControls();
		titleBar.setVisibility(View.VISIBLE);
	}
	
	private VideoInfoContent.VideoInfoWrapper videoInfo = null;
	private LiveInfoContent.LiveInfoWrapper liveInfo = null;
	private SportDetailContent.SprotInfoDataWrapper sportInfo = null;
	/**
	 * A clone of a list entry whose video_type tells which URL field is in use: 0 video_url, 1
	 * video_url_h, 2 video_url_s, 3 from_url.
	 */
	private VideoInfoContent.VideoSourceItem currentSource = null;
	/**
	 * A clone of a big-screen entry; only its site is compared when matching entries.
	 */
	private VideoInfoContent.BigScreenItem currentScreen = null;
	private int exitFlag = 0;
	/**
	 * True after a stop or a disconnect; onPause uses it to clear the resume extras instead of
	 * saving them.
	 */
	private boolean playStopped = false;
	/**
	 * Y position of the last ACTION_DOWN while the popup was showing, used for the hide bands.
	 */
	private float touchY = 0.0f;
	/**
	 * True between a touch that closed the popup and the next ACTION_DOWN.
	 */
	private boolean hiddenByTouch = false;
	
	private void fillPlayUrl() {
		String fillUrl = "";
		// Example: video_type 1 picks video_url_h. Type 3 matches no branch here, so fillUrl stays
		// empty unless get_web routes playback to from_url.
		int fillType = currentSource.getVideo_type();
		if (fillType == 0) {
			fillUrl = currentSource.getVideo_url();
		} else if (fillType == 1) {
			fillUrl = currentSource.getVideo_url_h();
		} else if (fillType == 2) {
			fillUrl = currentSource.getVideo_url_s();
		}
		String from_url = currentSource.getFrom_url();
		getWeb = currentSource.getGet_web();
		// When get_web is the string "true", the page URL wins over any media URL.
		if (getWeb != null && getWeb.equals("true")) {
			playUrl = from_url;
		} else {
			playUrl = fillUrl;
		}
	}

	/**
	 * 初始化片源
	 */
	public void initVideoSource() {
		ArrayList<VideoSourceItem> sources = null;
		// The fallback object is replaced by a clone on every known type. An unknown type keeps
		// this empty item, and its URL getters are then read below.
		currentSource = new VideoSourceItem();
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			// Cloned so that setting video_type below does not change the entry in the loaded
			// list. The list must be non-empty; refreshPlayData checks this through hasPhoneVideos
			// first.
			currentSource = (VideoSourceItem) liveInfo.getPhone_videos().get(0).clone();
			sources = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			currentSource = (VideoSourceItem) videoInfo.getPhone_videos().get(0).clone();
			sources = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			currentSource = (VideoSourceItem) sportInfo.getPhone_videos().get(0).clone();
			sources = sportInfo.getPhone_videos();
		}
		// The chooser click listener from updateSourceButton reads the list back from this tag.
		chooseSourceLayout.setTag(sources);
		// Picks the first non-empty URL, in the order video_url, video_url_h, video_url_s,
		// from_url. Example: an empty video_url with a non-empty video_url_h gives type 1.
		if (!currentSource.getVideo_url().equals("")) {
			currentSource.setVideo_type(0);
		} else if (!currentSource.getVideo_url_h().equals("")) {
			currentSource.setVideo_type(1);
		} else if (!currentSource.getVideo_url_s().equals("")) {
			currentSource.setVideo_type(2);
		} else if (!currentSource.getFrom_url().equals("")) {
			currentSource.setVideo_type(3);
		}
	}

	/**
	 * 刷新片源列表
	 */
	public void refreshVideoSource() {
		// Runs when a source was already chosen, for instance after prev or next loads another
		// item. It tries to keep the same site and quality.
		ArrayList<VideoSourceItem> sources = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			sources = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			sources = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			sources = sportInfo.getPhone_videos();
		}
		chooseSourceLayout.setTag(sources);
		int matchSite = -1;
		// An exact site and quality match returns at once. A site match without that quality
		// records its index and keeps scanning, so matchSite ends at the last entry with that
		// site.
		for (int i = 0; i < sources.size(); i++) {
			VideoSourceItem source = sources.get(i);
			if (source.getSite().equals(currentSource.getSite())) {
				if (currentSource.getVideo_type() == 0) {
					if (!source.getVideo_url().equals("")) {
						currentSource = (VideoSourceItem) source.clone();
						currentSource.setVideo_type(0);
						return;
					}
				} else if (currentSource.getVideo_type() == 1) {
					if (!source.getVideo_url_h().equals("")) {
						currentSource = (VideoSourceItem) source.clone();
						currentSource.setVideo_type(1);
						return;
					}
				} else if (currentSource.getVideo_type() == 2) {
					if (!source.getVideo_url_s().equals("")) {
						currentSource = (VideoSourceItem) source.clone();
						currentSource.setVideo_type(2);
						return;
					}
				}
				// Also reached when the current type is 3, which has no branch above, so a
				// from_url source always falls back to a same-site entry.
				matchSite = i;
			}
		}
		VideoSourceItem anySource;
		// Example: current site A at type 1, with a new list [B, A] where A has only video_url. No
		// exact match is found, matchSite is 1, and A is chosen at type 0.
		if (matchSite != -1) {
			anySource = sources.get(matchSite);
		} else {
			anySource = sources.get(0);
		}
		if (!anySource.getVideo_url().equals("")) {
			currentSource = (VideoSourceItem) anySource.clone();
			currentSource.setVideo_type(0);
		} else if (!anySource.getVideo_url_h().equals("")) {
			currentSource = (VideoSourceItem) anySource.clone();
			currentSource.setVideo_type(1);
		} else if (!anySource.getVideo_url_s().equals("")) {
			currentSource = (VideoSourceItem) anySource.clone();
			currentSource.setVideo_type(2);
		} else if (!anySource.getFrom_url().equals("")) {
			currentSource = (VideoSourceItem) anySource.clone();
			currentSource.setVideo_type(3);
		}
	}

	/**
	 * 初始化大屏列表
	 */
	public void initBigScreen() {
		ArrayList<BigScreenItem> screens = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			// Cloned so the later clone on selection does not change the loaded list. The list
			// must be non-empty; hasBigScreen is checked first.
			currentScreen = (BigScreenItem) liveInfo.getBig_screen().get(0).clone();
			screens = liveInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			currentScreen = (BigScreenItem) videoInfo.getBig_screen().get(0)
					.clone();
			screens = videoInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			currentScreen = (BigScreenItem) sportInfo.getBig_screen().get(0).clone();
			screens = sportInfo.getBig_screen();
		}
		// Read by the screen chooser click listener from updateSourceButton.
		chooseSourceLayout.setTag(screens);
	}

	/**
	 * 刷新大屏列表
	 */
	public void refreshBigScreen() {
		ArrayList<BigScreenItem> screens = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			screens = liveInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			screens = videoInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			screens = sportInfo.getBig_screen();
		}
		chooseSourceLayout.setTag(screens);
		// The current screen is kept as is when its site still appears in the new list; otherwise
		// the first screen is taken.
		for (int i = 0; i < screens.size(); i++) {
			BigScreenItem screen = screens.get(i);
			if (currentScreen.getSite().equals(screen.getSite())) {
				return;
			}
		}
		currentScreen = (BigScreenItem) screens.get(0).clone();
	}

	/**
	 * 根据节目类型更新标题
	 */
	public void updateTitle() {
		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			// Video titles depend on sub_enname through buildTitle; live and sport items use a
			// name field directly.
			videoTitle = buildTitle(videoInfo);
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {
			videoTitle = liveInfo.getChannel_name();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			videoTitle = sportInfo.getProgram_name();
		}
		Log.i("mVideoTitle", "mVideoTitle=" + videoTitle);
	}

	/**
	 * 刷新大屏或片源
	 */
	public void refreshPlayData() {
		// Only "SCREEN" uses big screens; every other mode value uses phone sources. A null
		// current entry means this is the first fill after loading.
		if (fromMode.equals("SCREEN")) {
			if (hasBigScreen()) {
				if (currentScreen == null) {
					initBigScreen();
				} else {
					refreshBigScreen();
				}
			} else {
				// With nothing to play, the selection is cleared. LoadTask has already stopped on
				// hasPlayableContent before calling this.
				currentScreen = null;
			}
		} else {
			if (hasPhoneVideos()) {
				if (currentSource == null) {
					initVideoSource();
				} else {
					refreshVideoSource();
				}
			} else {
				currentSource = null;
			}
		}
	}

	public boolean hasPhoneVideos() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			// True only when the info for the current type is loaded and its phone list is
			// non-empty.
			return (liveInfo != null && liveInfo.getPhone_videos() != null && liveInfo
					.getPhone_videos().size() > 0) ? true : false;
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			return (videoInfo != null && videoInfo.getPhone_videos() != null && videoInfo
					.getPhone_videos().size() > 0) ? true : false;
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			return (sportInfo != null && sportInfo.getPhone_videos() != null && sportInfo
					.getPhone_videos().size() > 0 && sportInfo.getIs_playing() == 1) ? true
					: false;
		}
		return false;
	}

	public boolean hasBigScreen() {
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			return (liveInfo != null && liveInfo.getBig_screen() != null && liveInfo
					.getBig_screen().size() > 0) ? true : false;
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			return (videoInfo != null && videoInfo.getBig_screen() != null && videoInfo
					.getBig_screen().size() > 0) ? true : false;
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			return (sportInfo != null && sportInfo.getBig_screen() != null
					&& sportInfo.getBig_screen().size() > 0 && sportInfo.getIs_playing() == 1) ? true
					: false;
		}
		return false;
	}

	/**
	 * Unlike hasBigScreen, this reads the info object without a null check, so it expects the data
	 * for the current type to be loaded.
	 */
	public int bigScreenCount() {
		ArrayList<BigScreenItem> screens = null;
		int count = 0;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			screens = liveInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			screens = videoInfo.getBig_screen();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			screens = sportInfo.getBig_screen();
		}
		if (screens != null) {
			count = screens.size();
		}
		return count;
	}

	/**
	 * Counts one row per available URL variant, using the same rule as SourceListAdapter.getCount.
	 */
	public int sourceCount() {
		int count = 0;
		ArrayList<VideoSourceItem> sources = null;
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			sources = liveInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			sources = videoInfo.getPhone_videos();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			sources = sportInfo.getPhone_videos();
		}
		if (sources != null) {
			for (VideoSourceItem source : sources) {
				if (!source.getVideo_url().equals("")) {
					count += 1;
				}
				if (!source.getVideo_url_h().equals("")) {
					count += 1;
				}
				if (!source.getVideo_url_s().equals("")) {
					count += 1;
				}
				// from_url counts only when get_web is "true". Example: a source with video_url,
				// video_url_s and a from_url whose get_web is "false" adds 2.
				if (!source.getFrom_url().equals("")
						&& source.getGet_web().equals("true")) {
					count += 1;
				}
			}
		}
		return count;
	}

	public String buildTitle(VideoInfoContent.VideoInfoWrapper videoInfo) {
		String title = "";
		// "juji" joins the program name and the title with " - ", "huaxu" uses the title alone,
		// and any other value uses the program name.
		if (videoInfo.getSub_enname().equals("juji")) {
			title = videoInfo.getProgram_name() + " - " + videoInfo.getTitle();
		} else if (videoInfo.getSub_enname().equals("huaxu")) {
			title = videoInfo.getTitle();
		} else {
			title = videoInfo.getProgram_name();
		}
		return title;
	}

	/**
	 * 记录播放历史
	 */
	public void reportPlay() {
		// Chooses the history record by type; an unknown type records nothing.
		if (videoType.equals("INTENT_TYPE_VIDEO")) {
			saveVideoHistory();
		} else if (videoType.equals("INTENT_TYPE_LIVE")) {
			saveLiveHistory();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			saveSportHistory();
		}
	}

	private void saveVideoHistory() {
		// Copies the loaded video fields into an ItemData; the still image goes to pic_url and the
		// wrapper's pic_url goes to item_pic_url.
		ItemData tempData = new ItemData();
		tempData.setId(videoInfo.getId());
		tempData.setIs_voter(videoInfo.getIs_voter());
		tempData.setItem_url(videoInfo.getItem_url());
		tempData.setList_id(videoInfo.getList_id());
		tempData.setList_name(videoInfo.getList_name());
		tempData.setPic_url(videoInfo.getYouku_still());
		tempData.setProgram_name(videoInfo.getProgram_name());
		tempData.setTail(videoInfo.getTail());
		tempData.setTitle(videoInfo.getTitle());
		tempData.setWeibo(videoInfo.getWeibo());
		tempData.setList_enname(videoInfo.getList_enname());
		tempData.setSub_enname(videoInfo.getSub_enname());
		tempData.setProgram_id(videoInfo.getProgram_id());
		tempData.setItem_pic_url(videoInfo.getPic_url());
		// Records the play, then asks ItemHistory to sync pending records; both calls also run
		// from PlayTask's background thread.
		ItemHistory.recordPlay(tempData);
		ItemHistory.syncPending();
	}

	/***
	 * 保存直播观看记录
	 */
	private void saveLiveHistory() {
		ItemData tempData = new ItemData();
		// Live and sport records use fixed list and sub names plus the activity's current itemId
		// and videoTitle, so updateTitle must have run first.
		tempData.setList_enname("videos");
		tempData.setSub_enname("live");
		tempData.setId(itemId);
		tempData.setTitle(videoTitle);
		tempData.setPic_url(liveInfo.getChannel_logo());
		ItemHistory.recordPlay(tempData);
		 ItemHistory.syncPending();
	}

	/**
	 * 保存体育观看记录
	 */
	public void saveSportHistory() {
		ItemData tempData = new ItemData();
		tempData.setList_enname("videos");
		tempData.setSub_enname("sport");
		tempData.setId(itemId);
		tempData.setTitle(videoTitle);
		tempData.setPic_url(sportInfo.getZhibo_type());
		ItemHistory.recordPlay(tempData);
		 ItemHistory.syncPending();
	}

	/**
	 * mode 0: 大屏列表, mode 1: 片源列表
	 */
	public class SourceListAdapter extends BaseAdapter implements
			OnItemClickListener {

		/**
		 * Caches a row's three views so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			ImageView iconView;
			TextView nameView;
			ImageView selectMark;
		}

		/**
		 * Mode 0 lists big screens, and mode 1 lists phone sources expanded into one row per URL
		 * variant. setDialog must be called before a row is clicked, because onItemClick dismisses
		 * that dialog.
		 */
		SourceListAdapter(int mode) {
			this.mode = mode;
		}

		private ArrayList<BigScreenItem> bigScreenItems = null;
		private ArrayList<VideoSourceItem> sourceItems = null;
		private int mode;
		private Dialog dialog;

		@Override
		public int getCount() {
			int count = 0;
			if (mode == 0) {
				// Mode 0 needs setBigScreenItems to have been called, and mode 1 needs
				// setSourceItems.
				count = bigScreenItems.size();
			} else {
				for (VideoSourceItem source : sourceItems) {
					if (!source.getVideo_url().equals("")) {
						count += 1;
					}
					if (!source.getVideo_url_h().equals("")) {
						count += 1;
					}
					if (!source.getVideo_url_s().equals("")) {
						count += 1;
					}
					if (!source.getFrom_url().equals("")
							&& source.getGet_web().equals("true")) {
						count += 1;
					}
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			if (mode == 0) {
				return bigScreenItems.get(position);
			} else {
				// Walks the same variant order that getCount counts. Example: for sources [A with
				// url and url_h, B with url_s], position 2 gives seek 3, and the walk goes A url
				// 2, A url_h 1, B url_s 0, returning B with type 2.
				int seek = position + 1;
				for (VideoSourceItem source : sourceItems) {
					if (!source.getVideo_url().equals("")) {
						seek -= 1;
						if (seek == 0) {
							// The returned row is the list element itself with its video_type
							// overwritten; onItemClick clones it before keeping it.
							source.setVideo_type(0);
							return source;
						}
					}
					if (!source.getVideo_url_h().equals("")) {
						seek -= 1;
						if (seek == 0) {
							source.setVideo_type(1);
							return source;
						}
					}
					if (!source.getVideo_url_s().equals("")) {
						seek -= 1;
						if (seek == 0) {
							source.setVideo_type(2);
							return source;
						}
					}
					if (!source.getFrom_url().equals("")
							&& source.getGet_web().equals("true")) {
						seek -= 1;
						if (seek == 0) {
							source.setVideo_type(3);
							return source;
						}
					}
				}
			}
			return null;
		}

		@Override
		public long getItemId(int itemId) {
			// Every row reports id 0; onItemClick works from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup container) {
			ViewHolder holder = null;
			View view = convertView;
			if (view == null) {
				holder = new ViewHolder();
				view = layoutInflater.inflate(
						R.layout.watch_control_choose_source_dialog_listarray,
						null);
				holder.iconView = (ImageView) view
						.findViewById(R.id.source_icon);
				holder.nameView = (TextView) view
						.findViewById(R.id.source_name);
				holder.selectMark = (ImageView) view
						.findViewById(R.id.source_select_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (mode == 0) {
				BigScreenItem screen = (BigScreenItem) getItem(position);
				holder.nameView.setText(getSiteDisplayName(screen.getSite(),
						-1));
				holder.iconView.setImageResource(getSiteIconRes(
						screen.getSite(), 0));
				// A screen row is marked when its site matches currentScreen. A source row needs
				// both the site and the video_type to match.
				if (currentScreen.getSite().equals(screen.getSite())) {
					holder.selectMark.setVisibility(View.VISIBLE);
				} else {
					holder.selectMark.setVisibility(View.INVISIBLE);
				}
			} else {
				VideoSourceItem source = (VideoSourceItem) getItem(position);
				holder.nameView.setText(getSiteDisplayName(source.getSite(),
						source.getVideo_type()));
				holder.iconView.setImageResource(getSiteIconRes(
						source.getSite(), source.getVideo_type()));
				if (currentSource.getSite().equals(source.getSite())
						&& currentSource.getVideo_type() == source
								.getVideo_type()) {
					holder.selectMark.setVisibility(View.VISIBLE);
				} else {
					holder.selectMark.setVisibility(View.INVISIBLE);
				}
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemId) {
			// Picking the current screen again does nothing except close the dialog. A different
			// site replays through PlayTask.
			if (mode == 0) {
				BigScreenItem screen = (BigScreenItem) getItem(position);
				if (!currentScreen.getSite().equals(screen.getSite())) {
					currentScreen = (BigScreenItem) screen.clone();
					chooseSourceIcon.setImageResource(getSiteIconRes(
							currentScreen.getSite(), 0));
					updateSourceButton();
					playCurrent();
				}
			} else {
				VideoSourceItem source = (VideoSourceItem) getItem(position);
				// A change of either site or quality counts as a new choice, and playback restarts
				// through TCP with startPlayback.
				if (!currentSource.getSite().equals(source.getSite())
						|| currentSource.getVideo_type() != source
								.getVideo_type()) {
					currentSource = (VideoSourceItem) source.clone();
					updateSourceButton();
					startPlayback();
				}
			}
			// The dialog closes on every click, including re-picking the current row.
			dialog.dismiss();
		}

		public void setBigScreenItems(ArrayList<BigScreenItem> items) {
			bigScreenItems = items;
		}

		public ArrayList<BigScreenItem> getBigScreenItems() {
			return bigScreenItems;
		}

		public void setSourceItems(ArrayList<VideoSourceItem> items) {
			sourceItems = items;
		}

		public ArrayList<VideoSourceItem> getSourceItems() {
			return sourceItems;
		}

		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}
	}

	/**
	 * 切换大屏
	 * @param bigScreenItems 大屏列表
	 */
	public void showScreenChooser(ArrayList<BigScreenItem> bigScreenItems) {
		// The adapter serves as both the row source and the item click listener. The dialog is 80
		// percent of the width that AppHelper.calcWidthMinus gives for 0.
		View view = layoutInflater.inflate(
				R.layout.watch_control_choose_source_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		SourceListAdapter adapter = new SourceListAdapter(0);
		adapter.setBigScreenItems(bigScreenItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		Dialog dialog = new Dialog(this, R.style.dialog);
		int width = (int) (AppHelper.calcWidthMinus(this, 0) * 0.8f);
		dialog.setContentView(view, new LayoutParams(width,
				LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		// The dialog is handed over after show(), before the user can pick a row.
		adapter.setDialog(dialog);
	}

	/**
	 * 切换片源
	 * @param videoSourceItems 片源
	 */
	public void showSourceChooser(ArrayList<VideoSourceItem> videoSourceItems) {
		View view = layoutInflater.inflate(
				R.layout.watch_control_choose_source_dialog, null);
		ListView listView = (ListView) view.findViewById(R.id.dialog_list);
		SourceListAdapter adapter = new SourceListAdapter(1);
		adapter.setSourceItems(videoSourceItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		Dialog dialog = new Dialog(this, R.style.dialog);
		int width = (int) (AppHelper.calcWidthMinus(this, 0) * 0.8f);
		dialog.setContentView(view, new LayoutParams(width,
				LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		adapter.setDialog(dialog);
	}

	public String getSiteDisplayName(String site, int videoType) {
		String displayName = "";
		// Known keys map to fixed labels, with both PP keys sharing one, and any other site shows
		// its raw key.
		if (site.equals(SITE_YOUKU)) {
			displayName = "优酷视频";
		} else if (site.equals(SITE_TUDOU)) {
			displayName = "土豆视频";
		} else if (site.equals(SITE_QIYI)) {
			displayName = "奇艺视频";
		} else if (site.equals(SITE_QQ)) {
			displayName = "腾讯视频";
		} else if (site.equals(SITE_SOHU)) {
			displayName = "搜狐视频";
		} else if (site.equals(SITE_PPLIVE) || site.equals(SITE_PPTV)) {
			displayName = "PPTV";
		} else {
			displayName = site;
		}
		// Only type 2 appends a quality suffix; other types, including -1, leave the label alone.
		if (videoType == 2) {
			displayName += (" " + "超清");
		}
		return displayName;
	}

	public int getSiteIconRes(String site, int videoType) {
		// Builds a drawable field name and looks it up by reflection on R.drawable. Example: site
		// "pptv" at type 1 becomes "icon_video_pplive_h".
		String resName = "icon_video_";
		if (site.equals(SITE_PPTV)) {
			site = SITE_PPLIVE;
		}
		resName += site;
		if (videoType == 2) {
			resName += "_s";
		} else if (videoType == 1) {
			resName += "_h";
		}
		Class<?> drawableClass = R.drawable.class;
		Field field, site_resId = null;
		try {
			field = drawableClass.getDeclaredField(resName);
			if (field != null) {
				site_resId = drawableClass.getDeclaredField(resName);
				// The field is static, so the argument to getInt is ignored and the resource id is
				// read directly.
				return site_resId.getInt(resName);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Any lookup failure, such as a site with no matching drawable, falls back to the generic
		// icon.
		return R.drawable.icon_video_others;
	}

	public void updateSourceButton() {
		// BOX mode shows the current phone source, and any other mode shows the current big
		// screen. Both use type 0, so no quality suffix appears.
		if (fromMode.equals("BOX")) {
			if (hasPhoneVideos()) {
				chooseSourceIcon.setImageResource(getSiteIconRes(
						currentSource.getSite(), 0));
				chooseSourceText.setText(getSiteDisplayName(
						currentSource.getSite(), 0).replace("视频", ""));
				// The listener is set only when there is at least one row; otherwise any listener
				// set earlier stays.
				if (sourceCount() > 0) {
					chooseSourceLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							// The list comes from the tag that the init and refresh methods set,
							// so it follows the latest loaded item.
							ArrayList<VideoSourceItem> sources = (ArrayList<VideoSourceItem>) view.getTag();
							showSourceChooser(sources);
						}
					});
				}
			}
		} else {
			if (hasBigScreen()) {
				chooseSourceIcon.setImageResource(getSiteIconRes(
						currentScreen.getSite(), 0));
				chooseSourceText.setText(getSiteDisplayName(
						currentScreen.getSite(), 0));
				if (bigScreenCount() > 0) {
					chooseSourceLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View view) {
							ArrayList<BigScreenItem> screens = (ArrayList<BigScreenItem>) view.getTag();
							showScreenChooser(screens);
						}
					});
				}
			}
		}
	}

	public void hideSettingPopup() {
		if (this.settingPopup != null) {
			// Dismisses only in BOX mode, so in SCREEN mode the panel opened by showControlPanel
			// stays up. This also covers the stop and help buttons.
			if (fromMode.equals("BOX")) {
				this.settingPopup.dismiss();
			}
		}
	}

	public void disableControls() {
		// Used only in SCREEN mode: the small and large scale buttons are disabled, while
		// full-screen and stop stay active with new listeners.
		this.scaleSmallButton.setEnabled(false);
		this.scaleLargeButton.setEnabled(false);
		this.scaleSmallButton.setImageResource(R.drawable.imagesize_smaller_dis);
		this.scaleLargeButton.setImageResource(R.drawable.imagesize_bigger_dis);
		
		// Replaces the shared click listener for this button, so full-screen goes through the push
		// API instead of TCP.
		this.scaleFullButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				new PlayTask(3).execute();
			}
		});
		this.stopButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends the stop push, marks playback stopped so onPause clears the extras, and
				// closes the screen.
				new PlayTask(6).execute();
				playStopped = true;
				finish();
			}
		});
		// Removes the swipe volume control, so no volume packets are sent in this mode.
		volumeContainer.removeAllViews();
		volumeContainer.setBackgroundResource(R.drawable.ligtcontol_frame_dis);
	}

	public void playCurrent() {
		// SCREEN-mode play path; currentScreen must be set. An unknown type starts no PlayTask but
		// still enables the stop button.
		playStopped = false;
		updateTitle();
		if (videoType.equals("INTENT_TYPE_LIVE")) {
			new PlayTask(1).execute();
		} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
			new PlayTask(0).execute();
		} else if (videoType.equals("INTENT_TYPE_SPORT")) {
			new PlayTask(5).execute();
		}
		stopButton.setEnabled(true);
		stopButton.setImageResource(R.drawable.playstop_words);
	}
	
	/**
	 * The value saved as the resume source: a URL in BOX mode, a site key in SCREEN mode, and an
	 * empty string for any other mode. selectSourceByUrl reads it back under the same rule.
	 */
	private String getCurrentUrl() {
		String currentUrl = "";
		if (fromMode.equals("BOX")) {
			// Picks the URL field named by video_type, matching the encoding that currentSource
			// uses.
			int playType = currentSource.getVideo_type();
			if (playType == 0) {
				currentUrl = currentSource.getVideo_url();
			} else if (playType == 1) {
				currentUrl = currentSource.getVideo_url_h();
			} else if (playType == 2) {
				currentUrl = currentSource.getVideo_url_s();
			} else if (playType == 3) {
				currentUrl = currentSource.getFrom_url();
			}
		} else if (fromMode.equals("SCREEN")) {
			currentUrl = currentScreen.getSite();
		}
		return currentUrl;
	}
	
	/**
	 * An empty map gives an empty string, so no stored item matches the newly loaded one.
	 */
	public String getLastItemId() {
		String lastItemId = "";
		if(!IkanUtils.videoIntentExtras.isEmpty())
			lastItemId = IkanUtils.videoIntentExtras
			.get("INTENT_TOPIC_ITEM_ID_KEY");
		return lastItemId;
	}
	
	public String getLastVideoSrc() {
		String lastVideosrc = "";
		if(!IkanUtils.videoIntentExtras.isEmpty())
			lastVideosrc = IkanUtils.videoIntentExtras
			.get("LAST_VIDEO_INFO_SRC");
		return lastVideosrc;
	}
	
	public class PlayTask extends AsyncTask<Void, Void, Void> {
		/**
		 * sessionId is read once, when the task is created, not when it runs.
		 */
		PlayTask(int flag) {
			this.actionType = flag;
			this.sessionId = IkanUtils.getScreenName();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Action codes used here: 0, 1 and 5 play a video, live or sport item on the current
			// screen; 2 and 3 call togglePush; 4 disconnects; 6 stops. Any other code makes no
			// call.
			if (actionType == 0) {
				saveVideoHistory();
				// Runs on a background thread and needs currentScreen and the info for the current
				// type to be set.
				GardatraApi.connectItemPush(videoInfo.getItem_id(),
						buildTitle(videoInfo),
						videoInfo.getVideo_source(), currentScreen.getSite());
				if (userProfile != null) {
					UserDataUploadTask.startUpload(PhoneActivity.this,
							userProfile.getId(), itemId, 
							"on_tv");
				}
			} else if (actionType == 1) {
				saveLiveHistory();
				GardatraApi.connectChannelPush(currentScreen.getVideo_swf_id(),
						liveInfo.getChannel_name(), liveInfo.getId(),
						liveInfo.getVideo_source(), currentScreen.getSite());
				if (userProfile != null) {
					UserDataUploadTask.startUploadAlt(PhoneActivity.this,
							userProfile.getId(), itemId, 
							"on_tv");
				}
			} else if (actionType == 5) {
				saveSportHistory();
				GardatraApi.connectChannelPush(currentScreen.getVideo_swf_id(),
						sportInfo.getChannel_name(), sportInfo.getId(),
						sportInfo.getVideo_source(), currentScreen.getSite());
				if (userProfile != null) {
					UserDataUploadTask.startWatchMatch(PhoneActivity.this,
							userProfile.getId(), sportInfo.getId());
				}
			} else if (actionType == 2) {
				GardatraApi.togglePush(true, false);
			} else if (actionType == 3) {
				GardatraApi.togglePush(false, true);
			} else if (actionType == 4) {
				GardatraApi.disconnectPush(sessionId);
			} else if (actionType == 6) {
				GardatraApi.stopPlayPush(sessionId);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Refreshes the source button on the main thread after every action, including
			// disconnect and stop.
			updateSourceButton();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		private int actionType;
		private String sessionId;
	}

	/**
	 * 异步加载节目详情
	 */
	public class LoadTask extends AsyncTask<Void, Void, Void> {
		private VideoInfoContent videoData;
		private LiveInfoContent liveData;
		private SportDetailContent sportData;
		/**
		 * Built when the task is created, on the thread that creates it, and shown only for task
		 * type 1.
		 */
		private ProgressDialog progressDialog = new ProgressDialog(
				PhoneActivity.this);
		private int taskType;
		private String requestType;
		/**
		 * The id requested by this task; the activity's own itemId is overwritten only after a
		 * successful load.
		 */
		private String itemId;

		LoadTask(String id, int type, String itemTye) {
			this.itemId = id;
			this.taskType = type;
			this.requestType = itemTye;
		}

		protected Void doInBackground(Void... params) {
			String mobile_id = "";
			// Without a user profile the request goes out with an empty mobile id.
			if (userProfile != null) {
				mobile_id = userProfile.getId();
			}
			if (requestType.equals("INTENT_TYPE_VIDEO")) {
				videoData = GardatraApi.getItemFullInfo(itemId, mobile_id);
			} else if (requestType.equals("INTENT_TYPE_LIVE")) {
				liveData = GardatraApi.getChannelShow(itemId);
			} else if (requestType.equals("INTENT_TYPE_SPORT")) {
				sportData = GardatraApi.getMatchDetailInfo(itemId, mobile_id);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Type 1, used for prev and next, shows a cancellable progress dialog; type 0 shows
			// the full-screen loading layout.
			if (taskType == 1) {
				progressDialog.setMessage("获取数据中...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				progressDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancels whichever task loadTask points to, which is the most recently
						// created one. A cancelled AsyncTask skips onPostExecute.
						if (loadTask != null) {
							loadTask.cancel(true);
						}
					}
				});
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		protected void onPostExecute(Void result) {
			if (taskType == 1) {
				progressDialog.dismiss();
			} else {
				loadingLayout.setVisibility(View.GONE);
			}
			// Each branch needs a matching type, a response that AppHelper.handleResponse accepts,
			// and non-null data. Success replaces the info object and adopts the id returned by
			// the server.
			if (requestType.equals("INTENT_TYPE_VIDEO")
					&& AppHelper.handleResponse(videoData, PhoneActivity.this, false)
					&& videoData.getData() != null) {
				videoInfo = videoData.getData();
				PhoneActivity.this.itemId = videoInfo.getId();
			} else if (requestType.equals("INTENT_TYPE_LIVE")
					&& AppHelper.handleResponse(liveData, PhoneActivity.this, false)
					&& liveData.getData() != null) {
				liveInfo = liveData.getData();
				PhoneActivity.this.itemId = liveInfo.getId();
			} else if (requestType.equals("INTENT_TYPE_SPORT")
					&& AppHelper.handleResponse(sportData, PhoneActivity.this, false)
					&& sportData.getData() != null) {
				sportInfo = sportData.getData();
				PhoneActivity.this.itemId = sportInfo.getId();
			} else {
				// A failed first load schedules the activity to finish but still runs the
				// playability check below. A failed prev or next shows a toast and keeps the
				// current item.
				if (taskType == 0) {
					IKanApplication.scheduleFinish(PhoneActivity.this);
				} else if (taskType == 1) {
					AppHelper.showToast("获取数据失败,请检查网络",10);
					return;
				}
			}
			// In SCREEN mode this checks big screens, and in BOX mode phone sources; sport items
			// also need is_playing equal to 1.
			if (!hasPlayableContent()) {
				AppHelper.showToast("对不起,此节目暂时不支持大屏播放",10);
				IKanApplication.scheduleFinish(PhoneActivity.this);
			} else {
				refreshPlayData();
				updateNavButtons();
				updateSourceButton();
				if (fromMode.equals("BOX")) {

					// On a first load of the item that was saved as last played, the saved source
					// is restored but playback is not restarted. The URL from the intent takes
					// priority over the saved one.
					if (getLastItemId().equals(PhoneActivity.this.itemId)
							&& taskType == 0) {
						if (!videoUrlExtra.equals("")) {
							selectSourceByUrl(videoUrlExtra);
						} else {
							selectSourceByUrl(getLastVideoSrc());
						}
						updateSourceButton();
					}else{
						// Otherwise a URL given in the intent preselects the source on first load,
						// and playback then starts over TCP.
						if (taskType == 0
								&& !videoUrlExtra.equals("")) {
							selectSourceByUrl(videoUrlExtra);
							updateSourceButton();
						}
						startPlayback();
					}
				} else if (fromMode.equals("SCREEN")) {
					// SCREEN mode always opens the control panel, then either restores the saved
					// screen or starts a push play.
					showControlPanel();
					if (getLastItemId().equals(
							PhoneActivity.this.itemId)
							&& taskType == 0) {
						selectSourceByUrl(getLastVideoSrc());
						updateSourceButton();
					} else {
						playCurrent();
					}
				}
				// Cleared only when content was playable; on the no-content path loadTask keeps
				// pointing at this finished task.
				loadTask = null;
				super.onPostExecute(result);
			}
		}
	}

	public boolean hasPlayableContent() {
		// Any mode other than BOX or SCREEN counts as having nothing to play.
		if (fromMode.equals("BOX")) {
			return hasPhoneVideos();
		} else if (fromMode.equals("SCREEN")) {
			return hasBigScreen();
		}
		return false;
	}
	
	public void selectSourceByUrl(String lastSrc) {
		if (fromMode.equals("BOX")) {
			// A null or empty value keeps the current source unchanged.
			if ((lastSrc == null || lastSrc.equals(""))) {
				return;
			}
			ArrayList<VideoSourceItem> sources = null;
			if (videoType.equals("INTENT_TYPE_LIVE")) {
				sources = liveInfo.getPhone_videos();
			} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
				sources = videoInfo.getPhone_videos();
			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				sources = sportInfo.getPhone_videos();
			}
			// Takes the first entry having any URL field equal to the value, checking the fields
			// in the order video_url, video_url_h, video_url_s, from_url. No match keeps
			// currentSource.
			for (int i = 0; i < sources.size(); i++) {
				VideoSourceItem source = sources.get(i);
				if (lastSrc.equals(source.getVideo_url())) {
					currentSource = (VideoSourceItem) source.clone();
					currentSource.setVideo_type(0);
					return;
				} else if (lastSrc.equals(source.getVideo_url_h())) {
					currentSource = (VideoSourceItem) source.clone();
					currentSource.setVideo_type(1);
					return;
				} else if (lastSrc.equals(source.getVideo_url_s())) {
					currentSource = (VideoSourceItem) source.clone();
					currentSource.setVideo_type(2);
					return;
				} else if (lastSrc.equals(source.getFrom_url())) {
					currentSource = (VideoSourceItem) source.clone();
					currentSource.setVideo_type(3);
					return;
				}
			}
		} else if (fromMode.equals("SCREEN")) {
			ArrayList<BigScreenItem> screens = null;
			if (videoType.equals("INTENT_TYPE_LIVE")) {
				// The first screen is taken before matching, so an unknown or null site still ends
				// on the first entry.
				currentScreen = (BigScreenItem) liveInfo.getBig_screen().get(0)
						.clone();
				screens = liveInfo.getBig_screen();
			} else if (videoType.equals("INTENT_TYPE_VIDEO")) {
				currentScreen = (BigScreenItem) videoInfo.getBig_screen().get(0)
						.clone();
				screens = videoInfo.getBig_screen();
			} else if (videoType.equals("INTENT_TYPE_SPORT")) {
				currentScreen = (BigScreenItem) sportInfo.getBig_screen().get(0)
						.clone();
				screens = sportInfo.getBig_screen();
			}
			for (int i = 0; i < screens.size(); i++) {
				BigScreenItem screen = screens.get(i);
				if (screen.getSite().equals(lastSrc)) {
					currentScreen = (BigScreenItem) screen.clone();
					return;
				}
			}
		}
	}
	
	public void endSession() {
		String cmdWords = IkanUtils.getPlayerType();
		// BOX or an empty player type stops over TCP and ends the connection. SCREEN sends a
		// disconnect push. Any other value does nothing, and the activity stays open.
		if (cmdWords.equals("BOX") || cmdWords.equals("")) {
			sendCommand(7);
			hideSettingPopup();
			tcpClient.stop();
			// exitFlag is written here and is not read anywhere else in this class.
			exitFlag = 1;
			// Set so the onPause triggered by finish() clears the resume extras as well.
			playStopped = true;
			IkanUtils.clearVideoIntentState();
			finish();
		} else if (cmdWords.equals("SCREEN")) {
			new PlayTask(4).execute();
			IkanUtils.clearVideoIntentState();
			finish();
		}
	}
	
	void showDisconnectDialog() {
		// The positive button ends the session; the negative button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("是否断开当前的连接？");
		builder.setPositiveButton("断开",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						endSession();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	public void showNoSource() {
		// Hides the chooser and the loader, and disables the prev and next buttons instead of
		// swapping their listeners, since no item was loaded.
		chooseSourceLayout.setVisibility(View.INVISIBLE);
		loadingLayout.setVisibility(View.GONE);
		prevButton.setImageResource(R.drawable.remote_control_play_last_dis);
		prevButton.setBackgroundResource(R.drawable.imagesize_button_dis);
		prevButton.setEnabled(false);
		nextButton.setImageResource(R.drawable.remote_control_play_next_dis);
		nextButton.setBackgroundResource(R.drawable.imagesize_button_dis);
		nextButton.setEnabled(false);
	}
}
