/*
 * Tests KPlatform's device report and its language code. The default locale is saved when each
 * test object is made and restored after every test, because the language test changes it for the
 * whole JVM.
 */
package com.solberen.lab.core;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.solberen.TestSupport;
import com.solberen.activity.BaseActivity;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KPlatformTest {
	private final Locale mLocale = Locale.getDefault();

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
	}

	@After
	public void tearDown() {
		Locale.setDefault(mLocale);
	}

	@Test
	public void deviceInfoReportsTheDevice() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// Stores a known ANDROID_ID in Robolectric's settings, so the report's device id can be
		// checked.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

		JSONObject info = new JSONObject(KPlatform.getDeviceInfo());
		// The country code must follow the default locale, whatever it is on the machine running
		// the tests.
		assertEquals(Locale.getDefault().getCountry(), info.getString("country_code"));
		assertEquals("a1b2c3", info.getString("deviceID"));
		// No IMEI can be read here, so the ANDROID_ID is the mobile id.
		assertEquals("a1b2c3", info.getString("mobileId"));
		// Density is compared as a double with a tolerance of 0.001, since JSON holds it as a
		// number.
		assertEquals(activity.getResources().getDisplayMetrics().density, info.getDouble("density"), 0.001);
		// Two reports made one after another must give the same OpenUDID.
		assertEquals(info.getString("OpenUDID"), new JSONObject(KPlatform.getDeviceInfo()).getString("OpenUDID"));
	}

	@Test
	public void taiwanReportsTw() {
		// zh_TW must give "tw", while zh_CN gives the plain language code "zh".
		Locale.setDefault(Locale.TAIWAN);
		assertEquals("tw", KPlatform.GetSystemlanguage());
		Locale.setDefault(Locale.CHINA);
		assertEquals("zh", KPlatform.GetSystemlanguage());
	}
}
