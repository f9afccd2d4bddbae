/*
 * Shows a topic's pictures in a list, three to a row, fetching them page by page through
 * ApiClient. The first resume loads page 1, and each tap on the list footer raises the page number
 * and runs another PictureLoadTask. The footer alternates between a spinner and a tap-to-load
 * button. The task's result handler re-arms the footer, removes it, or rolls the page back on
 * failure, then appends the pictures to PictureAdapter, which packs them into rows of square
 * cells. setTopic must run before the first load, since topicId is only read then.
 */
package com.gardatra.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.ui.R;
import com.solmevia.common.AppCache;
import com.gardatra.base.AppHelper;
import com.gardatra.content.TopicProgramPictureList;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.ApiClient;

import java.util.ArrayList;

public class TopicProgramPictureFragment extends BaseTopicFragment {

	/**
	 * Cells per row, used for row grouping, holder array sizes and the cells inflated per row
	 * view.
	 */
	private static final int COLUMN_COUNT = 3;

	private String topicId = "";
	private String topicName = "";
	private PictureAdapter adapter = null;

	private ListView listView5 = null;
	private LinearLayout footerRoot = null;
	private TextView  footerText = null;
	private ProgressBar footerProgress = null;
	private boolean firstLoad = true;
	/**
	 * Page of the most recent request; it is moved back by one when that request fails, so the
	 * next tap retries it.
	 */
	private int page = 1;
	/**
	 * Non-null only while a tapped load is running, so repeated taps start no second request.
	 */
	private PictureLoadTask loadTask = null;

	public void setTopic(int index, String id, String name) {
		setTabIndex(index);
		topicId = id;
		topicName = name;
	}
	
	@Override
	public void onViewCreated(View arg0, Bundle arg1) {
		super.onViewCreated(arg0, arg1);
		
		// The adapter outlives view recreation, so rows already loaded are shown again instead of
		// reloading.
		if (null == adapter) {
			adapter = new PictureAdapter();
		}
		listView5.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(
				R.layout.gardatra_topic_program_picture, container, false);
		listView5 = (ListView)view.findViewById(R.id.gardatra_topic_program_picture_list);
		setListView(listView5);
		// The footer is attached here, before onViewCreated sets the adapter, because ListView on
		// older platform versions rejects footers added after setAdapter.
		addLoadMoreFooter(listView5);
	
		return view;
	}
	
	private void addLoadMoreFooter(ListView listView) {
		if (null != listView) {
			View temp = layoutInflater.inflate(R.layout.gardatra_topic_program_picture_more_listarray, null);
			footerRoot = (LinearLayout) temp.findViewById(R.id.gardatra_topic_program_picture_more_root);
			footerText = (TextView) temp.findViewById(R.id.gardatra_topic_program_picture_more_text);
			footerProgress = (ProgressBar) temp.findViewById(R.id.gardatra_topic_program_picture_more_progressbar);
			listView.addFooterView(temp);
		}
	}
	
	// Removes the load-more footer once there is nothing more to load.
	private void isCurrentTab() {
		listView5.removeFooterView(footerRoot);
	}
	
	private void showLoading() {
		// Clearing the listener means taps during a running load do nothing.
		footerRoot.setOnClickListener(null);
		footerText.setVisibility(View.INVISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
	}
	
	private void showLoadMoreButton() {
		footerRoot.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (null == loadTask) {
					// The page is incremented before the task starts, so a tap after page 1
					// requests page 2.
					page ++;	
					loadTask = new PictureLoadTask(page);
					loadTask.execute();
				}
			}
		});
		
		footerText.setVisibility(View.VISIBLE);
		footerText.setText("点击加载更早的图片");
		
		footerProgress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the first resume starts a load; later resumes keep what the adapter already holds.
		if (firstLoad) {
			firstLoad = false;
			new PictureLoadTask(page).execute();
		}
	}

	private class PictureLoadTask extends AsyncTask<Void, Void, Void> {
		private TopicProgramPictureList result = null;
		private int pageNum = 1;
		
		public PictureLoadTask(int page) {
			pageNum = page;
		}
		
		@Override
		protected void onPreExecute() {
			showLoading();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The response is kept in a field and read by handleResult on the UI thread.
			result = ApiClient.getTopicProgramPictureList(topicId, pageNum);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			handleResult(result);
		}
		
		protected void handleResult(Void result) {
			// Clearing this first lets the footer accept a new tap whatever the outcome below.
			loadTask = null;
			
			if (AppHelper.handleResponse(this.result, activity, true)) {
				if (null != this.result.getData()) {
					// A full page holds 9 pictures; fewer means this was the last page.
					if (this.result.getData().size() == 9) {
						showLoadMoreButton();
					} else {
						isCurrentTab();
					}

					adapter.addItems(this.result.getData());
					adapter.notifyDataSetChanged();
				} else {
					isCurrentTab();
				}
			} else {
				// Example: page 3 fails, page becomes 2, and the next tap increments it back to 3.
				page = pageNum - 1;
				showLoadMoreButton();
			}
		}
	}
	
	public class PictureAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		/**
		 * Each inner list is one row of at most COLUMN_COUNT pictures; only the last row can be
		 * short.
		 */
		private ArrayList<ArrayList<TopicProgramPictureList.TopicProgramPictureContent>> items =
				new ArrayList<ArrayList<TopicProgramPictureList.TopicProgramPictureContent>>();

		public void addItems(ArrayList<TopicProgramPictureList.TopicProgramPictureContent> i) {
			if ((null == i) || i.isEmpty()) {
				return;
			}

			ArrayList<TopicProgramPictureList.TopicProgramPictureContent> current = null;					
			// New pictures first fill the last row if it is short. Example: rows [a,b,c],[d] plus
			// e..i give [a,b,c],[d,e,f],[g,h,i].
			if (!items.isEmpty()) {
				current = items.get(items.size() - 1);
			}

			for (int k = 0; k < i.size(); k ++) {
				TopicProgramPictureList.TopicProgramPictureContent temp = i.get(k);
				// Null entries are skipped, so they take no cell.
				if (temp == null) {
					continue;
				}

				if ((null == current) || (current.size() >= COLUMN_COUNT)) {
					current = new ArrayList<TopicProgramPictureList.TopicProgramPictureContent>();
					items.add(current);
				}
				current.add(temp);
			}
		}

		@Override
		public int getCount() {
			// Counts rows, not pictures.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder holder = null;
			// A new row view gets COLUMN_COUNT cells inflated once; recycled views reuse them
			// through the holder.
			if (null == convertView) {
				holder = new ItemViewHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_picture_listarray, null);

				for (int k = 0; k < COLUMN_COUNT; k ++) {
					View temp = layoutInflater.inflate(R.layout.gardatra_topic_program_picture_listarray_item, null);
					holder.itemRoots[k] = (RelativeLayout)temp.findViewById(R.id.gardatra_topic_program_picture_item_root);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.itemRoots[k].getLayoutParams();
					// Each cell is one third of the width from AppHelper.calcWidthMinus with a
					// zero argument, and as tall as it is wide.
					param.width = (int)(0.3333f * AppHelper.calcWidthMinus(activity, 0));
					param.height = param.width;
					holder.itemRoots[k].setLayoutParams(param);
					// Cells start hidden and are shown only when bound to a picture.
					holder.itemRoots[k].setVisibility(View.INVISIBLE);
					holder.images[k] = (ImageView)temp.findViewById(R.id.gardatra_topic_program_picture_listarray_image);
					holder.bottomRoots[k] = (RelativeLayout)temp.findViewById(R.id.gardatra_topic_program_picture_listarray_bottom_root);
					holder.coolRoots[k] = (LinearLayout)temp.findViewById(R.id.gardatra_topic_program_picture_listarray_cool_root);
					holder.replyRoots[k] = (LinearLayout)temp.findViewById(R.id.gardatra_topic_program_picture_listarray_reply_root);
					holder.coolCounts[k] = (TextView)temp.findViewById(R.id.gardatra_topic_program_picture_listarray_cool_count);
					holder.replyCounts[k] = (TextView)temp.findViewById(R.id.gardatra_topic_program_picture_listarray_reply_count);
					
					LinearLayout.LayoutParams listParam = 
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Leaves a one-pixel gap after each cell.
					listParam.rightMargin = 1;
					((LinearLayout)convertView).addView(temp, listParam);
				}
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder)convertView.getTag();
			}

			
			ArrayList<TopicProgramPictureList.TopicProgramPictureContent> item =
					(ArrayList<TopicProgramPictureList.TopicProgramPictureContent>) getItem(position);
			if (null != item) {
				for (int k = 0; k < item.size(); k ++) {
					final TopicProgramPictureList.TopicProgramPictureContent content = item.get(k);
					// Cells are filled left to right from index 0 up to the row's size, so k never
					// exceeds COLUMN_COUNT - 1.
					holder.itemRoots[k].setVisibility(View.VISIBLE);
					holder.itemRoots[k].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Pictures with an empty URL do not open the reply screen.
							if (content == null || content.getUrl().equals("")) {
								return;
							}
							AppHelper.openTopicReply(activity, content.getId(), false,"图片");
						}
					});
					ImageLoader.getInstance().display(content.getPic_url(), holder.images[k], AppCache.getScreenThumbBitmap(), loader);
					// The count bar shows if either count is positive, each half hidden separately
					// when its count is zero.
					if (content.getVote_up() > 0 || content.getComment_count() > 0) {	
						holder.bottomRoots[k].setVisibility(View.VISIBLE);

						if (content.getVote_up() > 0) {
							holder.coolRoots[k].setVisibility(View.VISIBLE);
							holder.coolCounts[k].setText(content.getVote_up() + "");
						} else {
							holder.coolRoots[k].setVisibility(View.GONE);
						}
						
						if (content.getComment_count() > 0) {
							holder.replyRoots[k].setVisibility(View.VISIBLE);
							holder.replyCounts[k].setText(content.getComment_count() + "");
						} else {
							holder.replyRoots[k].setVisibility(View.GONE);
						}
					} else {
						// INVISIBLE keeps the bar's space, so cells without counts stay aligned
						// with those that have them.
						holder.bottomRoots[k].setVisibility(View.INVISIBLE);
					}
				}
				
				// A recycled view may still show cells from a fuller row; a row of one picture
				// hides cells 1 and 2.
				for (int k = item.size(); k < COLUMN_COUNT; k ++) {
					holder.itemRoots[k].setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
		}

		public class ItemViewHolder {
			/**
			 * Per-column view references, indexed by cell position 0 to COLUMN_COUNT - 1.
			 */
			private RelativeLayout[] itemRoots = new RelativeLayout[COLUMN_COUNT];
			private ImageView[] images = new ImageView[COLUMN_COUNT];
			private RelativeLayout[] bottomRoots = new RelativeLayout[COLUMN_COUNT];
			private LinearLayout[] coolRoots = new LinearLayout[COLUMN_COUNT];
			private LinearLayout[] replyRoots = new LinearLayout[COLUMN_COUNT];
			private TextView[] coolCounts = new TextView[COLUMN_COUNT];
			private TextView[] replyCounts = new TextView[COLUMN_COUNT];
		}

		public class TextHolder {
			TextView textView;
		}


	}

}
