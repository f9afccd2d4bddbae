/*
 * Lists the micro-video categories and opens the second-level screen for the one tapped.
 * LoadTypesTask first reads a JSON copy of the list from the data-file cache on the UI thread and
 * shows it at once. It then requests the list from the server, passing the cached version. The
 * cache file and the shown list are replaced only when the server returns a different version with
 * data. TypeListAdapter reads the shared typeList field for both drawing rows and handling taps.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.MicroVideoTypeContent;
import com.gardatra.content.MicroVideoTypeContent.MicroVideoTypeItem;
import com.gardatra.net.GardatraApi;

import java.util.List;

public class MicroVideoFirstActivity extends Activity{
	/**
	 * Names the data file that holds the cached category response as JSON; the same key is used
	 * for reading in onPreExecute and writing in onPostExecute.
	 */
	private final String cacheKey = "microvideos";
	private List<MicroVideoTypeItem> typeList;	
	private TypeListAdapter typeAdapter;
	private ListView listView = null;
	private TextView titleText = null;
	private RelativeLayout titleLeftButton = null;
	private LinearLayout loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gardatra_micro_video_first_activity);
	
		initViews();
		new LoadTypesTask().execute();
	}

	public void initViews() {
		listView = (ListView)findViewById(R.id.micro_video_list);
		titleText = (TextView)findViewById(R.id.gardatra_second_title_name);
		titleText.setText("更多板块");
		titleLeftButton = (RelativeLayout)findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MicroVideoFirstActivity.this.finish();
			}
		});
		
		loadingLayout = (LinearLayout)findViewById(R.id.wait_loading1);
		((TextView)findViewById(R.id.wait_loading_text)).setTextColor(Color.WHITE);
		// The adapter also serves as the item click listener so taps resolve positions against the
		// same typeList.
		typeAdapter = new TypeListAdapter();
		listView.setOnItemClickListener(typeAdapter);
		listView.setAdapter(typeAdapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onResume(this);
	}

	public class TypeListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			// Reports zero rows until either the cache or the server has supplied a list.
			return (typeList == null) ? 0 : typeList.size();
		}

		@Override
		public Object getItem(int position) {
			return (typeList == null) ? null : typeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All rows report id 0; taps are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			if (null == convertView) {
				// The row's TextView is stored as the view's tag so recycled rows skip
				// findViewById.
				convertView = getLayoutInflater().inflate(R.layout.gardatra_micro_video_first_listarray, null);			
				tv = (TextView)convertView.findViewById(R.id.micro_video_type_name);					
				convertView.setTag(tv);
			}
			else {
				tv = (TextView)convertView.getTag();
			}
			
			MicroVideoTypeItem item = (MicroVideoTypeItem)getItem(position);
			tv.setText(item.getType_name());
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MicroVideoTypeItem labelProgram = (MicroVideoTypeItem)getItem(position);
			if (labelProgram != null) {
				AppHelper.openMicroVideoSecond(MicroVideoFirstActivity.this, labelProgram);
			}
		}
		
	}
	
	/**
	 * Loads the category list in two stages: the cached copy on the UI thread in onPreExecute,
	 * then the server copy in the background.
	 */
	public class LoadTypesTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Stays empty when no usable cache exists; otherwise it holds the cached version sent with
		 * the request.
		 */
		private String cachedVersion = "";
		private MicroVideoTypeContent typeContent;
		
		@Override
		protected Void doInBackground(Void... params) {
			typeContent = GardatraApi.getMicroVideoTypes(cachedVersion);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingLayout.setVisibility(View.GONE);
			if (AppHelper.handleResponse(typeContent, MicroVideoFirstActivity.this, false)) {
				// An unchanged version leaves the cached list on screen and the file untouched.
				if (!typeContent.getVersion().equals(cachedVersion)) {
					if (typeContent.getData() != null) {
						AppHelper.writeDataFile(cacheKey, JSON.toJSONString(typeContent));
						typeList = typeContent.getData();
						typeAdapter.notifyDataSetChanged();
					}
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			loadingLayout.setVisibility(View.VISIBLE);

			// Runs on the UI thread before doInBackground, so cachedVersion is already set when
			// the request is made.
			MicroVideoTypeContent cachedContent = (MicroVideoTypeContent) AppHelper
					.readJsonCache(cacheKey, MicroVideoTypeContent.class);

			if (AppHelper.handleResponse(cachedContent, MicroVideoFirstActivity.this, false)) {
				cachedVersion = cachedContent.getVersion();
				typeList = cachedContent.getData();
				typeAdapter.notifyDataSetChanged();
				// Hides the loading indicator as soon as cached rows are on screen, while the
				// network request continues.
				loadingLayout.setVisibility(View.INVISIBLE);
			}
		}
	}
}
