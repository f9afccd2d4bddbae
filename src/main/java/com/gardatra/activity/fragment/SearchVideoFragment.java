/*
 * Shows video search results in a list and fetches further pages on demand. setSearchResults
 * replaces the keyword and the list, and cancels any pending fetch. refreshList then sets the list
 * footer: a non-empty list whose size is a multiple of 20 shows a tap-to-load footer, and any
 * other size collapses it. A footer tap runs SearchVideoTask, which fetches the next page in the
 * background, appends it and refreshes, or restores the footer for a retry on failure.
 * onCreateView must have run before setSearchResults or refreshList, because both use the views
 * without null checks.
 */
package com.gardatra.activity.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.SearchResultContent;
import com.gardatra.content.SearchVideoResultContent;
import com.gardatra.content.VideoContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class SearchVideoFragment extends Fragment {

	private ListView listView = null;

	private TextView emptyHint = null;

	private VideoListAdapter adapter = null;

	/**
	 * At most one page fetch is tracked; a new search or a new footer tap cancels the previous
	 * one.
	 */
	private SearchVideoTask loadMoreTask = null;

	/**
	 * Shared by the adapter and SearchVideoTask; pages are appended in the order they arrive.
	 */
	private ArrayList<VideoContent> videos = new ArrayList<VideoContent>();

	private UserProfile userProfile = null;

	private Activity activity = null;

	private BitmapFileCache imageRequestTracker = new BitmapFileCache();

	private LayoutInflater layoutInflater = null;

	/**
	 * Kept so that later pages are requested with the same keyword as the first results.
	 */
	private String keyword = "";

	private RelativeLayout loadMoreRoot = null;

	private TextView loadMoreText = null;

	private ProgressBar loadMoreProgress =null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setSearchResults(String keyword,ArrayList<VideoContent>videos){
		// A cancelled AsyncTask skips onPostExecute, so a late page for the old keyword is never
		// appended to the new results.
		if(loadMoreTask != null) {
			loadMoreTask.cancel(true);
			loadMoreTask = null;
		}
		this.videos.clear();
		this.keyword=keyword;
		if(videos!=null)
			this.videos.addAll(videos);
		this.refreshList(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume; while it is null, fetches send an empty user id and city
		// code.
		userProfile = AppCache.getCurrentUser();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageRequestTracker.finalize();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The adapter survives view recreation and reads the same videos list, so results are kept
		// when the view is rebuilt.
		if(adapter==null)
    		adapter = new VideoListAdapter();
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(adapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutInflater = inflater;
		View targetView = layoutInflater.inflate(R.layout.gardatra_search_video, container, false);
		listView = (ListView)targetView.findViewById(R.id.gardatra_search_video_list);
		emptyHint = (TextView)targetView.findViewById(R.id.gardatra_search_video_empty_hint);
		emptyHint.setVisibility(View.INVISIBLE);
		addLoadMoreFooter(inflater);
		return targetView;
	}

	public void refreshList(boolean reset2Top){
		// Any size that is not a multiple of 20 counts as the last page: 40 items show the footer,
		// 35 or 0 hide it.
		if (videos.size() != 0 && videos.size() % 20 == 0) {
			showLoadMore();
		} else {
			hideLoadMore();
		}
		if(adapter!=null)
			adapter.notifyDataSetChanged();
		// True for a new search; false when a page is appended, so the scroll position stays put.
		if(reset2Top)
			listView.setSelection(0);
		if(videos.size() == 0)
			emptyHint.setVisibility(View.VISIBLE);
		else 
			emptyHint.setVisibility(View.INVISIBLE);
			
	}
	private void addLoadMoreFooter(LayoutInflater inflater) {
		// The footer is added here, before onViewCreated sets the adapter.
		View loadFooter = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar) loadFooter.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) loadFooter.findViewById(R.id.gardatra_list_load_text);
		loadMoreRoot = (RelativeLayout) loadFooter.findViewById(R.id.gardatra_list_loadmore_root);
		listView.addFooterView(loadFooter);	
		// The footer starts collapsed until results arrive.
		hideLoadMore();
	}

	public void showLoadMore() {
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		// 点击
		loadMoreRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loadMoreTask != null) {
					loadMoreTask.cancel(true);
					loadMoreTask = null;
				}
				// With 40 items loaded this requests page 3, so pages count from 1 in blocks of
				// 20.
				int page = videos.size() / 20 + 1;
				loadMoreTask = new SearchVideoTask(keyword, page);
				loadMoreTask.execute();
				
			}
		});
		// This cast requires loadMoreRoot to sit inside a RelativeLayout in gardatra_list_loadmore;
		// the hide and loading paths depend on the same layout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		lp.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(lp);
		loadMoreProgress.setVisibility(View.INVISIBLE);
		listView.setFooterDividersEnabled(true);
	}

	public void showLoading() {
		loadMoreText.setVisibility(View.INVISIBLE);
		// The listener is removed during loading so a second tap cannot start another fetch.
		loadMoreRoot.setOnClickListener(null);
		loadMoreProgress.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		lp.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(lp);
		listView.setFooterDividersEnabled(true);
	}
	
	public void hideLoadMore() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		// A height of zero hides the footer while leaving it attached to the list.
		lp.height = 0;
		loadMoreRoot.setLayoutParams(lp);
		listView.setFooterDividersEnabled(false);
	}
	
	private class SearchVideoTask extends AsyncTask<Void, Void, Void> {
		private SearchVideoResultContent result = null;
    	private String keyword = "";
    	private int page = 0;

        public SearchVideoTask(String keyword,int page){
            this.keyword = keyword;
            this.page = page;
        }

    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Empty strings are sent when no user is cached.
			String userId = "";
			String cityCode = "";
			if(userProfile != null)
			{
				userId = userProfile.getId();
				cityCode = userProfile.getCity_code();
			}
			result = GardatraApi.searchVideos(this.keyword,this.page, userId, cityCode);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// On failure showLoadMore restores the tap listener, so the user can retry the same
			// page.
			boolean httpSuccess = AppHelper.handleResponse(result, activity, true);
			if (httpSuccess){
				SearchResultContent.SearchVideoResult data = result.getData();
				if (data != null) {
					ArrayList<VideoContent> videoContents = data.getItems();
					// An empty or missing page ends paging. A non-empty page goes through
					// refreshList, so a full page of 20 keeps the footer and a partial page hides
					// it.
					if (videoContents != null && !videoContents.isEmpty()) {
						videos.addAll(videoContents);
						refreshList(false);
					} else {
						hideLoadMore();
					}
				} else {
					hideLoadMore();
				}
			} else {
				showLoadMore();
			}
		}
	}
	
    public class VideoListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        @Override
        public int getCount() {
        	return (videos == null ? 0 : videos.size());
        }

        @Override
        public Object getItem(int position) {
        	// Returns null past the end, for example at the footer's position, which equals
        	// videos.size(); onItemClick then ignores the tap.
        	return (videos != null && position < videos.size() ? videos.get(position) : null);
        }

        @Override
        public long getItemId(int position) {
        	return position;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Recycled rows carry their ViewHolder in the tag, so views are looked up only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.gardatra_search_video_listarry, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.gardatra_search_video_name);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.gardatra_search_video_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// Only list positions reach getView, so video is never null here.
			VideoContent video = (VideoContent) getItem(position);
			viewHolder.nameView.setText(video.getTitle());
			
			//加载视频图片，未加载时显示默认图标
			ImageLoader.getInstance().display(video.getPic_url(),
					viewHolder.imageView,
					AppCache.getProgramIconBitmap(),
					imageRequestTracker);
			return convertView;
		}
    	
		class ViewHolder {
    		private TextView nameView;
    		private ImageView imageView;
    	}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			VideoContent video = (VideoContent)getItem(position);
			if(video != null) {
				AppHelper.openTopicReply(activity, video.getId(), true, "视频");
			}
		}
    }
}
