/*
 * Shows a paged list of short videos for the id and title received through the Intent, loading the
 * first page at creation and later pages from a footer button. LoadVideosTask fetches one page on
 * a background thread through GardatraApi.getShortVideos, using the created value of the last
 * loaded item as its cursor, then on the UI thread appends the page to videoItems, which the
 * adapter reads directly, and sets the footer state. An empty cursor marks the first page: it uses
 * the full-screen loading view and, if it fails, schedules the activity to finish. Tapping a row's
 * thumbnail plays the video; tapping elsewhere in the row opens the detail screen.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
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
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ProgramDetailNewContent;
import com.gardatra.content.ProgramListContent;
import com.gardatra.custom.LoadMoreFooter;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class MicroVideoThirdActivity extends Activity{
	private LinearLayout loadingView;	
	private ListView listView=null;
	private VideoListAdapter adapter;
	private TextView titleView = null;
	private RelativeLayout backButton = null;
	private String videoId,videoTitle;
	private BitmapFileCache imageLoadCallback = new BitmapFileCache();
	private LoadMoreFooter loadMoreHelper;
	/**
	 * Grows by appending each loaded page and is never cleared here, so it holds all pages so far
	 * in order; the footer uses its last item as the next cursor.
	 */
	private ArrayList<ProgramDetailNewContent.BaseInfo> videoItems=new ArrayList<ProgramDetailNewContent.BaseInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent=getIntent();
		videoId=intent.getStringExtra("INTENT_VIDEO_ID_KEY");
		videoTitle=intent.getStringExtra("INTENT_VIDEO_TITLE_KEY");
		
		setContentView(R.layout.gardatra_micro_video_first_activity);
		initViews();
		// The empty cursor requests the first page; initViews must run first because onPreExecute
		// uses loadingView and loadMoreHelper.
		new LoadVideosTask("").execute();
	}

	public void initViews() {
		listView=(ListView) findViewById(R.id.micro_video_list);
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleView.setText(videoTitle);

		backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		TextView hint=(TextView)findViewById(R.id.wait_loading_text);
		hint.setTextColor(Color.WHITE);
		adapter=new VideoListAdapter();
		loadMoreHelper = new LoadMoreFooter(this,listView,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no items yet the tap does nothing; otherwise the last item's created value
				// is the cursor, so after 20 loaded rows the 20th row's value asks for the page
				// after it.
				if(videoItems!=null&&videoItems.size()>0){
					ProgramDetailNewContent.BaseInfo tmp=videoItems.get(videoItems.size()-1);
					new LoadVideosTask(tmp.getCreated()).execute();
				}
			}
		});
		loadMoreHelper.setFooterTextColor(Color.WHITE);
		listView.setOnItemClickListener(adapter);
		listView.setAdapter(adapter);
	}
	protected void onDestroy() {
		imageLoadCallback.finalize();
		super.onDestroy();
	}
	public class VideoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		@Override
		public int getCount() {
			return (videoItems==null)?0:videoItems.size();
		}
		@Override
		public Object getItem(int position) {
			return (videoItems==null)?null:videoItems.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
				convertView=getLayoutInflater().inflate(R.layout.gardatra_micro_video_third_listarray,null);
				holder = new ViewHolder();
				
				holder.thumbnailView = (ImageView) convertView.findViewById(R.id.micro_video_type_pic);		        
		        holder.nameView=(TextView) convertView.findViewById(R.id.micro_video_name);	
		        holder.createTimeView=(TextView) convertView.findViewById(R.id.micro_video_create_time);
		        holder.fromView=(TextView) convertView.findViewById(R.id.micro_video_from);
		        holder.durationView=(TextView) convertView.findViewById(R.id.micro_video_duration);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ProgramDetailNewContent.BaseInfo item=(ProgramDetailNewContent.BaseInfo)getItem(position);

			ImageLoader.getInstance().display(item.getYouku_still(), holder.thumbnailView, AppCache.getMicroVideoThirdBitmap(), imageLoadCallback);

			// A new listener is attached on every bind, capturing this position's item, so a
			// recycled row's thumbnail plays the video it now shows.
			holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppHelper.playItem(MicroVideoThirdActivity.this,item.getId(),item.getProgram_name(),"INTENT_TYPE_VIDEO");
				}
			});
			holder.nameView.setText(item.getProgram_name());
			holder.createTimeView.setText(item.getCreated_formated());
			holder.durationView.setText(item.getSeconds());
			// An empty site name clears the text so a recycled row does not keep the previous
			// row's label; otherwise the name gets a fixed prefix.
			if(!item.getFrom_site().equals("")){
				holder.fromView.setText("来自"+item.getFrom_site());
			}else{
				holder.fromView.setText("");
			}
			return convertView;
		}
		
		public class ViewHolder {
			ImageView thumbnailView;
			TextView nameView;
			TextView createTimeView;
			TextView fromView;
			TextView durationView;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			ProgramDetailNewContent.BaseInfo item=(ProgramDetailNewContent.BaseInfo)getItem(arg2);
			// Row taps open the detail screen, while thumbnail taps are taken by the listener set
			// in getView.
			AppHelper.openMicroVideoDetail(MicroVideoThirdActivity.this,item.getId(),item.getProgram_name());
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.pause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.resume(this);
	}
	// An empty lastId loads the first page; otherwise the page after that item.
	public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

		ProgramListContent program;
		private String lastId="";

		LoadVideosTask(String lastId) {
			this.lastId = lastId;
		}

		/**
		 * Runs on the background thread and leaves its result in the program field, which
		 * showVideos reads later on the UI thread.
		 */
		protected  Void fetchVideos(Void... v) {
			program=GardatraApi.getShortVideos(videoId,lastId);
			return null;
		}

		protected void showVideos(Void v){
			// Hidden whatever the outcome, so the full-screen loading view never stays up after a
			// first-page fetch.
			loadingView.setVisibility(View.INVISIBLE);
			// Items are appended only when handleResponse accepts the response and it carries
			// data.
			if(AppHelper.handleResponse(program, MicroVideoThirdActivity.this, false)&&program.getData()!=null){
				videoItems.addAll(program.getData());
				// a short page means there is nothing more to load
				if (program.getData().size() < 20) {
					// E.g. pages of 20, 20 and 7 items: the first two leave the button ready and
					// the 7-item page resets the footer; if the last full page of 20 is followed
					// by a tap that returns 0 items, 0 < 20 resets it then.
					loadMoreHelper.reset();
				} else {
					loadMoreHelper.showReady();
				}
				// Must follow addAll so the list redraws with the new rows.
				adapter.notifyDataSetChanged();
			}else{
				// A failed first page leaves nothing to show, so the screen is closed; a failed
				// later page keeps the rows already loaded and re-arms the button for a retry.
				if (lastId.equals("")) {
					IKanApplication.scheduleFinish(MicroVideoThirdActivity.this);
				} else {
					loadMoreHelper.showReady();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The first page uses the full-screen loading view; later pages show the loading state
			// in the footer instead.
			if (lastId.equals("")) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				loadMoreHelper.showLoading();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return fetchVideos(arg0);
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where showVideos may touch views and the list that the
			// adapter reads.
			showVideos(result);
			super.onPostExecute(result);
		}
	}
}
