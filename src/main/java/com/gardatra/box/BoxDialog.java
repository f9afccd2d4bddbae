/*
 * Lists network boxes found by UDP broadcast in a popup and connects to the one the user picks.
 * show() starts a UdpReceiver thread whose messages reach messageHandler, which parses each
 * message as BoxInfo, skips IPs already seen and appends a row to the static items list that the
 * dialog's BoxListAdapter displays. Picking a row either opens capture for the default host entry
 * or starts a TcpManager connection whose events go to the BoxCallback. The rows, the IP list and
 * the ListView are static, so all instances share them.
 */
package com.gardatra.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.tcp.BoxInfo;
import com.gardatra.tcp.TcpManager;
import com.gardatra.tcp.UdpReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxDialog {
	private static final String DEFAULT_HOST = "k.boxhost.example";
	private Context context;
	private Activity activity;
	private Dialog dialog = null;
	private View dialogView = null;
	/**
	 * Static so the static handler can refresh it; it is null whenever no dialog view exists,
	 * which is why every refresh checks it first.
	 */
	private static ListView boxList;
	private static int boxCount = 0;
	/**
	 * Each row map has "title", "img" and "ip" keys; row 0 is the default host entry added by
	 * resetBoxes.
	 */
	private static List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private BoxCallback callback = null;
	private static Thread connectThread = null;
	private static ArrayList<String> ipList = new ArrayList<String>();

	public BoxCallback getCallback() {
		return callback;
	}

	public void setCallback(BoxCallback callback) {
		this.callback = callback;
	}

	public void show(Context context, Boolean reset) {
		this.context = context;
		if (this.context instanceof Activity) {
			this.activity = (Activity) this.context;
		}
		if (reset) {
			resetBoxes();
		}
		// broadcast
		if (TcpManager.getInstance().isConnected() == false
				&& connectThread == null) {
			connectThread = new Thread(new UdpReceiver(messageHandler));
			connectThread.start();
		}
		if (this.dialog == null) {
			createDialog();
			this.dialog.show();
		} else {
			this.dialog.show();
		}
	}

	private Dialog createDialog() {
		dialogView = LayoutInflater.from(this.context).inflate(
				R.layout.showbox_dialog, null);
		boxList = (ListView) dialogView.findViewById(R.id.dialog_list);

		boxList.setAdapter(new BoxListAdapter(context, items, null));
		boxList.setOnItemClickListener(itemClickListener);

		this.dialog = new Dialog(this.context, R.style.dialog);
		int width = AppHelper.calcWidthMinus(this.context, 0);
		// The dialog takes 60% of the width from calcWidthMinus, e.g. 1080 gives 648.
		width = (int) (width * 0.6f); // 60%
		dialog.setContentView(dialogView, new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		// Cancelling drops the dialog and its views so the next show() inflates fresh ones;
		// dismiss() after a row click does not call this, so that dialog is reused.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				BoxDialog.this.dialog = null;
				boxList = null;
				dialogView = null;
			}

		});
		return this.dialog;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long rowid) {
			BoxListAdapter.ViewHolder holder = (BoxListAdapter.ViewHolder) view
					.getTag();

			// The host comes from the row's ViewHolder, filled by BoxListAdapter.getView from the
			// item's "ip" value.
			String host = (String) holder.ip.getText();
			if (DEFAULT_HOST.equals(host)) {
				AppHelper.openCapture(activity, 15);
			} else {
				// Any other row is a discovered box, reached on port 10055.
				TcpManager.getInstance().start3(false, host, 10055);
				TcpManager.getInstance().setConnectionListener(new TcpManager.ConnectionListener() {

					@Override
					public void onDisconnected() {
						callback.onDisconnected();
					}

					@Override
					public void onConnected() {
						callback.onConnected();
					}

				});
			}
			dialog.dismiss();

		}
	};

	private static Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.obj must hold the JSON text of one BoxInfo; text that fails to parse is dropped
			// without adding a row.
			String message = String.valueOf(msg.obj);
			BoxInfo bi = null;
			try {
				bi = JSON.parseObject(message, BoxInfo.class);
			} catch (Exception e) {
				return;
			}

			String ip = String.valueOf(bi.getBoxip());
			if (!ipList.contains(ip)) {
				ipList.add(ip);
			} else {
				return;
			}
			boxCount++;

			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", bi.getProductinfo()); // 盒子名称
			item.put("img", R.drawable.chose_box);
			item.put("ip", ip);
			items.add(item);
			if (boxList != null) {
				BaseAdapter adapter = (BaseAdapter)boxList.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}

	};

	private static void resetBoxes() {
		// Keeps only the first row, e.g. [default, A, B] becomes [default], and clears ipList so A
		// and B are listed again when they next broadcast.
		while (items != null && items.size() > 1) {
			items.remove(items.size() - 1);
		}
		ipList.clear();
		boxCount = 0;
		if (items.size() == 0) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("title", DEFAULT_HOST); // 盒子名称
			item.put("img", R.drawable.hosec_pc);
			item.put("ip", DEFAULT_HOST);
			items.add(item);
		}
		if (boxList != null) {
			BaseAdapter adapter = (BaseAdapter) boxList.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	public static interface BoxCallback {
		public void onDisconnected();

		public void onConnected();
	}

}
