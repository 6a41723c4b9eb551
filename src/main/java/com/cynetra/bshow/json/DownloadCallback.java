/*
 * Receives FinalHttp download results for ApiClient.downloadFile. On success it tells the caller's
 * Handler which file arrived, by sending a message with what 99999 and the bare file name as obj.
 * Failures are only logged and progress is ignored, so a handler that is waiting never hears about
 * a failed download.
 */
package com.cynetra.bshow.json;

import android.os.Handler;
import android.os.Message;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.util.StringUtils;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;

final class DownloadCallback extends AjaxCallBack {

	final Handler handler;

	DownloadCallback(Handler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void onFailure(Throwable t, int errorNo, String strMsg) {
		AppLog.debug("ApiClient", "[downloadFile onFailure] errorNo=" + errorNo
				+ "; strMsg=" + strMsg);
	}

	@Override
	public final void onLoading(long count, long current) {
	}

	@Override
	public final void onSuccess(Object data) {
		File file = (File) data;
		AppLog.debug("ApiClient", "[downloadFile onSuccess] "
				+ file.getAbsoluteFile().toString() + " download successfully.");

		if (handler != null) {
			Message message = Message.obtain();
			message.what = 99999;
			String strFileName;
			String strPath = file.getAbsoluteFile().toString();
			if (StringUtils.isEmpty(strPath)) {
				strFileName = "";
			} else {
				// For a saved file ending in /audio/x.amr, obj becomes x.amr.
				strFileName = strPath.substring(strPath.lastIndexOf(File.separator) + 1);
			}
			message.obj = strFileName;

			handler.sendMessage(message);
		}
	}
}
