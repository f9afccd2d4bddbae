/*
 * Keeps two share toggle buttons in step with the current user's stored social-network secrets.
 * Each button's state lives in its view tag as "ENABLE" or "DISABLE", with a matching background
 * drawable. refresh loads the user from AppCache and redraws both buttons. A tap then turns a
 * button off directly, or turns it on only when the profile holds a usable secret; otherwise it
 * sends the user to log in or to authorize. Either button may be null and is then skipped, and the
 * isBound checks read the tag, so they reflect taps as well as refresh.
 */
package com.gardatra.base;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.auth.SinaWeiboOAuth;
import com.solmevia.auth.TencentOAuth2;
import com.solmevia.ui.R;

/**
 * The class that manages share binding.
 */
public class ShareBindingController {
	private Activity activity = null;
	private Button sinaButton = null;
	private Button tencentButton = null;
	/**
	 * Stays null until refresh is called, so any tap on a DISABLE button before then opens the
	 * login screen.
	 */
	private UserProfile profile = null;
	
	public static int SINA_WEIBO = 1;
	public static int TENCENT_WEIBO = 2;
	public static int QQ = 3;
	
	public ShareBindingController(Activity a, Button sinaBtn, Button tencentBtn) {
		this.activity = a;
		this.sinaButton = sinaBtn;
		this.tencentButton = tencentBtn;
		
		if (this.tencentButton != null) {
			this.tencentButton.setOnClickListener(clickListener);
		}
		if (this.sinaButton != null) {
			this.sinaButton.setOnClickListener(clickListener);
		}
	}
	
	public boolean isSinaBound()
	{
		return sinaButton != null && this.sinaButton.getTag().equals("ENABLE");
	}
	
	public boolean isTencentBound()
	{
		return tencentButton != null && this.tencentButton.getTag().equals("ENABLE");
	}
	
	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == tencentButton) {
				if(tencentButton.getTag().equals("ENABLE")) {
					tencentButton.setBackgroundResource(R.drawable.android_check_share_qq_not_actived);
					tencentButton.setTag("DISABLE");
				} else if (tencentButton.getTag().equals("DISABLE")) {
					if (profile == null) {
						AppHelper.openLogin(activity);
					} else {
						// A secret that is null, empty or the literal text "null" counts as
						// unbound, and authorization is started instead of enabling the button.
						if((profile.getTencent_weibo_secret() == null) || (profile.getTencent_weibo_secret().equals("")) || (profile.getTencent_weibo_secret().equals("null"))) {
							requestLogin(SINA_WEIBO);
						} else {
							tencentButton.setBackgroundResource(R.drawable.android_check_share_qq_actived);
							tencentButton.setTag("ENABLE");
						}
					}
				}
			} else if (v == sinaButton) {
				if(sinaButton.getTag().equals("ENABLE")) {
					sinaButton.setBackgroundResource(R.drawable.android_check_share_sina_not_actived);
					sinaButton.setTag("DISABLE");
				} else if (sinaButton.getTag().equals("DISABLE")) {
					if (profile == null) {
						AppHelper.openLogin(activity);
					} else {
						if((profile.getSina_weibo_secret() == null) || (profile.getSina_weibo_secret().equals("")) || (profile.getSina_weibo_secret().equals("null"))) {
							requestLogin(TENCENT_WEIBO);
						} else {
							sinaButton.setBackgroundResource(R.drawable.android_check_share_sina_actived);
							sinaButton.setTag("ENABLE");
						}
					}
				}
			}
		}
	};
	
    /**
     * Code 1 shows a Tencent login toast and opens the Tencent authorize URL, and code 2 does the
     * same for Sina. Any other value does nothing.
     */
    public void requestLogin(int network) {
    	if (network == SINA_WEIBO) {
    		IkanUtils.showToast("请登录腾讯微博", Toast.LENGTH_SHORT);
    		AppHelper.openWeiboAuthorize(activity, TencentOAuth2.buildAuthorizeUrl(), network, 0);
    	} else if (network == TENCENT_WEIBO) {
    		IkanUtils.showToast("请登录新浪微博", Toast.LENGTH_SHORT);
    		AppHelper.openWeiboAuthorize(activity, SinaWeiboOAuth.buildAuthorizeUrl(), 2, 0);
    	}
    }
    
    //handle profile data
	public void refresh() {
		// Re-reads the cached user on every call, so the buttons reflect secrets stored since the
		// previous call.
		profile = AppCache.getCurrentUser();
		updateButtons();
	}
	
	/**
	 * update button backgrounds
	 */
	public void updateButtons()
	{
		//fill data values            
        if (sinaButton == null)
        {
            // no button to update
        }
        else if (profile == null || profile.getSina_weibo_secret() == null || profile.getSina_weibo_secret().equals(""))
        {
            // With no profile or no Sina secret, the button is reset to its inactive background
            // and the DISABLE tag.
            sinaButton.setBackgroundResource(R.drawable.android_check_share_sina_not_actived);
            sinaButton.setTag("DISABLE");
        }
        else
        {
            sinaButton.setBackgroundResource(R.drawable.android_check_share_sina_actived);
            sinaButton.setTag("ENABLE");
        }
        // Each button is handled on its own, so a null Sina button does not stop the Tencent
        // button from updating.
        if (tencentButton == null)
        {
            // no button to update
        }
        else if (profile == null || profile.getTencent_weibo_secret() == null || profile.getTencent_weibo_secret().equals(""))
        {
            tencentButton.setBackgroundResource(R.drawable.android_check_share_qq_not_actived);
            tencentButton.setTag("DISABLE");
        }
        else
        {
            tencentButton.setBackgroundResource(R.drawable.android_check_share_qq_actived);
            tencentButton.setTag("ENABLE");
        }
	}
}
