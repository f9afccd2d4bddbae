/*
 * Shows the side videos of one program as a list grouped under section headers, loaded once in the
 * background, and opens a video's reply screen on tap. onCreate reads the program id and title
 * from the intent extras and sets up the UITableView with a PeripheralAdapter. onResume starts a
 * PeripheralLoadTask while no data is held. The task stores the returned playlist types,
 * bindSections turns each one into a header plus its non-null videos, and the adapter flattens
 * these sections into list positions. A rejected response closes the screen.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ProgramPeripheralContent;
import com.gardatra.content.TopicProgramVedioContent;
import com.gardatra.custom.UITableView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧集预告片展示
 */
public class ProgramPeripheralActivity extends Activity {

	/**
	 * Row types returned by getItemViewType. A header always takes the first position of its
	 * section.
	 */
	private static final int VIEW_TYPE_SECTION = 0;
	private static final int VIEW_TYPE_VIDEO = 1;
	private static final int VIEW_TYPE_LOADING = 2;
	private RelativeLayout backButton = null; 	// title区域回退按钮
	private TextView titleView = null;			// title区域标题
	private RelativeLayout contentRoot = null; 	// 内容主区域
	private LinearLayout loadingView = null; 	// 初次加载提示界面
	private UITableView listView = null;		// 列表view
	private PeripheralAdapter adapter = null; 	// 列表数据adaptor
	/**
	 * Null until a load succeeds; onResume uses it to load only once.
	 */
	private ArrayList <ProgramPeripheralContent.ProgramVedioTypeList> playlistTypes = null; // 剧集下的播放列表类型
	private BitmapFileCache imageLoadingListener = new BitmapFileCache();	// 图片异步加载处理对象
	private String id = null;		// 剧集id
	private String playName = null;	// 剧集名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_program_peripheral);
		Intent intent = getIntent();
		this.id = intent.getExtras().getString("id");
		this.playName = intent.getExtras().getString("playname");
		initViews();
	}

	/**
	 * 界面初始化
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
		// An absent or empty name falls back to a fixed title.
		if (playName == null || playName.equals("")) {
			playName = "花絮/预告片";
		}
		titleView.setText(playName);
		// Loading提示文字设置
		((TextView) findViewById(R.id.wait_loading_text)).setTextColor(Color
				.WHITE);

		// 返回按钮初始化
		backButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 初始化主区域容器
		contentRoot = (RelativeLayout) findViewById(R.id.gardatra_program_peripheral_init_root);

		// 主内容area
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		listView = (UITableView) findViewById(R.id.gardatra_program_peripheral_list);
		listView.setItemClass(PeripheralAdapter.Section.class);
		adapter = new PeripheralAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}

	/**
	 * 剧集/预告片 列表加入section tag，区分列表分类
	 */
	private void bindSections(ArrayList<ProgramPeripheralContent.ProgramVedioTypeList> vtypes,
			PeripheralAdapter adapter) {
		// Clears first, so a reload replaces the sections instead of adding to them.
		adapter.clearSections();
		if (vtypes == null || vtypes.isEmpty() || adapter == null) {
			return;
		}
		for (int i = 0; i < vtypes.size(); i++) {
			ProgramPeripheralContent.ProgramVedioTypeList vlist = vtypes.get(i);
			String sectionName = vlist.getList_name();
			// A nameless list gets a default header, and that name is written back into the data.
			if (sectionName == null || sectionName.equals("")) {
				sectionName = "视频";
				vlist.setList_name(sectionName);
			}
			ArrayList<Object> items = filterNonNull(vlist.getItems() );
			// Lists with no non-null videos get no section, so every section holds at least one
			// item. getItemViewType and getItem rely on this when they read items.size().
			if (items != null && !items.isEmpty()) {
				adapter.addSection(sectionName, VIEW_TYPE_VIDEO, items);
			}
		}
	}

	/**
	 * Returns null for null or empty input, and returns an empty list when every entry is null;
	 * the caller checks both.
	 */
	private ArrayList<Object> filterNonNull(ArrayList<TopicProgramVedioContent> videos) {
		if (videos == null || videos.isEmpty()) {
			return null;
		}
		ArrayList<Object> items = new ArrayList<Object>();
		for (int i = 0; i < videos.size(); i++) {
			if (videos.get(i) == null) {
				continue;
			}
			items.add(videos.get(i));
		}
		return items;
	}

	/**
	 * 界面resume加载数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs the load only until data is stored; later resumes keep the current list.
		if (playlistTypes == null) {
			new PeripheralLoadTask().execute();
		}
		PageTracker.onResume(this);
	}

	/**
	 * 统计代码，页面focuse不展现时
	 */
	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	/**
	 * 销毁操作，释放图片
	 */
	@Override
	protected void onDestroy() {
		imageLoadingListener.finalize();
		super.onDestroy();
	}

	/**
	 * 剧集预告内容加载
	 */
	private class PeripheralLoadTask extends AsyncTask<Void, Void, Void> {

		private ProgramPeripheralContent result = null;

		protected Void loadData(Void... params) {
			this.result = GardatraApi.getProgramPeripheral(id);
			return null;
		}

		protected void showResult(Void result) {
			super.onPostExecute(result);
			// Hides the loading view and shows the content area whatever the outcome.
			loadingView.setVisibility(View.INVISIBLE);
			contentRoot.setVisibility(View.VISIBLE);
			// A response that handleResponse rejects closes the screen. Otherwise its data
			// replaces playlistTypes and the sections are rebuilt before the list is told to
			// refresh.
			if (!AppHelper.handleResponse(this.result, ProgramPeripheralActivity.this, false)) {
				IKanApplication.scheduleFinish(ProgramPeripheralActivity.this);
			} else  {
				playlistTypes = this.result.getData();
				bindSections(playlistTypes, adapter);
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
			contentRoot.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			return loadData(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

	}

	/**
	 * 预告片列表数据适配类
	 */
	public class PeripheralAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Sections in display order. Positions are counted through them in this order, each header
		 * first.
		 */
		private List<Section> sections = new ArrayList<Section>();

		public class VideoItemHolder {
			ImageView thumbnail = null;
			TextView title = null;
			TextView source = null;
		}

		public class SectionHeaderHolder {
			TextView titleView;
		}

		public class Section {
			String title;
			int viewType = 0;
			public ArrayList<Object> items = null;

			Section(String title, int viewType, ArrayList<Object> items) {
				this.title = title;
				this.viewType = viewType;
				this.items = items;
			}
		}

		protected View getSectionView(String title, int viewType,
				View convertView, ViewGroup parent) {
			View view = null;
			SectionHeaderHolder holder;
			if (convertView == null) {
				holder = new SectionHeaderHolder();
				view = getLayoutInflater().inflate(
						R.layout.gardatra_topic_program_home_section, null);
				holder.titleView = (TextView) view
						.findViewById(R.id.gardatra_topic_program_home_section_titleview);
				view.setTag(holder);
			} else {
				holder = (SectionHeaderHolder) convertView.getTag();
				view = convertView;
			}

			holder.titleView.setText(title);
			return view;
		}

		public void refresh() {
			clearSections();
		}

		public int getCount() {

			// Each section adds one header plus its items: sections of 2 and 3 videos give 1+2+1+3
			// = 7 rows.
			int total = 0;
			for (PeripheralAdapter.Section section : sections) {
				total++;
				if (section.items != null)
					total += section.items.size();
			}

			return total;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the two row types getView draws, header and video.
			return 2;
		}

		public int getItemViewType(int position) {

			// Walks the sections, subtracting each one's header-plus-items size until the position
			// falls inside one. With sections of 2 and 3 videos, position 3 is not below 3, so it
			// becomes 0 in the second section and is that section's header. Position 4 becomes 1,
			// the second section's first video. Past the end it returns -1.
			for (PeripheralAdapter.Section section : sections) {
				if (position == 0) {
					return VIEW_TYPE_SECTION;
				} else {
					int itemCount = section.items.size() + 1;
					if (position < itemCount) {
						return section.viewType;
					} else {
						position -= itemCount;
					}
				}
			}

			return -1;
		}

		public boolean isCollapsed() {
			return false;
		}

		public boolean isEnabled(int position) {

			int type = getItemViewType(position);

			// Headers cannot be selected or clicked; only video rows are enabled.
			return (type != VIEW_TYPE_SECTION);
		}

		public Object getItem(int position) {

			// Same walk as getItemViewType. At a header it returns the Section itself, inside a
			// section the item at the remaining offset minus one, and past the end null.
			for (PeripheralAdapter.Section section : sections) {
				if (position == 0) {
					return section;
				} else {
					int itemCount = section.items.size() + 1;
					if (position < itemCount) {
						return section.items.get(position - 1);
					} else {
						position -= itemCount;
					}
				}
			}

			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);

			Object item = getItem(position);

			// The item's class follows from the row type: a Section at header rows and a
			// TopicProgramVedioContent at video rows.
			switch (type) {
			case VIEW_TYPE_SECTION:
				convertView = getSectionView(((Section) item).title,
						VIEW_TYPE_SECTION, convertView,
						parent);
				break;
			case VIEW_TYPE_VIDEO:
				convertView = getVideoView((TopicProgramVedioContent) item, position,
						convertView, parent);
				break;
			}

			return convertView;
		}

		private View getVideoView(TopicProgramVedioContent video, int rowIndex,
				View convert, ViewGroup parent) {
			View view = null;
			VideoItemHolder holder;
			// Reuses a recycled row and its holder when given one; otherwise a new row is inflated
			// and its child views are looked up once.
			if (convert == null) {
				holder = new VideoItemHolder();
				view = getLayoutInflater()
						.inflate(
								R.layout.gardatra_program_vedio_peripheral_listarray,
								null);
				holder.thumbnail = (ImageView) view
						.findViewById(R.id.gardatra_program_vedio_peripheral_image);
				holder.title = (TextView) view
						.findViewById(R.id.gardatra_program_vedio_peripheral_content);
				holder.source = (TextView) view
						.findViewById(R.id.gardatra_program_vedio_peripheral_from);
				view.setTag(holder);
			} else {
				view = convert;
				holder = (VideoItemHolder) convert.getTag();
			}

			ImageLoader.getInstance().display(video.getPic_url(), holder.thumbnail,
					AppCache.getScreenThumbBitmap(), imageLoadingListener);
			holder.title.setText(video.getTitle());
			holder.source.setText("来源：" + video.getFrom_site());
			return view;
		}

		public boolean sectionsEmpty() {
			return sections.isEmpty();
		}

		public void addSection(String title, int viewType,
				ArrayList<Object> items) {
			sections.add(new Section(title, viewType, items));
		}

		public void clearSections() {
			if (sections != null) {
				sections.clear();
			}
		}

		public void onItemClick(AdapterView<?> parent, View convert,
				int position, long id) {
			int type = getItemViewType(position);
			Object item = getItem(position);
			// Header taps do nothing. A video tap opens its reply screen by item id, with a true
			// flag and the label "视频".
			switch (type) {
			case VIEW_TYPE_SECTION:
				break;
			case VIEW_TYPE_VIDEO:
				TopicProgramVedioContent video = (TopicProgramVedioContent)item;
				AppHelper.openTopicReply(ProgramPeripheralActivity.this, video.getItem_id(), true, "视频");
				break;
			}
		}

	}

}
