package com.gardatra.base;

import android.content.Context;
import android.os.AsyncTask;

import com.gardatra.net.GardatraApi;

/**
 * 成功上报: tells the server, in the background, that an account was just registered, with the
 * phone number of the SIM when the phone gives it. Nothing is shown either way.
 */
public class ReportTask extends AsyncTask<Void, Void, Void> {
	private String userId;
	private String token;
	private String phone = "";

	private ReportTask(Context context, String userId, String token) {
		this.userId = userId;
		this.token = token;
		try {
			String number = new SimInfo(context).getPhoneNumber();
			if (number != null) {
				phone = number;
			}
		} catch (Exception e) {
			// no telephony, or no permission to read the number
		}
	}

	public static void launch(Context context, String userId, String token) {
		new ReportTask(context, userId, token).execute();
	}

	public static void report(Context context, String userId, String token) {
		launch(context, userId, token);
	}

	@Override
	protected Void doInBackground(Void... params) {
		GardatraApi.reportNewUser(userId, token, phone);
		return null;
	}
}
