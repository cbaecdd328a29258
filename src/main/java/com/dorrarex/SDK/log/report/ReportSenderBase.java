/*
 * Takes a snapshot of the Dorrarex singleton's log entries and packs each entry map as a JSON
 * object into an "events" array. It then hands that payload, together with the snapshot itself, to
 * a subclass's sendReport, which does the delivery and answers through the callback.
 */
package com.dorrarex.SDK.log.report;

import android.content.Context;

import com.dorrarex.SDK.Dorrarex;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ReportSenderBase implements ReportListener {
	public final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.getDefault());

	public Context context;

	public ReportSenderBase(Context context) {
		this.context = context;
	}

	@Override
	public void onReport( final ReportListener.ResultCallback callback) {
		CopyOnWriteArrayList<Map> list = Dorrarex.sharedInstance().getLogList();
		// The copy fixes the set of entries for this report, so entries logged during the upload
		// are left out. The list passed on as sessions therefore matches the payload exactly.
		list = new CopyOnWriteArrayList<>(list);

		// With no entries nothing is sent, and the callback is never called.
		if (list != null && list.size()!=0) {
			JSONObject data = new JSONObject();
			JSONArray array = new JSONArray();
			// If a map fails to convert, the error is only printed and "events" is never added. An
			// empty JSON object is then sent.
			try {
				for (Map map : list) {
					array.put(new JSONObject(map));
				}
				data.put("events",array);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (data != null) {
				sendReport(data, list, callback);
			}
		}
	}

	protected abstract void sendReport(JSONObject jsonObject, List sessions, ReportListener.ResultCallback callback);
}
