/*
 * Shows one program's detail page as a sectioned list and fetches its extra modules once, on the
 * first resume. onCreateView inflates the list and adds a collapsible footer. onViewCreated
 * attaches a ProgramAdapter that survives view recreation. LoadDataTask calls ApiClient in the
 * background and turns the reply into sections with addModules, an optional link section and a
 * placeholder introduction. The footer moves between a hidden state, a spinner while loading and a
 * tap-to-retry state after a failed response. setProgramContent must be called before the first
 * onResume, because the task reads programContent's base info.
 */
package com.gardatra.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.content.ProgramBaseInfo;
import com.gardatra.content.ProgramBaseInfo.AboutContent;
import com.gardatra.content.ProgramBaseInfo.ProgramLink;
import com.gardatra.content.TopicProgramContent;
import com.gardatra.content.TopicProgramVedioList;
import com.gardatra.content.TopicProgramVedioList.ProgramMoreWrapper;
import com.gardatra.content.TopicProgramVedioList.ProgramRefer;
import com.gardatra.content.TopicProgramVedioList.ReferContentModules;
import com.gardatra.custom.UITableView;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.ApiClient;

import java.util.ArrayList;
import java.util.List;

public class TopicProgramFragment extends BaseTopicFragment {

	/**
	 * The list created in onCreateView; every footer helper writes to it, so none of them may run
	 * before the view exists.
	 */
	private UITableView listView6 = null;
	private ProgramAdapter adapter = null;

	/**
	 * Supplies the program id for the request, plus the link list and link name that become the
	 * link section.
	 */
	private TopicProgramContent.ProgramContentWrapper programContent = null;
	/**
	 * Row kinds returned by getItemViewType; REFER_MORE is never a section type and is chosen per
	 * item inside a REFER section.
	 */
	private static final int VIEW_TYPE_SECTION = 0;
	private static final int VIEW_TYPE_ABOUT = 1;
	private static final int VIEW_TYPE_REFER = 2;
	private static final int VIEW_TYPE_REFER_MORE = 3;
	private static final int VIEW_TYPE_LINK = 4;
	private static final int VIEW_TYPE_RESERVED = 5;

	/**
	 * Stores the tab index through the base class and keeps the content that LoadDataTask and the
	 * link section read later.
	 */
	public void setProgramContent(int index, TopicProgramContent.ProgramContentWrapper content) {
		super.setTabIndex(index);
		this.programContent = content;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is built only once, so sections that are already loaded stay when the view
		// is destroyed and created again.
		if (adapter == null) {
			adapter = new ProgramAdapter();

		}
		listView6.setAdapter(adapter);
		listView6.setOnItemClickListener(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.gardatra_topic_program_video, container, false);
		listView6 = (UITableView) view.findViewById(R.id.gardatra_topic_program_video_list);
		// The footer is added here in onCreateView, before onViewCreated sets the adapter on the
		// same list.
		super.setListView(listView6);
		addLoadMoreFooter(inflater);

		return view;
	}

	/**
	 * Set to false before the first load starts, so later resumes never refetch; after that, only
	 * the retry footer starts a new load.
	 */
	private boolean firstLoad = true;
	/**
	 * Holds the running task so a retry tap can cancel it; onPostExecute clears it when the task
	 * finishes.
	 */
	private LoadDataTask loadTask = null;

	@Override
	public void onResume() {
		super.onResume();
		// Start loading only the first time through.
		if (firstLoad) {
			firstLoad = false;
			loadTask = new LoadDataTask();
			loadTask.execute();
		}
	}

	private RelativeLayout loadMoreRoot = null;

	private TextView loadMoreText = null;

	private ProgressBar loadMoreProgress = null;

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		private TopicProgramVedioList response = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the request, switching the footer to its spinner.
			showLoading();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Network call made off the UI thread; its result is kept in response for
			// onPostExecute.
			response = ApiClient.getProgramMoreInfo(programContent.getBaseinfo().getId());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			loadTask = null;
			// On a failed response the footer becomes a tap-to-retry row and the method returns
			// early, so nothing is added to the adapter.
			if (!AppHelper.handleResponse(response, activity, true)) {
				isCurrentTab();
				return;
			}

			ProgramMoreWrapper data = response.getData();
			if (null != data && data.getModules() != null) {
				// Modules are added first, so their sections come before the link section in the
				// list.
				addModules(data.getModules(), adapter);
				if (programContent.getBaseinfo().getLinks() != null) {
					ArrayList<Object> arrayList = new ArrayList<Object>();
					// The whole link list is stored as one item, so the link section is one header
					// plus one row that holds every link.
					arrayList.add(programContent.getBaseinfo().getLinks());
					if (!programContent.getBaseinfo().getLinks().isEmpty()) {
						String title;
						// An empty link name is replaced with a default title, which is also
						// written back into the base info.
						if (!programContent.getBaseinfo().getLink_name().equals(""))
							title = programContent.getBaseinfo().getLink_name();
						else {
							title = "链接";
							programContent.getBaseinfo().setLink_name("链接");
						}
						adapter.addSection(title, VIEW_TYPE_LINK, arrayList);
					}

				}
				// Nothing to show: add a placeholder introduction
				if (adapter.hasNoSections()) {
					ArrayList<Object> items = new ArrayList<Object>();

					AboutContent about = new AboutContent();
					about.setDescr("暂无简介");
					about.setList_name("简介");

					items.add(about);
					adapter.addSection(about.getList_name(), VIEW_TYPE_ABOUT, items);
				}

				// The adapter is refreshed only when the data and its module list are present;
				// otherwise the list stays unchanged and the footer is still hidden below.
				adapter.notifyDataSetChanged();
			}
			hideLoadMore();
		}
	}

	/**
	 * Each module adds at most one section: an introduce block takes precedence over news, and a
	 * module that has neither adds nothing.
	 */
	private void addModules(ArrayList<ReferContentModules> modulesList, ProgramAdapter adapter) {
		if (modulesList == null || modulesList.isEmpty() || adapter == null)
			return;

		for (int i = 0; i < modulesList.size(); i++) {
			ReferContentModules modules = modulesList.get(i);
			// An introduce block with null content adds no section.
			if (modules.getIntroduce() != null) {
				ArrayList<Object> items = new ArrayList<Object>();

				AboutContent content = modules.getIntroduce().getContent();

				if (content != null) {
					String title = content.getList_name();
					items.add(content);
					// A missing or empty list name becomes a default title, and the content object
					// gets the same name so later clicks can read it.
					if (title == null || title.equals("")) {
						title = "简介";
						content.setList_name("简介");
					}
					adapter.addSection(title, VIEW_TYPE_ABOUT, items);
				}
			} else if (modules.getNews() != null) {
				ArrayList<Object> arrayList = new ArrayList<Object>();

				// A news block with a null content list is skipped entirely.
				if (modules.getNews().getContent() == null)
					continue;

				String title = modules.getNews().getList_name();
				if (title == null || title.equals("")) {
					title = "资讯";
					modules.getNews().setList_name("资讯");
				}

				for (int j = 0; j < modules.getNews().getContent().size(); j++) {
					// Every news item gets its section title stamped on it, because onItemClick
					// passes that title when it opens the item.
					modules.getNews().getContent().get(j).setSection_title(title);
					arrayList.add(modules.getNews().getContent().get(j));
				}

				// A non-empty news_url adds a trailing refer flagged as 'more'; getItemViewType
				// reports it as VIEW_TYPE_REFER_MORE, and a click opens the URL in a web view.
				if (!modules.getNews().getNews_url().equals("")) {
					ProgramRefer programRefer = new ProgramRefer();
					programRefer.setbReferMore(true);
					programRefer.setUrl(modules.getNews().getNews_url());
					programRefer.setTitle(modules.getNews().getTitle_morenews());
					programRefer.setSection_title(title);
					arrayList.add(programRefer);
				}

				// A section is added only if it has at least one row, so an empty news list with
				// no more-URL produces no header.
				if (!arrayList.isEmpty())
					adapter.addSection(title, VIEW_TYPE_REFER, arrayList);
			}
		}

	}

	private void addLoadMoreFooter(LayoutInflater inflater) {
		// The footer's collapsed, expanded and retry states are switched by the three helpers
		// below, using the views found here.
		View footer = inflater.inflate(R.layout.gardatra_list_loadmore, null);
		loadMoreProgress = (ProgressBar) footer.findViewById(R.id.gardatra_list_load_progressbar);
		loadMoreText = (TextView) footer.findViewById(R.id.gardatra_list_load_text);
		loadMoreRoot = (RelativeLayout) footer.findViewById(R.id.gardatra_list_loadmore_root);
		listView6.addFooterView(footer);

		// The footer starts collapsed to zero height until a load begins.
		hideLoadMore();
	}

	/** 显示加载更多 **/
	public void isCurrentTab() {
		loadMoreText.setText("点击加载更多");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (loadTask != null) {
					loadTask.cancel(true);
					loadTask = null;
				}
				loadTask = new LoadDataTask();
				loadTask.execute();
			}
		});

		LayoutParams layoutParams = (LayoutParams) loadMoreRoot.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreRoot.setLayoutParams(layoutParams);

		loadMoreProgress.setVisibility(View.INVISIBLE);

		listView6.setFooterDividersEnabled(true);
	}

	/** 显示加加载 **/
	public void showLoading() {
		// Loading state: the click listener is removed so the row can't start a second load while
		// the spinner shows.
		loadMoreText.setVisibility(View.INVISIBLE);
		loadMoreRoot.setOnClickListener(null);
		loadMoreProgress.setVisibility(View.VISIBLE);

		LayoutParams layoutParams = (LayoutParams) loadMoreRoot.getLayoutParams();
		layoutParams.height = AppHelper.dpToPx(50);
		loadMoreRoot.setLayoutParams(layoutParams);
		listView6.setFooterDividersEnabled(true);
	}

	/**
	 * Collapsed state: zero height, empty text and a no-op click listener, so the row takes no
	 * space and a tap does nothing.
	 */
	public void hideLoadMore() {
		loadMoreProgress.setVisibility(View.INVISIBLE);
		loadMoreText.setText("");
		loadMoreText.setVisibility(View.VISIBLE);
		loadMoreRoot.setOnClickListener(new AppHelper.NoOpClickListener());

		LayoutParams layoutParams = (LayoutParams) loadMoreRoot.getLayoutParams();
		layoutParams.height = 0;
		loadMoreRoot.setLayoutParams(layoutParams);
		listView6.setFooterDividersEnabled(false);
	}

	/**
	 * Flattens the sections into rows: each section takes one header row followed by one row per
	 * item. For sections A with 2 items and B with 1, the rows are 0 = A header, 1 and 2 = A
	 * items, 3 = B header, 4 = B item, and getCount returns 5.
	 */
	public class ProgramAdapter extends BaseAdapter implements OnItemClickListener {

		private List<Section> sections;

		public ProgramAdapter() {
			this.sections = new ArrayList<Section>();
		}

		@Override
		public int getCount() {
			int count = 0;
			for (Section section : sections) {
				count++;
				if (section.items != null)
					count += section.items.size();
			}
			return count;
		}

		@Override
		public int getViewTypeCount() {
			return 5;
		}

		/**
		 * Walks the sections and subtracts each block's length (1 + items) until the position
		 * falls inside a block. Offset 0 is a header; inside a REFER section the item's more flag
		 * chooses REFER_MORE; a position past the end returns -1.
		 */
		@Override
		public int getItemViewType(int position) {
			int index = position;
			for (Section section : sections) {
				if (index == 0)
					return VIEW_TYPE_SECTION;
				int holderLength = 1 + section.items.size();
				if (index < holderLength) {
					return section.type == VIEW_TYPE_REFER ? ((ProgramRefer) getItem(position)).isbReferMore() ? VIEW_TYPE_REFER_MORE
							: section.type
							: section.type;
				}
				index -= holderLength;
			}
			return -1;

		}

		public boolean canLoadMore() {
			return false;
		}

		/**
		 * Header rows can't be clicked; every other row type can.
		 */
		@Override
		public boolean isEnabled(int position) {
			return getItemViewType(position) != VIEW_TYPE_SECTION ;
		}

		/**
		 * Uses the same walk as getItemViewType, but a header offset returns the Section itself
		 * and offset k returns items.get(k - 1); a position past the end returns null.
		 */
		@Override
		public Object getItem(int position) {
			int index = position;
			for (Section section : sections) {
				if (index == 0)
					return section;

				int sectionLength = section.items.size();
				int holderLength = 1 + sectionLength;
				if (index < holderLength)
					return section.items.get(index - 1);
				index -= holderLength;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View holderView = convertView;
			int viewType = getItemViewType(position);

			Object item = getItem(position);
			if (viewType == VIEW_TYPE_SECTION) {
				holderView = getSectionView(((Section) item).title, 0, convertView, parent);
			} else if (viewType == VIEW_TYPE_ABOUT) {
				holderView = getAboutView((AboutContent) item, position, convertView, parent);
			} else if (viewType == VIEW_TYPE_REFER) {
				holderView = getReferView((ProgramRefer) item, position, convertView, parent);
			} else if (viewType == VIEW_TYPE_REFER_MORE) {
				holderView = getReferMoreView((ProgramRefer) item, position, convertView, parent);
			} else if (viewType == VIEW_TYPE_LINK) {
				holderView = getLinkView((ArrayList<ProgramLink>) item, position, convertView, parent);
			}

			return holderView;
		}

		private View getReferView(ProgramRefer refer, int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_refer_listarray, null);

				holder.referTitle = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_refer_content);
				holder.referFrom = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_refer_from);
				convertView.setTag(holder);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// An empty title hides the title view instead of leaving a blank line.
			if (refer.getTitle().equals("")) {
				holder.referTitle.setVisibility(View.GONE);
			} else {
				holder.referTitle.setVisibility(View.VISIBLE);
				holder.referTitle.setText(refer.getTitle());
			}

			// String.valueOf turns a null field into "null", so the source line is hidden only
			// when both the site and the date are null or blank; otherwise both are joined with
			// two spaces.
			String site = String.valueOf(refer.getFrom_site());
			String created = String.valueOf(refer.getCreated());
			String source = refer.getFrom_site() + "  " + refer.getCreated();
			if ((site.equals("null") || site.trim().equals("")) && (created.equals("null") || created.trim().equals(""))) {
				holder.referFrom.setVisibility(View.GONE);
			} else {
				holder.referFrom.setVisibility(View.VISIBLE);
				holder.referFrom.setText(source);
			}

			return convertView;
		}

		private View getReferMoreView(ProgramRefer refer, int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_refer_more_listarray, null);
				holder.referMoreText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_refer_more_text);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.referMoreText.setText(refer.getTitle());
			return convertView;
		}

		private View getAboutView(AboutContent about, int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_about_listarray, null);

				holder.aboutText = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_about_text);
				convertView.setTag(holder);

			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.aboutText.setText(about.getDescr());
			return convertView;
		}

		public class ItemHolder {
			private TextView aboutText = null;

			private TextView referTitle = null;
			private TextView referFrom = null;

			private TextView referMoreText = null;

			private LinearLayout linkRoot = null;
		}

		/**
		 * The link buttons are built only when the row is inflated; a recycled row is returned
		 * with the buttons it already holds, so the list is read only at inflation.
		 */
		private View getLinkView(ArrayList<ProgramBaseInfo.ProgramLink> arrLink, int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_link_listarray, null);

				holder.linkRoot = (LinearLayout) convertView.findViewById(R.id.gardatra_topic_program_home_link_root);
				convertView.setTag(holder);
				holder.linkRoot.removeAllViews();
				for (int i = 0; i < arrLink.size(); i++) {
					final ProgramBaseInfo.ProgramLink link = arrLink.get(i);
					if (null != link) {
						View linkView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_link_item, null);
						linkView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								String url = link.getUrl();
								// A link with an empty URL does nothing when tapped.
								if (!url.equals(""))
									AppHelper.openWebView(activity, url, link.getTitle());
							}
						});
						ImageView imgView = (ImageView) linkView.findViewById(R.id.gardatra_topic_program_home_link_icon);
						ImageLoader.getInstance().display(link.getIcon(), imgView, null, loader);
						TextView textView = (TextView) linkView.findViewById(R.id.gardatra_topic_program_home_link_title);
						textView.setText(link.getTitle());
						// Each link button is a fixed 70 dp wide, placed one after another in
						// linkRoot.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppHelper.dpToPx(70), LayoutParams.WRAP_CONTENT);
						layoutParams.rightMargin = AppHelper.dpToPx(0);
						holder.linkRoot.addView(linkView, layoutParams);
					}

				}

			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			return convertView;
		}

		public class SectionHolder {
			TextView titleView;
		}

		protected View getSectionView(String name, int type, View convertView, ViewGroup parent) {
			SectionHolder holder = null;
			if (convertView == null) {
				holder = new SectionHolder();
				convertView = layoutInflater.inflate(R.layout.gardatra_topic_program_home_section, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.gardatra_topic_program_home_section_titleview);
				convertView.setTag(holder);
			} else {
				holder = (SectionHolder) convertView.getTag();
			}
			holder.titleView.setText(name);
			return convertView;
		}

		/**
		 * One header plus its rows; type is a VIEW_TYPE constant, and items are the row objects
		 * the views and clicks cast by that type.
		 */
		public class Section {
			Section(String title, int type, ArrayList<Object> items) {
				this.title = title;
				this.type = type;
				this.items = items;
			}

			int type = 0;
			public ArrayList<Object> items = null;
			String title;

		}

		/**
		 * Appends at the end without notifying the list; callers call notifyDataSetChanged
		 * themselves.
		 */
		public void addSection(String title, int type, ArrayList<Object> items) {
			sections.add(new Section(title, type, items));
		}

		public boolean hasNoSections() {
			return sections.isEmpty();
		}

		public void reset() {
			clearItems();
		}

		/**
		 * Clears every section without notifying the list, so a caller must refresh it afterwards.
		 */
		public void clearItems() {
			if (sections != null) sections.clear();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position is moved back by one before the lookup, so position 1 reads
			// adapter row 0 and position 0 is ignored.
			int tempPos = position - 1;
			if (tempPos >= 0) {
				// 得到对应节点值
				int viewType = getItemViewType(tempPos);
				Object object = getItem(tempPos);
				if (viewType == VIEW_TYPE_ABOUT) {
					AboutContent about = (AboutContent) object;
					// Introduction rows open the topic reply page only when item_url is non-empty;
					// the placeholder introduction added on empty data has no item_url set here.
					if (about != null && !about.getItem_url().equals("")) {
						AppHelper.openTopicReply(activity, about.getId(), false, about.getList_name());
					}
				} else if (viewType == VIEW_TYPE_REFER_MORE) {
					ProgramRefer programRefer = (ProgramRefer) object;
					if (programRefer != null && !programRefer.getUrl().equals("")) {
						// A 'more' row opens its URL in a web view titled with its section title,
						// while a plain refer row opens the topic reply page by id.
						AppHelper.openWebView(activity, programRefer.getUrl(), programRefer.getSection_title());
					}
				} else if (viewType == VIEW_TYPE_REFER) {
					ProgramRefer programRefer = (ProgramRefer) object;
					if (programRefer != null && !programRefer.getUrl().equals("")) {
						AppHelper.openTopicReply(activity, programRefer.getId(), false, programRefer.getSection_title());
					}
				}
			}
		}

	}

}
