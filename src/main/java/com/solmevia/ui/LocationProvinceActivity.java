/*
 * First picker level, listing provinces from AppCache with an A–Z fast-scroll bar. setupData runs
 * from the base onCreate and builds the adapter and a map from each uppercase initial to its first
 * row. initAlphabetViews then hands the bar a Handler whose messages show the touched letter and
 * jump the list to that row. Tapping a province opens the city picker with the entry's value as
 * "id".
 */
package com.solmevia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.file.OptionEntry;
import com.solmevia.utility.QuickAlphabeticBar;

import java.util.HashMap;

public class LocationProvinceActivity extends LocationBaseActivity {
	
	/**
	 * Letter order matches the message values the hint handler accepts: index 0 for "A" through 25
	 * for "Z".
	 */
	public static String[] LETTERS = new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O", "P","Q","R","S","T","U","V","W","X","Y","Z"};
	
	QuickAlphabeticBar alphaBar;
	TextView letterHint;
	Handler hintHandler;
	
	ViewGroup container;
	
	LocationAdapter adapter;
	
	HashMap<String, Integer> letterPositions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so the adapter and letter map already exist when the handler
		// is attached.
		initAlphabetViews();
	}

	@Override
	protected void setupListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long row) {
				Adapter adapter = (Adapter) parent
						.getAdapter();
				OptionEntry entry = (OptionEntry) adapter.getItem(position);

				if (entry != null) {
					Intent nextAct = new Intent();
					nextAct.setClass(LocationProvinceActivity.this,
							LocationFirstCityActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("id", entry.getValue());
					nextAct.putExtras(bundle);

					startActivityForResult(nextAct, 11);

				}
			}
		});
		
	}

	@Override
	protected void setupData() {
		titleView.setText("选择省份");

		adapter = new LocationAdapter(AppCache.getProvinces());
		letterPositions = new HashMap<String, Integer>();
		
		buildLetterIndex();
		
		listView.setAdapter(adapter);
	}
	
	public void initAlphabetViews() {
		
		alphaBar = (QuickAlphabeticBar) findViewById(R.id.province_fast_scroller);
		letterHint = (TextView) findViewById(R.id.province_atoz);
		container = (ViewGroup) findViewById(R.id.province_container);
		
		initHintHandler();
		alphaBar.setHintHandler(hintHandler);
		alphaBar.setContainer(container);
	}		
	
	public void initHintHandler() {
		hintHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// what -1 hides the hint; the bar sends it 500 ms after the finger lifts. Values 0
				// to 25 index LETTERS, so 2 shows "C" and scrolls to the first C entry.
				if (msg.what == -1) {
					// Remove alpha hint
					letterHint.setVisibility(View.GONE);
				} else if (msg.what >= 0 && msg.what < LETTERS.length) {
					letterHint.setText(LETTERS[msg.what]);
					letterHint.setVisibility(View.VISIBLE);

					// The hint still shows when there is no adapter yet or no row for the letter;
					// only the jump is skipped.
					if (adapter == null) {
						return;
					}
					if ((letterPositions != null && letterPositions
							.get(LETTERS[msg.what]) != null)) {
						listView.setSelection(letterPositions
								.get(LETTERS[msg.what]));				
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Maps the uppercase first character of each entry's extra to the first row that has it. For
	 * rows 0 and 1 with extras "anhui" and "aomen", "A" maps to 0. Entries with a null or empty
	 * extra are left out.
	 */
	public void buildLetterIndex() {
		
		// Clearing first lets the index be rebuilt without keeping rows from an earlier list.
		if (letterPositions.size() > 0) {
			letterPositions.clear();
		}

		for (int i = 0; i < adapter.getCount(); i++) {
			OptionEntry s = (OptionEntry) adapter.getItem(i);
			if (s.getExtra() == null) {
				continue;
			}

			String ss = s.getExtra().toString();
			if (ss.length() > 0) {
				ss = ss.substring(0, 1);
				ss = ss.toUpperCase();

				if (!(ss.charAt(0) <= 'Z' || ss.charAt(0) >= 'A')){
					continue;
				}
				
				// first occurrence of the prefix
				if (!letterPositions.containsKey(ss)) {
					letterPositions.put(ss, i);
				}
			}
		}		
	}
}
