/*
 * Lets the room owner rename a room: the dialog collects a new name and, on confirm, a background
 * task sends it through GardatraApi with the current user's id and token. On success a toast is
 * shown and the optional NameChangeListener gets the new name. The dialog is shown only when a
 * RoomInfoContent was supplied. Its context must be an Activity, because the task casts it to one.
 */
package com.gardatra.custom;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.solmevia.common.AppCache;
import com.solmevia.database.UserProfile;
import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.content.BaseContent;
import com.gardatra.content.RoomInfoContent;
import com.gardatra.net.GardatraApi;

public class RoomModifyNameDialog extends Dialog {
	
	private Context context = null;
	private Window window = null;
	private EditText nameEdit = null;
	private Button confirmButton = null;
	private Button cancelButton = null;
	private NameChangeListener listener = null;
	private RoomInfoContent roomInfo = null;
	
	public interface NameChangeListener {
		void onNameChanged(String newName);
	}
	
	private RoomModifyNameDialog(Context context) {
        super(context, R.style.dialog);
        initDialog(context);
    }
	
	private RoomModifyNameDialog(Context context, int theme) {
        super(context, R.style.dialog);
        initDialog(context);
    }
	
    /**
     * Delegates to the one-argument constructor, which inflates the layout before roomInfo is
     * stored; this order works because initDialog does not read roomInfo.
     */
    public RoomModifyNameDialog(Context context, RoomInfoContent roomInfo) {
    	this(context);
        this.roomInfo = roomInfo;
    }
    
    private void initDialog(Context context) {
    	this.context = context;
        setContentView(R.layout.gardatra_room_modify_name_dialog);
        window = getWindow();
        findViews();
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void findViews() {
    	nameEdit = (EditText) window.findViewById(R.id.gardatra_room_modify_name_edit);
    	confirmButton = (Button) window.findViewById(R.id.gardatra_room_modify_name_confirm_button);
    	confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newName = nameEdit.getText().toString();
				// Only an empty string is rejected, leaving the dialog open and sending nothing.
				// Otherwise the dialog closes before the task starts, so the progress dialog is
				// the only one showing.
				if (newName != null && newName.equals("") == false) {
					RoomModifyNameDialog.this.dismiss();
					new ModifyNameTask(newName).execute();
				}
			}
		});
		cancelButton = (Button) window.findViewById(R.id.gardatra_room_modify_name_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RoomModifyNameDialog.this.dismiss();
			}
		});
    }
    
	public void setNameChangeListener(NameChangeListener listener) {
    	this.listener = listener;
    }
    
	public NameChangeListener getListener() {
    	return this.listener;
    }
    
    /**
     * Without room info there is no id to rename, so the dialog stays hidden.
     */
    @Override
    public void show() {
        if (hasRoomInfo()) {
            super.show();
        }
    }

    private boolean hasRoomInfo() {
        return roomInfo != null;
    }

    private class ModifyNameTask extends AsyncTask<Void, Void, Void> {

        private BaseContent response = null;
        private String newName = null;
        private ProgressDialog progressDialog = null;

        public ModifyNameTask(String newName) {
            super();
            this.newName = newName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("提交中...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            UserProfile profile = AppCache.getCurrentUser();
            // With no logged-in user or room, response stays null and onPostExecute passes null to
            // handleResponse.
            if (profile != null && roomInfo != null) {
                response = GardatraApi.changeRoomName(profile.getId(), profile.getToken(),
                		roomInfo.getId(), newName);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            if (AppHelper.handleResponse(response, (Activity) context, true)) {
                AppHelper.showToast("修改房间名字成功", 10);
                if (listener != null) {
                	// The listener receives the name as typed, not a value returned by the server.
                	listener.onNameChanged(newName);
                }
            }
        }
    }
}
