/*
 * Shows the programs of one program list, fetched page by page in the background, and opens a
 * program's detail screen on tap. onCreate reads the list id, name and tag flag from the intent
 * and builds the views, and onResume starts the first ListLoadTask while nothing is loaded. Each
 * finished task appends its page to the shared listContent, which the adapter reads for its row
 * count and rows. The task then turns the footer into a load-more button or hides it.
 * pendingLoadTask allows one load at a time: it is set when a task starts and cleared once its
 * result is shown.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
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

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ProgramDetailNewContent;
import com.gardatra.content.ProgramListContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

/**
 * 节目单剧集展示
 */
public class ProgramListActivity extends Activity {

	/**
	 * Chooses how a ListLoadTask shows loading and handles failure. The first page uses the
	 * full-area loadingView and closes the screen on failure. A later page uses the footer spinner
	 * and restores the button on failure so the user can retry.
	 */
	private static final int MODE_FIRST_PAGE = 0;
	private static final int MODE_LOAD_MORE = 1;

	private String listId;  	// 节目单id
	private String listName;	// 节目单名称

	private RelativeLayout titleBackButton; // title区域回退按钮
	private TextView titleNameView;			// 节目单名称
	private LinearLayout loadingView; 		// 初次加载主内容区域loading Icon
	private ListView programListView; 		// 列表
	private View loadMoreView = null; 		// loadmore view
	private ProgressBar loadMoreProgress; 	// 加载过程中样式按钮
	private TextView loadMoreText; 			// 点击加载更多button
	private RelativeLayout loadMoreRoot = null; 	// loadmore div container

	private LayoutInflater inflater; 		// 用于动态加载layout xml
	private ProgramListAdapter adapter; 	// 列表数据adapter
	/**
	 * Non-null while a load runs. onResume and the footer click listener both check it, so a
	 * second request is never started before the first has shown its result.
	 */
	private ListLoadTask pendingLoadTask = null;   // 当前加载任务
	/**
	 * When true, pages come from the tag endpoint, which also takes the list name.
	 */
	private boolean fromTag = false;		// TAG中进入
	/**
	 * Null until the first page loads successfully; afterwards it holds every row fetched so far,
	 * with pages appended in the order they arrive.
	 */
	private ProgramListContent listContent = null; 	// 全局节目单内容
	private BitmapFileCache imageLoadingListener = new BitmapFileCache(); // 异步图片加载管理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		Intent intent = getIntent();
		this.listId = intent.getStringExtra("INTENT_VIDEO_LIST_ID_KEY");
		this.listName = intent.getStringExtra("INTENT_VIDEO_LIST_NAME_KEY");
		this.fromTag = intent.getBooleanExtra("isFromTag", false);
		this.inflater = LayoutInflater.from(this);

		setContentView(R.layout.program_list_activity);
		initViews();
	}

	/**
	 * UI初始化
	 */
	public void initViews() {
		titleBackButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		titleNameView = (TextView) findViewById(R.id.gardatra_second_title_name);
		if (this.listName != null) {
			// Long names get the smaller size: a weighted count of 12 or more sets 14dip, and
			// anything shorter sets 16dip.
			if (AppHelper.countWeightedChars(this.listName) >= 12) {
				titleNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			} else {
				titleNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			}
			titleNameView.setText(this.listName);
		}
		
		// 加载主内容区域
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		((TextView) findViewById(R.id.wait_loading_text)).setTextColor(Color
				.WHITE);
		programListView = (ListView) findViewById(R.id.program_list);
		
		// 创建载入更多视图
		loadMoreView = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar) loadMoreView
				.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) loadMoreView
				.findViewById(R.id.gardatra_list_load_text);
		loadMoreText.setTextColor(Color.WHITE);
		loadMoreRoot = (RelativeLayout) loadMoreView
				.findViewById(R.id.gardatra_list_loadmore_root);
		programListView.addFooterView(loadMoreView); // 把载入更多结构添加到列表中
		adapter = new ProgramListAdapter();
		programListView.setAdapter(adapter);
		programListView.setOnItemClickListener(adapter);
		
		// 初始化隐藏loadmore按钮ui
		hideLoadMore();
	}

	/**
	 * 统计代码，页面focuse不展现时
	 */
	@Override
	protected void onPause() {
		PageTracker.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		imageLoadingListener.finalize();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Loads the first page only while nothing has been loaded and no task is running.
		// Returning to the screen therefore keeps the rows already fetched and does not reload
		// them.
		if (listContent == null && this.pendingLoadTask == null) {
			this.pendingLoadTask = new ListLoadTask(1, MODE_FIRST_PAGE);
			this.pendingLoadTask.execute();
		}
		PageTracker.onResume(this);
		super.onResume();
	}
	
	/**
	 * 显示loadmore按钮
	 */
	public void showLoadMoreButton() {
		this.loadMoreProgress.setVisibility(View.INVISIBLE);
		this.loadMoreText.setText("点击加载更多");
		this.loadMoreRoot.setClickable(true);
		final ProgramListActivity activity = this;
		this.loadMoreRoot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (activity.pendingLoadTask == null) {
					// Pages hold 20 rows, so the next page number follows from the rows held: 40
					// rows gives 40 / 20 + 1 = 3.
					int nextPageNo = listContent.getData().size() / 20 + 1;
					activity.pendingLoadTask = new ListLoadTask(nextPageNo,
							MODE_LOAD_MORE);
					activity.pendingLoadTask.execute();
				}
			}
		});
		this.loadMoreText.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.loadMoreRoot
				.getLayoutParams();
		// Restores the footer to 50dp, since hideLoadMore shrinks it to zero height.
		params.height = AppHelper.dpToPx(50);
		this.loadMoreRoot.setLayoutParams(params);
		this.programListView.setFooterDividersEnabled(true);
	}

	/**
	 * 隐藏loadmore
	 */
	public void hideLoadMore() {
		this.loadMoreProgress.setVisibility(View.GONE);
		this.loadMoreText.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.loadMoreRoot
				.getLayoutParams();
		// Zero height collapses the footer, so no empty row shows after the last program.
		params.height = 0;
		this.programListView.setFooterDividersEnabled(false);
		this.loadMoreRoot.setClickable(false);
	}

	/**
	 * 显示loadmore过渡状态
	 */
	public void showLoadMoreProgress() {
		this.loadMoreProgress.setVisibility(View.VISIBLE);
		this.loadMoreText.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.loadMoreRoot
				.getLayoutParams();
		params.height = AppHelper.dpToPx(50);
		this.programListView.setFooterDividersEnabled(true);
		// Not clickable while the spinner shows, so taps during a load do nothing.
		this.loadMoreRoot.setClickable(false);
	}

	/**
	 * 节目单内容加载任务
	 */
	public class ListLoadTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Page returned by the server. It is filled on the background thread and read in
		 * showResult on the UI thread.
		 */
		private ProgramListContent content;
		private int pageIndex = 0;
		private int mode;

		ListLoadTask(int pageIndex, int mode) {
			this.pageIndex = pageIndex;
			this.mode = mode;
		}

		/**
		 * Runs off the UI thread through doInBackground. It picks the tag or plain endpoint by
		 * fromTag and only stores the response.
		 */
		protected Void loadPage(Void... params) {
			if (fromTag) {
				this.content = GardatraApi.getTagProgramList(listName, listId, this.pageIndex);
			} else {
				this.content = GardatraApi.getProgramList(listId, this.pageIndex);
			}
			return null;
		}

		protected void showResult(Void result) {
			if (this.mode == ProgramListActivity.MODE_FIRST_PAGE) {
				loadingView.setVisibility(View.GONE);
			}
			// A page counts as loaded only when handleResponse accepts it and it carries a data
			// list. Its rows are then appended and never replace earlier pages.
			if (AppHelper.handleResponse(this.content, ProgramListActivity.this, false)
					&& this.content.getData() != null) {
				if (listContent == null) {
					listContent = new ProgramListContent();
				}
				listContent.getData().addAll(this.content.getData());
				adapter.notifyDataSetChanged();
				// A page shorter than 20 rows is treated as the last: 20 rows show the button,
				// while 7 rows hide it. A full last page shows the button once more, and if the
				// next request brings back fewer than 20 rows the button is hidden then.
				if (this.content.getData().size() < 20) {
					hideLoadMore();
				} else {
					showLoadMoreButton();
				}
			} else if (this.mode == ProgramListActivity.MODE_FIRST_PAGE) {
				IKanApplication.scheduleFinish(ProgramListActivity.this);
			} else {
				showLoadMoreButton();
			}
			// Cleared only after the footer state is set; from then on an onResume or footer click
			// may start another task.
			ProgramListActivity.this.pendingLoadTask = null;
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// The first page covers the whole content area with the loading view, while a later
			// page only swaps the footer to its spinner.
			if (this.mode == MODE_FIRST_PAGE) {
				loadingView.setVisibility(View.VISIBLE);
			} else {
				showLoadMoreProgress();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadPage(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}
	}

	/**
	 * 节目单剧集适配器
	 */
	public class ProgramListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Counts only data rows; the ListView adds the footer row itself.
		 */
		public int getCount() {
			int count = 0;
			if (listContent != null && listContent.getData() != null) {
				count = listContent.getData().size();
			}
			return count;
		}

		/**
		 * getView and onItemClick read rows from listContent by position directly, so no item or
		 * id is exposed here.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public class ProgramItemHolder {
			ImageView thumbnail;
			ImageView star;
			TextView name, rateNum, rate, length, describe1, describe2,
					describe3, describe4;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ProgramItemHolder holder;
			// Reuses a recycled row and its holder when one is given; otherwise a new row is
			// inflated and its child views are looked up once.
			if (convertView == null) {
				view = inflater.inflate(R.layout.program_list_listarray, null);
				holder = new ProgramItemHolder();
				holder.thumbnail = (ImageView) view.findViewById(R.id.program_image);
				holder.name = (TextView) view.findViewById(R.id.program_name);
				holder.rateNum = (TextView) view.findViewById(R.id.program_rate_num);
				holder.rate = (TextView) view.findViewById(R.id.program_rate);
				holder.star = (ImageView) view.findViewById(R.id.program_rate_star);
				holder.length = (TextView) view.findViewById(R.id.program_length);
				holder.describe1 = (TextView) view.findViewById(R.id.program_describe_1);
				holder.describe2 = (TextView) view.findViewById(R.id.program_describe_2);
				holder.describe3 = (TextView) view.findViewById(R.id.program_describe_3);
				holder.describe4 = (TextView) view.findViewById(R.id.program_describe_4);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ProgramItemHolder) convertView.getTag();
			}

			// Every visibility below is set again on each call, because a recycled row keeps the
			// state left by the program it showed before.
			holder.length.setVisibility(View.GONE);
			ProgramDetailNewContent.BaseInfo base = listContent
					.getData().get(position);
			ImageLoader.getInstance().display(base.getYouku_still(), holder.thumbnail,
					AppCache.getHaibaoBitmap(), imageLoadingListener);
			holder.name.setText(base.getProgram_name());
			// 这两种类型优先显示豆瓣评分，其余优先显示优酷评分
			if (base.getProgram_type().equals("4fb368f5e419be0818000016")
					|| base.getProgram_type().equals("506013b4e419bede68000002")) {

				// A score is shown only when it is non-null, non-empty and not "0". If neither
				// getDouban_score nor getYouku_score passes, the star, label and number are all
				// hidden.
				if (base.getDouban_score() != null
						&& !base.getDouban_score().equals("")
						&& !base.getDouban_score().equals("0")) {
					holder.rate.setText("豆瓣评分");
					holder.rateNum.setText(base.getDouban_score());
					holder.star.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);
				} else if (base.getYouku_score() != null
						&& !base.getYouku_score().equals("")
						&& !base.getYouku_score().equals("0")) {
					holder.rate.setText("优酷评分");
					holder.rateNum.setText(base.getYouku_score());
					holder.star.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);
				} else {
					holder.rate.setVisibility(View.GONE);
					holder.rateNum.setVisibility(View.GONE);
					holder.star.setVisibility(View.GONE);
				}
			} else {
				// Same validity rule in the other order: getYouku_score first, with
				// getDouban_score as the fallback.
				if (base.getYouku_score() != null
						&& !base.getYouku_score().equals("")
						&& !base.getYouku_score().equals("0")) {
					holder.rate.setText("优酷评分");
					holder.rateNum.setText(base.getYouku_score());
					holder.star.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);
				} else if (base.getDouban_score() != null
						&& !base.getDouban_score().equals("")
						&& !base.getDouban_score().equals("0")) {
					holder.rate.setText("豆瓣评分");
					holder.rateNum.setText(base.getDouban_score());
					holder.star.setVisibility(View.VISIBLE);
					holder.rate.setVisibility(View.VISIBLE);
					holder.rateNum.setVisibility(View.VISIBLE);
				} else {
					holder.rate.setVisibility(View.GONE);
					holder.rateNum.setVisibility(View.GONE);
					holder.star.setVisibility(View.GONE);
				}
			}

			// All four description lines start visible, and each branch below hides those whose
			// field is empty or that its type does not use.
			holder.describe1.setVisibility(View.VISIBLE);
			holder.describe2.setVisibility(View.VISIBLE);
			holder.describe3.setVisibility(View.VISIBLE);
			holder.describe4.setVisibility(View.VISIBLE);

			// The description layout depends on the program type id. One id shows tags, area, host
			// and latest issue, and four ids show director, writer, actor and tags. Two more show
			// tags with either area or host, and any other type shows no description.
			if (base.getProgram_type().equals("4f751caae58a3aee64000001")) {
				if (base.getProgram_tags() != null
						&& !base.getProgram_tags().equals("")) {
					holder.describe1.setText("类型:" + base.getProgram_tags());
				} else {
					holder.describe1.setVisibility(View.GONE);
				}
				if (base.getArea() != null && !base.getArea().equals("")) {
					holder.describe2.setText("地区:" + base.getArea());
				} else {
					holder.describe2.setVisibility(View.GONE);
				}
				if (base.getHost() != null && !base.getHost().equals("")) {
					holder.describe3.setText("主持人:" + base.getHost());
				} else {
					holder.describe3.setVisibility(View.GONE);
				}
				if (base.getLastest_issue() != null
						&& !base.getLastest_issue().equals("")) {
					holder.describe4.setText(base.getLastest_issue());
				} else {
					holder.describe4.setVisibility(View.GONE);
				}

			} else if (base.getProgram_type().equals("4fb368f5e419be0818000016")
					|| base.getProgram_type().equals("506013b4e419bede68000002")
					|| base.getProgram_type().equals("4fb36911e419beed200001e0")
					|| base.getProgram_type().equals("506263afe419be6e73000007")) {
				if (base.getDirector() != null
						&& !base.getDirector().equals("")) {
					holder.describe1.setText("导演:" + base.getDirector());
				} else {
					holder.describe1.setVisibility(View.GONE);
				}
				if (base.getWriter() != null && !base.getWriter().equals("")) {
					holder.describe2.setText("编剧:" + base.getWriter());
				} else {
					holder.describe2.setVisibility(View.GONE);
				}
				if (base.getActor() != null && !base.getActor().equals("")) {
					holder.describe3.setText("主演:" + base.getActor());
				} else {
					holder.describe3.setVisibility(View.GONE);
				}
				if (base.getProgram_tags() != null
						&& !base.getProgram_tags().equals("")) {
					holder.describe4.setText("类型:" + base.getProgram_tags());
				} else {
					holder.describe4.setVisibility(View.GONE);
				}
			} else if (base.getProgram_type().equals("50626399e419be7d73000006")) {
				if (base.getProgram_tags() != null
						&& !base.getProgram_tags().equals("")) {
					holder.describe1.setText("类型:" + base.getProgram_tags());
				} else {
					holder.describe1.setVisibility(View.GONE);
				}
				if (base.getArea() != null && !base.getArea().equals("")) {
					holder.describe2.setText("地区:" + base.getArea());
				} else {
					holder.describe2.setVisibility(View.GONE);
				}
				// Only two lines are used for this type, so the last two are hidden.
				holder.describe3.setVisibility(View.GONE);
				holder.describe4.setVisibility(View.GONE);
			} else if (base.getProgram_type().equals("506263a6e419be597300006f")) {
				if (base.getProgram_tags() != null
						&& !base.getProgram_tags().equals("")) {
					holder.describe1.setText("类型:" + base.getProgram_tags());
				} else {
					holder.describe1.setVisibility(View.GONE);
				}
				if (base.getHost() != null && !base.getHost().equals("")) {
					holder.describe2.setText("主持人:" + base.getHost());
				} else {
					holder.describe2.setVisibility(View.GONE);
				}
				holder.describe3.setVisibility(View.GONE);
				holder.describe4.setVisibility(View.GONE);

			} else {
				holder.describe1.setVisibility(View.GONE);
				holder.describe2.setVisibility(View.GONE);
				holder.describe3.setVisibility(View.GONE);
				holder.describe4.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The load-more footer sits at position getCount(), so taps on it or past the data are
			// ignored here; the footer has its own click listener.
			if (position >= getCount()) {
				return;
			}
			ProgramDetailNewContent.BaseInfo info = listContent
					.getData().get(position);
			// Opens the detail screen with the tapped program's id and name taken from the same
			// listContent row that getView drew.
			AppHelper.openProgramDetail(ProgramListActivity.this, info.getId(), info.getProgram_name());
		}

	}

}
