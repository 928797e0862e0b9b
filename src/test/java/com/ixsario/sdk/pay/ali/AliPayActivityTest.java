/*
 * Robolectric tests of the Alipay way (type 3) for partner 1002, with each test setting
 * SecurePayClient's next status. They cover a paid order, the plugin install offered when no
 * client package is present, backing out or skipping the install, and ResultChecker's two kinds of
 * failure. installClient registers the client package with the shadow package manager, and
 * installOffer drains the activities the way's screen started until the install intent shows up.
 */
package com.ixsario.sdk.pay.ali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Base64;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alipay.android.app.SecurePayClient;
import com.ixsario.sdk.pay.PayFlow;

@RunWith(RobolectricTestRunner.class)
public class AliPayActivityTest {
	private static final int PARTNER = 1002;

	/**
	 * Tests that leave this call out run without the client package, which leads to the install
	 * offer.
	 */
	private static void installClient() {
		PackageInfo client = new PackageInfo();
		client.packageName = SecurePayClient.PACKAGE;
		client.applicationInfo = new ApplicationInfo();
		client.applicationInfo.packageName = SecurePayClient.PACKAGE;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(client);
	}

	/** Waits for the plugin install that {@code ali} starts, skipping the screens started before it. */
	private static Intent installOffer(Activity ali) {
		// A one-slot array, because the lambda may only capture effectively final locals.
		Intent[] view = new Intent[1];
		PayFlow.waitUntil(() -> {
			// Intents started before the install are read and dropped; the loop stops once an
			// ACTION_VIEW intent is found or none are left.
			for (Intent next; view[0] == null && (next = shadowOf(ali).getNextStartedActivity()) != null;) {
				view[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
			}
			return view[0] != null;
		});
		return view[0];
	}

	@Test
	public void handsTheSignedOrderToTheClientAndEndsPaid() throws Exception {
		installClient();
		// Status 9000 ends the way's screen with 99, and the pay-way screen then ends with 99 as
		// well.
		SecurePayClient.setNextStatus("9000");
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		Activity ali = flow.pick("ali-paid", null, 3);
		assertEquals(99, PayFlow.deliver(ali, flow.payment));
		assertEquals(99, PayFlow.resultOf(flow.payment));
		String order = SecurePayClient.lastOrder();
		// Pins field order and quoting: a trade number of XC, digits and "-3" for the way type;
		// the trimmed goods as both subject and body; 12.50 as the amount; and a notify URL under
		// BASE_URL ending in the way type.
		assertTrue(order, order.matches("partner=\"[^\"]*\"&seller=\"[^\"]*\"&out_trade_no=\"XC\\d+-3\""
				+ "&subject=\"100 gems\"&body=\"100 gems\"&total_fee=\"12.50\""
				+ "&notify_url=\"http://xcpay.example:8093/xcapi/notify/3\"&sign=\"[^\"]*\"&sign_type=\"RSA\""));
	}

	@Test
	public void offersThePluginWithoutAClientAndPaysOnceItIsInstalled() throws Exception {
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		Activity ali = flow.pick("ali-install", null, 3);
		Intent install = installOffer(ali);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/alipay_plugin_tmp.apk"));
		// the installer may read the package; no other app may change it
		assertEquals("rw-r--r--", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(install.getData().getPath()))));

		// The client appears only after the offer. onStart is called directly to make the screen
		// check again, and status 4000 then ends it with 92.
		installClient();
		SecurePayClient.setNextStatus("4000");
		((AliPayActivity) ali).onStart();
		assertEquals(92, PayFlow.deliver(ali, flow.payment));
	}

	@Test
	public void backToTheWaysWhenTheUserLeavesTheClientOrSkipsTheInstall() throws Exception {
		installClient();
		PayFlow flow = new PayFlow();
		flow.partner = PARTNER;
		// Leaving the client ends the way's screen with 0 and leaves the pay-way screen open for
		// another pick.
		assertEquals(0, PayFlow.deliver(flow.pick("ali-cancel", null, 3), flow.payment));
		assertFalse(flow.payment.isFinishing());

		// With the package removed, the same pick shows the install offer. Calling onStart without
		// installing acts as skipping the install, which also ends with 0 and shows no toast.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(SecurePayClient.PACKAGE);
		Activity ali = flow.pick("ali-skip", null, 3);
		installOffer(ali);
		((AliPayActivity) ali).onStart();
		assertEquals(0, PayFlow.deliver(ali, flow.payment));
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void resultCheckerTellsAFailedSignatureFromAnUnreadableResult() throws Exception {
		// A fresh key pair; the first half checks that Rsa.sign makes a SHA1withRSA signature that
		// the matching public key accepts.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String content = "partner=\"p\"&out_trade_no=\"XC1-3\"&total_fee=\"0.35\"&success=\"true\"";
		String sign = Rsa.sign(content, Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP));
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(keys.getPublic());
		check.update(content.getBytes("UTF-8"));
		assertTrue(check.verify(Base64.decode(sign, Base64.DEFAULT)));

		String signed = "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"}";
		// Even a well-formed result signed with this fresh key is reported as
		// RESULT_CHECK_SIGN_FAILED.
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, new ResultChecker(signed).checkSign());
		// A result with no result part gives RESULT_INVALID_PARAM instead.
		assertEquals(ResultChecker.RESULT_INVALID_PARAM, new ResultChecker("resultStatus={9000};memo={}").checkSign());
	}
}
