/*
 * Shows the app's about screen. It sizes the top banner and places the version label as fractions
 * of the screen width, fills that label with the installed package's version name, and sets the
 * title. It wires a back button and three buttons that hand web addresses to whatever app handles
 * ACTION_VIEW. Page visits are reported to PageTracker on resume and pause.
 */
package com.solmevia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;

public class AboutActivity extends Activity {
	
	private TextView          versionText = null;
	private RelativeLayout    topRoot     = null;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.about);
		
		//顶部区域的高度
		topRoot = (RelativeLayout)this.findViewById(R.id.about_top_root);
		// The cast assumes the banner's parent in R.layout.about is a LinearLayout; any other
		// parent type throws ClassCastException here.
		LinearLayout.LayoutParams layoutParams_topRoot = (LinearLayout.LayoutParams)topRoot.getLayoutParams();
		// The banner height is 41.5% of the width from calcWidthMinus(this, 0); a width of 1080
		// gives (int)448.2 = 448.
		layoutParams_topRoot.height = (int)(AppHelper.calcWidthMinus(this, 0) * 0.415F);
		topRoot.setLayoutParams(layoutParams_topRoot);
		
		//版本号控件
		versionText = (TextView)this.findViewById(R.id.about_versionname);
		RelativeLayout.LayoutParams layoutParams_versionText = (RelativeLayout.LayoutParams)versionText.getLayoutParams(); 
		// The top margin is derived from the banner height set just above, so that step must come
		// first: 448 * 0.421 = 188.6, truncated to 188. The left margin at 1080 wide is (int)513.0
		// = 513.
		layoutParams_versionText.topMargin = (int)(layoutParams_topRoot.height * 0.421F);
		layoutParams_versionText.leftMargin = (int)(AppHelper.calcWidthMinus(this, 0) * 0.475F);
		versionText.setLayoutParams(layoutParams_versionText);
		
		//获取版本号信息
		PackageInfo packInfo;
		try {
			// Flags of 0 request no extra package details. If the lookup fails, the label keeps
			// whatever text the layout gave it and only a stack trace is printed.
			packInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			String version = "版本：" + packInfo.versionName;
			versionText.setText(version);
		} catch (PackageManager.NameNotFoundException e) {	
			e.printStackTrace();
		}
			
		//标题
		TextView title = (TextView)this.findViewById(R.id.gardatra_second_title_name);
		title.setText("关于慢慢看");
		
		//返回事件
		RelativeLayout backBtn = (RelativeLayout)this.findViewById(R.id.gardatra_second_title_left_btn);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//网站事件
		Button ikanBtn = (Button)this.findViewById(R.id.about_ikan_btn);
		ikanBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Each of the three buttons builds a fresh VIEW intent from a fixed address and
				// starts it from the activity context.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.product-site.example/"));
				AboutActivity.this.startActivity(intent);
			}
		});
		
		//QQ事件
		Button qqBtn = (Button)this.findViewById(R.id.about_ikan_qq);
		qqBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ti.3g.qq.com/g/s?aid=h&hu=example_account"));
				AboutActivity.this.startActivity(intent);
			}
		});
		
		//Sina事件
		Button sinaBtn = (Button)this.findViewById(R.id.about_ikan_sina);
		sinaBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.cn/dpool/ttt/home.php?uid=1000000000&d=example_account"));
				AboutActivity.this.startActivity(intent);
			}
		});

	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // PageTracker resume and pause calls are paired so each visit to this screen is opened and
	    // closed.
	    PageTracker.onPageResume(this);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    PageTracker.onPagePause(this);
	}
	
	
}
