/*
 * Shows the merged play history from ItemHistory.getMergedList() as a list, with a title-bar clear
 * action and a long-press context menu. onResume registers an ItemHistory listener that reruns
 * refreshRecords, then refreshes once; onPause unregisters it, so updates only reach the list
 * while the screen is in the foreground. refreshRecords swaps in a new records list on each call.
 * The adapter reads that field directly, so notifyDataSetChanged shows the new data. Each row's
 * title, image, play button and tap action depend on the item's sub_enname value.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.gardatra.base.SettingsStore;
import com.gardatra.content.ItemContent.ItemData;
import com.gardatra.image.ImageLoader;

import java.util.ArrayList;

public class PlayRecordActivity extends Activity
{
	private RelativeLayout backButton = null;
	private RelativeLayout clearButton = null;

	private TextView titleText = null;
	private TextView clearButtonName = null;
	private ListView listView = null;
	private TextView emptyHint = null;
	private RecordAdapter adapter = null;
	/**
	 * Passed to ImageLoader.display for each row image. onDestroy calls finalize on it.
	 */
	private BitmapFileCache imageLoader = new BitmapFileCache();
	private ArrayList<ItemData> records = null;
	
	/**
	 * Set by the long-click listener before the context menu opens, and read by
	 * onContextItemSelected.
	 */
	private int selectedPosition = 0;


	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The user profile is ensured before the layout and list are built.
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.gardatra_play_record);
		initViews();
	}

	/**
	 * 初始化界面控件
	 */
	private void initViews()
	{
		titleText = (TextView) findViewById(R.id.gardatra_second_titlebar2_title);
		titleText.setText("播放记录");
		backButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_leftbutton);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		emptyHint = (TextView) findViewById(R.id.gardatra_play_record_empty_hint);
		// Starts hidden; updateEmptyHint decides its visibility once records are loaded.
		emptyHint.setVisibility(View.INVISIBLE);
		listView = (ListView)findViewById(R.id.gardatra_play_record_list);
		
		clearButton = (RelativeLayout) findViewById(R.id.gardatra_second_titlebar2_rightbutton);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// With no records, the confirmation dialog is never shown.
				if (records == null || records.size() == 0)
				{
					// nothing to be cleaned
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(PlayRecordActivity.this);
				builder.setTitle("是否清空所有播放记录?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{  
				    public void onClick(DialogInterface dialog, int whichButton)
				    {  
				    	// On confirmation, ItemHistory.syncAll is called. The list is then redrawn
				    	// only if ItemHistory notifies the listener registered in onResume.
				    	ItemHistory.syncAll(PlayRecordActivity.this);
				    }  
				});  
				// The negative button has an empty handler; the dialog's default dismissal is its
				// only effect.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{  
				    public void onClick(DialogInterface dialog, int whichButton)
				    {
				    }  
				});  
				builder.show();
			}
		});
		clearButtonName = (TextView)findViewById(R.id.gardatra_second_titlebar2_rightbutton_name);
		clearButtonName.setText("清空");
	}
	
	public void onResume()
	{
		super.onResume();
		ItemHistory.setListener(new ItemHistory.Listener() {
			@Override
			public void onChanged() {
				refreshRecords();
			}
		});
		
		refreshRecords();
		PageTracker.onPageResume(this);
	}
	
	/**
	 * 刷新播放记录列表
	 */
	public void refreshRecords()
	{
		// records must be assigned before the adapter exists, because getCount dereferences it.
		records = ItemHistory.getMergedList();
		// Only the first call creates the adapter and wires the click, context-menu and long-click
		// listeners. Later calls just notify it.
		if (adapter == null)
		{
			adapter = new RecordAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(adapter);
			listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
			{
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
				{
					menu.setHeaderTitle("操作");
					menu.add(0, 0, 0, "删除记录");
				}
			});
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					selectedPosition = arg2;
					// Returning false leaves the long press unconsumed, so the list goes on to
					// show the context menu.
					return false;
				}
			});
			updateEmptyHint();
		}
		else
		{
			adapter.notifyDataSetChanged();
			updateEmptyHint();
		}
	}
	
	protected void onPause()
	{
		super.onPause();
		ItemHistory.setListener((ItemHistory.Listener)null);
		PageTracker.onPagePause(this);
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		imageLoader.finalize();
	}

	public class RecordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{
		public int getCount()
		{
			return records.size();
		}

		public Object getItem(int position)
		{
			return records.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the view tag. Every field below is reset on
			// each bind, so a recycled row shows no state from its previous item.
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.gardatra_play_record_listarry, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.gardatra_play_record_item_image);
				holder.name = (TextView)convertView.findViewById(R.id.gardatra_record_play_item_name);
				holder.imageContainer = (RelativeLayout)convertView.findViewById(R.id.gardatra_play_record_item_image_root);
				holder.playButton = (RelativeLayout)convertView.findViewById(R.id.gardatra_play_record_play_btn);
				holder.lastTime = (TextView)convertView.findViewById(R.id.gardatra_record_play_item_lasttime);
				holder.playText = (TextView)convertView.findViewById(R.id.gardatra_play_record_play_text);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			} 
			
			final ItemData item = (ItemData)getItem(position);
			String url = item.getItem_pic_url();
			// The title and image URL vary by type. "juji" shows "program - title" with the item
			// picture; "live" shows the title with a live suffix and uses pic_url; "sport" uses
			// pic_url and the plain title. Other types show the plain title with the item picture.
			if (item.getSub_enname().equals("juji"))
			{
				holder.name.setText(item.getProgram_name() + " - " + item.getTitle());
			}
			else 
			if (item.getSub_enname().equals("live"))
			{
				holder.name.setText(item.getTitle() + " - 直播");
				url = item.getPic_url();
			}
			else 
			if (item.getSub_enname().equals("sport"))
			{
				url = item.getPic_url();
				holder.name.setText(item.getTitle());
			}
			else
			{
				holder.name.setText(item.getTitle());
			}
			// A null or empty URL falls back to the cached default program icon.
			if ((url != null) && !url.equals(""))
			{
				if (item.getSub_enname().equals("sport"))
				{
					// For sport items, the URL string is mapped to a local drawable resource
					// instead of being loaded over the network.
					holder.image.setImageResource(SettingsStore.getSportIcon(url));
				}
				else
				{
					ImageLoader.getInstance().display(url, holder.image, AppCache.getProgramIconBitmap(), imageLoader);
				}
			}
			else
			{
				holder.image.setImageBitmap(AppCache.getProgramIconBitmap());
			}

			// Every branch sets the visibility of both the last-time text and the play button,
			// because a recycled row may still carry another type's state.
			if (item.getSub_enname().equals("live"))
			{
				holder.lastTime.setVisibility(View.GONE);
				holder.playButton.setVisibility(View.VISIBLE);
				holder.playText.setText("直播");
				holder.playButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						AppHelper.playItem(PlayRecordActivity.this, item.getId(), item.getTitle(), "INTENT_TYPE_LIVE");
					}
				});
			}
			else
			if (item.getSub_enname().equals("sport"))
			{
				holder.playButton.setVisibility(View.GONE);
				holder.lastTime.setVisibility(View.GONE);
			}
			else
			{
				holder.lastTime.setVisibility(View.VISIBLE);
				holder.playButton.setVisibility(View.VISIBLE);
				holder.playText.setText("续播");
				holder.playButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						AppHelper.playItem(PlayRecordActivity.this, item.getId(), item.getTitle(), "INTENT_TYPE_VIDEO");
					}
				});
				// lastPlayTime is read as milliseconds, defaulting to 0 when it does not parse.
				// For example, "125000" gives 125 s and shows "02:05". Any value under 1000 gives
				// 0, which hides the time and labels the button as a fresh play.
				int seconds = (AppHelper.parseIntOrDefault(item.getLastPlayTime(), 0) / 1000);
				if (seconds == 0)
				{
					holder.lastTime.setVisibility(View.GONE);
					holder.playText.setText("播放");
				}
				else
				{
					// Minutes are not wrapped into hours, so 3725 s shows as "62:05".
					int min = seconds / 60;
					int sec = seconds % 60;
					String time = String.format("%02d:%02d", min, sec);
					holder.lastTime.setText("观看至 " + time);
				}
			}
			return convertView;
		}

		private boolean isLocalUrl(String url)
		{
			return url != null && (url.contains("localhost:8080") || url.contains("/sdcard/Ikan/"));
		}

		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
		{
			ItemData item = (ItemData)getItem(position);
			// Episode-like types open the program detail by program id. "live" opens the channel
			// detail, and "sport" plays directly. Any other type opens the topic reply screen.
			if (item.getSub_enname().equals("juji") 
				|| item.getSub_enname().equals("huaxu") 
				|| item.getSub_enname().equals("zhengpian"))
			{
				AppHelper.openProgramDetail(PlayRecordActivity.this, item.getProgram_id(), item.getProgram_name());
			}
			else
			if (item.getSub_enname().equals("live"))
			{
				AppHelper.openChannelDetail(PlayRecordActivity.this, item.getId(), item.getTitle());
			}
			else
			if (item.getSub_enname().equals("sport"))
			{
				AppHelper.playItem(PlayRecordActivity.this, item.getId(), item.getTitle(), "INTENT_TYPE_SPORT");
			}
			else
			{
				AppHelper.openTopicReply(PlayRecordActivity.this, item.getId(), true, item.getTitle());
			}
		}

		class ViewHolder
		{
			private ImageView image;
			private TextView name;
			private TextView lastTime;
			private TextView playText;
			private RelativeLayout playButton;
			private RelativeLayout imageContainer;
		}
	}
	
	/**
	 * Item id 0 is the only entry added in onCreateContextMenu. Every id returns true, so the
	 * selection counts as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				// delete the long-pressed record
				if (selectedPosition < records.size())
				{
					ItemHistory.pushItem(records.get(selectedPosition),  this);
				}
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the hint's layout space when it is hidden.
	 */
	public void updateEmptyHint()
	{
		if (records == null || records.size() == 0)
		{
			emptyHint.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyHint.setVisibility(View.INVISIBLE);
		}
	}
}
