/*
 * Checks the floating bar through the host lifecycle under Robolectric. After the game starts, its
 * window shows pinned top-left. onPause removes it, and onResume brings it back. After onDestroy,
 * a later onResume no longer shows it. Harness.barWindow finds the window among the window
 * manager's root views by the bar icon's tag.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.barWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.taldatec.sdk.LKSdkPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingBarTest
{
	@Test
	public void showsAtItsCornerHidesOnPauseAndIsGoneAfterDestroy()
	{
		ExampleActivity game = Harness.startGame();
		View bar = barWindow();
		assertNotNull(bar);
		assertEquals(Gravity.LEFT | Gravity.TOP,
				((WindowManager.LayoutParams) bar.getLayoutParams()).gravity);

		PluginInterface.getInstance().onPause();
		assertFalse(LKSdkPlatform.getInstance().floatingBarIsShowing());
		assertNull(barWindow());
		PluginInterface.getInstance().onResume();
		assertTrue(LKSdkPlatform.getInstance().floatingBarIsShowing());
		assertNotNull(barWindow());

		PluginInterface.getInstance().onDestroy();
		assertNull(barWindow());
		// A resume after destroy must not bring the bar back, unlike the resume after a pause
		// above.
		PluginInterface.getInstance().onResume();
		assertNull(barWindow());
	}
}
