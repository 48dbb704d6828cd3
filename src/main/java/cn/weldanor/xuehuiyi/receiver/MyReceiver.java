/*
 * Handles broadcasts from the JPush SDK by branching on the intent action. A registration ID is
 * saved to shared preferences. A custom message is forwarded to MainActivity_Swipe while it is in
 * the foreground, and it is reposted as a local notification whose extras hold only dataId and
 * type. A tapped notification reads those two values back, sets a flag in shared preferences and
 * opens the detail screen for the type. For the video type the detail is first fetched from the
 * service and parsed with JsonPaserTools before the player screen opens. Other actions are only
 * logged.
 */
package cn.weldanor.xuehuiyi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.weldanor.xuehuiyi.AttachActivity;
import cn.weldanor.xuehuiyi.BaseActivity;
import cn.weldanor.xuehuiyi.CaseDetailActivity;
import cn.weldanor.xuehuiyi.MainActivity_Swipe;
import cn.weldanor.xuehuiyi.Manifest;
import cn.weldanor.xuehuiyi.NewsDetailActivity;
import cn.weldanor.xuehuiyi.ProfessorPostActivity;
import cn.weldanor.xuehuiyi.ReviewVideoActivity;
import cn.weldanor.xuehuiyi.base.Constant;
import cn.weldanor.xuehuiyi.base.XhyApplication;
import cn.weldanor.xuehuiyi.bean.DetailBean;
import cn.weldanor.xuehuiyi.jpush.ExampleUtil;
import cn.weldanor.xuehuiyi.json.JsonPaserTools;
import cn.weldanor.xuehuiyi.service.DataCallback;
import cn.weldanor.xuehuiyi.service.SimpleDataCallback;
import cn.weldanor.xuehuiyi.service.xhy.XhyAppServiceImp;
import cn.weldanor.xuehuiyi.utils.LogUtils;
import cn.weldanor.xuehuiyi.utils.StringUtils;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Written by the video fetch callback and read straight after; it holds the last parsed video
	 * detail.
	 */
	private DetailBean mBean = new DetailBean();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG,
				"[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// The ID is stored under the USER_TOKEN key of the preferences file BaseActivity uses;
			// commit writes it synchronously.
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			SharedPreferences mSharedPreference = context.getSharedPreferences(
					BaseActivity.BASE_SHAREPREFERENCE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mSharedPreference.edit();
			editor.putString(Constant.USER_TOKEN, regId);
			editor.commit();
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			// Forwarding happens before the local notification is built, and only while the main
			// screen is in the foreground.
			processCustomMessage(context, bundle);

			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			// A local notification is posted only when the message carries extras; a message
			// without extras is at most forwarded.
			if (!StringUtils.isEmpty(extras)) {
				LogUtils.println("dataId===" + extras);
				LogUtils.println("content===" + content);
				// 创建本地推送
				JPushLocalNotification ln = new JPushLocalNotification();
				// 设置本地推送内容
				ln.setContent(content);
				// 设置本地推送的ID
				ln.setNotificationId(System.currentTimeMillis());
				ln.setBuilderId(2);
				// Every backslash-quote pair is deleted, so a payload such as {\"key\":\"x\"}
				// reaches the parser as {key:x}.
				String extrasJson = extras.replace("\\\"", "");
				LogUtils.println("trueDataId===" + extrasJson);
				// Both values stay -1 when the payload cannot be parsed, and -1 is still written
				// into the notification extras.
				int parsedDataId = -1;
				int type = -1;
				try {
					JSONObject obj = new JSONObject(extrasJson);
					// The key field holds URL-encoded JSON; it is decoded once and parsed again to
					// reach dataId and type.
					String keyText = obj.getString("key");
					JSONObject key = new JSONObject(URLDecoder.decode(keyText, Constant.ENCODING_UTF8));
					parsedDataId = key.getInt("dataId");
					type = key.getInt("type");
				} catch (Exception e) {
					e.printStackTrace();
					
				}
				// For example, dataId 12 and type 3 give extras such as {"dataId":12,"type":3};
				// HashMap fixes no key order.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("dataId", parsedDataId);
				map.put("type", type);
				ln.setExtras(new JSONObject(map).toString());
				// 添加本地推送
				JPushInterface.addLocalNotification(
						XhyApplication.getInstance(), ln);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// All backslashes are removed before parsing. dataId and type are expected at the top
			// level, matching the extras written for local notifications. Without extras the
			// empty object lacks them, so nothing opens.
			String info = bundle.getString(JPushInterface.EXTRA_EXTRA, "{}").replace("\\", "");
			LogUtils.println("info===" + info);
			// 打开自定义的Activity
			try {
				JSONObject obj = new JSONObject(info);
				// A missing dataId or type throws here, so the catch below skips every screen and
				// IS_FROM_JPUSH is not set.
				int dataId = obj.getInt("dataId");
				int type = obj.getInt("type");
				// dataId is added as an int to the received extras bundle, and that whole bundle
				// is copied into the intents for the non-video screens.
				bundle.putInt("dataId", dataId);

				SharedPreferences mSharedPreferences = context.getSharedPreferences(
						BaseActivity.BASE_SHAREPREFERENCE, Context.MODE_PRIVATE);						
				SharedPreferences.Editor editor = mSharedPreferences.edit();
				// apply writes asynchronously; the flag is set before any detail screen starts.
				editor.putBoolean(Constant.IS_FROM_JPUSH, true);
				editor.apply();
				
				if (type == Constant.TYPE_NEWS) {
					// 新闻
					Intent i = new Intent(context, NewsDetailActivity.class);
					i.putExtras(bundle);
					// NEW_TASK is needed to start an activity from a receiver context; CLEAR_TOP
					// closes activities above an existing instance in the task.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (type == Constant.TYPE_CASE) {
					// 病例
					Intent i = new Intent(context, CaseDetailActivity.class);
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (type == Constant.TYPE_PROFESSOR_POST) {
					// 专家贴子
					Intent i = new Intent(context, ProfessorPostActivity.class);
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (type == Constant.TYPE_ATTACH) {
					// 附件
					Intent i = new Intent(context, AttachActivity.class);
					i.putExtras(bundle);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				} else if (type == Constant.TYPE_VIDEO) {
					// 视频回顾：先取详情，再打开播放页

					XhyAppServiceImp.getXhyServiceInstance(context)
					.doGetDataById("" + dataId,
							"" + XhyApplication.getUserId(),
							new SimpleDataCallback<JSONObject>() {

								@Override
								public void onError(Exception e) {
									super.onError(e);
								}

								@Override
								public void onFinish(JSONObject obj,
										DataCallback.DataFlag flag) throws Exception {
									super.onFinish(obj, flag);
								
										// onFinish runs after onReceive has returned; a response
										// missing a required key makes getDetailBeanById throw
										// here, and dataId goes to the player as a string, unlike
										// the int given to the other screens.
										mBean = JsonPaserTools.getDetailBeanById(obj, Constant.TYPE_VIDEO);
										Bundle bundle = new Bundle();
										bundle.putString("dataId", "" + mBean.getDataId());
										bundle.putString("videoUrl",mBean.getHtmlUrl());
										bundle.putString("createUser",mBean.getCreateUser());
										bundle.putString("title",	mBean.getTitle());
										bundle.putString("time", mBean.getTime());

										Intent i = new Intent(context,
												ReviewVideoActivity.class);
										i.putExtras(bundle);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										context.startActivity(i);
									

								}
								
								@Override
								public void onStart() {
									super.onStart();
								}

								@Override
								public void onComplete() {
									super.onComplete();
								}

							});

				}

			} catch (Exception e) {				
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to "+ connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification ID is read as an int and the connection state as a boolean; every other
		// key is read with getString, which yields null for values of other types.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// send msg to MainActivity_Swipe
	private void processCustomMessage(Context context, Bundle bundle) {
		// Nothing is sent unless MainActivity_Swipe reports that it is in the foreground.
		if (MainActivity_Swipe.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent(MainActivity_Swipe.MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(MainActivity_Swipe.KEY_MESSAGE, message);
			// Extras are attached only when they parse as a non-empty JSON object; extras that
			// fail to parse are dropped while the message itself is still sent.
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson.length() > 0) {
						msgIntent.putExtra(MainActivity_Swipe.KEY_EXTRAS, extras);
					}
				} catch (JSONException e) {

				}						
			}
			// Only receivers holding the app's JPUSH_MESSAGE permission get this broadcast.
			context.sendBroadcast(msgIntent, Manifest.permission.JPUSH_MESSAGE);
		}
	}
}
