package com.gardatra.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.common.UserSessionPrefs;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.IKanApplication;
import com.solmevia.ui.LocationProvinceActivity;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.content.LocationGoogleContent;
import com.gardatra.net.GardatraApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetLocationActivity extends Activity {

	// 界面
	RelativeLayout titleBackLayout;
	TextView titleText;
	ProgressBar bottomBar;
	TextView bottomText;
	Button bottomButton;
	ImageButton searchButton;
	Button provinceButton;
	TextView myCityText;
	Button beijingButton;
	Button shanghaiButton;
	Button guangzhouButton;
	Button shenzhenButton;
	Button chengduButton;
	Button hangzhouButton;
	Button nanjingButton;
	Button wuhanButton;
	protected AutoCompleteTextView searchEdit;
	// 变量参数
	private static ArrayList<String> cityList = new ArrayList<String>();
	public String province = null;
	public String city = null;
	public String county = null;
	public String radioType = null;
	public UserProfile userProfile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The user profile is ensured before the layout is set and before AppCache.getCurrentUser
		// is read below.
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.set_location);

		initViews();
		userProfile = AppCache.getCurrentUser();
		this.getIntent().getStringExtra("parentname");

		new LocateTask().execute();

		setupSearch();

		this.getWindow().getDecorView()
				.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View arg0, MotionEvent arg1) {
						IkanUtils.hideKeyboard(SetLocationActivity.this, arg0);
						// Returning false lets the touch keep dispatching after the keyboard is
						// hidden.
						return (false);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// The profile is read again on every resume, so SetCityTask uses the current cached user.
		userProfile = AppCache.getCurrentUser();
		PageTracker.onPageResume(this);
	}

	protected void setupSearch() {
		// cityList is static and is replaced here on each setup. The adapter keeps a reference to
		// this list until its first filter pass.
		cityList = AppCache.getAllAreaNames();
		LocationSearchAdapter mAdapter = new LocationSearchAdapter(this,
				R.layout.search_location_item, cityList);
		// Suggestions start after a single typed character.
		searchEdit.setThreshold(1);
		searchEdit.setDropDownVerticalOffset(10);
		searchEdit.setDropDownWidth(ViewGroup.LayoutParams.FILL_PARENT);
		searchEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int i, long l) {
				TextView textView = ((TextView) v);
				if (textView != null) {
					String name = ((TextView) v).getText().toString();
					// This matches the "not found" entry built in CityFilter by its leading text.
					// Changing either string without the other makes that entry be treated as an
					// area name.
					if (name.contains("没有找到名称包含")) {
						// 清空内容
						searchEdit.setText("");
					} else {
						// Entries are split on "-" from the narrowest area up. "A-B-C" gives
						// county A, city B, province C. "B-C" gives city B, province C. A single
						// part is taken as the province, with the others left empty.
						String names[] = name.split("-");
						String tProvince = "";
						String tCity = "";
						String tCounty = "";
						if (names.length == 3) {
							tProvince = names[2];
							tCity = names[1];
							tCounty = names[0];
						} else if (names.length == 2) {
							tProvince = names[1];
							tCity = names[0];
						} else if (names.length == 1) {
							tProvince = names[0];
						}
						String cityCode = AppCache.findAreaIdByName(tProvince,
								tCity, tCounty);
						new SetCityTask(cityCode).execute();
					}
				}
			}
		});
		searchEdit.setAdapter(mAdapter);
	}

	public void initViews() {
		beijingButton = (Button) findViewById(R.id.hot_city_beijing);
		shanghaiButton = (Button) findViewById(R.id.hot_city_shanghai);
		guangzhouButton = (Button) findViewById(R.id.hot_city_guangzhou);
		shenzhenButton = (Button) findViewById(R.id.hot_city_shenzhen);
		chengduButton = (Button) findViewById(R.id.hot_city_chengdu);
		hangzhouButton = (Button) findViewById(R.id.hot_city_hangzhou);
		nanjingButton = (Button) findViewById(R.id.hot_city_nanjing);
		wuhanButton = (Button) findViewById(R.id.hot_city_wuhan);
		beijingButton.setOnClickListener(hotCityClickListener);
		shanghaiButton.setOnClickListener(hotCityClickListener);
		guangzhouButton.setOnClickListener(hotCityClickListener);
		shenzhenButton.setOnClickListener(hotCityClickListener);
		chengduButton.setOnClickListener(hotCityClickListener);
		hangzhouButton.setOnClickListener(hotCityClickListener);
		nanjingButton.setOnClickListener(hotCityClickListener);
		wuhanButton.setOnClickListener(hotCityClickListener);

		myCityText = (TextView) findViewById(R.id.my_city);

		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText("选择您所在的地区");
		bottomText = (TextView) findViewById(R.id.set_location_bottom_text);
		bottomBar = (ProgressBar) findViewById(R.id.set_location_bottom_bar);
		searchEdit = (AutoCompleteTextView) findViewById(R.id.set_location_search_edit);
		provinceButton = (Button) findViewById(R.id.choose_city_by_province);
		titleBackLayout = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		searchButton = (ImageButton) findViewById(R.id.set_location_search_button);
		bottomButton = (Button) findViewById(R.id.set_location_bottom_btn);
		
		provinceButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent();
				mIntent.setClass(SetLocationActivity.this, LocationProvinceActivity.class);
				// Request code 11. onActivityResult checks only the result code.
				SetLocationActivity.this.startActivityForResult(mIntent, 11);
				
			}});
		
		titleBackLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SetLocationActivity.this.finish();
			}});
		
		searchButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				SetLocationActivity.this.finish();
			}});
		
		bottomButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if(!SetLocationActivity.this.province.equals("")&&(!SetLocationActivity.this.city.equals("")||!SetLocationActivity.this.county.equals(""))){
					String cityCode = AppCache.findAreaIdByName(SetLocationActivity.this.province,SetLocationActivity.this.city,SetLocationActivity.this.county);
					new SetCityTask(cityCode).execute();
				}
			}});
		
	}

	public View.OnClickListener hotCityClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The two municipalities pass only a province name with an empty city. The other hot
			// cities pass province and city. County is always empty here.
			String tprovinceName = "";
			String tcityName = "";
			switch (v.getId()) {
			case R.id.hot_city_beijing:
				tprovinceName = "北京市";
				break;
			case R.id.hot_city_shanghai:
				tprovinceName = "上海市";
				break;
			case R.id.hot_city_guangzhou:
				tprovinceName = "广东省";
				tcityName = "广州市";
				break;
			case R.id.hot_city_shenzhen:
				tprovinceName = "广东省";
				tcityName = "深圳市";
				break;
			case R.id.hot_city_chengdu:
				tprovinceName = "四川省";
				tcityName = "成都市";
				break;
			case R.id.hot_city_hangzhou:
				tprovinceName = "浙江省";
				tcityName = "杭州市";
				break;
			case R.id.hot_city_nanjing:
				tprovinceName = "江苏省";
				tcityName = "南京市";
				break;
			case R.id.hot_city_wuhan:
				tprovinceName = "湖北省";
				tcityName = "武汉市";
				break;
			}

			String cityCode = AppCache.findAreaIdByName(tprovinceName,
					tcityName, "");
			new SetCityTask(cityCode).execute();
		}
	};

	/**
	 * Looks up the current area off the UI thread and shows the outcome in the bottom bar. The bar
	 * is shown in onPreExecute and hidden in onLocated.
	 */
	private class LocateTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			return locateInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean successStatus) {
			onLocated(successStatus);
		}

		/**
		 * Encoding and JSON errors are reported as a failed lookup. Other runtime exceptions are
		 * not caught here.
		 */
		protected Boolean locateInBackground(Integer... params) {
			try {
				return locateByNetwork();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		protected void onLocated(Boolean successStatus) {
			bottomBar.setVisibility(View.GONE);
			if (successStatus) {
				bottomText
						.setText("\u624b\u673a\u5b9a\u4f4d\u60a8\u5f53\u524d\u6240\u5728\u57ce\u5e02");
				// When a county is known, the label shows city plus county. Otherwise it shows
				// province plus city.
				if(county!=null&&!county.equals("")){
					myCityText.setText(city+county);
				}else{
					myCityText.setText(province+city);
				}
				
				// The bottom button is enabled here only when the lookup succeeded.
				bottomButton.setEnabled(true);
			} else {
				bottomText.setText("手机定位失败，请检查网络");
			}
			super.onPostExecute(successStatus);
		}

		@Override
		protected void onPreExecute() {
			bottomBar.setVisibility(View.VISIBLE);
			bottomText
					.setText("\u624b\u673a\u5b9a\u4f4d\u4e2d...");
			super.onPreExecute();
		}
	}

	public boolean locateByNetwork() throws JSONException,
			UnsupportedEncodingException {
		String host = "http://www.google.com/loc/json";
		JSONObject holder = new JSONObject();
		// buildCellTowers sets radioType as a side effect, so it must run before radio_type is put
		// below. With no cell data, radioType keeps its earlier value, possibly null, and org.json
		// drops a key put with a null value.
		JSONArray cells = buildCellTowers();
		if (cells != null) {
			holder.put("cell_towers", cells);
		}
		JSONArray wifis = buildWifiTowers();
		if (wifis != null) {
			holder.put("wifi_towers", wifis);
		}
		// A request is sent only when at least one cell or Wi-Fi entry could be built. Otherwise
		// the lookup fails without any network call.
		if (cells != null || wifis != null) {
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("home_mobile_country_code", 460);
			holder.put("home_mobile_network_code", 0);
			holder.put("radio_type", radioType);
			holder.put("address_language", "zh_CN");
			holder.put("request_address", true);
			LocationGoogleContent lgc = GardatraApi.getLocationByGoogle(host,
					holder.toString());
			if (lgc != null && lgc.getLocation() != null
					&& lgc.getLocation().getAddress() != null) {
				LocationGoogleContent.Address address = lgc.getLocation()
						.getAddress();
				province = address.getRegion();
				city = address.getCity();
				county = address.getCounty();
				// Success needs both region and city. County may be null, and onLocated then shows
				// province plus city. The fields are overwritten even when this returns false.
				if(province!=null&&city!=null){
					return true;
				}else{
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public JSONArray buildCellTowers() throws JSONException {
		TelephonyManager tManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// this is so we don't crash if the developers don't give us a
		// telephone manager
		if (tManager == null) {
			return null;
		}
		int type = tManager.getPhoneType();
		int mcc;
		int mnc = 0;
		int cid;
		int lac;
		if (type == TelephonyManager.PHONE_TYPE_GSM) {

			GsmCellLocation location = (GsmCellLocation) tManager.getCellLocation();
			if (location == null) {
				return null;
			}
			cid = location.getCid();
			lac = location.getLac();
			// seems if either of these are -1, lets not do cells at all
			if (cid == -1 || lac == -1) {
				return null;
			}
			radioType = "gsm";
			try {
				String networkOperator = tManager.getNetworkOperator();
				// The operator string holds three digits of country code followed by the network
				// code. For example "31026" gives mnc 26 here and mcc 310 below. A short or
				// non-numeric string leaves mnc at 0.
				mnc = Integer.valueOf(networkOperator.substring(3,
						networkOperator.length()));
			} catch (Exception e) {
				e.printStackTrace();
			}
				

		} else if (type == TelephonyManager.PHONE_TYPE_CDMA) {

			CdmaCellLocation location = (CdmaCellLocation) tManager.getCellLocation();
			if (location == null) {
				return null;
			}
			// For CDMA the base station id stands in for cell_id, the network id for the area
			// code, and the system id for the network code.
			cid = location.getBaseStationId();
			lac = location.getNetworkId();
			// seems if either of these are -1, lets not do cells at all
			if (cid == -1 || lac == -1) {
				return null;
			}
			radioType = "cdma";
			try {
				mnc = location.getSystemId();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			return null;
		}
		try {
			String networkOperator = tManager.getNetworkOperator();
			// If the operator string is shorter than three characters or not numeric, the country
			// code falls back to 460.
			mcc = Integer.valueOf(networkOperator.substring(0, 3));
		} catch (Exception e) {
			e.printStackTrace();
			mcc = 460;
		}
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		object.put("cell_id", cid);
		object.put("location_area_code", lac);
		object.put("mobile_country_code", mcc);
		object.put("mobile_network_code", mnc);
		array.put(object);
		return array;
	}

	public JSONArray buildWifiTowers() throws JSONException {

		WifiManager wfManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
		// in case the developers don't supply a manager, we shouldn't crash
		if(wfManager==null){
			return null;
		}
		// the wifi manager also needs to be able to connect, otherwise we don't
		// bother with it
		else if(wfManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED){
			return null;
		}
		WifiInfo info = wfManager.getConnectionInfo();
		if(info==null){
			return null;
		}else{
			JSONArray array = new JSONArray();
			JSONObject object = new JSONObject();
			object.put("mac_address", info.getBSSID());
			object.put("age", 0);
			array.put(object);
			return array;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. A result of 11 from the province picker is passed back
		// to this screen's caller as 11, and this screen closes.
		if(resultCode==11){
			this.setResult(11);
			this.finish();
		}
	}

	/**
	 * Adapter for the search drop-down. Filtering replaces the shown list, while edits made after
	 * the first filter go to the saved original list.
	 */
	public class LocationSearchAdapter extends BaseAdapter implements Filterable {

		private List<String> items;
		private Context context;
		private CityFilter filter;
		private ArrayList<String> originalItems;
		private final Object lock = new Object();
		private LayoutInflater inflater;
		private int itemResource;
		private int dropDownResource;
		private int textViewId = 0;

		@Override
		public Object getItem(int arg0) {
			return getEntry(arg0);
		}

		/**
		 * Returns the context associated with this array adapter. The context is
		 * used to create views from the resource passed to the constructor.
		 *
		 * @return The Context associated with this adapter.
		 */
		public Context getContext() {
			return context;
		}

		/**
		 * {@inheritDoc}
		 */
		public int getCount() {
			return items.size();
		}

		public String getEntry(int position) {
			return items.get(position);
		}

		public int indexOfItem(String item) {
			return items.indexOf(item);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent, dropDownResource);
		}

		private View createView(int position, View convertView, ViewGroup parent,
				int resource) {
			View view;
			TextView text;

			if (convertView == null) {
				view = inflater.inflate(resource, parent, false);
			} else {
				view = convertView;
			}

			try {
				// A textViewId of 0 means the inflated root itself must be a TextView. setupSearch
				// uses the constructor that passes 0, so search_location_item must have a TextView
				// root, or this throws IllegalStateException.
				if (textViewId == 0) {
					// If no custom field is assigned, assume the whole resource is a TextView
					text = (TextView) view;
				} else {
					// Otherwise, find the TextView field within the layout
					text = (TextView) view.findViewById(textViewId);
				}
			} catch (ClassCastException e) {
				Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
				throw new IllegalStateException(
						"ArrayAdapter requires the resource ID to be a TextView", e);
			}

			String item = getEntry(position);
			if (item instanceof CharSequence) {
				text.setText((CharSequence) item);
			} else {
				text.setText(item.toString());
			}

			return view;
		}

		/**
		 * <p>Sets the layout resource to create the drop down views.</p>
		 *
		 * @param resource the layout resource defining the drop down views
		 * @see #getDropDownView(int, android.view.View, android.view.ViewGroup)
		 */
		public void setDropDownResource(int resource) {
			this.itemResource = resource;
		}

		/**
		 * {@inheritDoc}
		 */
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createView(position, convertView, parent, itemResource);
		}

		public void add(String object) {
			if (originalItems != null) {
				synchronized (lock) {
					originalItems.add(object);
					if (notifyOnChange)
						notifyDataSetChanged();
				}
			} else {
				items.add(object);
				if (notifyOnChange)
					notifyDataSetChanged();
			}
		}

		public void addAll(Collection<? extends String> collection) {
			if (originalItems != null) {
				synchronized (lock) {
					originalItems.addAll(collection);
					if (notifyOnChange)
						notifyDataSetChanged();
				}
			} else {
				items.addAll(collection);
				if (notifyOnChange)
					notifyDataSetChanged();
			}
		}

		public void addAll(String... items) {
			if (originalItems != null) {
				synchronized (lock) {
					for (String item : items) {
						originalItems.add(item);
					}
					if (notifyOnChange)
						notifyDataSetChanged();
				}
			} else {
				for (String item : items) {
					this.items.add(item);
				}
				if (notifyOnChange)
					notifyDataSetChanged();
			}
		}

		public void insert(String object, int index) {
			if (originalItems != null) {
				synchronized (lock) {
					originalItems.add(index, object);
					if (notifyOnChange)
						notifyDataSetChanged();
				}
			} else {
				items.add(index, object);
				if (notifyOnChange)
					notifyDataSetChanged();
			}
		}

		public void remove(String object) {
			if (originalItems != null) {
				synchronized (lock) {
					originalItems.remove(object);
				}
			} else {
				items.remove(object);
			}
			if (notifyOnChange)
				notifyDataSetChanged();
		}

		public void clear() {
			if (originalItems != null) {
				synchronized (lock) {
					originalItems.clear();
				}
			} else {
				items.clear();
			}
			if (notifyOnChange)
				notifyDataSetChanged();
		}

		public void sort(Comparator<? super String> comparator) {
			Collections.sort(items, comparator);
			if (notifyOnChange)
				notifyDataSetChanged();
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every notify sets notifyOnChange back to true, so setNotifyOnChange(false) lasts
			// only until the next notify.
			notifyOnChange = true;
		}

		/**
		 * Control whether methods that change the list ({@link #add},
		 * {@link #addAll(String...)}, {@link #insert}, {@link #remove}, {@link #clear},
		 * {@link #sort(java.util.Comparator)}) automatically call {@link #notifyDataSetChanged}.
		 * If set to false, caller must manually call notifyDataSetChanged() to have the changes
		 * reflected in the attached view.
		 * <p/>
		 * The default is true, and calling notifyDataSetChanged()
		 * resets the flag to true.
		 *
		 * @param notifyOnChange if true, modifications to the list will
		 *                       automatically call {@link
		 *                       #notifyDataSetChanged}
		 */
		public void setNotifyOnChange(boolean notifyOnChange) {
			this.notifyOnChange = notifyOnChange;
		}

		private boolean notifyOnChange = true;

		/**
		 * Constructor
		 *
		 * @param context  The current context.
		 * @param resource The resource ID for a layout file containing a TextView to use when
		 *                 instantiating views.
		 */
		public LocationSearchAdapter(Context context, int resource) {
			init(context, resource, 0, new ArrayList<String>());
		}

		/**
		 * Constructor
		 *
		 * @param context      The current context.
		 * @param resource     The resource ID for a layout file containing a TextView to use when
		 *                     instantiating views.
		 * @param textViewResourceId The id of the TextView within the layout resource to be populated
		 */
		public LocationSearchAdapter(Context context, int resource, int textViewResourceId) {
			init(context, resource, textViewResourceId, new ArrayList<String>());
		}

		/**
		 * Constructor
		 *
		 * @param context  The current context.
		 * @param resource The resource ID for a layout file containing a TextView to use when
		 *                 instantiating views.
		 * @param objects  The objects to represent in the ListView.
		 */
		public LocationSearchAdapter(Context context, int resource, String[] objects) {
			init(context, resource, 0, Arrays.asList(objects));
		}

		/**
		 * Constructor
		 *
		 * @param context      The current context.
		 * @param resource     The resource ID for a layout file containing a TextView to use when
		 *                     instantiating views.
		 * @param textViewResourceId The id of the TextView within the layout resource to be populated
		 * @param objects      The objects to represent in the ListView.
		 */
		public LocationSearchAdapter(Context context, int resource, int textViewResourceId,
				String[] objects) {
			init(context, resource, textViewResourceId, Arrays.asList(objects));
		}

		/**
		 * Constructor
		 *
		 * @param context The current context.
		 * @param resource The resource ID for a layout file containing a TextView to use when
		 *                 instantiating views.
		 * @param objects The objects to represent in the ListView.
		 */
		public LocationSearchAdapter(Context context, int resource, List<String> objects) {
			init(context, resource, 0, objects);
		}

		/**
		 * Constructor
		 *
		 * @param context The current context.
		 * @param resource The resource ID for a layout file containing a TextView to use when 
		 *                 instantiating views.
		 * @param textViewResourceId The id of the TextView within the layout resource to be populated  
		 * @param objects The objects to represent in the ListView.
		 */
		public LocationSearchAdapter(Context context, int resource, int textViewResourceId,
				List<String> objects) {
			init(context, resource, textViewResourceId, objects);
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new CityFilter();
			}
			return filter;
		}

		/**
		 * <p>Keeps the items that start with the typed prefix, or that contain a
		 * word starting with it. If nothing matches, a "not found" entry is shown.</p>
		 */
		private class CityFilter extends Filter {
			/**
			 * Runs on the filter's worker thread. An empty prefix returns a copy of the full
			 * original list.
			 */
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				FilterResults results = new FilterResults();

				// The first filter pass copies the current items into originalItems. From then on
				// add, insert, remove and clear change only that copy, and the shown list changes
				// only when the next filter result is published.
				if (originalItems == null) {
					synchronized (lock) {
						originalItems = new ArrayList<String>(items);
					}
				}

				if (prefix == null || prefix.length() == 0) {
					ArrayList<String> list;
					synchronized (lock) {
						list = new ArrayList<String>(originalItems);
					}
					results.values = list;
					results.count = list.size();
				} else {
					String prefixString = prefix.toString().toLowerCase();

					ArrayList<String> values = originalItems;
					int count = values.size();

					ArrayList<String> newValues = new ArrayList<String>(count);

					for (int i = 0; i < count; i++) {
						String value = values.get(i);
						String valueText = value.toString().toLowerCase();

						// First match against the whole, non-splitted value
						if (valueText.startsWith(prefixString)) {
							newValues.add(value);
						} else {
							// If the whole value does not start with the prefix, each
							// space-separated word is tried. For example "new york" matches the
							// prefix "yo" on its second word. Both sides are lower-cased first.
							String[] words = valueText.split(" ");
							int wordCount = words.length;

							// Start at index 0, in case valueText starts with space(s)
							for (int k = 0; k < wordCount; k++) {
								if (words[k].startsWith(prefixString)) {
									newValues.add(value);
									break;
								}
							}
						}
					}
					String text = searchEdit.getText().toString();
					// The "not found" entry is added only when nothing matched, the typed text is
					// non-empty and it holds no ASCII letter. Typed text with any a-z or A-Z
					// letter gets an empty list instead.
					if(newValues.size()==0&&text!=null&&!text.equals("")&&!containsLetter(text)){
						newValues.add("没有找到名称包含“"+text+"”的城市");
					}
					results.values = newValues;
					results.count = newValues.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				//noinspection unchecked
				items = (List<String>) results.values;
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		}

		private void init(Context context, int resource, int textViewId,
				List<String> objects) {
			this.context = context;
			this.inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.itemResource = this.dropDownResource = resource;
			this.items = objects;
			this.textViewId = textViewId;
		}

	}

	/**
	 * Sends the chosen area code to the server, showing a blocking progress dialog while the
	 * request runs.
	 */
	private class SetCityTask extends AsyncTask<Integer, Void, Boolean> {

		private ProgressDialog progressDialog = null;
		private String cityCode = "";

		public SetCityTask(String code) {
			super();
			cityCode = code;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SetLocationActivity.this);
			progressDialog.setMessage("设置位置中...");
			progressDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, which blocks further taps until onUpdated closes it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return updateInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			onUpdated(success);
		}

		protected Boolean updateInBackground(Integer... params) {
			String res = "";
			// The request is made only with a non-empty area code and a loaded user profile.
			if (cityCode != null && !cityCode.equals("") && userProfile != null) {
				res = IkanApi.changeCity(userProfile.getId(),
						userProfile.getToken(), cityCode);
			}
			// Only an exact "OK" from the server counts as success. A missing code, missing
			// profile or any other reply returns false.
			if (res.equals("OK")) {
				return true;
			} else {
				return false;
			}

		}

		protected void onUpdated(Boolean success) {
			progressDialog.cancel();
			// When ensureUserProfile returns false, neither toast is shown and the stored city is
			// left unchanged.
			if (IkanUtils.ensureUserProfile(SetLocationActivity.this)) {
				if (success) {
					IkanUtils.showToast("设置位置成功！", 10);
					// The new code is written to the cached profile and to session prefs before
					// result 11 is set and the screen is scheduled to finish.
					userProfile.setCity_code(cityCode);
					UserSessionPrefs.setCity(SetLocationActivity.this, cityCode);
					SetLocationActivity.this.setResult(11);
					IKanApplication.scheduleFinish(SetLocationActivity.this);
				} else {
					IkanUtils.showToast("设置位置失败，请稍后重试！", 10);
				}
			}
		}
	}

	/**
	 * Only ASCII a-z and A-Z count. Full-width letters and other scripts do not.
	 */
	boolean containsLetter(String str) {
		boolean ret = false;
		for (int i = 0; i < str.length(); i++) { // loop over string
			char c = str.charAt(i); // get character i
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) { // is it a letter?
				ret = true; // yes it is!
				break;
			}
		}
		return ret;
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    PageTracker.onPagePause(this);
	}
}
