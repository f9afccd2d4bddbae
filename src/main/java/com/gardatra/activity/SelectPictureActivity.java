/*
 * Shows screen captures of the video whose id comes in the launching intent as pages of a 3 by 4
 * grid, and lets the user pick one. LoadPictureListTask merges each fetched batch into
 * pictureList, batches fetched with loadNewer at the head and others at the tail, and pageOffset
 * marks where the shown page starts in it. The page buttons move through pictureList and, at
 * either end, fetch one more batch keyed on the first or last entry's created_microtime, with
 * loadTask allowing one fetch at a time. A result code 13 from PreviewScreenCaptureActivity is
 * passed on to this activity's caller.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.content.ScreenCapturesContentList;
import com.gardatra.content.ScreenCapturesContentList.ScreenCapturesContent;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 选取插画Activity
 */
public class SelectPictureActivity  extends Activity {
	
    /**
     * Together with ROW_COUNT this gives a page of 12 cells, which is also the batch size
     * requested from the server.
     */
    private static final int COLUMN_COUNT = 3; //每行显示的列数
    private static final int ROW_COUNT = 4; //总显示多少行
    private GridView gridView = null; // 插画列表
    private PictureAdapter pictureAdapter = null; //插画列表适配器
    /**
     * Every capture loaded so far, in display order; pages are copied out of it by index, so
     * entries before pageOffset stay available when paging back.
     */
    private List<ScreenCapturesContent> pictureList= Collections.synchronizedList(new LinkedList<ScreenCapturesContent>());  // 插画列表缓存
    private RelativeLayout oldPageButton = null; //翻至下页按钮
    private RelativeLayout newPageButton = null; // 翻至上页按钮
    /**
     * Handed to ImageLoader for every cell and finalized in onDestroy.
     */
    private BitmapFileCache imageRequestTracker = new BitmapFileCache(); // 图片下载请求追踪
    private LoadPictureListTask loadTask = null; // 加载插画异步任务
    /**
     * Index in pictureList of the first capture on the shown page; the page buttons move it one
     * page at a time.
     */
    private int pageOffset = 0; // 缓存列表翻页偏移
    private String videoId =  ""; // 插画视频Id
    private String playName = ""; // 视频标题
    private LinearLayout loadingView = null; // 加载提示View
    private RelativeLayout imageRoot = null; // 内容根布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IkanUtils.ensureUserProfile(getApplicationContext());
        setContentView(R.layout.gardatra_select_picture);
		Intent intent = getIntent();
		// Expects extras holding "id", the video whose captures are fetched.
		videoId = intent.getExtras().getString("id");
		playName = intent.getExtras().getString("playname");
        initViews();
        // First fetch: an empty afterId with loadNewer false asks for the first page, and showList
        // treats the empty afterId as the initial load.
        loadTask = new LoadPictureListTask("", false);
        loadTask.execute();
    }
	
    /** 初始化视图*/
    private void initViews() {
        loadingView = (LinearLayout) this.findViewById(R.id.wait_loading1);
        RelativeLayout leftButton = (RelativeLayout) this.findViewById(R.id.gardatra_second_title_left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SelectPictureActivity.this.finish();
            } 
        });
        TextView titleView = (TextView) this.findViewById(R.id.gardatra_second_title_name);
        titleView.setText("选取插画");
        imageRoot = (RelativeLayout) this.findViewById(R.id.gardatra_select_picture_image_root);
        LinearLayout.LayoutParams lparam = (LinearLayout.LayoutParams)imageRoot.getLayoutParams();
        // Fixes the grid area to four rows of cells plus 4dp. Example: if computeImageHeight
        // returns 180, the root is 720 pixels plus the pixel value of 4dp.
        lparam.height = this.computeImageHeight() * ROW_COUNT + AppHelper.dpToPx(4.0F);
        imageRoot.setLayoutParams(lparam);
        gridView = (GridView) this.findViewById(R.id.gardatra_select_picture_gridview);
        gridView.setNumColumns(3);
        newPageButton = (RelativeLayout) this.findViewById(R.id.gardatra_select_picture_new_btn);
        newPageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pictureAdapter != null) {
				    // Paging toward the head needs a full page before the offset: step back 12 and
				    // copy those entries. Example: offset 24 becomes 12 and shows indices 12 to
				    // 23, which exist because the previous page started at 24. Any running fetch
				    // is then cancelled so its result cannot replace this page.
				    if (pageOffset - COLUMN_COUNT * ROW_COUNT >= 0) {
				        pageOffset = pageOffset - COLUMN_COUNT * ROW_COUNT;
				        ArrayList<ScreenCapturesContent> picList = new ArrayList<ScreenCapturesContent>();
				        for (int index = pageOffset; index < pageOffset + COLUMN_COUNT * ROW_COUNT; index++) {
				            picList.add(pictureList.get(index));
				        }
				        showPictures(picList);
				        cancelLoadTask();
				    } else {
				        // At the head with no fetch running, load the first page if nothing is
				        // cached, otherwise ask for captures keyed on the head entry's timestamp
				        // with loadNewer true.
				        if (loadTask == null) {
				            if (pictureList.isEmpty()) {
				                loadTask = new LoadPictureListTask("", false);
				            } else {
				                ScreenCapturesContent firstPicture = pictureList.get(0);
				                //加载时间戳更新的列表
				                loadTask = new LoadPictureListTask(firstPicture.getCreated_microtime(), true);
				            }
				            loadTask.execute();
				        }
				    }
				} 
			}
		});
        oldPageButton = (RelativeLayout) this.findViewById(R.id.gardatra_select_picture_old_btn);
        oldPageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pictureAdapter != null) {
				    // Paging toward the tail needs more than one page left from the offset.
				    // Example: 30 cached at offset 12 leaves 18, so the offset moves by the 12
				    // shown to 24 and the page shows indices 24 to 29; the size check in the loop
				    // keeps a short last page in range.
				    if (pictureList.size() - pageOffset > COLUMN_COUNT * ROW_COUNT) {
				        pageOffset = pageOffset + pictureAdapter.getCount() ;
                        ArrayList<ScreenCapturesContent> picList = new ArrayList<ScreenCapturesContent>();
                        for (int index = pageOffset; index < pageOffset + COLUMN_COUNT * ROW_COUNT && index < pictureList.size(); index++) {
                            picList.add(pictureList.get(index));
                        }
                        showPictures(picList);
                        cancelLoadTask(); 
				    } else {
				        // At the tail, fetch the batch following the last cached entry's
				        // timestamp, or the first page if nothing is cached.
				        if (loadTask == null) {
				            if (pictureList.isEmpty()) {
				                loadTask = new LoadPictureListTask("", false);
				            } else {
				                ScreenCapturesContent lastPicture = pictureList.get(pictureList.size() - 1);
				                loadTask = new LoadPictureListTask(lastPicture.getCreated_microtime(), false);
				            }
				            loadTask.execute();
				        }
				    }
				}
			}
		});
    }

	/**
	 * 展示图片列表
	 */
	private void showPictures(ArrayList<ScreenCapturesContent> pictures) {
		// Keeps at most 12 entries and builds a fresh adapter for them each time, so the grid
		// shows exactly the list passed in; the adapter also handles item clicks.
		if (pictures != null) {
			ArrayList<ScreenCapturesContent> piList = new ArrayList<ScreenCapturesContent>();
			for (int i = 0; i < pictures.size() && i < COLUMN_COUNT * ROW_COUNT; i++) {
			    piList.add(pictures.get(i));
			}
            pictureAdapter = new PictureAdapter(piList);
            gridView.setAdapter(pictureAdapter);
            gridView.startLayoutAnimation();
            gridView.setOnItemClickListener(pictureAdapter);
            
		}
	}
	/** 取消翻页任务 */
	private void cancelLoadTask() {
        // cancelTask hides the loading view and shows the grid again; loadTask is cleared here
        // because a cancelled task does not reach onPostExecute, where it would otherwise be
        // reset.
        if (loadTask != null) {
            loadTask.cancelTask(true);
            loadTask = null;
        }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageResume(this);
		new LoadPictureListTask("", false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelLoadTask();
		this.imageRequestTracker.finalize();
	}

	/**
	 * 计算图片高度
	 */
	private int computeImageHeight() {
        // Cell width is the width from AppHelper.calcWidthMinus split into three, and the height
        // is three quarters of it. Example: 720 gives a cell 240 wide and 180 high.
        int width = AppHelper.calcWidthMinus(this, COLUMN_COUNT)/COLUMN_COUNT;
        int height = (int)(width * 0.75f);
        return height;
    }
	
	/** 插画列表适配器 */
	public class PictureAdapter extends BaseAdapter implements OnItemClickListener {
	    private ArrayList<ScreenCapturesContent> pictures = new ArrayList<ScreenCapturesContent>();
	    class PictureViewHolder {
	    	ImageView imageView;
	    }
		 public PictureAdapter(ArrayList<ScreenCapturesContent> pictures) {
			 // Keeps the given list itself, so addPictures changes the same list that getPictures
			 // returns.
			 this.pictures = pictures;
		 }
		 public void addPictures(ArrayList<ScreenCapturesContent> pictures) {
		     // Inserts at index 0, ahead of the captures already held.
		     this.pictures.addAll(0, pictures);
		 }
		@Override
		public int getCount() {
		    // Caps the grid at 12 cells even if the list holds more.
		    return pictures.size() <= COLUMN_COUNT * ROW_COUNT ? pictures.size() : COLUMN_COUNT * ROW_COUNT;
		}
		
		public ArrayList<ScreenCapturesContent> getPictures() {
		    return pictures;
		}
		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    PictureViewHolder holder ;
		    if (convertView == null) {
		        holder = new PictureViewHolder();
		        convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.gardatra_screen_capture_table_item, null);
		        holder.imageView = (ImageView) convertView.findViewById(R.id.gardatra_screen_capture_item_image);
	            RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
	            // Same size that computeImageHeight uses, so four rows fill the root height set in
	            // initViews.
	            lparam.width = AppHelper.calcWidthMinus(SelectPictureActivity.this, COLUMN_COUNT) / COLUMN_COUNT;
	            lparam.height = (int)(lparam.width * 0.75f);
	            holder.imageView.setLayoutParams(lparam);
	            convertView.setTag(holder);
		    } else {
		        holder = (PictureViewHolder) convertView.getTag();
		    }
			try {
			    ScreenCapturesContent plPicture = (ScreenCapturesContent) this.getItem(position);
			    // A failure while binding one cell is printed and the row is still returned, so
			    // one bad entry does not stop the grid from drawing.
			    ImageLoader.getInstance().display(plPicture.getPic_url(), holder.imageView, AppCache.getScreenThumbBitmap(), imageRequestTracker);
			} catch (Exception e) {
				e.printStackTrace();
			}
            
			return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ScreenCapturesContent plPicture = (ScreenCapturesContent) this.getItem(position);
			if (plPicture != null) {
			    Intent intent = new Intent();
			    intent.putExtra("INTENT_SCREEN_CAPTURE_ID_KEY", plPicture.getId()); // 缓存插画Id
			    intent.putExtra("INTENT_SCAN_IMAGE_CURRENT_URL_KEY", plPicture.getPic_url()); // 当前选中的缓存Url
			    intent.putExtra("INTENT_SCAN_IMAGE_ORIGINAL_URL_KEY", plPicture.getPic_url()); // 原始缓存Url
			    // The preview gets the URLs and ids of every capture in this adapter in grid
			    // order, plus the tapped position as the index into them; current and original URL
			    // are both the tapped capture's URL.
			    ArrayList<String> picUrls = new ArrayList<String>();
			    ArrayList<String> pictureIds = new ArrayList<String>();
			    for (int index = 0; index < pictures.size(); index++) {
                    ScreenCapturesContent picContent = pictures.get(index);
                    picUrls.add(picContent.getPic_url());
                    pictureIds.add(picContent.getId());
			    }
			    intent.putExtra("INTENT_PREVIEW_IMAGE_CURRENT_IDX_KEY", position); // 当前缓存选中的索引
			    intent.putStringArrayListExtra("INTENT_PREVIEW_IMAGE_URL_LIST_KEY", picUrls); // 缓存Url列表
			    intent.putStringArrayListExtra("INTENT_PREVIEW_IMAGE_ID_LIST_KEY", pictureIds); // 缓存Id列表
			    intent.setClass(SelectPictureActivity.this, PreviewScreenCaptureActivity.class);
			    // Request code 9 is matched in onActivityResult.
			    startActivityForResult(intent, 9);
			}
		}
	}
	/** 加载插画异步任务*/
	private class LoadPictureListTask extends AsyncTask<Void, Void, Void> {
		private ScreenCapturesContentList pictureListContent = null;
		private String afterId = "";
		private boolean loadNewer = false;
		/**
		 * afterId is the created_microtime the batch is keyed on, empty for a first load;
		 * loadNewer decides whether the batch goes to the head or the tail of pictureList.
		 */
		public LoadPictureListTask(String afterId, boolean loadNewer) {
			this.afterId = afterId;
			this.loadNewer = loadNewer;
		}

		@Override
		protected void onPreExecute() {
		    loadingView.setVisibility(View.VISIBLE);
		    gridView.setVisibility(View.INVISIBLE);
		}
	
		@Override
		protected Void doInBackground(Void... params) {
		    // Asks for one page of 12; the response is kept in a field for showList on the main
		    // thread.
		    this.pictureListContent = GardatraApi.getScreenCaptures(videoId, loadNewer, afterId, COLUMN_COUNT * ROW_COUNT);
			return null;
		}
		
		 public boolean cancelTask(boolean mayInterruptIfRunning) {
		     // Undoes onPreExecute's view swap, since a cancelled task never reaches showList.
		     loadingView.setVisibility(View.INVISIBLE);
		     gridView.setVisibility(View.VISIBLE);
	        return super.cancel(mayInterruptIfRunning);
	    }    
	
		protected void onPostExecute(Void result) {
			showList(result);
		}
		
		/**
		 * 展示列表，根据服务器请求展示相应的提示信息
		 */
		protected void showList(Void result) {
		    // Cleared first so either page button can start the next fetch, whatever the response
		    // was.
		    loadTask = null;
		    loadingView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
            if (AppHelper.handleResponse(pictureListContent, SelectPictureActivity.this, true)) {
                ArrayList<ScreenCapturesContent> pictures = this.pictureListContent.getData();
                // An empty batch is shown only on the first load, giving an empty grid; an empty
                // batch at either end leaves the cache, offset and page unchanged.
                if (pictures != null && (!pictures.isEmpty() || afterId.equals(""))) {
                    if (loadNewer) {
                        // 倒序插入到列表头部，保持返回结果的原有顺序
                        for (int i = pictures.size() - 1; i >= 0; i--) {
                            ScreenCapturesContent picture = pictures.get(i);
                            pictureList.add(0, picture);
                        }
                    } else {
                        for (int i = 0; i < pictures.size(); i++) {
                            ScreenCapturesContent picture = pictures.get(i);
                            pictureList.add(picture);
                        }
                    }
                    // On the first load or a newer batch, the new pictures sit at the head, so the
                    // offset is 0. On an older batch the offset is the first of the new batch.
                    // Example: 12 loaded plus 12 older gives offset 12, and 12 plus 1 too.
                    if (afterId.equals("") || loadNewer) {
                        pageOffset = 0;
                    } else {
                        pageOffset = pictureList.size() - pictures.size();
                    }
                   // A newer batch that arrives while the shown page is not full is prepended to
                   // that page's list, and the merged list is shown trimmed to 12. Example: a page
                   // of 5 plus 4 newer captures shows 9. Otherwise only the new batch is shown.
                   if (loadNewer && pictureAdapter != null && pictureAdapter.getCount() < COLUMN_COUNT * ROW_COUNT) {
                        pictureAdapter.addPictures(pictures);
                        showPictures(pictureAdapter.getPictures());
                    } else {
                        showPictures(pictures);
                    }
                }
            }
		}
	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the preview returns 13 with data, that data becomes this activity's result with the
        // same code and the activity closes; any other outcome keeps the grid open.
        if (requestCode == 9 && resultCode == 13) {
            if (data != null) {
                SelectPictureActivity.this.setResult(13, data);
                SelectPictureActivity.this.finish();
            }
        } 
    }
}
