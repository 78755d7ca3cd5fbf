/*
 * Starts the environment on a data folder and checks what the online layer exposes. This covers
 * the server addresses read from ols/config.txt, a non-zero device id shared with the user
 * session, and the callback object that reports device, network and path details and sends SMS.
 * Sending needs a phone SMS service, which smsService registers as a proxy before any send.
 * Delivery results arrive as broadcasts of the sent intent and become toasts once the main looper
 * is idled. The second test restarts on the same folder and checks that only one result receiver
 * answers.
 */
package com.belbetra.nv.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;

import com.belbetra.kclan.env.CldDeviceInfo;
import com.belbetra.kclan.env.CldKclanEnv;
import com.belbetra.kclan.env.CldSvrAddrCfg;
import com.belbetra.kclan.env.ICldKclanCallBack;
import com.belbetra.kclan.uc.CldUserCenter;
import com.belbetra.nv.TestEnv;
import com.belbetra.ols.api.CldKAccountAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The online library's callbacks into the app, and what the online base hands on at start. */
@RunWith(RobolectricTestRunner.class)
public class CldOnlineCallbackTest {

	@After
	public void tearDown() {
		TestEnv.stop();
	}

	/** A phone's SMS service that prefers subscription 1 (the host has none). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void smsService() throws Exception {
		// ISms is a hidden platform interface, so it is loaded by name and implemented with a
		// dynamic proxy.
		Class isms = Class.forName("com.android.internal.telephony.ISms");
		Object service = Proxy.newProxyInstance(isms.getClassLoader(), new Class[] { isms }, new InvocationHandler() {
			// asBinder returns a new Binder so the service can be registered; boolean methods
			// answer false, int methods answer 1 (the preferred subscription), and all others
			// answer null.
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getName().equals("asBinder")) {
					return new Binder();
				}
				if (m.getReturnType() == boolean.class) {
					return Boolean.FALSE;
				}
				return m.getReturnType() == int.class ? Integer.valueOf(1) : null;
			}
		});
		// Registered under "isms", the name SmsManager looks the service up by, so sends go
		// through the proxy.
		ShadowServiceManager.addBinderService("isms", isms, (IInterface) service);
	}

	@Test
	public void deviceInfoSmsAndServerDomains() throws Exception {
		String path = TestEnv.newDataDir().getAbsolutePath();
		new File(path, "ols").mkdirs();
		FileOutputStream out = new FileOutputStream(new File(path, "ols/config.txt"));
		// Keys domain.14, domain.10 and domain.15 feed mKCloudSvr, mKPositionSvr and mKRTISvr, as
		// asserted below.
		out.write(("domain.14=http://kcloud.test.example\ndomain.10=http://kpos.test.example\n"
				+ "domain.15=http://krti.test.example\n").getBytes("UTF-8"));
		out.close();
		TestEnv.start(path);

		CldSvrAddrCfg addr = CldKclanEnv.getInstanc().getSvrAddr();
		assertEquals("http://kcloud.test.example", addr.mKCloudSvr);
		assertEquals("http://kpos.test.example", addr.mKPositionSvr);
		assertEquals("http://krti.test.example", addr.mKRTISvr);
		long duid = CldKAccountAPI.getInstance().getDuid();
		// The device id must be set at start and must equal the one the user session carries.
		assertTrue(duid != 0);
		assertEquals(duid, CldUserCenter.getInstance().getSession().DeviceID);

		Context ctx = RuntimeEnvironment.getApplication();
		ICldKclanCallBack cb = CldKclanEnv.getInstanc().getCallBack();
		CldDeviceInfo dev = cb.getDeviceInfo();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels, dev.ScreenWidth);
		assertEquals(dm.heightPixels, dev.ScreenHeight);
		assertEquals(Build.MODEL, dev.strModel);
		assertEquals(Build.VERSION.RELEASE, dev.strOSVer);
		assertEquals(1, cb.getNetworkInfo().Status);
		assertEquals(path, cb.getExecutPath());

		smsService();
		// 0 means the send was accepted; the shadow SmsManager records its destination, text and
		// sent intent.
		assertEquals(0, cb.sendSMS("10086", "分享一个位置"));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10086", sms.getDestinationAddress());
		assertEquals("分享一个位置", sms.getText());
		// the radio answers through the sent intent
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		ctx.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		ctx.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRestartKeepsOneSmsReceiver() throws Exception {
		// start returns the data path, so the restart reuses the same folder.
		String path = TestEnv.start();
		TestEnv.stop();
		TestEnv.start(path);
		smsService();
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(0, CldKclanEnv.getInstanc().getCallBack().sendSMS("10086", "分享一个位置"));
		Intent sent = shadowOf(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		ctx.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one toast from a single failure broadcast shows that the receiver from the first
		// start no longer answers.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
