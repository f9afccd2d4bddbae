/*
 * Second picker level, listing the cities of the province passed in the "id" extra. Tapping an
 * entry whose enabled flag is false opens the district picker with the province id and the entry's
 * value. Tapping an enabled entry submits its key as the new location.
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

public class LocationFirstCityActivity extends LocationBaseActivity {

	private String provinceId = null;
	
	QuickAlphabeticBar alphaBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, because the base class calls setupData from there and
		// setupData needs provinceId.
		provinceId = getIntent().getStringExtra("id");
		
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
					
					if (entry.getEnabled() == false) {
						Intent nextAct = new Intent();
						nextAct.setClass(LocationFirstCityActivity.this, LocationSecondCityActivity.class);

						Bundle bundle = new Bundle();
						bundle.putString("id", provinceId);
						bundle.putString("cityid", entry.getValue());
						nextAct.putExtras(bundle);

						// Request code 11; the base onActivityResult finishes this screen when the
						// child returns result 11.
						startActivityForResult(nextAct, 11);
					} else {
						if (userProfile != null) {
							new SetLocationTask(userProfile.getId(), userProfile.getToken(), entry.getKey()).execute();
						}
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
		// A null provinceId, when the extra is absent, is passed to AppCache as is.
		listView.setAdapter(new LocationAdapter(AppCache
				.getCitiesByProvince(provinceId)));		
	}
}
