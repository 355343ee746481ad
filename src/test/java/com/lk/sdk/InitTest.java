/*
 * Tests SDK start-up under Robolectric. A normal start reports onInitFinish to the game, reads the
 * app id and the floating bar setting, and saves the device's two test accounts. An empty app id
 * in the manifest meta-data stops init before onInitFinish, and the reported SDK version string is
 * fixed.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.called;
import static com.lk.sdk.Harness.savedAccounts;
import static com.lk.sdk.Harness.startGame;
import static com.lk.sdk.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.taldatec.sdk.platform.LkAppInfor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest
{
	@Test
	public void initReadsSettingsSavesTheDeviceAccountsAndReportsFinish()
	{
		startGame();
		assertTrue(called("onInitFinish"));
		assertTrue(LkAppInfor.getInstance().floatingBarEnable());
		assertEquals("1001", LkAppInfor.getInstance().getmAppId());
		// The accounts can still be missing when onInitFinish arrives, so the test polls the
		// database until both are stored.
		waitUntil("the device's accounts", () -> savedAccounts().size() == 2);
		assertTrue(savedAccounts().containsAll(java.util.Arrays.asList("lktest01", "lktest02")));
	}

	@Test
	public void emptyAppIdGivesNoInitFinish() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Changing the package meta-data before the activity is built makes the SDK read an empty
		// TALDATEC_APPID when it starts.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("TALDATEC_APPID", "");
		BasePlatformState.CALLS.clear();
		Robolectric.buildActivity(ExampleActivity.class).setup();
		Harness.idle();
		// Idling, sleeping and idling again gives background work a short window to post back; no
		// onInitFinish after that counts as init not finishing.
		Thread.sleep(300);
		Harness.idle();
		assertFalse(called("onInitFinish"));
	}

	@Test
	public void sdkVersion()
	{
		assertEquals("lk sdk 0.1.2", PlatformState.getInstance().getSdkVersion());
	}
}
