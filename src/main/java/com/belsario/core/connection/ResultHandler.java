/*
 * Receives the what=0 messages that SoapConnector posts to the main looper, each carrying a
 * ResultWrapper, so this work runs on the UI thread. It copies the result into the owner's
 * mStrResult. If that result starts with app_token, ends with error and the owner has a context,
 * it shows a non-cancellable security dialog. Otherwise it passes the result and timeout flag to
 * the owner's taskexecute.
 */
package com.belsario.core.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belsario.core.data.ResultWrapper;
import com.belsario.core.view.AlertDialog;

class ResultHandler extends Handler {
	final SoapConnector owner;

	ResultHandler(SoapConnector owner,Looper mainLooper) {
		super(mainLooper);
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			ResultWrapper w = (ResultWrapper) msg.obj;
			owner.mStrResult = w.result;
			try {
				// 判断token是否过期
				if (owner.mStrResult != null
						&& owner.mStrResult
								.startsWith("app_token")
						&& owner.mStrResult
								.endsWith("error")
						&& owner.mContext != null) {
					System.out.println(owner.mContext.toString());
					new AlertDialog(owner.mContext)
							.builder()
							.setTitle("安全信息")
							.setMsg("您的帐号在另外的设备登录，请注意您的帐号安全")
							.setNegativeButton("退出", new LogoutClickListener(this))
							.setPositiveButton("重新登录", new ResultReloginListener(this))
							.setCancelable(false).show();
					System.out.println("*!*:"
							+ owner.mContext.toString() + "您的安全令牌已过期，请重新登录");
					// The subclass gets no taskexecute call for this response; the dialog is the
					// only outcome.
					owner.mStrResult = null;
				} else {
					owner.taskexecute(w.result, w.timeOut);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
