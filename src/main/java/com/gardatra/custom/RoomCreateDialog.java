/*
 * A dialog for creating a room, with a description field, an open/closed toggle and four
 * share-sync buttons managed by a `ShareImageController`. `init` builds the layout, binds the
 * views and loads the sync state. Confirm passes the trimmed description, the toggle state and the
 * controller to the callback, hides the keyboard, and closes the dialog. Without a callback,
 * confirm does nothing. The context must be an Activity, because it is cast to one for the
 * controller and for hiding the keyboard.
 */
package com.gardatra.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.ShareImageController;

/**
 * 创建房间窗口
 */
public class RoomCreateDialog extends Dialog {

	private android.content.Context context = null;
	private Window window = null;

	/**
	 * The controller is created in `bindViews` and handed to the callback on confirm, so the
	 * caller reads the chosen share targets from it.
	 */
	private ShareImageController syncManager = null;

	/**
	 * The Boolean tag on this view is the only record of the open state; both the toggle click and
	 * confirm read it.
	 */
	private ImageView openToggle = null;

	private LinearLayout shareRoot = null;
	private EditText shareEdit = null;

	private Button confirmButton = null;
	private Button cancelButton = null;
	
	private ImageButton sinaButton = null;
	private ImageButton tencentButton = null;
	private ImageButton qqzoneButton = null;
	private ImageButton renrenButton = null;

	private RoomCreateCallback callback = null;

	public interface RoomCreateCallback {
		void onConfirm(String description, boolean isOpen,
				ShareImageController sync);
	}

	public RoomCreateDialog(Context context, int theme) {

		// This constructor takes any theme; the other one uses `R.style.dialog`.
		super(context, theme);
		init(context);
	}

	public RoomCreateDialog(Context context) {
		super(context, R.style.dialog);
		init(context);
	}

	public void init(android.content.Context context) {

		this.context = context;
		// The content view has to be set before `bindViews`, which looks the views up through the
		// window.
		this.setContentView(R.layout.gardatra_room_create_dialog);

		this.window = this.getWindow();

		this.bindViews();
		// `bindViews` has to create `syncManager` before this call uses it.
		this.refreshSync();
		this.setCancelable(true);
		// The back key closes the dialog, but a tap outside it does not.
		this.setCanceledOnTouchOutside(false);
	}

	public void bindViews() {

		this.openToggle = (ImageView) this.window
				.findViewById(R.id.gardatra_room_open_button);
	
		
		// The toggle starts as open. Only the tag is set here; the image comes from the layout
		// until `setOpenState` runs.
		this.openToggle.setTag(Boolean.valueOf(true));
		this.openToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				boolean originalState = ((Boolean) view.getTag())
						.booleanValue();
				RoomCreateDialog.this.setOpenState(!originalState);
			}
		});

		this.shareRoot = (LinearLayout) this.window
				.findViewById(R.id.gardatra_room_create_share_root);
		this.shareEdit = (EditText) this.window
				.findViewById(R.id.gardatra_room_share_edit);

		this.confirmButton = (Button) this.window
				.findViewById(R.id.gardatra_room_create_confirm_button);
		
		this.cancelButton = (Button) this.window
				.findViewById(R.id.gardatra_room_create_cancel_button);
		
		// The cancel button is invisible but still takes up layout space, and it keeps its click
		// handler.
		this.cancelButton.setVisibility(View.INVISIBLE);

		this.sinaButton = (ImageButton)this.window.findViewById(R.id.gardatra_room_sync_sina_weibo_btn);
		this.tencentButton = (ImageButton)this.window.findViewById(R.id.gardatra_room_sync_tencent_weibo_btn);
		this.qqzoneButton = (ImageButton)this.window.findViewById(R.id.gardatra_room_sync_qqzone_btn);
		this.renrenButton =(ImageButton)this.window.findViewById(R.id.gardatra_room_sync_renren_btn);
		
		// The buttons go to the controller in the order of its constructor parameters, which
		// differs from the order of the fields above.
		this.syncManager  = new ShareImageController((Activity)this.context,this.sinaButton,this.tencentButton,this.renrenButton,this.qqzoneButton);
		
		this.syncManager.setQqImages(R.drawable.android_room_qqzone_off, R.drawable.android_room_qqzone_on);
		this.syncManager.setRenrenImages(R.drawable.android_room_renren_off, R.drawable.android_room_renren_on);
		this.syncManager.setSinaImages(R.drawable.android_room_sina_off, R.drawable.android_room_sina_on);
		this.syncManager.setTencentImages(R.drawable.android_room_tencent_off, R.drawable.android_room_tencent_on);
		
		this.confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no callback set, the tap does nothing and the dialog stays open.
				if (callback != null) {

					String description = RoomCreateDialog.this.shareEdit
							.getText().toString().trim();
					// This reads the tag written by `setOpenState`, so it gives whatever the
					// toggle shows at the moment of the tap.
					boolean isOpen = ((Boolean) RoomCreateDialog.this.openToggle
							.getTag()).booleanValue();
					callback.onConfirm(description, isOpen,
							RoomCreateDialog.this.syncManager);
					AppHelper.hideSoftInput((Activity)RoomCreateDialog.this.context, RoomCreateDialog.this.shareEdit);
					dismiss();
				}
			}
		});
		
		this.cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppHelper.hideSoftInput((Activity)RoomCreateDialog.this.context, RoomCreateDialog.this.shareEdit);
				dismiss();
			}
		});
	}

	/**
	 * 设置开关状态
	 * 
	 * @param isEnabled
	 *            boolean
	 */
	public void setOpenState(boolean isEnabled) {

		// The tag and the image are updated together, so the state read on confirm matches what
		// the user sees.
		this.openToggle.setTag(Boolean.valueOf(isEnabled));
		if (isEnabled) {

			this.openToggle.setImageResource(R.drawable.android_button_enable);
		} else {

			this.openToggle.setImageResource(R.drawable.android_button_disable);
		}
	}
	
	public void refreshSync(){
		
		// This can be called again after creation to reload the sync buttons' state.
		this.syncManager.loadProfile();
	}

	public RoomCreateCallback getCallback() {
		return this.callback;
	}

	public void setCallback(RoomCreateCallback callback) {
		this.callback = callback;
	}
}
