/*
 * Last picker level, listing the districts AppCache returns for the province and city ids passed
 * in as "id" and "cityid". Every tap submits the tapped entry's key through SetLocationTask when a
 * user profile is loaded. There is no further level to open.
 */
package com.solmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.solmevia.common.AppCache;
import com.solmevia.file.OptionEntry;
import com.solmevia.utility.QuickAlphabeticBar;

public class LocationSecondCityActivity extends LocationBaseActivity {

	private String provinceId = null;
	private String cityId = null;
	
	QuickAlphabeticBar alphaBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate, since setupData runs inside it and needs
		// them.
		Intent intent = getIntent();
		provinceId = intent.getStringExtra("id");
		cityId = intent.getStringExtra("cityid");
		
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long row) {
				Adapter adapter = (Adapter) parent.getAdapter();
				OptionEntry entry = (OptionEntry) adapter.getItem(position);
				
				if (entry != null) {
					if (userProfile != null) {
						// A successful change finishes this screen with result 11, which the
						// parent pickers pass up.
						new SetLocationTask(userProfile.getId(), userProfile.getToken(), entry.getKey()).execute();
					}
				}
			}
		});

	}

	@Override
	protected void setupData() {

		alphaBar = (QuickAlphabeticBar) findViewById(R.id.province_fast_scroller);		
		// Don't use alphabet bar in city selection.
		alphaBar.setVisibility(View.GONE);
		
		titleView.setText("选择您所在位置");
		listView.setAdapter(new LocationAdapter(AppCache.getDistricts(
				provinceId, cityId, (StringBuffer) null)));
	}
}
