/*
 * Shows offline video caches in one list that switches between an in-progress tab and a finished
 * tab, each backed by its own adapter over lists read from OfflineCacheManager. Rows are filled by
 * two shared binders: one sets thumbnail, title and the edit-mode check state, the other sets
 * progress, size, state text and the pause or resume button from the item's task state. Edit mode,
 * the selected ids and the current tab are fields shared by the title-bar button, row clicks and
 * the background delete task. Download callbacks, registered in onResume, either rebind the one
 * row tracked as actively loading or reload and refresh the list.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.custom.AdvanceProcessbarView;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.download.OfflineDownloadManager.DownloadItem;
import com.gardatra.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CacheManagerActivity extends Activity implements OfflineDownloadManager.DownloadListener, OfflineDownloadManager.TaskListener {

	private static final int TAB_DOWNLOADING = 0;
	private static final int TAB_DOWNLOADED = 1;

	private final static String EMPTY_DOWNLOADING_HINT = "没有正在缓存的视频";
	private final static String EMPTY_DOWNLOADED_HINT = "没有已经缓存的视频";

	private RelativeLayout backButton = null;
	private RelativeLayout rightButton = null;
	private TextView titleView = null;
	private TextView rightButtonText = null;
	private TextView speedView = null;
	private TextView spaceHintView = null;
	private TextView adHintView = null;
	private ListView listView = null;
	private Button downloadingTagButton = null;
	private Button downloadedTagButton = null;
	private TextView emptyHintView;
	private TextView adTextView = null;

	/**
	 * Instance used to pause, resume, cancel and delete items and to register listeners; the lists
	 * and task states are read through static OfflineCacheManager calls instead.
	 */
	private OfflineCacheManager downloadManager = new OfflineCacheManager();

	private boolean editMode = false;
	/**
	 * Both list references are replaced, not edited, when a delete or a finished download reloads
	 * them, so the adapters read these fields on every call rather than keeping their own copy.
	 */
	private ArrayList<ItemData> downloadedItems = null; // 已下载条目
	private ArrayList<ItemData> downloadingItems = null;// 正在下载条目
	/**
	 * Keyed by item id, so selecting the same item twice keeps a single entry; its size drives the
	 * count on the delete button.
	 */
	private HashMap<String, ItemData> selectedItems = new HashMap<String, ItemData>();

	private BitmapFileCache imageOptions = new BitmapFileCache();
	/**
	 * Row last bound while its task was loading; the progress and state callbacks update only this
	 * row, and only when the callback's state object is the one its holder holds.
	 */
	private ActiveDownload activeDownload = null;
	/**
	 * Set by a long press on an item row and read when the context menu's delete entry is chosen.
	 */
	private int selectedPosition = 0;
	/**
	 * Starts at -1, which matches neither tab, so the first switchTab call in onCreate always
	 * builds an adapter.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		// The lists load before initViews and switchTab because the tab switch reads them to
		// choose the hints and footer visibility.
		downloadedItems = OfflineCacheManager.getFinishedItems();
		downloadingItems = OfflineCacheManager.getUnfinishedItems();
		Intent intent = getIntent();
		String action = intent.getAction();
 		setContentView(R.layout.gardatra_cache_manager);
		initViews();
		// Only an intent with this action opens on the finished tab; any other action, or none,
		// opens the in-progress tab.
		if (action != null && action.equals("ACTION_DOWNLOAD_FINISH")) {
			switchTab(TAB_DOWNLOADED);
		} else {
			switchTab(TAB_DOWNLOADING);
		}

	}

	// 初始化界面
	private void initViews() {
		titleView = (TextView) findViewById(R.id.gardatra_second_titlebar2_title);
		titleView.setText("离线缓存");

		emptyHintView = (TextView) findViewById(R.id.gardatra_record_empty_hint);
		adHintView = (TextView) findViewById(R.id.gardatra_cache_ad_hint);
		setAdHint(adHintView);

		backButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (!IkanUtils.handleBackPress(CacheManagerActivity.this)) {
					finish();
				}
			}
		});
		rightButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		rightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Outside edit mode the button enters it; inside, it starts the background delete
				// when something is selected, or leaves edit mode when nothing is.
				if (CacheManagerActivity.this.editMode) {
					if (!selectedItems.isEmpty()) {
						(new DeleteCacheTask()).execute();
					} else {
						setEditMode(false);
					}
				} else {
					setEditMode(true);
				}
			}
		});

		speedView = (TextView) findViewById(R.id.gardatra_cache_manager_speed);
		speedView.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.gardatra_cache_manager_list);

		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuinfo) {
				menu.setHeaderTitle("操作");
				menu.add(0, 0, 0, "删除缓存");
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view,
					int position, long id) {
				// The adapter count includes the footer added below, so with 3 items the count is
				// 4 and only positions 0 to 2 pass. Returning false lets the press go on to open
				// the context menu; returning true on the footer consumes it, so no menu appears
				// there.
				if (position < (CacheManagerActivity.this.listView.getAdapter().getCount() - 1)) {
					selectedPosition = position;
					return false;
				} else {
					return true;
				}

			}
		});

		// The footer is added before any setAdapter call in switchTab, so the ListView wraps each
		// adapter in a HeaderViewListAdapter; refreshList depends on that cast.
		LayoutInflater inflater = this.getLayoutInflater();
		View adHintFooterView = inflater.inflate(R.layout.gardatra_cache_manager_ad_hint, null);
		adTextView = (TextView) adHintFooterView.findViewById(R.id.ad_text);
		setAdHint(adTextView);
		listView.addFooterView(adHintFooterView);

		spaceHintView = (TextView) findViewById(R.id.gardatra_cache_manager_space_hint);
		rightButtonText = (TextView) findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		// Must follow the lookup of rightButtonText, which this call writes.
		updateDeleteButton();

		downloadedTagButton = (Button) findViewById(R.id.gardatra_cache_manager_downloaded_tag_btn);
		downloadedTagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(TAB_DOWNLOADED);
			}
		});

		downloadingTagButton = (Button) findViewById(R.id.gardatra_cache_manager_downloading_tag_btn);
		downloadingTagButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switchTab(TAB_DOWNLOADING);
			}
		});

	}

	/**
	 * Builds the hint from three coloured HTML font runs; it is applied both to the fixed hint
	 * view and to the list footer.
	 */
	private void setAdHint(TextView textView) {
		textView.setText(Html.fromHtml("<font color='#7A7F85'>" + "电脑访问" + "</font>"
				+ "<font color='#00ffff'>" +  "my.videosite.example" + "</font>"
				+ "<font color='#7A7F85'>"
				+ "，把想看的片子直接缓存到手机，使用更加方便！" + "</font>"));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Id 0 is the only entry the context menu adds.
		switch (item.getItemId()) {
		case 0: {
			if (currentTab == TAB_DOWNLOADED) {
				// Deletes only when the long-pressed position still lies inside the current tab's
				// list. The item is removed from the in-memory list as well as the manager, so
				// rows stay in step without reloading from OfflineCacheManager.
				if (selectedPosition < downloadedItems.size()) {
					ItemData toBeDelete = downloadedItems.get(selectedPosition);
					downloadManager.deleteItem(toBeDelete.getId());
					downloadedItems.remove(selectedPosition);
					refreshList();
					PageTracker.logEvent(this, "RemoveVideoCache");
				}
			} else if (currentTab == TAB_DOWNLOADING) {
				if (selectedPosition < downloadingItems.size()) {
					ItemData toBeDelete = downloadingItems.get(selectedPosition);
					downloadManager.deleteItem(toBeDelete.getId());
					downloadingItems.remove(selectedPosition);
					refreshList();
					PageTracker.logEvent(this, "RemoveDownloading");
				}
			}
			// Whichever tab was used, storage figures are refreshed, the speed text cleared and a
			// save is scheduled.
			updateSpaceHint();
			speedView.setText("");
			OfflineCacheManager.scheduleSave();

			break;
		}
		}
		return true;
	}

	/**
	 * Serves finished items and is also the list's click listener; switchTab installs it in both
	 * roles together.
	 */
	public class DownloadedAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		public int getCount() {
			return downloadedItems.size();
		}

		public Object getItem(int position) {
			return downloadedItems.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; nothing shown here reads these ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a fresh row is inflated and its child views cached in a
			// holder; recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();

				convertView = inflater.inflate(
						R.layout.gardatra_cache_manager_downloaded_listarray,
						null);
				holder = new ViewHolder();
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.gardatra_cache_manager_image);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.gardatra_cache_manager_delete);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.gardatra_cache_manager_name);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.gardatra_cache_manager_size);
				holder.stateView = (TextView) convertView
						.findViewById(R.id.gardatra_cache_manager_state);
				holder.deleteRoot = (RelativeLayout) convertView
						.findViewById(R.id.gardatra_cache_manager_delete_root);
				holder.actionRoot = (RelativeLayout) convertView
						.findViewById(R.id.gardatra_cache_manager_action_root);
				holder.actionButton = (ImageButton) convertView
						.findViewById(R.id.gardatra_cache_manager_action_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ItemData item = (ItemData) getItem(position);
			bindDownloadedItem(item, holder);
			// Finished rows show only the total size, a fixed state text and a play button; they
			// have no progress bar, so bindDownloadingItem is not called here.
			DownloadItem downState = OfflineCacheManager.getTaskState(item.getId());
			holder.sizeView.setText("大小:"+AppHelper.formatFileSize(downState.totalSize));
			holder.stateView.setText("下载完成");
			holder.actionButton.setImageResource(R.drawable.android_cache_play_btn_bg);
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback needs a file path from the manager; when it is null a toast asks
					// the user to delete and download again, and nothing is recorded in history.
					String videoFilePath = OfflineCacheManager.getFilePath(item.getId());
					if(videoFilePath != null ){
						ItemHistory.recordPlay(item);
						ItemHistory.syncPending();
						AppHelper.playItem(CacheManagerActivity.this, item.getId(), videoFilePath, "INTENT_TYPE_VIDEO");
						PageTracker.logEvent(CacheManagerActivity.this, "playCacheVideo");
					}else{
						AppHelper.showToast("视频文件损坏，请删除重新下载",10);
					}
				}

			});
			return convertView;
		}

		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {

			// A position equal to the list size is the footer, e.g. with 2 items the footer sits
			// at 2, and that click is ignored.
			if (position != downloadedItems.size()) {
				ViewHolder holder = (ViewHolder) view.getTag();
				ItemData item = (ItemData) this.getItem(position);
				// In edit mode a tap toggles selection instead of playing.
				if (editMode) {
					toggleSelection(item, holder);
				} else {
					String videoFilePath = OfflineCacheManager.getFilePath(item
							.getId());
					if(videoFilePath != null ){
						ItemHistory.recordPlay(item);
						ItemHistory.syncPending();
						AppHelper.playItem(CacheManagerActivity.this, item
								.getId(), videoFilePath, "INTENT_TYPE_VIDEO");
						PageTracker.logEvent(CacheManagerActivity.this, "playCacheVideo");
					}else{
						AppHelper.showToast("视频文件损坏，请删除重新下载",10);
					}
				}
			}
		}
	}

	/**
	 * Serves unfinished items and is also the list's click listener; a tap toggles selection in
	 * edit mode and otherwise pauses or resumes the item's task.
	 */
	public class DownloadingAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		public int getCount() {
			return downloadingItems.size();
		}

		public Object getItem(int position) {
			return downloadingItems.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.gardatra_cache_manager_downloading_listarray, null);
				holder = new ViewHolder();
				holder.thumbView = (ImageView) convertView
						.findViewById(R.id.gardatra_cache_manager_image);
				holder.checkIcon = (ImageView) convertView
						.findViewById(R.id.gardatra_cache_manager_delete);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.gardatra_cache_manager_name);
				holder.sizeView = (TextView) convertView
						.findViewById(R.id.gardatra_cache_manager_size);
				holder.stateView = (TextView) convertView
						.findViewById(R.id.gardatra_cache_manager_state);
				holder.deleteRoot = (RelativeLayout) convertView
						.findViewById(R.id.gardatra_cache_manager_delete_root);
				holder.actionRoot = (RelativeLayout) convertView
						.findViewById(R.id.gardatra_cache_manager_action_root);
				holder.actionButton = (ImageButton) convertView
						.findViewById(R.id.gardatra_cache_manager_action_btn);
				holder.progressBar = (AdvanceProcessbarView) convertView
						.findViewById(R.id.gardatra_cache_downloading_processbar);
				// Bar setup happens once, when the row is inflated; recycled rows keep these
				// resources and only get percent and fill changes on rebinding.
				holder.progressBar.setBarResources(
						R.drawable.android_cache_loadingbar_bg,
						R.drawable.android_cache_loadingbar_download_bg);
				holder.progressBar.cornerRadius =8;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ItemData item = (ItemData) getItem(position);
			// Runs the shared binder first for thumbnail, title and check state, then the progress
			// binder for the state-specific parts.
			bindDownloadedItem(item, holder);
			bindDownloadingItem(item, holder);
			return convertView;
		}

		public void onItemClick(AdapterView<?> listView, View view,
				int position, long id) {
			if (position != downloadingItems.size()) {
				ViewHolder holder = (ViewHolder) view.getTag();
				ItemData item = (ItemData) this.getItem(position);
				if (editMode) {
					toggleSelection(item, holder);
				} else {
					DownloadItem downloadedState = OfflineCacheManager.getTaskState(item.getId());
					// With no task state the tap does nothing. Idle and loading tasks are paused,
					// loading also hiding the speed line; a paused task is restarted through the
					// prompting start. Each branch rebinds the row so it shows the new state.
					if (downloadedState != null) {
						if (downloadedState.state == OfflineDownloadManager.DOWNLOAD_STATE.DL_IDLE) {
							downloadManager.pauseDownload(item.getId());
							bindDownloadingItem(item, holder);
						} else if (downloadedState.state == OfflineDownloadManager.DOWNLOAD_STATE.DL_LOADING) {
							downloadManager.pauseDownload(item.getId());
							bindDownloadingItem(item, holder);
							speedView.setVisibility(View.GONE);
						} else if (downloadedState.state == OfflineDownloadManager.DOWNLOAD_STATE.DL_PASUE) {
							downloadManager.startDownloadWithPrompt(
									CacheManagerActivity.this, item, null, true, false, null);
							bindDownloadingItem(item, holder);
						}
					}
				}
			}
		}
	}

	/**
	 * Cached child views of one row. progressBar is looked up only in downloading rows and stays
	 * null in finished rows. DownloadItem holds the state object last bound to the row, which the
	 * callbacks compare by identity.
	 */
	class ViewHolder {
		private ImageView thumbView;
		private ImageView checkIcon;
		private TextView titleView;
		private TextView sizeView;
		private TextView stateView;
		private RelativeLayout deleteRoot;
		private RelativeLayout actionRoot;
		private ImageButton actionButton;
		private AdvanceProcessbarView progressBar;
		private DownloadItem DownloadItem;
	}

	/**
	 * Runs on the delete task's background thread; it only issues a cancel per selected id, and
	 * the list changes are posted to the UI thread below.
	 */
	private void deleteSelected() {
		if (!selectedItems.isEmpty()) {
			Iterator<String> itr = selectedItems.keySet().iterator();
			while (itr.hasNext()) {
				ItemData item = selectedItems.get(itr.next());
				downloadManager.cancelDownload(item.getId());
			}
			// Reloaded rather than edited in place, since the selection may hold items from either
			// list. The list reads them, so they change on the UI thread, with its notice.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					selectedItems.clear();
					downloadedItems = OfflineCacheManager.getFinishedItems();
					downloadingItems = OfflineCacheManager.getUnfinishedItems();
					refreshList();
				}
			});
		}
	}

	/**
	 * Label is "删除" outside edit mode, "取消" in edit mode with nothing selected, and the count
	 * otherwise, e.g. "删除(3)" for three selected items.
	 */
	private void updateDeleteButton() {
		if (editMode) {
			if (selectedItems.isEmpty()) {
				rightButtonText.setText("取消");
			} else {
				rightButtonText.setText("删除(" + selectedItems.size() + ")");
			}
		} else {
			rightButtonText.setText("删除");
		}
	}

	// 界面切换
	private void switchTab(int tabId) {
		// Choosing the tab already shown does nothing, so its adapter and selection survive
		// repeated taps.
		if (currentTab != tabId) {
			currentTab = tabId;

			if (tabId == TAB_DOWNLOADING) {
				// editMode is cleared before clearSelection because clearSelection calls
				// updateDeleteButton, which then shows the non-edit label.
				editMode = false; // cancel select mode
				clearSelection();
				
				// A fresh adapter is installed both as adapter and as click listener, so clicks
				// always go to the adapter of the visible tab.
				DownloadingAdapter adapter = new DownloadingAdapter();

				if (downloadingItems != null && downloadingItems.size() > 0) {
					adTextView.setVisibility(View.VISIBLE);
				} else {
					adTextView.setVisibility(View.GONE);
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter);

				updateTabButtons(tabId);
				
				// The empty hint and the fixed promotional hint show only when the tab has no
				// items; with items the footer carries the promotional text instead.
				if (downloadingItems != null && downloadingItems.size() != 0) {
					emptyHintView.setVisibility(View.GONE);
					adHintView.setVisibility(View.GONE);
				} else {
					emptyHintView.setVisibility(View.VISIBLE);
					emptyHintView.setText(EMPTY_DOWNLOADING_HINT);
					adHintView.setVisibility(View.VISIBLE);
				}
			} else if (tabId == TAB_DOWNLOADED) {
				editMode = false; // cancel select mode
				clearSelection();
				
				DownloadedAdapter adapter = new DownloadedAdapter();
				if (downloadedItems != null && downloadedItems.size() > 0) {
					adTextView.setVisibility(View.VISIBLE);
				} else {
					adTextView.setVisibility(View.GONE);
				}
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(adapter);

				updateTabButtons(tabId);
				if (downloadedItems != null && downloadedItems.size() != 0) {
					emptyHintView.setVisibility(View.GONE);
					adHintView.setVisibility(View.GONE);
				} else {
					emptyHintView.setVisibility(View.VISIBLE);
					emptyHintView.setText(EMPTY_DOWNLOADED_HINT);
					adHintView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	// 设置编辑模式
	private void setEditMode(boolean flag) {
		// No-op when the mode is unchanged; otherwise the selection is cleared and the list
		// redrawn so rows show or hide their check areas.
		if (editMode != flag) {
			editMode = flag;
			clearSelection();
			updateDeleteButton();
			refreshList();
		}
	}

	/**
	 * Notifies the visible adapter, then picks which promotional hint shows: with 0 items the
	 * footer copy is hidden and the fixed one shown, otherwise the reverse.
	 */
	private void refreshList() {
		HeaderViewListAdapter headAdapter = (HeaderViewListAdapter) listView.getAdapter();
		BaseAdapter adapter = (BaseAdapter) headAdapter.getWrappedAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			if (adapter.getCount() == 0) {
				adTextView.setVisibility(View.GONE);
				adHintView.setVisibility(View.VISIBLE);
			} else {
				adTextView.setVisibility(View.VISIBLE);
				adHintView.setVisibility(View.GONE);
			}
		}
	}

	// 切换tab时更新tab按钮状态
	private void updateTabButtons(int tabId) {
		// Resource 0 clears the other button's background, so only the active tab's button carries
		// the tag drawable.
		if (tabId == TAB_DOWNLOADING) {
			downloadedTagButton.setBackgroundResource(0);
			downloadingTagButton.setBackgroundResource(R.drawable.android_button_tag_bg);
		} else if (tabId == TAB_DOWNLOADED) {
			downloadingTagButton.setBackgroundResource(0);
			downloadedTagButton.setBackgroundResource(R.drawable.android_button_tag_bg);
		}

	}

	/**
	 * 更新空间使用情况
	 */
	private void updateSpaceHint() {
		// Both figures come from AppHelper in bytes and are formatted into one line with total and
		// available space.
		long total = AppHelper.getTotalStorage();
		long free = AppHelper.getAvailableStorage();
		String totalText = AppHelper.formatFileSize(total);
		String freeText = AppHelper.formatFileSize(free);
		spaceHintView.setText("总空间:" + totalText + " 可用空间:" + freeText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity registers as a listener on each resume; the callbacks at the end of the
		// class then drive list updates.
		downloadManager.addListener(this);
		updateSpaceHint();
		PageTracker.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Releases the manager and the image cache before the activity is torn down.
		downloadManager.release();
		imageOptions.finalize();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to IkanUtils first; when it does not handle it, the default behaviour
		// applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (IkanUtils.handleBackPress(this)) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 切换条目选中状态
	private void toggleSelection(ItemData item, ViewHolder holder) {
		// Updates only this row's check icon instead of refreshing the whole list; the delete
		// label changes through selectItem or deselectItem.
		if (isSelected(item)) {
			deselectItem(item);
			holder.checkIcon.setImageResource(R.drawable.android_button_choose_bg);
		} else {
			selectItem(item);
			holder.checkIcon.setImageResource(R.drawable.android_icon_choose_raw);
		}
	}

	// 选中条目
	private void selectItem(ItemData item) {
		selectedItems.put(item.getId(), item);
		updateDeleteButton();
	}

	// 取消选中条目
	private void deselectItem(ItemData item) {
		selectedItems.remove(item.getId());
		updateDeleteButton();
	}

	// 是否选中条目
	private boolean isSelected(ItemData item) {
		return selectedItems.containsKey(item.getId());
	}

	// 清除选中条目
	private void clearSelection() {
		selectedItems.clear();
		updateDeleteButton();
	}

	// 绑定条目公共数据
	private void bindDownloadedItem(final ItemData item, ViewHolder holder) {
		// In edit mode the check area replaces the action button area and its icon reflects
		// whether the id is in selectedItems.
		if (editMode) {
			holder.deleteRoot.setVisibility(View.VISIBLE);
			holder.actionRoot.setVisibility(View.GONE);
			if (isSelected(item)) {
				holder.checkIcon.setImageResource(R.drawable.android_icon_choose_raw);
			} else {
				holder.checkIcon.setImageResource(R.drawable.android_button_choose_bg);
			}
		} else {
			holder.deleteRoot.setVisibility(View.GONE);
			holder.actionRoot.setVisibility(View.VISIBLE);
		}
		// The thumbnail loads asynchronously with a transparent bitmap shown until the image
		// arrives.
		ImageLoader.getInstance().display(item.getPic_url(),
				holder.thumbView, AppCache.getTransparentBitmap(),
				imageOptions);

		String nameString = item.getProgram_name() + " - " + item.getTitle();
		holder.titleView.setText(nameString);
	}

	private void bindSizeText(DownloadItem downState, ViewHolder holder) {
		// Hidden when both sizes are 0. Otherwise the loaded size is shown over the total, or over
		// "--" when the total is still 0, e.g. loaded 5 MB and total 0 gives "大小:5MB/--" in
		// whatever form formatFileSize produces.
		if (downState.loadedSize == 0 && downState.totalSize==0) {
			holder.sizeView.setVisibility(View.GONE);
		}else{
			holder.sizeView.setVisibility(View.VISIBLE);
			String sizeText = "大小:" + AppHelper.formatFileSize(downState.loadedSize);
			if (downState.totalSize != 0) {
				sizeText +=  "/" + AppHelper.formatFileSize(downState.totalSize);
			} else {
				sizeText +=  "/" + "--";
			}
			holder.sizeView.setText(sizeText);
		}
	}

	// 绑定下载中条目数据
	private void bindDownloadingItem(final ItemData item, final ViewHolder holder) {
		// Stores the state on the holder and registers this activity as the item's listener on
		// every bind, so a recycled row is matched to the item it now shows.
		DownloadItem downState = OfflineCacheManager.getTaskState(item.getId());
		holder.DownloadItem = downState;
		downloadManager.addItemListener(item.getId(), this);
		if (downState != null) {
			// Progress is scaled by 100 and truncated, so a progress of 0.375 becomes 37.
			holder.progressBar.setPercent((int) (downState.progress * 100));
			bindSizeText(downState, holder);
			if (downState.state == OfflineDownloadManager.DOWNLOAD_STATE.DL_IDLE) {// 等待下载
				holder.stateView.setText("等待中");
				holder.actionButton.setImageResource(R.drawable.android_cache_pasue_btn_bg);
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadManager.pauseDownload(item.getId());
						bindDownloadingItem(item, holder);

					}

				});
				holder.progressBar.setFillResource(R.drawable.android_cache_loadingbar_stop_bg);
			} else if (downState.state == OfflineDownloadManager.DOWNLOAD_STATE.DL_LOADING) {// 正在下载
				// Only loading rows are recorded as the active download; a later loading bind
				// replaces the earlier record.
				activeDownload = new ActiveDownload();
				activeDownload.holder = holder;
				activeDownload.item = item;
				holder.stateView.setText("正在下载");
				holder.actionButton.setImageResource(R.drawable.android_cache_pasue_btn_bg);
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadManager.pauseDownload(item.getId());
						bindDownloadingItem(item, holder);
						speedView.setVisibility(View.GONE);
					}
				});
				holder.progressBar.setFillResource(R.drawable.android_cache_loadingbar_download_bg);
			} else if (downState.state == OfflineDownloadManager.DOWNLOAD_STATE.DL_PASUE) {// 暂停下载
				holder.stateView.setText("已暂停");
				holder.actionButton.setImageResource(R.drawable.android_cache_goon_btn_bg);
				holder.actionButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadManager.startDownloadWithPrompt(
								CacheManagerActivity.this, item, null, true, false, null);
						bindDownloadingItem(item, holder);

					}
				});
				holder.progressBar.setFillResource(R.drawable.android_cache_loadingbar_stop_bg);
			}
		} else {
			// With no task state the row shows failure text, an empty bar in the stopped fill and
			// no size.
			holder.progressBar.setPercent(0);
			holder.sizeView.setVisibility(View.GONE);
			holder.stateView.setText("下载失败");
			holder.progressBar.setFillResource(R.drawable.android_cache_loadingbar_stop_bg);
		}
	}

	/**
	 * Shows a blocking dialog, cancels the selected tasks off the UI thread, then on the UI thread
	 * resumes all downloads, refreshes storage figures, leaves edit mode and shows a success
	 * toast.
	 */
	public class DeleteCacheTask extends AsyncTask<Void, Integer, Void> {
		private ProgressDialog progressDialog = null;

		// 初始化
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(CacheManagerActivity.this);
			progressDialog.setMessage("删除缓存中...");
			// Not cancelable, so the user cannot touch the list while the selection is being
			// deleted.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		// 耗时操作
		@Override
		protected Void doInBackground(Void... arg0) {
			// Cancels every selected id, then has the UI thread reload both lists from
			// OfflineCacheManager.
			deleteSelected(); // 删除选中条目
			return null;
		}

		/**
		 * 耗时操作结束之后调用
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.cancel();
			// Downloads are resumed as a whole once cancellation is done.
			downloadManager.resumeAll();
			updateSpaceHint();
			speedView.setText("");
			setEditMode(false);
			IkanUtils.showToast("删除缓存成功", 10);
		}
	}

	/**
	 * Pairs the item with the holder it was bound into, so progress callbacks can rebind that one
	 * row without refreshing the whole list.
	 */
	public static class ActiveDownload {
		public ItemData item;
		public ViewHolder holder;
	}

	@Override
	public void onTaskChanged(DownloadItem downState) {
		// Any change to the task set refreshes the visible list through its adapter.
		refreshList();
	}

	@Override
	public void onWifiDisconnected() {
		refreshList();
		// The dialog's only button has an empty handler, so pressing it just dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检测到WIFI网络已断开, 所有下载暂停");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();

	}

	@Override
	public void onProgress(float ravg, DownloadItem downState) {
		// Identity comparison ensures only the tracked loading row is rebound. Speed is formatted
		// with a "/S" suffix when positive and shown as "0K/S" otherwise.
		if (activeDownload != null && activeDownload.holder.DownloadItem == downState) {
			bindDownloadingItem(activeDownload.item, activeDownload.holder);
			speedView.setVisibility(View.VISIBLE);
			if (downState.speed > 0) {
				String sizeText = AppHelper.formatFileSize(downState.speed) + "/S";
				speedView.setText(sizeText);
			} else {
				speedView.setText("0K/S");
			}
		}
	}

	@Override
	public void onTaskStateChanged(DownloadItem downState) {
		// Rebinds the tracked row so its state text, button and bar fill follow the new state.
		if (activeDownload != null && activeDownload.holder.DownloadItem == downState) {
			bindDownloadingItem(activeDownload.item, activeDownload.holder);
		}
	}

	@Override
	public void onTaskStopped(DownloadItem downState) {
		// The speed line is hidden even when the stopped task is not the tracked one.
		if (activeDownload != null && activeDownload.holder.DownloadItem == downState) {
			bindDownloadingItem(activeDownload.item, activeDownload.holder);
		}
		speedView.setVisibility(View.GONE);
	}

	@Override
	public void onTaskFinished(DownloadItem downState) {
		
		// Both lists are reloaded so the finished item moves from the in-progress tab to the
		// finished tab before the list refreshes.
		downloadedItems = OfflineCacheManager.getFinishedItems();
		downloadingItems = OfflineCacheManager.getUnfinishedItems();
		refreshList();
		speedView.setVisibility(View.GONE);
		
	}

}
