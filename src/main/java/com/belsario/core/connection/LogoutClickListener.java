/*
 * Handles the exit button of the expired-token dialog. It logs out through the handler's
 * SoapConnector, clears the AppCenterTopTypeConn cache entry while ignoring any failure, stops the
 * shared service pool, then exits the app.
 */
package com.belsario.core.connection;

import android.view.View;

import com.belsario.core.data.AppCenterCache;

class LogoutClickListener implements View.OnClickListener {
	final ResultHandler handler;

	LogoutClickListener(ResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.owner.loginOut();
		// 友盟数据
		com.umeng.a.g.b();
		try {
			// 清空
			AppCenterCache.getInstance(
					handler.owner.mContext).clear(
					"AppCenterTopTypeConn");
		} catch (Exception e) {
		}
		SoapConnector.clearServiceThreadPool();
		handler.owner.exit();
	}
}
