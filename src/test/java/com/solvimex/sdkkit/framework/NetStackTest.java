/*
 * Exercises the kit's networking below the SDK. HttpRequestTask forwards state to its parent
 * NetTask, RequestDispatcher runs a NetTask against the stub server, and AESUtil decrypts the
 * encrypted reply body. Dispatch is asynchronous, so each request waits on a latch that the task's
 * callback counts down.
 */
package com.solvimex.sdkkit.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.sdk.TestEnv;
import com.solvimex.sdkkit.framework.aes.AESUtil;
import com.solvimex.sdkkit.framework.http.HttpRequestTask;
import com.solvimex.sdkkit.framework.http.RequestDispatcher;
import com.solvimex.sdkkit.framework.task.NetTask;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The kit's request task, its dispatch and the decryption of the replies. */
@RunWith(RobolectricTestRunner.class)
public class NetStackTest {

	@Test
	public void childTaskPassesCancelAndFailToItsParent() {
		NetTask parent = new NetTask(null, "http://127.0.0.1/", null, "tag", null);
		// A child task's cancel marks its parent as canceled.
		new HttpRequestTask(parent).cancel();
		assertTrue(parent.isCanceled());

		NetTask other = new NetTask(null, "http://127.0.0.1/", null, "tag", null);
		HttpRequestTask child = new HttpRequestTask(other);
		child.fail();
		assertTrue(other.isFailed());
		// A child built on an already failed parent fails as soon as it starts, and it takes its
		// URL from the parent.
		HttpRequestTask late = new HttpRequestTask(other);
		late.start();
		assertTrue(late.isFailed());
		assertEquals("http://127.0.0.1/", late.getUrl());
	}

	private NetTask dispatch(String url) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The callback counts down whether the task succeeds or fails, so failed requests also end
		// the wait.
		NetTask task = new NetTask(null, url, null, "init", (type, t) -> done.countDown());
		task.setPostData("{}".getBytes("UTF-8"));
		RequestDispatcher.getInstance().addTask(task);
		assertTrue(done.await(30, TimeUnit.SECONDS));
		return task;
	}

	@Test
	public void dispatcherGivesTheReplyOrFails() throws Exception {
		TestEnv.server();
		NetTask reply = dispatch("http://127.0.0.1:" + TestEnv.PORT + "/kit/init");
		assertFalse(reply.isFailed());
		String body = new String((byte[]) reply.getResult(), "UTF-8");
		// The reply body is encrypted text; decrypting it with the kit key gives the init JSON.
		assertEquals("{\"code\":1,\"msg\":\"初始化成功\"}", AESUtil.s_Decryption(body, body.length(), "YOUR_AES_KEY"));

		assertTrue(dispatch("http://127.0.0.1:9/kit/init").isFailed());
		assertTrue(dispatch("res://kit/init").isFailed());
	}

	@Test
	public void decryptionNeedsTheKey() throws Exception {
		String sealed = StubServer.encrypt("{\"code\":1}");
		assertEquals("{\"code\":1}", AESUtil.s_Decryption(sealed, sealed.length(), "YOUR_AES_KEY"));
		// A wrong key or input that is not Base64 gives null rather than an exception.
		assertNull(AESUtil.s_Decryption(sealed, sealed.length(), "ANOTHER_KEY"));
		assertNull(AESUtil.s_Decryption("not base64 at all", 17, "YOUR_AES_KEY"));
	}
}
