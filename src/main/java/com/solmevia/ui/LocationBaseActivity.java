/*
 * Base screen for a drill-down location picker that shows OptionEntry lists and submits the chosen
 * city code to the server. onCreate loads the layout and the cached user, then wires the back
 * button and list views. It then calls the subclass hooks setupListeners and setupData, in that
 * order, so both can use listView and titleView. SetLocationTask posts the change behind a modal
 * progress dialog and returns result code 11 on success. onActivityResult passes any 11 from a
 * child picker up the chain by finishing with 11 as well.
 */
package com.solmevia.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.file.OptionEntry;
import com.solmevia.utility.PageTracker;

import java.util.List;

public abstract class LocationBaseActivity extends Activity {

	protected ListView listView = null;
	protected TextView titleView = null;
	protected LayoutInflater inflater;
	protected UserProfile userProfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_province);

		inflater = LayoutInflater.from(this);
		// May be null; subclasses then ignore taps that would submit a location.
		userProfile = AppCache.getCurrentUser();
		
		initViews();
		setupListeners();
		setupData();
	}

	private void initViews() {
		((RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		listView = (ListView) findViewById(R.id.provincelist);
		titleView = (TextView) findViewById(R.id.gardatra_second_title_name);
	}	

	protected abstract void setupListeners();
	protected abstract void setupData();
	
	protected class SetLocationTask extends AsyncTask<Void, Integer, Boolean> {
		
		private ProgressDialog progressDialog = null;
		private String userId = "";
		private String token = "";
		private String cityCode = "";
		
		/**
		 * Stores the account id, token and city key; the work starts only when execute() is called
		 * on the UI thread.
		 */
		public SetLocationTask(String userId, String token, String cityCode) {
			super();
			
			this.userId = userId;
			this.token = token;
			this.cityCode = cityCode;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(LocationBaseActivity.this);
			progressDialog.setMessage("设置位置中...");
			progressDialog.setIndeterminate(true);
			// Non-cancelable, so the user cannot leave the dialog while the request is in flight.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread; success means only an exact "OK" reply from
			// IkanApi.changeCity.
			String result = IkanApi.changeCity(userId, token, cityCode);
			
			if (result.equals("OK")) {
				return true;
			}
			
			return false;
		}	
		
		@Override
		protected void onPostExecute(final Boolean success) {
			progressDialog.cancel();
			// The dialog is cancelled first, and no toast or result follows unless ensureLoggedIn
			// passes.
			if (IkanUtils.ensureLoggedIn(LocationBaseActivity.this)) {
				if (success) {
					IkanUtils.showToast("设置位置成功！", 10);	
					setResult(11);
					IKanApplication.scheduleFinish(LocationBaseActivity.this);
				} else {
					IkanUtils.showToast("设置位置失败，请稍后重试！", 10);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked, so a child that finished with 11 makes this screen
		// finish with 11 too, unwinding every picker level at once.
		if (resultCode == 11) {
			setResult(11);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.onPageResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}
	
	/**
	 * Binds OptionEntry rows and shows each entry's value as its name. The arrow appears only on
	 * entries whose enabled flag is false, which the subclasses treat as having a further level to
	 * open.
	 */
	public class LocationAdapter extends BaseAdapter {

		class ViewHolder {
			private TextView nameText;
			private ImageView nextArrow;
		}

		private List<OptionEntry> items = null;

		public LocationAdapter(List<OptionEntry> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (items != null) {

				ViewHolder holder;
				// New rows are inflated once and keep their looked-up views in a ViewHolder tag,
				// so recycled rows skip findViewById.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.location_province_listitem, null);

					holder = new ViewHolder();
					holder.nameText = (TextView) convertView
							.findViewById(R.id.location_name_text);
					holder.nextArrow = (ImageView) convertView
							.findViewById(R.id.location_next_image);

					convertView.setTag(holder);					
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				OptionEntry item = (OptionEntry) getItem(position);
				if (item != null) {
					holder.nameText.setText(item.getValue());
					if (item.getEnabled() == true) {
						holder.nextArrow.setVisibility(View.INVISIBLE);						
					} else {
						holder.nextArrow.setVisibility(View.VISIBLE);	
					}
				}
			}
			return convertView;
		}

	}
}
