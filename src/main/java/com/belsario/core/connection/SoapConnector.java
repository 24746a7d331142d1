/*
 * Base for ksoap2 SOAP 1.1 calls whose subclasses receive each response through taskexecute, as
 * text plus a timeout flag. Three asyncConnect overloads store the request in instance fields and
 * start a ConnectTask. The overload taking a Context submits a ConnectRunnable to a fresh pool
 * instead. The plain and JZ executors leave their outcome in mStrResult and mBTimeOut for
 * onPostExecute, while the SOAP-action executor and getWebServiveData post a ResultWrapper to the
 * main-looper ResultHandler. The instance syncConnect methods run on the caller's thread, and the
 * static one just returns the response text. Every call overwrites the same fields, so a new
 * request on one instance replaces values an unfinished one still reads.
 */
package com.belsario.core.connection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.belsario.app.data.AppDataManager;
import com.belsario.core.data.SoapParam;
import com.belsario.core.data.UserManager;
import com.belsario.core.data.ResultWrapper;
import com.belsario.core.data.BaseService;
import com.belsario.core.pushmessage.PushMessageManager;
import com.belsario.core.util.CryptUtil;
import com.belsario.core.util.LogUtil;
import com.belsario.core.view.AlertDialog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.ksoap2.transport.ServiceConnectionSE;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapConnector extends BaseService {
	/**
	 * Bound to the main looper, so results posted from a background or pool thread are handled on
	 * the UI thread.
	 */
	final Handler mHandler = new ResultHandler(this,
			Looper.getMainLooper());
	/**
	 * Request fields written by each connect overload and read later by the background task; they
	 * belong to the instance, not to a single call.
	 */
	String mStrNameSpace;
	/**
	 * Within this class only the pool overload of asyncConnect assigns it. The token-dialog checks
	 * skip the dialog while it is null, and exit and loginOut dereference it.
	 */
	Context mContext;
	String mStrMethodName;
	String mStrServiceUrl;
	/**
	 * Holds the response text. It is null for an empty response or an IOException, and the
	 * exception text after an XmlPullParserException. onPostExecute sets it back to null after
	 * handling.
	 */
	String mStrResult = ""; // 返回结果
	/**
	 * Set false as a field-based executor starts its call and true after an IO or parse failure.
	 */
	private boolean mBTimeOut = false; // 是否超时
	/**
	 * When true, ConnectTask runs excuteJZConnect ahead of any SOAP-action check. The
	 * four-argument and SOAP-action overloads reset it to false; the pool overload leaves it as it
	 * was.
	 */
	private boolean isJZLogin = false;
	/**
	 * Only the most recently started task is kept, so cancelRequest cannot reach earlier tasks
	 * started on this instance.
	 */
	private ConnectTask mConnectAsyncTask = null;

	public void asyncConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, List<SoapParam> listParams) {
		mStrNameSpace = strNameSpace; // 命名空间
		mStrMethodName = strMethodName; // 调用的方法
		mStrServiceUrl = strServiceUrl; // 服务连接地址
		this.mListParams = listParams; // 参数值
		// The action field survives from an earlier SOAP-action call on this instance and would
		// otherwise send this request down that path.
		this.mStrSoapAction = null;
		this.isJZLogin = false;
		mConnectAsyncTask = new ConnectTask();
		// The empty array only fills the varargs; doInBackground does not read params.
		mConnectAsyncTask.execute(new String[0]);
	}

	/**
	 * Static, so all instances share it: each pool call replaces it, and clearServiceThreadPool
	 * reaches only the latest pool.
	 */
	private static ExecutorService servicePool = null;

	/**
	 * 使用线程池异步连接service
	 * 
	 * @param strNameSpace
	 * @param strMethodName
	 * @param strServiceUrl
	 * @param listParams
	 * @param mContext
	 */
	public void asyncConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, List<SoapParam> listParams, Context mContext) {
		// Setting the context here is what lets ResultHandler show the token dialog for results of
		// this request.
		this.mContext = mContext;
		mStrNameSpace = strNameSpace; // 命名空间
		mStrMethodName = strMethodName; // 调用的方法
		mStrServiceUrl = strServiceUrl; // 服务连接地址
		this.mListParams = listParams; // 参数值
		// Clears any stale action so the action checks in getWebServiveData and ConnectTask do not
		// see a value from an earlier call.
		this.mStrSoapAction = null;
		// A new five-thread pool for every call, though only one task is submitted to it.
		servicePool = Executors.newFixedThreadPool(5);
		try {
			servicePool.submit(new ConnectRunnable(this));
		} catch (Exception e) {
		} finally {
			// shutdown lets the submitted task finish but accepts no more. Any submit exception is
			// swallowed by the empty catch, and then no callback follows.
			servicePool.shutdown();
		}

	}

	/**
	 * Null until the first pool call. shutdownNow interrupts the workers of the latest pool only.
	 */
	public static void clearServiceThreadPool() {
		if (servicePool != null)
			servicePool.shutdownNow();
	}

	/**
	 * 金智使用异步连接
	 * 
	 * @param strNameSpace
	 * @param strMethodName
	 * @param strServiceUrl
	 * @param listParams
	 * @param isJZLogin
	 */
	public void asyncConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, List<SoapParam> listParams, boolean isJZLogin) {
		mStrNameSpace = strNameSpace; // 命名空间
		mStrMethodName = strMethodName; // 调用的方法
		mStrServiceUrl = strServiceUrl; // 服务连接地址
		this.mListParams = listParams; // 参数值
		this.mStrSoapAction = null;
		// With the flag set, doInBackground calls excuteJZConnect, which splits a comma suffix off
		// the method name.
		this.isJZLogin = isJZLogin;
		mConnectAsyncTask = new ConnectTask();
		mConnectAsyncTask.execute(new String[0]);
	}

	/**
	 * A non-empty SOAP action makes the task take the .NET-style path, which reads
	 * mListParamsForNet.
	 */
	public void asyncConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, String strSoapAction,
			List<SoapParam> listParams) {
		mStrNameSpace = strNameSpace; // 命名空间
		mStrMethodName = strMethodName; // 调用的方法
		mStrServiceUrl = strServiceUrl; // 服务连接地址
		// Only the .NET-style list is set; mListParams keeps whatever an earlier call left there.
		this.mListParamsForNet = listParams; // 参数值
		this.mStrSoapAction = strSoapAction;
		this.isJZLogin = false;
		mConnectAsyncTask = new ConnectTask();
		mConnectAsyncTask.execute(new String[0]);
	}

	/**
	 * Runs the request on the caller's thread and calls taskexecute directly, without the
	 * app_token check; Android rejects network calls on the main thread, so callers need a worker
	 * thread.
	 */
	public void syncConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, List<SoapParam> listParams) {
		mStrNameSpace = strNameSpace; // 命名空间
		mStrMethodName = strMethodName; // 调用的方法
		mStrServiceUrl = strServiceUrl; // 服务连接地址
		this.mListParams = listParams; // 参数值
		this.excuteConnect(mStrNameSpace, mStrMethodName, mStrServiceUrl,
				mListParams); // 同步连接服务器
		try {
			// Exceptions from taskexecute are printed and swallowed. mStrResult is not reset here,
			// unlike in onPostExecute.
			taskexecute(mStrResult, mBTimeOut);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 同步加密
	 * 
	 * @param context
	 * @param userManager
	 * @param strNameSpace
	 * @param strMethodName
	 * @param strServiceUrl
	 * @param listParams
	 */
	public void syncConnect(Context context, UserManager userManager,
			String strNameSpace, String strMethodName, String strServiceUrl,
			List<SoapParam> listParams) {
		mStrNameSpace = strNameSpace; // 命名空间
		mStrMethodName = strMethodName; // 调用的方法
		mStrServiceUrl = strServiceUrl; // 服务连接地址
		this.mListParams = listParams; // 参数值
		// The method name may carry a comma suffix whose type code selects the token handling in
		// the executor below.
		this.excuteConnect(context, userManager, mStrNameSpace, mStrMethodName,
				mStrServiceUrl, mListParams); // 同步连接服务器
		try {
			taskexecute(mStrResult, mBTimeOut);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 同步无加密
	 * 
	 * @param strNameSpace
	 * @param strMethodName
	 * @param strServiceUrl
	 * @param listParams
	 * @param dotNet
	 * @return
	 */
	public static String syncConnect(String strNameSpace,
			String strMethodName, String strServiceUrl,
			List<SoapParam> listParams, boolean dotNet) {

		// The action is namespace plus method name, e.g. "ns/" and "Login" give "ns/Login".
		String soapAction = strNameSpace + strMethodName;
		SoapObject soapobj = new SoapObject(strNameSpace, strMethodName);

		// A null list means no parameters; properties are added in list order.
		for (int i = 0; listParams != null && i < listParams.size(); i++) {
			soapobj.addProperty(listParams.get(i).getKey(), listParams
					.get(i).getValue());
		}
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);

		// The caller chooses dotNet here. The instance executors use false, except the SOAP-action
		// one, which uses true.
		sse.dotNet = dotNet;
		sse.setOutputSoapObject(soapobj);
		// The second argument is the transport timeout in milliseconds.
		AndroidHttpTransport ht = new AndroidHttpTransport(strServiceUrl, 5000);
		ht.debug = true;
		String str = null;
		// IO and parse failures both leave str null, the same as an empty response.
		try {
			ht.call(soapAction, sse);
			Object obj = sse.getResponse();
			if (obj != null)
				str = obj.toString();
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		}
		return str;
	}

	/**
	 * Subclass callback. It runs on the main thread from onPostExecute and ResultHandler, and on
	 * the caller's thread from the instance syncConnect methods. blTimeOut is true after an IO or
	 * parse failure, and strResult may be null.
	 */
	public abstract void taskexecute(String strResult, boolean blTimeOut)
			throws Exception;

	/**
	 * Read by the plain and JZ task paths; the SOAP-action path uses mListParamsForNet.
	 */
	List<SoapParam> mListParams; // 参数值

	/**
	 * Worker-thread variant that reports through mHandler instead of the shared fields. With a
	 * non-empty action it hands over to the SOAP-action executor using the instance fields, and
	 * that executor posts on its own. Otherwise it builds the plain request from the arguments and
	 * posts one what=0 ResultWrapper from finally.
	 */
	final void getWebServiveData(Context context, String strNameSpace,
			String strMethodName, String strServiceUrl,
			List<SoapParam> listParams) {
		if (mStrSoapAction != null && !mStrSoapAction.equals("")) {
			Log.e("webserviceUtil",
					"excuteConnect(mStrNameSpace, mStrMethodName, mStrServiceUrl,mStrSoapAction, mListParamsForNet)");
			this.excuteConnect(mStrNameSpace, mStrMethodName, mStrServiceUrl,
					mStrSoapAction, mListParamsForNet);
		} else {
			ResultWrapper resultWrapper = new ResultWrapper();
			Log.e("webserviceUtil",
					"mStrSoapAction == null || mStrSoapAction.equals()");
			String soapAction = strNameSpace + strMethodName;
			SoapObject soapobj = new SoapObject(strNameSpace, strMethodName);

			if (listParams != null) {
				for (int i = 0; i < listParams.size(); i++) {
					soapobj.addProperty(listParams.get(i).getKey(),
							listParams.get(i).getValue());
				}
			}
			SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			sse.dotNet = false;
			sse.setOutputSoapObject(soapobj); // 设置请求参数
			AndroidHttpTransport ht = new AndroidHttpTransport(strServiceUrl,
					5000);
			ht.debug = true;
			long begtime = 0;
			try {
				begtime = System.currentTimeMillis();
				ht.call(soapAction, sse);
				Object obj = sse.getResponse();
				if (obj != null)
					mStrResult = obj.toString();
				else
					mStrResult = null;
				resultWrapper.result = mStrResult;
				resultWrapper.timeOut = false;
				Log.e("jdoe Object", "webserviceUtil: " + mStrResult);
			} catch (IOException e) {
				// IO failure gives a timeout with a null result. A parse failure below keeps the
				// exception text as the result, so taskexecute sees text while the flag is set.
				resultWrapper.timeOut = true;
				resultWrapper.result = null;
				long endTime = System.currentTimeMillis();
				Log.e("webserviceutil", "err =" + e.toString() + "/time ="
						+ (endTime - begtime));
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				resultWrapper.timeOut = true;
				resultWrapper.result = e.toString();
				Log.e("webserviceutil", "err =" + e.toString());
				e.printStackTrace();
			} finally {
				// Posting from finally means the failures above reach the handler as well, each
				// carrying whatever the wrapper holds at that point.
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = resultWrapper;
				mHandler.sendMessage(msg);
			}
		}
	}

	private class ConnectTask extends AsyncTask<String, Void, Boolean> {
		Boolean dialogShown = true;

		@Override
		protected Boolean doInBackground(String... params) {
			System.out.println("%%%%%%%%%%%%%%-------" + mStrMethodName
					+ "-------%%%%%%%%%%%%%%");
			// The JZ flag is checked first, so it wins even when a SOAP action is set.
			if (isJZLogin) {
				Log.e("webserviceUtil",
						"mStrSoapAction == null || mStrSoapAction.equals(),isJZLogin=true");
				excuteJZConnect(mStrNameSpace, mStrMethodName, mStrServiceUrl,
						mListParams); // 异步连接服务器
			} else if (mStrSoapAction != null && !mStrSoapAction.equals("")) {
				Log.e("webserviceUtil",
						"excuteConnect(mStrNameSpace, mStrMethodName, mStrServiceUrl,mStrSoapAction, mListParamsForNet)");
				excuteConnect(mStrNameSpace, mStrMethodName, mStrServiceUrl,
						mStrSoapAction, mListParamsForNet);
				// This path has posted its result to the handler already.
				return true;
			} else {
				Log.e("webserviceUtil",
						"mStrSoapAction == null || mStrSoapAction.equals()");
				excuteConnect(mStrNameSpace, mStrMethodName, mStrServiceUrl,
						mListParams); // 异步连接服务器
			}
			// The other paths return null. Their outcome travels through mStrResult and mBTimeOut.
			return null;
		}

		/**
		 * This runs on the main thread. A result that starts with "app_token" and ends with
		 * "error" shows the login dialog instead of calling taskexecute, so the subclass gets no
		 * callback for that request. The check needs mContext, which only the pool variant of
		 * asyncConnect sets. The SOAP-action path returns true: the handler delivers its result.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (Boolean.TRUE.equals(result))
				return;
			// 此方法在主线程执行，任务执行的结果作为此方法的参数返回
			// 判断token是否过期

			try {
				if (mStrResult != null
						&& mStrResult.startsWith("app_token")
						&& mStrResult.endsWith("error")
						&& mContext != null) {
					// The dialog needs an activity-capable context; the null check above only
					// avoids a crash when no context was given.
					System.out.println(mContext.toString());
					if (dialogShown == true) {
						new AlertDialog(mContext)
								.builder()
								.setTitle("安全信息")
								.setMsg("您的帐号在另外的设备登录，请注意您的帐号安全")
								.setNegativeButton("退出",
										new ConnectExitListener(ConnectTask.this))
								.setPositiveButton("重新登录",
										new ConnectReloginListener(
												ConnectTask.this))
								.setCancelable(false).show();
						dialogShown = false;
					}

					System.out.println("*!*:" + mContext.toString() + "您的安全令牌已过期，请重新登录");
					mStrResult = null;
					System.gc();
				} else {
					taskexecute(mStrResult, mBTimeOut);
					// The result is cleared after delivery so a later onPostExecute cannot see a
					// stale value.
					mStrResult = null;
					System.gc();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * The dialog's buttons for an AsyncTask request. They act through the owner's ResultHandler.
	 */
	private class ConnectExitListener extends LogoutClickListener {
		/**
		 * The cast holds because mHandler is final and built as a ResultHandler owned by this
		 * connector, so the button acts on this same instance.
		 */
		ConnectExitListener(ConnectTask task) {
			super((ResultHandler) mHandler);
		}
	}

	private class ConnectReloginListener extends ResultReloginListener {
		/**
		 * Same cast reasoning as the exit listener; the task argument plays no part in the
		 * listener's state.
		 */
		ConnectReloginListener(ConnectTask task) {
			super((ResultHandler) mHandler);
		}
	}

	/**
	 * An HttpTransportSE whose connection uses timeoutMillis: 5000 unless the two-argument
	 * constructor sets another value.
	 */
	public class TimeoutTransport extends HttpTransportSE {

		private int timeoutMillis = 5000;

		@Override
		protected ServiceConnection getServiceConnection() throws IOException {
			// url is the field inherited from the transport.
			return new ServiceConnectionSE(url, timeoutMillis);
		}

		public TimeoutTransport(String url, int timeout) {
			super(url);
			this.timeoutMillis = timeout;
		}

		public TimeoutTransport(String url) {
			super(url);
		}

	}

	/**
	 * 退出应用程序
	 */
	public void exit() {

		// ECLAIR_MR1 is Android 2.1. Newer systems send the user to the home screen and end the
		// process, and 2.1 and below use restartPackage. mContext must be non-null.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			// NEW_TASK is needed to start an activity from a context that is not an activity.
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(startMain);
			// The process ends right after the home intent is sent, so nothing after exit() in the
			// caller runs.
			System.exit(0);
		} else {// android2.1
			ActivityManager am = (ActivityManager) mContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(mContext.getPackageName());
		}
	}

	/**
	 * Clears per-user, login and session data, both UserManager instances' data, the two unread
	 * counters and three notification IDs; mContext must be non-null.
	 */
	public void loginOut() {
		// The name is read before the UserManager data is cleared below, so clearUserData receives
		// the current user.
		String userName = UserManager.getInstance().getUserName();
		AppDataManager.getInstance(mContext).clearUserData(userName);
		UserManager.getInstance().setLoggedIn(false); // 将登陆过标志设置为false
		AppDataManager.getInstance(mContext).clearLoginData();
		AppDataManager.getInstance(mContext).clearSessionData();
		UserManager.getInstance(mContext).clearData();
		UserManager.getInstance().clearData();
		// 清空未读取消息数
		SharedPreferences unreadInfo = mContext
				.getSharedPreferences("UnreadCount", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = unreadInfo.edit();
		editor.putInt("emailUnreadCount", 0);
		editor.putInt("affairsUnreadCount", 0);
		// commit writes synchronously on the calling thread, which is the main thread when this
		// runs from a dialog click.
		editor.commit();
		LogUtil.log("MorePageFun loginOut", "清空邮件条数");
		// 清空通知ID
		PushMessageManager.getInstance(mContext);
		PushMessageManager.clearNotification("302");
		PushMessageManager.clearNotification("306");
		PushMessageManager.clearNotification("normal");

		LogUtil.log("MorePageFun loginOut", "清空通知ID");
	}

	/**
	 * The SOAP-action executor sets it to null in its finally, so each of that executor's calls
	 * starts with a new envelope.
	 */
	private SoapSerializationEnvelope envelope = null;

	/**
	 * A non-null, non-empty value sends ConnectTask and getWebServiveData to the SOAP-action
	 * executor; null or "" selects the plain one.
	 */
	private String mStrSoapAction;
	private List<SoapParam> mListParamsForNet;

	/**
	 * A blocking call that reports only through mStrResult and mBTimeOut, so the caller reads
	 * those fields afterwards on the same instance.
	 */
	private void excuteConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, List<SoapParam> listParams) {
		String soapAction = strNameSpace + strMethodName;
		SoapObject soapobj = new SoapObject(strNameSpace, strMethodName);
		if (listParams != null) {
			for (int i = 0; i < listParams.size(); i++) {
				soapobj.addProperty(listParams.get(i).getKey(),
						listParams.get(i).getValue());
			}
		}
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sse.dotNet = false;
		sse.setOutputSoapObject(soapobj); // 设置请求参数
		AndroidHttpTransport ht = new AndroidHttpTransport(strServiceUrl, 5000);

		ht.debug = true;
		long begtime = 0;
		try {
			begtime = System.currentTimeMillis();
			// Reset before the call so the flag from a previous failure does not carry over to
			// this result.
			mBTimeOut = false;
			ht.call(soapAction, sse);

			Object obj = sse.getResponse();
			if (obj != null)
				mStrResult = obj.toString();
			else
				mStrResult = null;
			Log.e("jdoe Object", "webserviceUtil: " + mStrResult);
		} catch (IOException e) {
			mBTimeOut = true;
			
			mStrResult = null;
			long endTime = System.currentTimeMillis();
			Log.e("webserviceutil", "err =" + e.toString() + "/time ="
					+ (endTime - begtime));
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			// A parse failure sets the flag too, but mStrResult keeps the exception text instead
			// of null.
			mBTimeOut = true;
			
			mStrResult = e.toString();
			Log.e("webserviceutil", "err =" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * cancel(true) may interrupt the task's thread. A cancelled AsyncTask skips onPostExecute, so
	 * taskexecute is not called for it.
	 */
	public void cancelRequest(){
		if (mConnectAsyncTask!=null){
			mConnectAsyncTask.cancel(true);
		}
	}
	
	// 金智单点登录：方法名可带逗号分隔的后缀，只取第一段
	private void excuteJZConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, List<SoapParam> listParams) {
		Log.e("jdoe", "金智单点登录开始");
		// E.g. "Login,007" becomes "Login", and a name with no comma is unchanged. A name made
		// only of commas splits to an empty array and is kept as given.
		String[] values = strMethodName.split(",");
		if (values != null && values.length > 0) {
			strMethodName = values[0];
		}
		String soapAction = strNameSpace + strMethodName;
		SoapObject soapobj = new SoapObject(strNameSpace, strMethodName);
		if (listParams != null) {
			for (int i = 0; i < listParams.size(); i++) {
				soapobj.addProperty(listParams.get(i).getKey(),
						listParams.get(i).getValue());
			}
		}
		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sse.dotNet = false;
		sse.setOutputSoapObject(soapobj); // 设置请求参数
		 AndroidHttpTransport ht = new AndroidHttpTransport(strServiceUrl,
		 5000);
		
		ht.debug = true;
		long begtime = 0;
		try {
			begtime = System.currentTimeMillis();
			mBTimeOut = false;
			ht.call(soapAction, sse);
			Object obj = sse.getResponse();
			if (obj != null)
				mStrResult = obj.toString();
			else
				mStrResult = null;
			Log.e("jdoe", "金智单点登录结果:" + mStrResult);
		} catch (IOException e) {
			Log.e("jdoe", "金智单点登录结果 IOException:" + e.toString());
			mBTimeOut = true;
			
			mStrResult = null;
			long endTime = System.currentTimeMillis();
			Log.e("webserviceutil", "err =" + e.toString() + "/time ="
					+ (endTime - begtime));
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			Log.e("jdoe", "金智单点登录结果 XmlPullParserException:" + e.toString());
			mBTimeOut = true;
			
			mStrResult = e.toString();
			Log.e("webserviceutil", "err =" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Builds the request with token substitution. The comma suffix of the method name is a type
	 * code passed to userManager.getTokenParam to fetch save_param. Code 007 derives md5token with
	 * userManager.encrypt and 011 with CryptUtil.encode; any other code leaves it empty.
	 */
	private void excuteConnect(Context context, UserManager userManager,
			String strNameSpace, String strMethodName, String strServiceUrl,
			List<SoapParam> listParams) {
		SoapObject soapobj = null;
		String md5token = "";
		String save_param = "";

		String typeCodeAndSymbol = "";
		String[] typeCodes = strMethodName.split(",");
		// At least two segments are needed, e.g. "Query,011" gives method "Query" and code "011".
		// Extra segments are ignored, and a name with no comma sends every parameter as given.
		if (typeCodes != null && typeCodes.length > 1) {
			strMethodName = typeCodes[0];
			typeCodeAndSymbol = typeCodes[1];
			save_param = userManager.getTokenParam(context, typeCodeAndSymbol);
			if (typeCodeAndSymbol.equals("007")) {
				md5token = userManager.encrypt(save_param);
			} else if (typeCodeAndSymbol.equals("011")) {
				md5token = CryptUtil.encode(save_param);
			}
		}
		String soapAction = strNameSpace + strMethodName;

		soapobj = new SoapObject(strNameSpace, strMethodName);
		if (listParams != null) {
			for (int i = 0; i < listParams.size(); i++) {
				String key = listParams.get(i).getKey();
				// Matching ignores case, so "UserName" or "SID" is substituted too, while the key
				// is still sent in its original casing.
				key = key.toLowerCase();
				if ("yhm".equals(key)
						|| "username".equals(key)
						|| "sid".equals(key)) {
					// The caller's value stays when save_param is empty or the text "null".
					if ("".equals(save_param) || "null".equals(save_param)) {
						soapobj.addProperty(listParams.get(i).getKey(),
								listParams.get(i).getValue());
					} else {
						soapobj.addProperty(listParams.get(i).getKey(), save_param);
					}

				} else if ("sign".equals(key)) {
					// Likewise, the sign value is replaced only when a token was actually derived
					// for code 007 or 011.
					if ("".equals(md5token) || "null".equals(md5token)) {
						soapobj.addProperty(listParams.get(i).getKey(),
								listParams.get(i).getValue());
					} else {
						soapobj.addProperty(listParams.get(i).getKey(), md5token);
					}
				} else {
					soapobj.addProperty(listParams.get(i).getKey(),
							listParams.get(i).getValue());
				}
			}
		}

		SoapSerializationEnvelope sse = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		sse.dotNet = false;
		sse.setOutputSoapObject(soapobj); // 设置请求参数
		AndroidHttpTransport ht = new AndroidHttpTransport(strServiceUrl, 5000);
		ht.debug = true;
		try {
			mBTimeOut = false;
			ht.call(soapAction, sse);
			Object obj = sse.getResponse();
			if (obj != null)
				mStrResult = obj.toString();
			else
				mStrResult = null;

		} catch (IOException e) {
			// Same outcome rules as the plain executor, without the timing logs.
			mBTimeOut = true;
			
			mStrResult = null;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			mBTimeOut = true;
			
			mStrResult = e.toString();
			e.printStackTrace();
		}
	}

	/**
	 * Sends the caller's action string as given rather than namespace plus method, with dotNet
	 * set. It reports through mHandler, which is why ConnectTask returns true for this path.
	 */
	private void excuteConnect(String strNameSpace, String strMethodName,
			String strServiceUrl, String strSoapAction,
			List<SoapParam> listParams) {
		SoapObject soapobj = new SoapObject(strNameSpace, strMethodName);
		ResultWrapper resultWrapper = new ResultWrapper();
		if (listParams != null) {
			for (int i = 0; i < listParams.size(); i++) {
				soapobj.addProperty(listParams.get(i).getKey(),
						listParams.get(i).getValue());
			}
		}
		if (envelope == null)
			envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapobj); // 设置请求参数
		AndroidHttpTransport ht = new AndroidHttpTransport(strServiceUrl, 5000);
		ht.debug = true;
		long begtime = 0;
		try {
			begtime = System.currentTimeMillis();
			ht.call(strSoapAction, envelope);
			// With a null response nothing is assigned, so the posted wrapper keeps the values it
			// was created with.
			if (envelope.getResponse() != null) {
				Object obj = envelope.getResponse();
				if (obj != null)
					mStrResult = obj.toString();
				else
					mStrResult = null;
				resultWrapper.result = mStrResult;
				resultWrapper.timeOut = false;
				Log.e("jdoe webserviceutil444 mStrResult", mStrResult);
			}

		} catch (IOException e) {
			resultWrapper.timeOut = true;
			resultWrapper.result = null;
			long endTime = System.currentTimeMillis();
			Log.e("webserviceutil", "err =" + e.toString() + "/time ="
					+ (endTime - begtime));
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			resultWrapper.timeOut = true;
			resultWrapper.result = e.toString();
			Log.e("webserviceutil", "err =" + e.toString());
			e.printStackTrace();
		} finally {
			// Every call reaches this finally, so one what=0 message is posted whether the request
			// succeeded or failed.
			envelope = null;
			Message msg = mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = resultWrapper;
			mHandler.sendMessage(msg);
		}
	}
}
