/*
 * Manages up to four share toggle image buttons for Sina, Tencent, Renren and QQ. Each button's on
 * or off state lives in its view tag as "ENABLE" or "DISABLE", and its image comes from a two-slot
 * array per network. loadProfile fetches the cached user and redraws every non-null button from
 * its stored secret. A tap then turns a button off directly, turns it on when the secret is
 * usable, or starts authorization through requestLogin. The login code depends on whether a
 * profile exists: 21, 22, 25 and 24 without one, 1, 2, 4 and 3 with one. The image setters can
 * replace drawables before loadProfile runs.
 */
package com.gardatra.base;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.auth.QqOAuth;
import com.solmevia.auth.RenrenOAuth;
import com.solmevia.auth.SinaWeiboOAuth;
import com.solmevia.auth.TencentOAuth2;
import com.solmevia.ui.R;

/**
 * The class that manages share binding.
 */
public class ShareImageController
{
	private Activity activity = null;
	private ImageButton sinaButton = null;
	private ImageButton tencentButton = null;
	private ImageButton renrenButton = null;
	private ImageButton qqButton = null;
	/**
	 * Null until loadProfile runs, so until then every tap on an unbound button takes the
	 * no-profile login path.
	 */
	private UserProfile profile = null;

    /**
     * Indexes into the image arrays: slot 0 holds the off image and slot 1 the on image.
     */
    private final int STATE_ON = 1;
    private final int STATE_OFF = 0;
    /**
     * Each array belongs to this instance and can be changed, so the setters below affect only
     * this controller's images.
     */
    private int[] sinaImages = { R.drawable.android_common_check_share_sina_dark, R.drawable.android_common_check_share_sina_lighten };
    private int[] tencentImages = { R.drawable.android_common_check_share_qq, R.drawable.android_common_check_share_qq_lighten };
    private int[] renrenImages = { R.drawable.android_common_check_share_renren_dark, R.drawable.android_common_check_share_renren_lighten };
    private int[] qqImages = { R.drawable.android_common_check_share_qqzone_dark, R.drawable.android_common_check_share_qqzone_lighten };

    /**
     * Takes effect on the next redraw or tap; a button already drawn keeps its current image until
     * then.
     */
    public void setSinaImages(int offImage, int onImage)
    {
    	sinaImages[STATE_OFF] = offImage;
    	sinaImages[STATE_ON] = onImage;
    }

    public void setTencentImages(int offImage, int onImage)
    {
    	tencentImages[STATE_OFF] = offImage;
    	tencentImages[STATE_ON] = onImage;
    }

    public void setRenrenImages(int offImage, int onImage)
    {
    	renrenImages[STATE_OFF] = offImage;
    	renrenImages[STATE_ON] = onImage;
    }

    public void setQqImages(int offImage, int onImage)
    {
    	qqImages[STATE_OFF] = offImage;
    	qqImages[STATE_ON] = onImage;
    }
    
	/**
	 * The listener is attached only to buttons that are non-null, so any of the four may be
	 * omitted.
	 */
	public ShareImageController(Activity a, ImageButton sinaBtn, ImageButton tencentBtn, ImageButton renrenBtn, ImageButton qqBtn)
	{
		this.activity = a;
		this.sinaButton = sinaBtn;
		this.tencentButton = tencentBtn;
		this.renrenButton = renrenBtn;
		this.qqButton = qqBtn;
		if (this.tencentButton != null)
        {
            this.tencentButton.setOnClickListener(clickListener);
        }
        if (this.sinaButton != null)
        {
            this.sinaButton.setOnClickListener(clickListener);
        }
        if (this.renrenButton != null)
        {
            this.renrenButton.setOnClickListener(clickListener);
        }
        if (this.qqButton != null)
        {
            this.qqButton.setOnClickListener(clickListener);
        }
	}

	/**
	 * A null button always reports unbound.
	 */
	public boolean isSinaBound()
	{
		return sinaButton != null && this.sinaButton.getTag().equals("ENABLE");
	}

	public boolean isTencentBound()
	{
		return tencentButton != null && this.tencentButton.getTag().equals("ENABLE");
	}

	public boolean isQqBound()
	{
		return qqButton != null && this.qqButton.getTag().equals("ENABLE");
	}

	public boolean isRenrenBound()
	{
		return renrenButton != null && this.renrenButton.getTag().equals("ENABLE");
	}

	public View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Buttons are matched by identity, and any view other than the four falls through
			// every branch and is ignored.
			if (v == tencentButton)
			{
				// Example: a Tencent button tagged ENABLE becomes DISABLE and shows its off image.
				// A DISABLE button calls requestLogin(21) when there is no profile, calls
				// requestLogin(1) when the profile has no secret, and becomes ENABLE when a secret
				// exists.
				if (isTencentBound())
				{
					tencentButton.setImageResource(tencentImages[STATE_OFF]);
	                tencentButton.setTag("DISABLE");
				}
				else if (profile == null)
                {
				    requestLogin(21);
                }
				else
				{
					// A secret that is null, empty or the literal text "null" all count as no
					// stored secret.
					if ((profile.getTencent_weibo_secret() == null) || (profile.getTencent_weibo_secret().equals("")) || (profile.getTencent_weibo_secret().equals("null")))
                    {
                        requestLogin(1);                        
                    }
					else
					{
						tencentButton.setImageResource(tencentImages[STATE_ON]);
                        tencentButton.setTag("ENABLE");
					}
				}
			}
			else if (v == sinaButton)
			{
				if (isSinaBound())
				{
					sinaButton.setImageResource(sinaImages[STATE_OFF]);
	                sinaButton.setTag("DISABLE");
				}
				else if (profile == null)
                {
				    requestLogin(22);
                }
				else
				{
					if ((profile.getSina_weibo_secret() == null) || (profile.getSina_weibo_secret().equals("")) || (profile.getSina_weibo_secret().equals("null")))
                    {
					    requestLogin(2);  
                    }
					else
					{
						sinaButton.setImageResource(sinaImages[STATE_ON]);
                        sinaButton.setTag("ENABLE");
					}
				}
			}
			else if (v == renrenButton)
			{
				if (isRenrenBound())
				{
					renrenButton.setImageResource(renrenImages[STATE_OFF]);
	                renrenButton.setTag("DISABLE");
				}
				else if (profile == null)
                {
				    requestLogin(25);
                }
				else
				{
					if ((profile.getRenren_secret() == null) || (profile.getRenren_secret().equals("")) || (profile.getRenren_secret().equals("null")))
                    {
                        requestLogin(4);
                    }
					else
					{
						renrenButton.setImageResource(renrenImages[STATE_ON]);
                        renrenButton.setTag("ENABLE");
					}
				}
			}
			else if (v == qqButton)
			{
				if (isQqBound())
				{
					qqButton.setImageResource(qqImages[STATE_OFF]);
	                qqButton.setTag("DISABLE");
				}
				else if (profile == null)
                {
				    requestLogin(24);
                }
				else
				{
					if ((profile.getQq_secret() == null) || (profile.getQq_secret().equals("")) || (profile.getQq_secret().equals("null")))
                    {
                        requestLogin(3);
                    }
					else
					{
						qqButton.setImageResource(qqImages[STATE_ON]);
                        qqButton.setTag("ENABLE");
					}
				}
			}
		}
	};

	public void requestLogin(int network)
	{
	    // Codes pair by network: 1 and 21 for Tencent, 2 and 22 for Sina, 4 and 25 for Renren, 3
	    // and 24 for QQ. Each case shows a login toast, then passes the code unchanged to
	    // AppHelper.openWeiboAuthorize with that network's authorize URL. Codes that match no case
	    // do nothing.
	    switch (network)
        {
        case 1:
        case 21:
            IkanUtils.showToast("请登录腾讯微博", Toast.LENGTH_SHORT);
            AppHelper.openWeiboAuthorize(activity,
                                         TencentOAuth2.buildAuthorizeUrl(),
                                         network,
                                         0);
            break;
        case 2:
        case 22:
            IkanUtils.showToast("请登录新浪微博", Toast.LENGTH_SHORT);
            AppHelper.openWeiboAuthorize(activity,
                                         SinaWeiboOAuth.buildAuthorizeUrl(),
                                         network,
                                         0);
            break;
        case 4:
        case 25:
            IkanUtils.showToast("请登录人人账号", Toast.LENGTH_SHORT);
            AppHelper.openWeiboAuthorize(activity,
                                         RenrenOAuth.buildAuthorizeUrl(),
                                         network,
                                         0);
            break;
        case 3:
        case 24:
            IkanUtils.showToast("请登录QQ账号", Toast.LENGTH_SHORT);
            AppHelper.openWeiboAuthorize(activity,
                                         QqOAuth.buildAuthorizeUrl(),
                                         network,
                                         0);
            break;
        }
	}

	// handle profile data
	public void loadProfile()
	{
		// Re-reads the cached user on every call, so calling it again picks up secrets stored
		// since the last call.
		profile = AppCache.getCurrentUser();
		updateButtons();
	}

	/**
	 * update button backgrounds
	 */
	public void updateButtons()
	{
		// fill data values
		if (sinaButton != null)
		if (profile == null || profile.getSina_weibo_secret() == null || profile.getSina_weibo_secret().equals("") || profile.getSina_weibo_secret().equals("null"))
		{
			// This if-else sits inside the unbraced sinaButton null check, so a missing button
			// skips both branches. The same test as the click path decides between on and off.
			sinaButton.setImageResource(sinaImages[STATE_OFF]);
			sinaButton.setTag("DISABLE");
		}
		else
		{
			sinaButton.setImageResource(sinaImages[STATE_ON]);
			sinaButton.setTag("ENABLE");
		}
		if (tencentButton != null)
		if (profile == null || profile.getTencent_weibo_secret() == null || profile.getTencent_weibo_secret().equals("") || profile.getTencent_weibo_secret().equals("null"))
		{
			tencentButton.setImageResource(tencentImages[STATE_OFF]);
			tencentButton.setTag("DISABLE");
		}
		else
		{
			tencentButton.setImageResource(tencentImages[STATE_ON]);
			tencentButton.setTag("ENABLE");
		}
        // QQ and then Renren follow the same pattern. The order has no effect because each button
        // is updated on its own.
        if (qqButton != null)
        if (profile == null || profile.getQq_secret() == null || profile.getQq_secret().equals("") || profile.getQq_secret().equals("null"))
        {
            qqButton.setImageResource(qqImages[STATE_OFF]);
            qqButton.setTag("DISABLE");
        }
        else
        {
            qqButton.setImageResource(qqImages[STATE_ON]);
            qqButton.setTag("ENABLE");
        }
        if (renrenButton != null)
        if (profile == null || profile.getRenren_secret() == null || profile.getRenren_secret().equals("") || profile.getRenren_secret().equals("null"))
        {
            renrenButton.setImageResource(renrenImages[STATE_OFF]);
            renrenButton.setTag("DISABLE");
        }
        else
        {
            renrenButton.setImageResource(renrenImages[STATE_ON]);
            renrenButton.setTag("ENABLE");
        }
	}
}
