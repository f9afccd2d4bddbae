/*
 * Shows the video items of one list, chosen by the list id in the launching intent, and returns
 * the tapped item to the caller. The item list and its list id are static, so they outlive any one
 * instance. onCreate keeps the cached items only when the incoming id equals the cached one, and
 * onResume starts LoadVideoListTask only while the cache is empty. The task fetches the list off
 * the main thread, then fills the cache and refreshes JuJiAdapter, which reads the static list
 * directly. Tapping a row sets result code 18 with the item's id, title and type, and finishes.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.common.IkanUtils;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.JuJiListContent;
import com.gardatra.content.JuJiListContent.JuJiItemContent;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

/**
  *   选取剧集Activity
  *
  */
public class SelectJuJiActivity  extends Activity{
	
    private RelativeLayout titleLeftButton = null; //标题栏左侧按钮
    private TextView titleName = null; //标题栏标题
    private ListView juJiListView = null; // 剧集列表
    private JuJiAdapter adapter = null; // 剧集适配器
    /**
     * Static, so it is shared by every instance and survives after the activity finishes; null
     * means nothing is cached, which makes onResume fetch.
     */
    private static ArrayList<JuJiItemContent> juJiList = null; // 剧集列表缓存
    private RelativeLayout initRoot = null; // 内容根布局
    private LinearLayout loadingView = null; // 加载提示View
    /**
     * Static companion to juJiList: the list id the cached items belong to, also compared by
     * LoadVideoListTask to detect a stale result.
     */
    private static String listId = null; // 剧集所属列表Id
    private String listName = null; // 剧集所属列表名称
    
    /** 重置缓存 */
    public static void resetCache() {
        // Clearing both means the next onCreate finds no matching id and the next onResume fetches
        // again.
        juJiList = null;
        listId = null;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		this.setContentView(R.layout.gardatra_select_juji);
		// Expects the launching intent to carry extras; this local listId shadows the static
		// field, so the static one is qualified with the class name below.
		String listId = getIntent().getExtras().getString("INTENT_VIDEO_LIST_ID_KEY");
        // For the same list as the cached one, the cached items are kept and onResume skips the
        // fetch; any other id, including a first launch where the static id is null, drops the
        // cache.
        if (SelectJuJiActivity.listId != null && SelectJuJiActivity.listId.equals(listId)) {
            
        } else {
            juJiList = null;
        }
        // Must run after the comparison, otherwise the check would always match. LoadVideoListTask
        // captures this static value when it is created.
        SelectJuJiActivity.listId = listId;
        listName = getIntent().getExtras().getString("INTENT_VIDEO_LIST_NAME_KEY");
		this.initViews();
	}

	private void initViews() {
	    titleName = (TextView) this.findViewById(R.id.gardatra_second_title_name);
        titleName.setText(this.listName);
        titleLeftButton = (RelativeLayout) this.findViewById(R.id.gardatra_second_title_left_btn);
        titleLeftButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectJuJiActivity.this.finish();
            }
        });
		initRoot = (RelativeLayout) this.findViewById(R.id.gardatra_select_juji_init_root);
		loadingView = (LinearLayout) this.findViewById(R.id.wait_loading1);
		loadingView.setVisibility(View.INVISIBLE);
        juJiListView = (ListView) this.findViewById(R.id.gardatra_select_juji_list);
        adapter = new JuJiAdapter();
        juJiListView.setAdapter(adapter);
        juJiListView.setOnItemClickListener(adapter);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a fetch happens only while no list is cached, such as after the
		// id changed or after a load that stored no data.
		if (juJiList == null) {
			new LoadVideoListTask().execute();
		}
		PageTracker.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 *  剧集适配器
	 *
	 */
	public class JuJiAdapter extends BaseAdapter implements OnItemClickListener {

		@Override
		public int getCount() {
			// Zero until a load fills the static cache, so the list stays empty while the loading
			// view is shown.
			return juJiList == null ? 0 : juJiList.size();
		}

		@Override
		public Object getItem(int position) {
			return juJiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    ViewHolder holder = null;
		    // Inflate and look up the title view only when no recycled row is offered; recycled
		    // rows reuse the holder stored in their tag.
		    if (convertView == null) {
		        convertView = getLayoutInflater().inflate(R.layout.gardatra_select_juji_listarry, null);
		        holder = new ViewHolder();
		        holder.titleView = (TextView) convertView.findViewById(R.id.gardatra_juji_item_name);
		        convertView.setTag(holder);
		    } else {
		        holder = (ViewHolder) convertView.getTag();
		    }
		    JuJiItemContent juJiContent = (JuJiItemContent) getItem(position);
		    holder.titleView.setText(juJiContent.getTitle());
		    return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			JuJiItemContent content = (JuJiItemContent)getItem(position);
			Intent intent = new Intent();
			// The caller receives these three extras through onActivityResult with result code 18;
			// the type is always the fixed video marker.
			intent.putExtra("INTENT_VIDEO_ID_KEY", content.getItem_id());
			intent.putExtra("INTENT_VIDEO_TITLE_KEY", content.getTitle());
			intent.putExtra("INTENT_VEDIO_TYPE_KEY", "INTENT_TYPE_VIDEO");
			SelectJuJiActivity.this.setResult(18, intent);
			SelectJuJiActivity.this.finish();
		}

		class ViewHolder {
		    private TextView titleView;
		}
	}
	
	private class LoadVideoListTask extends AsyncTask<Void, Void, Void> {
	    
	    private JuJiListContent videoListContent = null;
	    /**
	     * Captured from the static id when onResume constructs the task, so the request and the
	     * staleness check in showList both use the id current at that moment.
	     */
	    private final String taskListId = listId;
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
			initRoot.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
		    // Runs off the main thread; the response is kept in a field because doInBackground
		    // returns nothing and showList reads it on the main thread.
		    videoListContent = GardatraApi.getItemsByListId(taskListId);
			return null;
		}
		
		protected void onPostExecute(Void result) {
			showList(result);
		}
		
		/**
		 * 展示列表，根据服务器请求展示相应的提示信息
		 */
		protected void showList(Void result) {
			super.onPostExecute(result);
			// Swap the loading view back for the content whether or not the request succeeded.
			loadingView.setVisibility(View.INVISIBLE);
			initRoot.setVisibility(View.VISIBLE);
		    
		    // When AppHelper.handleResponse returns false for this response, the activity is
		    // scheduled to finish instead of showing a list.
		    if (AppHelper.handleResponse(videoListContent, SelectJuJiActivity.this, false)) {
		        // Store the result only if the static id still equals the id this task fetched.
		        // Example: a task started for list A that completes after another launch set the
		        // id to B leaves B's cache untouched.
		        if (videoListContent.getData() != null && TextUtils.equals(taskListId, listId)) {
		            juJiList = videoListContent.getData().getVideos();
		        }
		        // Called even when nothing was stored, so the adapter re-reads getCount from
		        // whatever the cache now holds.
		        adapter.notifyDataSetChanged();
		    } else {
		        IKanApplication.scheduleFinish(SelectJuJiActivity.this);
		    }
		}
	}
}
