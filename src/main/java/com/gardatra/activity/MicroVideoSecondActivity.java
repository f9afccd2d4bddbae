/*
 * Shows the entries of one micro-video category passed in through the launching Intent, and opens
 * the next-level screen for a tapped entry. onCreate reads the category from the extras before
 * initViews, because initViews uses it for the title. The inner adapter serves as both the list's
 * data source and its click listener, reading straight from the category's own entry list, so no
 * fetch is made here. Every thumbnail load is handed the one BitmapFileCache field, and finalize()
 * is called on it in onDestroy.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.MicroVideoTypeContent;
import com.gardatra.image.ImageLoader;

public class MicroVideoSecondActivity extends Activity{
	private LinearLayout loadingView;	
	private ListView listView=null;
	private VideoTypeAdapter typeAdapter;
	private TextView titleView = null;
	private RelativeLayout backButton = null;
	private MicroVideoTypeContent.MicroVideoTypeItem typeItem;
	/**
	 * Shared by every row's thumbnail request on this screen; finalize() is called on it in
	 * onDestroy.
	 */
	private BitmapFileCache imageLoadCallback = new BitmapFileCache();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before initViews, which reads typeItem for the title; the cast throws
		// ClassCastException if the extra under this key is of another type.
		typeItem=(MicroVideoTypeContent.MicroVideoTypeItem)getIntent().getExtras().get("INTENT_MICRO_TYPE_KEY");
		// Reuses the layout named for the first screen, so it must hold every view that initViews
		// looks up by id.
		setContentView(R.layout.gardatra_micro_video_first_activity);
		initViews();
	}

	public void initViews() {
		listView=(ListView) findViewById(R.id.micro_video_list);
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleView.setText(typeItem.getType_name());

		backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		// Hidden at once because the rows come from the Intent extra already in hand and nothing
		// is loaded.
		loadingView.setVisibility(View.INVISIBLE);
		
		TextView hint=(TextView)findViewById(R.id.wait_loading_text);
		hint.setTextColor(Color.WHITE);
		typeAdapter=new VideoTypeAdapter();
		// The same adapter object handles both the rows and their clicks, so both read the same
		// entry list.
		listView.setOnItemClickListener(typeAdapter);
		listView.setAdapter(typeAdapter);
	}
	protected void onDestroy() {
		super.onDestroy();
		imageLoadCallback.finalize();
	}
	public class VideoTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		@Override
		public int getCount() {
			// Gives 0 when the category or its list is null, so an empty screen is shown instead
			// of a crash; a category with 5 entries gives 5 rows.
			return (typeItem!=null&&typeItem.getItems()!=null)?typeItem.getItems().size():0;
		}
		@Override
		public Object getItem(int position) {
			return (typeItem!=null&&typeItem.getItems()!=null)?typeItem.getItems().get(position):null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				// Inflates only when no recycled row is offered; the ViewHolder is stored as the
				// tag so recycled rows skip the findViewById lookups.
				convertView=getLayoutInflater().inflate(R.layout.gardatra_micro_video_second_listarray,null);
				holder = new ViewHolder();
				
				holder.thumbnailView = (ImageView) convertView.findViewById(R.id.micro_video_type_pic);		        
		        holder.nameView=(TextView) convertView.findViewById(R.id.micro_video_type_name);	
		        holder.describeView=(TextView) convertView.findViewById(R.id.micro_video_type_describe);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			MicroVideoTypeContent.MicroVideoTypeItem.VideoTypeList item=(MicroVideoTypeContent.MicroVideoTypeItem.VideoTypeList)getItem(position);

			// Runs on every bind, recycled or not, so a reused row gets the thumbnail of the entry
			// it now shows.
			ImageLoader.getInstance().display(item.getList_icon(), holder.thumbnailView, AppCache.getMicroVideoSecondBitmap(), imageLoadCallback);

			holder.nameView.setText(item.getList_title());
			holder.describeView.setText(item.getList_descr());
			return convertView;
		}
		
		public class ViewHolder {
			ImageView thumbnailView;
			TextView nameView;
			TextView describeView;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			MicroVideoTypeContent.MicroVideoTypeItem.VideoTypeList item=(MicroVideoTypeContent.MicroVideoTypeItem.VideoTypeList)getItem(arg2);
			// getItem gives null only when the category or its list is null; then the tap does
			// nothing. Otherwise the entry's id and title go to the next screen.
			if(item!=null){
				AppHelper.openMicroVideoThird(MicroVideoSecondActivity.this,item.getList_id(),item.getList_title());
			}
		}
	}
	@Override
	protected void onPause() {
		PageTracker.pause(this);
		super.onPause();
	}
	@Override
	protected void onResume() {
		PageTracker.resume(this);
		super.onResume();
	}
}
