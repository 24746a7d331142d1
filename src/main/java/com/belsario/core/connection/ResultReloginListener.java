package com.belsario.core.connection;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Clears login state, then starts the app's entry anew, where the user signs in again.
 */
class ResultReloginListener implements View.OnClickListener {
	final ResultHandler handler;

	ResultReloginListener(ResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {
		handler.owner.loginOut();
		Context context = handler.owner.mContext;
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
