/*
 * Shows program search results in a list whose footer, when tapped, fetches the next page of the
 * same search in the background and appends it. setSearchResults replaces the shared programs list
 * with a first batch, and refreshList then sets the footer state from the list size. Tapping the
 * footer starts SearchTask, whose onPostExecute appends new items or resets the footer so the user
 * can retry. ProgramAdapter renders that same list and opens a program's detail on tap.
 * onCreateView must run before setSearchResults or refreshList, because those touch the list view
 * and footer views created there.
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
import com.gardatra.content.ProgramContent;
import com.gardatra.content.SearchProgramResultContent;
import com.gardatra.content.SearchResultContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class SearchProgramFragment extends Fragment {
	private ListView listView = null;
	private TextView emptyHintView = null;
	private ProgramAdapter adapter = null;
	private SearchTask searchTask = null;
	/**
	 * Shared by the adapter and SearchTask, and appended to only in onPostExecute, which runs on
	 * the UI thread.
	 */
	private ArrayList<ProgramContent> programs = new ArrayList<ProgramContent>();
	private UserProfile userProfile = null;
	private Activity activity = null;
	private BitmapFileCache helper = new BitmapFileCache();
	private LayoutInflater inflater = null;

	/**
	 * Holds the keyword from the last setSearchResults call, which footer taps reuse to fetch
	 * further pages of that search.
	 */
	private String keyword = "";
	private RelativeLayout loadMoreRoot = null;
	private TextView loadMoreText = null;
	private ProgressBar loadMoreProgress = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Cancelling the pending fetch stops an older page from being appended to the new results. A
	 * null list leaves the list empty, so the empty hint shows.
	 */
	public void setSearchResults(String keyword, ArrayList<ProgramContent> programs) {
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}

		this.programs.clear();
		this.keyword = keyword;
		
		if (programs != null) {
			this.programs.addAll(programs);
		}

		refreshList(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Read on each resume. SearchTask sends its id and city code, or empty strings when no
		// user is cached.
		userProfile = AppCache.getCurrentUser();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		helper.finalize();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter is kept when the view is recreated, so it still reads the same programs
		// list.
		if (adapter == null) {
			adapter = new ProgramAdapter();
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = this.inflater.inflate(R.layout.gardatra_search_program, container, false);
		listView = (ListView) view.findViewById(R.id.gardatra_search_program_list);
		emptyHintView = (TextView) view.findViewById(R.id.gardatra_search_program_empty_hint);
		emptyHintView.setVisibility(View.INVISIBLE);

		// Must run after listView is found, since the footer is added to it.
		setupFooter(inflater);

		return view;
	}

	public void refreshList(boolean scrollListToTop) {
		// A full page of 20 suggests more results may follow
		if (programs.size() != 0 && programs.size() % 20 == 0) {
			showLoadMore();
		} else {
			hideFooter();
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		if (scrollListToTop) {
			listView.setSelection(0);
		}

		if (programs.size() == 0) {
			emptyHintView.setVisibility(View.VISIBLE);
		} else {
			emptyHintView.setVisibility(View.INVISIBLE);
		}
	}

	private void setupFooter(LayoutInflater inflater) {
		// Inflated once and never removed. The footer is shown or hidden by changing its height.
		View view = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar) view.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) view.findViewById(R.id.gardatra_list_load_text);
		loadMoreRoot = (RelativeLayout) view.findViewById(R.id.gardatra_list_loadmore_root);
		listView.addFooterView(view);

		hideFooter();
	}

	public void showLoadMore() {
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchTask != null) {
					searchTask.cancel(true);
					searchTask = null;
				}

				// Pages start at 1 and hold 20 items each, so 40 loaded items requests page 3.
				int page = (programs.size() / 20) + 1; 
				searchTask = new SearchTask(keyword, page);
				searchTask.execute();
			}
		});

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(params);
		loadMoreProgress.setVisibility(View.INVISIBLE);
		listView.setFooterDividersEnabled(true);
	}

	public void showLoading() {
		loadMoreText.setVisibility(View.INVISIBLE);
		// Clearing the listener while loading stops repeated taps from starting more fetches.
		loadMoreRoot.setOnClickListener(null);
		loadMoreProgress.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		params.height = AppHelper.dpToPx(50.0F);
		loadMoreRoot.setLayoutParams(params);
		listView.setFooterDividersEnabled(true);
	}

	public void hideFooter() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		// Replaces the load-more listener with one that does nothing, so taps on the collapsed
		// footer start no fetch.
		loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loadMoreRoot.getLayoutParams();
		// A height of 0 collapses the footer while it stays attached to the list.
		params.height = 0;
		loadMoreRoot.setLayoutParams(params);
		listView.setFooterDividersEnabled(false);
	}

	private class SearchTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Written on the background thread and read in onPostExecute.
		 */
		private SearchProgramResultContent result = null;
		private String keyword = "";
		private int page = 0;
		
		public SearchTask(String keyword, int page) {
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
			String userId = "";
			String cityCode = "";

			if (userProfile != null) {
				userId = userProfile.getId();
				cityCode = userProfile.getCity_code();
			}
			
			result = GardatraApi.searchPrograms(keyword, page, userId, cityCode);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// When handleResponse returns false or no data comes back, the footer returns to
			// load-more so the user can retry. An empty item page ends paging by hiding the
			// footer.
			if (AppHelper.handleResponse(this.result, activity, true)) {
				SearchResultContent.SearchProgramResult results = this.result.getData();

				if (results != null) {
					ArrayList<ProgramContent> searchPrograms = results.getItems();
					if (searchPrograms != null && !searchPrograms.isEmpty()) {
						programs.addAll(searchPrograms);
						// Passing false keeps the scroll position. refreshList shows the footer
						// again only if the new total is a multiple of 20.
						refreshList(false);
					} else {
						hideFooter();
					}
				} else {
					showLoadMore();
				}
			} else {
				showLoadMore();
			}
		}
	}

	public class ProgramAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return (programs == null) ? 0 : programs.size();
		}

		@Override
		public Object getItem(int position) {
			// A tap on the footer row arrives with position equal to programs.size(), so this
			// returns null and onItemClick ignores it.
			if (programs == null || position >= programs.size()) {
				return null;
			}

			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gardatra_search_program_listarry, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.gardatra_search_program_image);
				holder.name = (TextView) convertView.findViewById(R.id.gardatra_search_program_name);
				holder.imageRoot = (RelativeLayout) convertView.findViewById(R.id.gardatra_search_program_image_root);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ProgramContent program = (ProgramContent) getItem(position);
			holder.name.setText(program.getProgram_name());
			String imageUrl = program.getProgram_pic_list();
			// A program with an empty picture URL has its image container removed from the row
			// layout.
			if (imageUrl.equals("")) {
				holder.imageRoot.setVisibility(View.GONE);
			} else {
				holder.imageRoot.setVisibility(View.VISIBLE);

				ImageLoader imageLoader = ImageLoader.getInstance();
				// The cached program icon is passed along with helper, the fragment's bitmap file
				// cache.
				imageLoader.display(imageUrl, holder.image, AppCache.getProgramIconBitmap(), helper);
			}

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ProgramContent program = (ProgramContent) getItem(position);
			if (program != null) {
				AppHelper.openProgramDetail(activity, program.getId(), program.getProgram_name());
			}
		}

		/**
		 * Stored in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			private ImageView image;
			private TextView name;
			private RelativeLayout imageRoot;
		}
	}
}
