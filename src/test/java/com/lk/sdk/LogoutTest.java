/*
 * Tests logging out and quitting, through the game's calls and through the user center. Logout
 * reports onLogoutFinish and opens the login dialog for another account. With LK_Login off in the
 * manifest, logout reports at once and login does nothing. The user center's logout asks for
 * confirmation, and quit shows a dialog whose confirm reports logout, then leaving, and finishes
 * the game. loggedInGame gives a game logged in as lktest01 with CALLS emptied, so each assertion
 * sees only what follows.
 */
package com.lk.sdk;

import static com.lk.sdk.Harness.called;
import static com.lk.sdk.Harness.click;
import static com.lk.sdk.Harness.dialog;
import static com.lk.sdk.Harness.enter;
import static com.lk.sdk.Harness.follow;
import static com.lk.sdk.Harness.loggedIn;
import static com.lk.sdk.Harness.startGame;
import static com.lk.sdk.Harness.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;

import com.taldatec.sdk.LKSdkPlatform;
import com.taldatec.sdk.platform.HintCustomDialog;
import com.taldatec.sdk.platform.LoginDialog;
import com.taldatec.sdk.platform.UserCenterActivity;
import com.taldatec.sdk.util.UserInforApplication;
import com.taldatec.sdk.widget.WrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest
{
	/** Starts the game and logs lktest01 in, then forgets what the game was told so far. */
	private static ExampleActivity loggedInGame()
	{
		ExampleActivity game = loggedIn("lktest01", "123456");
		BasePlatformState.CALLS.clear();
		return game;
	}

	@Test
	public void logoutReportsAndShowsTheLoginDialogForAnotherAccount()
	{
		ExampleActivity game = loggedInGame();
		game.logout();
		Harness.idle();
		assertTrue(called("onLogoutFinish"));
		assertFalse(UserInforApplication.getInstance().isLogin());
		// Logout opens the SDK's wrapper activity, and the next line checks that nothing else was
		// started after it.
		assertTrue(follow(game) instanceof WrapperActivity);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(dialog() instanceof LoginDialog);
		enter("lktest02", "654321");
		assertEquals("lktest02", UserInforApplication.getInstance().getmPassportName());
	}

	@Test
	public void withoutLkLoginLogoutReportsAtOnceAndLoginDoesNothing()
	{
		Application app = RuntimeEnvironment.getApplication();
		// Setting LK_Login to false in the package meta-data before start makes logout and login
		// skip the SDK's screens.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("LK_Login", "false");
		ExampleActivity game = startGame();
		game.logout();
		assertTrue(called("onLogoutFinish"));
		assertNull(follow(game));
		game.login();
		assertNull(follow(game));
		// startGame cleared CALLS, so the two entries are onInitFinish and onLogoutFinish; login
		// added nothing.
		assertEquals(2, BasePlatformState.CALLS.size());
	}

	@Test
	public void userCenterLogoutConfirmLogsOutAndCancelKeepsAll()
	{
		ExampleActivity game = loggedInGame();
		game.userCenter();
		Activity center = follow(game);
		assertTrue(center instanceof UserCenterActivity);
		// The bar stays hidden while the user center is open.
		assertFalse(LKSdkPlatform.getInstance().floatingBarIsShowing());
		View logout = view(center, "lk_sdk_user_center_logout_button");

		logout.performClick();
		Harness.idle();
		Dialog hint = dialog();
		assertTrue(hint instanceof HintCustomDialog);
		// Cancelling keeps the user logged in and the center open, and the bar stays hidden.
		click(hint, "lk_sdk_custom_dialog_cancel_delete");
		assertFalse(hint.isShowing());
		assertFalse(center.isFinishing());
		assertTrue(UserInforApplication.getInstance().isLogin());
		assertFalse(LKSdkPlatform.getInstance().floatingBarIsShowing());
		assertFalse(called("onLogoutFinish"));

		logout.performClick();
		Harness.idle();
		hint = dialog();
		click(hint, "lk_sdk_custom_dialog_confirm_delete");
		// This compares against a literal, not a string resource, so changing that text breaks
		// this check.
		assertEquals("注销成功", Harness.toast());
		assertFalse(hint.isShowing());
		assertTrue(center.isFinishing());
		// Confirming finishes the center, and the bar shows again over the game.
		assertTrue(LKSdkPlatform.getInstance().floatingBarIsShowing());
		assertFalse(UserInforApplication.getInstance().isLogin());
		assertTrue(called("onLogoutFinish"));
	}

	@Test
	public void quitConfirmReportsAndFinishesTheGameCancelDoesNothing()
	{
		ExampleActivity game = loggedInGame();
		game.quit();
		Harness.idle();
		Dialog quit = dialog();
		assertTrue(quit instanceof WrapperActivity.QuitDialog);
		assertTrue(quit.isShowing());
		click(quit, "lk_sdk_quit_dialog_cancel");
		assertFalse(quit.isShowing());
		assertFalse(game.isFinishing());
		// Cancelling quit tells the game nothing; loggedInGame had emptied CALLS.
		assertTrue(BasePlatformState.CALLS.isEmpty());
		assertTrue(LKSdkPlatform.getInstance().floatingBarIsShowing());

		game.quit();
		Harness.idle();
		quit = dialog();
		click(quit, "lk_sdk_quit_dialog_confirm");
		// Confirm reports logout before leaving, in this order, and nothing else.
		assertEquals(java.util.Arrays.asList("callback onLogoutFinish()", "callback onLeavePlatform()"),
				BasePlatformState.CALLS);
		assertTrue(game.isFinishing());
	}
}
