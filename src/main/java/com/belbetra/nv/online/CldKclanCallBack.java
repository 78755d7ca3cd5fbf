/*
 * Supplies the kclan layer with network state, device details, version strings and an SMS sender,
 * backed by phone-manager and JNI helpers. The constructor calls init, which builds the sent and
 * delivered PendingIntents used by sendSMS and registers a receiver for each on mContext; unInit
 * unregisters both. The receivers report the outcome of each sent part through toasts and log
 * lines.
 */
package com.belbetra.nv.online;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneManager;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.kclan.env.CldDeviceInfo;
import com.belbetra.kclan.env.CldNetworkInfo;
import com.belbetra.kclan.env.ICldKclanCallBack;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldPackage;

import java.util.List;

public class CldKclanCallBack implements ICldKclanCallBack {
	/**
	 * One instance is reused: getDeviceInfo refreshes its fields in place on every call and
	 * returns the same object.
	 */
	private CldDeviceInfo deviceInfo;
	
	public static final String SMS_SENT_ACTION = "SMS_SENT_ACTION";
	public static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
	/**
	 * Both are set by init and passed with every SMS part, so sendSMS relies on init having run,
	 * which the constructor ensures.
	 */
	private PendingIntent sentPI;
	private PendingIntent deliverPI;
	private Context mContext;
	
	private BroadcastReceiver sendReceiver;
	private BroadcastReceiver deliverReceiver;

	public CldKclanCallBack(Context context) {
		mContext = context;
		deviceInfo = new CldDeviceInfo();
		init();
	}

	@Override
	public CldNetworkInfo getNetworkInfo() {
		int NetType = CldPhoneNet.getNetworkType();
		int Provider = CldPhoneManager.getServiceProvider();
		// Status is 1 when a connection is reported and 0 otherwise.
		int Status = 0;
		if(CldPhoneNet.isNetConnected()){
			Status = 1;
		}
		CldNetworkInfo networkInfo = new CldNetworkInfo(Status, NetType, Provider);
		networkInfo.setProxy(CldPhoneNet.getProxy());
		return networkInfo;
	}

	@Override
	public String getExecutPath() {
		return CldNvBaseEnv.getAppPath();
	}
	
	/**
	 * Returns the same application path as getExecutPath.
	 */
	public String getLog4crcDir() {
		return CldNvBaseEnv.getAppPath();
	}

	@Override
	public int sendSMS(String PhoneNumber, String SMSText) {
		CldLog.d("ICldKclanCallBack", "sendSMS, PhoneNumber : " + PhoneNumber + ", SMSText: " + SMSText);
		SmsManager smsManager = SmsManager.getDefault(); 
		// divideMessage splits text over the single-SMS limit into parts; each part is sent
		// separately with the same intents, so the sent receiver can fire once per part, and 0 is
		// returned without waiting for any result.
		List<String> divideContents = smsManager.divideMessage(SMSText);
		for (String text : divideContents) {
			smsManager.sendTextMessage(PhoneNumber, null, text, sentPI, deliverPI);
		}
		return 0;
	}

	@Override
	public CldDeviceInfo getDeviceInfo() {
		deviceInfo.ScreenWidth = CldPhoneManager.getScreenWidth();
		deviceInfo.ScreenHeight = CldPhoneManager.getScreenHeight();
		deviceInfo.strIMEI = CldPhoneManager.getImei();
		deviceInfo.strWifiMac = CldPhoneNet.getMacAddress();
		deviceInfo.strBlueToothAddr = CldPhoneNet.getBluetoothAddress();
		
		deviceInfo.strModel = CldPhoneManager.getPhoneModel();
		deviceInfo.strOSVer = CldPhoneManager.getOSVersion();
		// OS release is filled from the same version call as strOSVer.
		deviceInfo.strOSRelease = CldPhoneManager.getOSVersion();
		deviceInfo.strUIMCode = CldPhoneManager.getSimSerialNumber();
		deviceInfo.strPhoneNumber = CldPhoneManager.getPhoneNumber();
		deviceInfo.UIMType = CldPhoneManager.getServiceProvider();
		
		CldLog.i("ICldKclanCallBack", "getDeviceInfo()" + deviceInfo.toString());
		
		return deviceInfo;
	}

	@Override
	public String getMapVersion() {
		return CldAppUtilJni.getMapVersion();
	}

	@Override
	public int getChannelNo() {
		
		return CldAppUtilJni.getChannelNo();
	}
	
	@Override
	public int getIntVersion() {
		return CldAppUtilJni.getIntVersion();
	}
	
	@Override
	public String getExtVersion() {
		return CldPackage.getAppVersion();
	}
	
	@Override
	public String getProjectInfo() {
		return CldAppUtilJni.getProjectInfo();
	}

	@Override
	public void init() {
		Intent sentIntent = new Intent(SMS_SENT_ACTION);
		// Request code 0 and no flags; the intent carries only the action string.
		sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);
		sendReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context _context, Intent _intent) {
				// Result codes other than the ones listed are ignored with no toast or log.
				switch(this.getResultCode())
				{
				case Activity.RESULT_OK:
					// Success shows a short share-succeeded toast and aborts the broadcast; the
					// four error codes below share one share-failed toast and log line.
					Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
					abortBroadcast();
					break;
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
					CldLog.d("ICldKclanCallBack", "RESULT_ERROR_NO_SERVICE");
					break;
				}
			}
			
		};
		IntentFilter filter = new IntentFilter(SMS_SENT_ACTION);
		// Highest priority puts this receiver ahead of other receivers of the same action.
		filter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(sendReceiver, filter);
		
		Intent deliverIntent = new Intent(SMS_DELIVERED_ACTION);
		deliverPI = PendingIntent.getBroadcast(mContext, 0, deliverIntent, 0);
		deliverReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// Delivery reports are only logged, with no user-visible message.
				switch(this.getResultCode())
				{
				case Activity.RESULT_OK:
					CldLog.d("ICldKclanCallBack", "收信人已经成功接收");
					break;
				case Activity.RESULT_CANCELED:
					CldLog.d("ICldKclanCallBack", "RESULT_CANCELED");
					break;
				}
			}
		};
		IntentFilter deliverFilter = new IntentFilter(SMS_DELIVERED_ACTION);
		deliverFilter.setPriority(Integer.MAX_VALUE);
		mContext.registerReceiver(deliverReceiver, deliverFilter);
	}

	@Override
	public void unInit() {
		// Each receiver is unregistered only if it was created.
		if (sendReceiver != null) {
			mContext.unregisterReceiver(sendReceiver);
		}
		if (deliverReceiver != null) {
			mContext.unregisterReceiver(deliverReceiver);
		}
	}
	
}
