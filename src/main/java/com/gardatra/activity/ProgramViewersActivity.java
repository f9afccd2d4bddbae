/*
 * Shows a grid of users tied to a program, each with an avatar and nickname, and opens a user's
 * page when tapped. The isNotPlayProgram extra chooses whether the background task fetches the
 * program's orders or its viewers. Both kinds of reply are turned into the same viewers list,
 * which the grid adapter and the click listener both read. Each time the activity resumes, a new
 * load runs; it replaces the list and the adapter only when it succeeds.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.gardatra.content.ProgramOrdersList;
import com.gardatra.content.ProgramViewerContent;
import com.gardatra.content.ProgramViewersList;
import com.gardatra.image.ImageLoader;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProgramViewersActivity extends Activity
{

	GridView gridView;

	private List<ProgramViewerContent> viewers = new ArrayList<ProgramViewerContent>();

	private BitmapFileCache imageLoadListener = new BitmapFileCache();

	/**
	 * Chooses which list is loaded; without extras it stays false and programId stays empty.
	 */
	boolean notPlayProgram = false;
	
	String programId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		IkanUtils.ensureUserProfile(getApplicationContext());
		
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			programId = data.getString("id");
			notPlayProgram = data.getBoolean("isNotPlayProgram");
		}

		setContentView(R.layout.views_list);
		gridView = (GridView) findViewById(R.id.views_list);

		loadingLayout = (LinearLayout) this.findViewById(R.id.wait_loading2);

		contentLayout = (RelativeLayout) this.findViewById(R.id.views_layout);

		gridView.setOnItemClickListener(new ViewerItemClickListener());
	}

	LinearLayout loadingLayout = null;
	RelativeLayout contentLayout = null;
	
	public void loadViewers()
	{
		ViewersLoadTask task = new ViewersLoadTask();
		task.execute();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Runs on every resume, so the grid is fetched again each time the activity comes back to
		// the front.
		ViewersLoadTask task = new ViewersLoadTask();
		task.execute();
		
		PageTracker.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (IkanUtils.handleBackPress(this))
			{
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private class ViewersLoadTask extends AsyncTask<Void, Void, Boolean>
	{
		ProgramViewersList viewersList = null;
		ProgramOrdersList ordersList = null;
		
		@Override
		protected void onPreExecute()
		{
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.INVISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// Only one of the two lists is fetched; the load counts as a success when that list
			// and its item collection are both non-null.
			boolean succ = true;

			if (notPlayProgram)
				ordersList = GardatraApi.getProgramOrders(programId);
			else
				viewersList = GardatraApi.getProgramViewers(programId);

			if ((ordersList != null && ordersList.getItem() != null) ||
					(viewersList != null && viewersList.getItem() != null))
			{
				Log.d("debugtag","doInBackground true");
			}
			else
			{
				succ = false;
			}

			return succ;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			loadingLayout.setVisibility(View.INVISIBLE);
			contentLayout.setVisibility(View.VISIBLE);
			
			if (result)
			{
				// The old list is replaced only on success; after a failed load the grid keeps
				// showing what it had before.
				viewers.clear();
				if (notPlayProgram)
				{
					for (int i = 0; i < ordersList.getItem().size(); i++)
					{
						viewers.add(ordersList.getItem().get(i).getProgramOrder());
					}
				}
				else
				{
					for (int i = 0; i < viewersList.getItem().size(); i++)
					{
						viewers.add(viewersList.getItem().get(i).getProgramViewer());
					}
				}
				
				// A new adapter is set on each successful load, so the grid rebuilds from the
				// refreshed list.
				gridView.setAdapter(new ViewerAdapter(ProgramViewersActivity.this));
			}
		}
	}

	public class ViewerAdapter extends BaseAdapter
	{
		private Context context;
		private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();

		public ViewerAdapter(Context cxt)
		{
			context = cxt;
		}

		/**
		 * Counts and rows come straight from the activity's shared viewers list, which only the
		 * load task's onPostExecute changes.
		 */
		public int getCount()
		{
			return viewers.size();
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewerHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewerHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.viewers_table_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
				holder.label = (TextView) convertView.findViewById(R.id.ItemText);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewerHolder) convertView.getTag();
			}

			// Any exception while filling the row is printed and the row is returned as it is, so
			// one bad entry does not stop the grid from drawing.
			try
			{
				String url = viewers.get(position).getPic_url();

				// The avatar placeholder bitmap is shown until the image for this URL is ready.
				ImageLoader.getInstance().display(url, holder.icon,
						AppCache.getAvatarNullBitmap(), imageLoadListener);

				holder.label.setText(viewers.get(position).getNickname());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewerHolder
		{
			ImageView icon;
			TextView label;
		}

		public void onImageLoaded(String url, Bitmap b)
		{
			ImageView imageView = imageViews.get(url);
			if (imageView != null)
			{
				imageView.setImageBitmap(b);
			}
			imageViews.remove(url);
		}
	}

	class ViewerItemClickListener implements OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// The grid has no header, so the tapped position indexes straight into the viewers
			// list.
			ProgramViewerContent viewer = viewers.get(position);
			if (viewer != null)
			{
				AppHelper.openOtherUser((Context) ProgramViewersActivity.this,
						viewer.getUser_id(), viewer.getNickname(), "");
			}
		}
	}

	@Override
    protected void onPause()
    {
		super.onPause();
		
		PageTracker.onPause(this);
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		imageLoadListener.finalize();
	}
}
