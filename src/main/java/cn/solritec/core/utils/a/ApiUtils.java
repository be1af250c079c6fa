package cn.solritec.core.utils.a;

import android.content.Context;

import cn.solritec.core.utils.LogUtils;

import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;

public class ApiUtils {

	/**
	 * Reports a failure with the task it happened on (url, params, status and reply). There is
	 * no endpoint for such reports, so it goes to the log; nothing here touches the network.
	 */
	public static void uploadException(Context context, Exception e, HttpTask task) {
		StringBuilder sb = new StringBuilder("exception");
		if (task != null) {
			sb.append(" url:").append(task.getUrl());
			HttpParam param = task.getParam();
			if (param != null) {
				sb.append(" param:");
				for (int i = 0; i < param.size(); i++) {
					sb.append(i == 0 ? "" : "&").append(param.getKey(i)).append("=")
							.append(param.getValue(i));
				}
			}
			sb.append(" code:").append(task.getResponseCode());
			sb.append(" json:").append(task.getJson());
		}
		LogUtils.logInfo(sb.toString());
		LogUtils.logThrowable(e);
	}
}
