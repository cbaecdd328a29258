/*
 * Callback contract for log uploads: onReport starts one upload, and its ResultCallback receives
 * either the sent session list or an error message.
 */
package com.dorrarex.SDK.log.report;

import java.util.List;

public interface ReportListener {
	public interface ResultCallback {

		public void onSuccess(List sessionList);

		public void onError(String errMsg);
	}

	public void onReport(ResultCallback callback);
}
