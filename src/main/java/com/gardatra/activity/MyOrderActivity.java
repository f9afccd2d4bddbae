/*
 * Shows the current user's booked programs in a list and lets the user either set a reminder
 * booking or cancel a booking. onResume starts a LoadOrdersTask while the shared orders list is
 * still null, and a successful fetch fills that list, which OrderAdapter reads to build rows.
 * Tapping a row's state area opens a cancel confirmation for booked orders or a reminder-lead
 * dialog for unbooked ones. Either path ends in an OrderActionTask that marks the order busy,
 * calls the server, then flips the order's booked flag and redraws the list. Tapping the row
 * itself opens the program for playback as sport or live content.
 */
package com.gardatra.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.api.IkanApi;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;
import com.solmevia.service.AlarmService;
import com.solmevia.ui.R;
import com.solmevia.utility.PageTracker;
import com.gardatra.base.AppHelper;
import com.gardatra.content.UserOrderProgramList;
import com.gardatra.content.UserOrderProgramList.ProgramOrder;
import com.gardatra.content.UserOrderProgramList.ProgramOrderWarpper;
import com.gardatra.net.GardatraApi;

import java.util.ArrayList;

public class MyOrderActivity extends Activity {

	/**
	 * MODE_* values choose how LoadOrdersTask shows progress, and ACTION_* values choose which
	 * request OrderActionTask sends. Each family is compared only inside its own task, so
	 * MODE_REFRESH and ACTION_ORDER sharing the value 1 does not mix them up.
	 */
	private static final int MODE_INIT = 0;
	private static final int ACTION_ORDER = 1;
	private static final int ACTION_CANCEL = 2;
	private static final int MODE_REFRESH = 1;

	private UserProfile userProfile = null;
	private OrderAdapter adapter = null;
	/**
	 * Shared list that OrderAdapter reads directly. It is null until a fetch returns items, and
	 * that null is what makes onResume start a load.
	 */
	private ArrayList<ProgramOrderWarpper> orders = null;
	private LinearLayout loadingView = null;
	private RelativeLayout initRoot = null;
	private TextView emptyHint = null;
	private ListView orderList = null;
	/**
	 * Kept in a field so the button listeners and confirmRemind can reach the dialog after it is
	 * built.
	 */
	private AlertDialog reminderDialog = null;
	/**
	 * Points to the load in flight, or is null when none is running. refreshOrders and the
	 * progress dialog's cancel listener test it, so this field allows only one load at a time.
	 */
	private LoadOrdersTask loadTask = null;
	LayoutInflater inflater;
	RelativeLayout titleLeftButton;
	TextView titleText;
	/**
	 * Lead time chosen in the reminder dialog, where 0 means nothing has been chosen yet.
	 * OrderActionTask copies it when the task is constructed.
	 */
	private int remindMinutes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IkanUtils.ensureUserProfile(getApplicationContext());
		setContentView(R.layout.my_order_activity);

		inflater = LayoutInflater.from(this);
		initViews();
	}

	private void initViews() {
		titleLeftButton = (RelativeLayout) findViewById(R.id.gardatra_second_title_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleText = (TextView) findViewById(R.id.gardatra_second_title_name);
		titleText.setText("我的预约");
		loadingView = (LinearLayout) findViewById(R.id.wait_loading1);
		initRoot = (RelativeLayout) findViewById(R.id.gardatra_my_orders_init_root);
		emptyHint = (TextView) findViewById(R.id.gardatra_my_orders_empty_hint);
		orderList = (ListView) findViewById(R.id.gardatra_my_order_list);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.onPageResume(this);
		// The profile is re-read on every resume, and both tasks read this field when they run in
		// the background.
		userProfile = AppCache.getCurrentUser();
		// Once a load stores a list, later resumes keep showing it without refetching. A failed
		// fetch, or one whose item list is null, leaves orders null, so the next resume tries
		// again.
		if (orders == null) {
			loadTask = new LoadOrdersTask(MODE_INIT);
			loadTask.execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.onPagePause(this);
	}

	/**
	 * Incomplete tags are ignored. Confirming starts a cancel task for the tagged order, and the
	 * negative button only closes the dialog.
	 */
	void showCancelDialog(final OrderAdapter.OrderTag tag) {
		if (tag == null || tag.order == null || tag.holder == null) {
			return;
		}
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确定取消预约");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				new OrderActionTask(ACTION_CANCEL, tag).execute();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		dialog.create().show();
	}

	void showRemindDialog(final OrderAdapter.OrderTag tag) {
		if (tag == null || tag.order == null || tag.holder == null) {
			return;
		}
		View view = inflater.inflate(R.layout.dialog_order, null);
		final Button five = (Button) view.findViewById(R.id.dialog_ordr_5);
		final Button ten = (Button) view.findViewById(R.id.dialog_ordr_10);
		final Button fifteen = (Button) view.findViewById(R.id.dialog_ordr_15);
		final Button thirty = (Button) view.findViewById(R.id.dialog_ordr_30);
		// Reset so a lead chosen in an earlier dialog does not carry over.
		remindMinutes = 0;
		// Lead options longer than the time left before the start are hidden. For example, with 12
		// minutes left the 30 and 15 buttons are hidden, leaving 5 and 10; the 5 button is never
		// hidden.
		int minutes = IkanUtils.getMinutesUntil(tag.order.getPlay_date(),
				tag.order.getStart_time());
		if (minutes < 30) {
			thirty.setVisibility(View.GONE);
		}
		if (minutes < 15) {
			fifteen.setVisibility(View.GONE);
		}
		if (minutes < 10) {
			ten.setVisibility(View.GONE);
		}
		// Each button stores its lead, turns itself blue and the others black, then confirms at
		// once, so the dialog has no separate OK step.
		five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindMinutes = 5;
				five.setTextColor(Color.BLUE);
				ten.setTextColor(Color.BLACK);
				fifteen.setTextColor(Color.BLACK);
				thirty.setTextColor(Color.BLACK);
				confirmRemind(tag);

			}
		});
		ten.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindMinutes = 10;
				ten.setTextColor(Color.BLUE);
				five.setTextColor(Color.BLACK);
				fifteen.setTextColor(Color.BLACK);
				thirty.setTextColor(Color.BLACK);
				confirmRemind(tag);
			}
		});
		fifteen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindMinutes = 15;
				fifteen.setTextColor(Color.BLUE);
				ten.setTextColor(Color.BLACK);
				five.setTextColor(Color.BLACK);
				thirty.setTextColor(Color.BLACK);
				confirmRemind(tag);
			}
		});
		thirty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindMinutes = 30;
				thirty.setTextColor(Color.BLUE);
				ten.setTextColor(Color.BLACK);
				fifteen.setTextColor(Color.BLACK);
				five.setTextColor(Color.BLACK);
				confirmRemind(tag);
			}
		});

		reminderDialog = new AlertDialog.Builder(this).setTitle("设置提醒时间")
				.setView(view)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SetUserInfoActivity.forceDialogShown(reminderDialog);
					}
				}).create();
		reminderDialog.show();
	}

	/**
	 * When no lead is set, it only shows a toast and starts no task. Otherwise it starts a booking
	 * task for the tag and then cancels the dialog.
	 */
	public void confirmRemind(final OrderAdapter.OrderTag tag) {
		SetUserInfoActivity.forceDialogHidden(reminderDialog);
		if (remindMinutes == 0) {
			IkanUtils.showToast("请选择提醒时间", 10);
		} else {
			// The task copies remindMinutes when it is created, so reopening the dialog before
			// its background step runs does not change the value it sends.
			new OrderActionTask(ACTION_ORDER, tag).execute();
			SetUserInfoActivity.forceDialogShown(reminderDialog);
			reminderDialog.cancel();
		}
	}

	/**
	 * Fetches the user's booked programs in the background and rebuilds the list or empty hint on
	 * the UI thread.
	 */
	private class LoadOrdersTask extends AsyncTask<Void, Void, Void> {
		private UserOrderProgramList result = null;
		private int mode = MODE_INIT;
		ProgressDialog progressDialog = null;

		public LoadOrdersTask(int mode) {
			this.mode = mode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The initial load swaps the content for a full-screen loading view. A refresh instead
			// shows a cancellable progress dialog over the current list.
			if (mode == MODE_INIT) {
				loadingView.setVisibility(View.VISIBLE);
				initRoot.setVisibility(View.INVISIBLE);
			} else if (mode == MODE_REFRESH) {
				progressDialog = new ProgressDialog(MyOrderActivity.this);
				progressDialog.setMessage("加载中...");
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// AsyncTask skips onPostExecute for a cancelled task, so this
								// listener is what clears loadTask in that case and lets
								// refreshOrders start again.
								if (loadTask != null) {
									loadTask.cancel(true);
									loadTask = null;
								}
							}
						});
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// With no profile, result stays null and is shown the same way as a failed fetch.
			if (userProfile != null) {
				result = GardatraApi.getUserOrderPrograms(userProfile.getId());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			// Cleared first so a later refreshOrders call can start a new load.
			loadTask = null;
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			if (mode == MODE_INIT) {
				loadingView.setVisibility(View.INVISIBLE);
				initRoot.setVisibility(View.VISIBLE);
			}
			// Both a null result and an empty list show the empty hint. A non-empty list gets a
			// fresh adapter, which also serves as the item-click listener.
			if (result != null) {
				orders = result.getItem();
				if (orders == null || orders.isEmpty()) {
					orderList.setVisibility(View.INVISIBLE);
					emptyHint.setVisibility(View.VISIBLE);
				} else {
					emptyHint.setVisibility(View.INVISIBLE);
					orderList.setVisibility(View.VISIBLE);
					adapter = new OrderAdapter();
					orderList.setAdapter(adapter);
					orderList.setOnItemClickListener(adapter);
				}
			} else {
				orderList.setVisibility(View.INVISIBLE);
				emptyHint.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Starts a refresh load only when no load is pending. A second call during a load does
	 * nothing.
	 */
	public void refreshOrders(boolean showProgress) {
		if (loadTask == null) {
			loadTask = new LoadOrdersTask(MODE_REFRESH);
			loadTask.execute();
		}

	}

	/**
	 * Books or cancels a single order on the server, then updates that order's flags and redraws
	 * the list.
	 */
	private class OrderActionTask extends AsyncTask<Void, Void, String> {
		private int actionType = 0;
		private OrderAdapter.OrderTag targetOrder = null;
		private final int leadMinutes = remindMinutes;

		public OrderActionTask(int actionType, OrderAdapter.OrderTag targetOrder) {
			this.actionType = actionType;
			this.targetOrder = targetOrder;
		}

		@Override
		protected void onPreExecute() {
			// Setting is_ordering makes getView keep the spinner showing if the row is rebound
			// during the request. The holder is also updated directly so the change appears
			// immediately.
			if (targetOrder != null && targetOrder.order != null
					&& targetOrder.holder != null) {
				targetOrder.order.setIs_ordering(true);
				targetOrder.holder.progressBar.setVisibility(View.VISIBLE);
				targetOrder.holder.stateImage.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Stays empty when the profile or order is missing. onActionFinished judges success by
			// IkanApi.getLastStatus() and only shows this string on failure.
			String result = "";
			if (userProfile != null && targetOrder != null
					&& targetOrder.order != null) {
				if (actionType == ACTION_CANCEL) {
					result = GardatraApi.cancelOrder(
							targetOrder.order.getPlay_id(),
							userProfile.getId(), userProfile.getToken(), false);
				} else if (actionType == ACTION_ORDER) {
					// Orders whose type is "match" are booked as matches, and all other types as
					// ordinary programs.
					boolean isMatch = targetOrder.order.getOrder_type()
							.equals("match") ? true : false;
					result = GardatraApi.placeOrder(
							targetOrder.order.getPlay_id(),
							userProfile.getId(), userProfile.getToken(),
							leadMinutes + "", isMatch);
					// After a booking succeeds, AlarmService.loadOrders runs here on the
					// background thread, before the UI is updated.
					if (result != null && result.equals("OK")) {
						AlarmService.loadOrders();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			onActionFinished(result);
		}

		/**
		 * The busy flag is cleared and the list redrawn before the status check, so the spinner
		 * disappears on failure too. On success, cancelling removes the alarm by order id and
		 * booking sets is_order, and the second redraw switches the row's icon and click action.
		 */
		protected void onActionFinished(String result) {
			if (targetOrder != null && targetOrder.order != null) {
				targetOrder.order.setIs_ordering(false);
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (IkanUtils.ensureUserProfile(MyOrderActivity.this)) {
				if (result == null || !IkanApi.getLastStatus().equals("OK")) {
					IkanUtils.showToast(result, 10);
					return;
				}
				if (actionType == ACTION_CANCEL) {
					AlarmService.removeAlarm(targetOrder.order.getId());
					targetOrder.order.setIs_order(false);
				} else if (actionType == ACTION_ORDER) {
					targetOrder.order.setIs_order(true);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Binds the activity's orders list to rows and opens playback when a row is tapped. It is
	 * created only after orders has at least one entry.
	 */
	public class OrderAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows inflate the layout and cache their views in a ViewHolder; recycled rows
			// reuse the holder stored in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.gardatra_my_order_program_listarray, null);
				holder.programNameText = (TextView) convertView
						.findViewById(R.id.gardatra_my_order_normal_program_name);
				holder.playDateText = (TextView) convertView
						.findViewById(R.id.gardatra_my_order_play_date);
				holder.beginTimeText = (TextView) convertView
						.findViewById(R.id.gardatra_my_order_normal_begin_time);
				holder.stateImage = (ImageView) convertView
						.findViewById(R.id.gardatra_my_order_order_state);
				holder.stateRoot = (RelativeLayout) convertView
						.findViewById(R.id.gardatra_my_order_order_state_root);
				holder.progressBar = (RelativeLayout) convertView
						.findViewById(R.id.gardatra_my_order_order_progressbar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProgramOrderWarpper programOrderWarpper = (ProgramOrderWarpper) getItem(position);
			// A missing wrapper or order returns the row as inflated or recycled, without binding
			// it.
			if (programOrderWarpper == null
					|| programOrderWarpper.getProgramOrder() == null) {
				return convertView;
			}
			ProgramOrder order = programOrderWarpper.getProgramOrder();
			// Reset first because a recycled row still carries the spinner and state of the order
			// it showed before.
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.stateRoot.setVisibility(View.INVISIBLE);
			// Names whose weighted character count is 28 or more get 12dip text; shorter names get
			// 14dip.
			if (AppHelper.countWeightedChars(order.getProgram_name()) >= 28) {
				holder.programNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						12);
			} else {
				holder.programNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						14);
			}
			holder.programNameText.setText(order.getProgram_name());
			holder.playDateText.setText(AppHelper.formatRelativeDay(order
					.getPlay_date()));
			holder.beginTimeText.setText(order.getStart_time());
			// A new tag is created on every bind and stored on the state view. The click listener
			// reads the current holder and order pair from that tag instead of capturing them,
			// because holders are reused across positions.
			OrderTag orderTag = new OrderTag(holder, order);
			holder.stateRoot.setTag(orderTag);
			holder.stateRoot.setVisibility(View.VISIBLE);
			// Booked orders open the cancel dialog and unbooked orders open the reminder dialog.
			if (order.isIs_order()) {
				holder.stateRoot
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderTag tag = (OrderTag) v.getTag();
								showCancelDialog(tag);
							}
						});
				holder.stateImage.setImageResource(R.drawable.program_is_order);
			} else {
				holder.stateRoot
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								OrderTag tag = (OrderTag) v.getTag();
								showRemindDialog(tag);
							}
						});
				holder.stateImage
						.setImageResource(R.drawable.program_not_order);
			}
			// is_ordering keeps the spinner in place of the state icon across redraws while an
			// OrderActionTask runs.
			if (order.isIs_ordering()) {
				holder.stateImage.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.stateImage.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Match orders open the play id as sport content; every other type opens its channel id
		 * and name as live content.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ProgramOrderWarpper programOrderWarpper = (ProgramOrderWarpper) getItem(position);
			if (programOrderWarpper == null
					|| programOrderWarpper.getProgramOrder() == null) {
				return;
			}
			final ProgramOrder programInfo = programOrderWarpper
					.getProgramOrder();
			if (programInfo.getOrder_type().equals("match")) {
				AppHelper.playItem(MyOrderActivity.this,
						programInfo.getPlay_id(),
						programInfo.getProgram_name(), "INTENT_TYPE_SPORT");
			} else {
				AppHelper.playItem(MyOrderActivity.this,
						programInfo.getChannel_id(),
						programInfo.getChannel_name(), "INTENT_TYPE_LIVE");
			}
		}

		/**
		 * Pairs a row's holder with the order currently bound to it, so a dialog and its task can
		 * update both together.
		 */
		class OrderTag {
			public ViewHolder holder = null;
			public ProgramOrder order = null;

			public OrderTag(ViewHolder holder, ProgramOrder order) {
				this.holder = holder;
				this.order = order;
			}
		}

		/**
		 * Caches a row's child views so getView does not look them up again on every bind.
		 */
		class ViewHolder {
			TextView playDateText = null;
			TextView beginTimeText = null;
			TextView programNameText = null;
			ImageView stateImage = null;
			RelativeLayout stateRoot = null;
			RelativeLayout progressBar = null;
		}
	}
}
