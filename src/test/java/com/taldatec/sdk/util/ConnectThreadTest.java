/*
 * Drives ConnectThread's login action end to end against the in-process StandInServer, whose seed
 * account lktest01 has password 123456. The server is started once for the class. Each test builds
 * the login URL, runs the thread and waits for the listener's single answer, which is turned into
 * an "ok …" or "failed …" string so the tests can use plain string assertions.
 */
package com.taldatec.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldatec.sdk.listener.LKBaseListener;
import com.taldatec.server.StandInServer;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectThreadTest
{
	@BeforeClass
	public static void server()
	{
		StandInServer.start();
	}

	private static String login(String name, String password) throws InterruptedException
	{
		// Capacity 1 is enough: each login gets one callback, either onSuccess or onFailed.
		final BlockingQueue<String> result = new ArrayBlockingQueue<String>(1);
		UserInforApplication.getInstance().setmPassportName(name);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("passportName", name);
		params.put("password", password);
		params.put("userMAC", "test-device");
		new ConnectThread(ConnectContent.ACTION_LOGIN,
				PublicToolUtil.getUrl(ConnectContent.USER_LOGIN_URL, params).toString(),
				new LKBaseListener()
				{
					@Override
					public void onSuccess(String msg)
					{
						result.add("ok " + msg);
					}

					@Override
					public void onFailed(int code)
					{
						result.add("failed " + code);
					}
				}).start();
		// A timeout yields "no answer" rather than null, so the failing assertion prints a
		// readable message.
		String answer = result.poll(15, TimeUnit.SECONDS);
		return answer == null ? "no answer" : answer;
	}

	@Test
	public void knownAccountGetsItsTokenAndName() throws Exception
	{
		String answer = login("lktest01", "123456");
		assertTrue(answer, answer.matches("ok [0-9a-f]+:lktest01"));
	}

	@Test
	public void wrongPasswordFailsWith1402() throws Exception
	{
		assertEquals("failed -1402", login("lktest01", "wrong1"));
	}

	@Test
	public void unknownAccountFailsWith1406() throws Exception
	{
		// "nobody99" passes the server's name check ([a-z0-9_], 6 to 30 chars), so the account
		// lookup decides the code rather than the -1202 illegal-name check.
		assertEquals("failed -1406", login("nobody99", "123456"));
	}
}
