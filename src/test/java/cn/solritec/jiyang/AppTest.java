package cn.solritec.jiyang;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.http.callback.HttpCallBack;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.solritec.api.PassportAPI;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.manager.MeManager;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONObject;

import standin.Backend;

/** What the tests share: the backend stand-in, waiting for replies, and a signed-in user. */
public final class AppTest {
	/** The location fix the Baidu stand-in reports: a point in Beijing. */
	public static final String BEIJING = "39.915,116.404,北京市,北京市,东城区,东长安街";

	private AppTest() {
	}

	/** Starts the stand-in (once per JVM), back at its seed state, with a location fix. */
	public static void startBackend() {
		Backend.start();
		Backend.reset();
		System.setProperty("jiyang.location", BEIJING);
	}

	/** Runs the main looper until done holds; the replies of AsyncHttp reach the screens through it. */
	public static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue("timed out waiting: " + what, done.getAsBoolean());
	}

	/** Lets the splash run (it leaves from a java.util.Timer after 3 s) and returns what it opened. */
	public static Intent passSplash(Activity splash) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash opened no screen", next);
		return next;
	}

	/** Makes one request through the app's API class and returns its reply. */
	public static JSONObject call(Consumer<HttpCallBack> request) throws Exception {
		final BlockingQueue<HttpTask> replies = new ArrayBlockingQueue<HttpTask>(1);
		request.accept(new HttpCallBack() {
			@Override
			public void callBack(HttpTask task) {
				replies.add(task);
			}
		});
		HttpTask task = replies.poll(20, TimeUnit.SECONDS);
		return new JSONObject(task.getJson());
	}

	/** Registers a user with the code the stand-in made, and signs them in as the app does. */
	public static Me signIn(Context context, final String phone) throws Exception {
		final PassportAPI api = new PassportAPI(context);
		call(cb -> api.sendPhoneCode(phone, null, cb));
		JSONObject reply = call(cb -> api.register(phone, Backend.lastPhoneCode(phone), "123456", cb));
		Me me = JsonUtils.jsonObjectToBean(Me.class, reply.getJSONArray("data").getJSONObject(0));
		MeManager.getInstance(context).setMe(me);
		return me;
	}
}
