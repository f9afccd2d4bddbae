package com.solmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatra.activity.PhoneActivity;
import com.gardatra.base.AppConstants;
import com.gardatra.base.ItemHistory;
import com.gardatra.base.OfflineCacheManager;
import com.gardatra.download.OfflineDownloadManager;
import com.gardatra.net.GardatraApi;
import com.gardatra.tcp.TcpManager;
import com.solmevia.common.AppCache;
import com.solmevia.common.IkanUtils;
import com.solmevia.database.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import box.SetTopBox;
import stub.server.StubServer;

/**
 * What the start and the tests do as the host: the backend stand-in on loopback with the server
 * setting pointed at it, the app's main looper run until a condition holds, the screen an
 * activity starts followed, and what a screen shows read off it.
 */
public final class AppHost {

	private static String[] boxPorts;

	private AppHost() {
	}

	/**
	 * Starts the backend stand-in on a free loopback port and points app.server at it. The app
	 * starts signed out (with no server play history) and paired with no TV screen: its session is
	 * static and outlives the test before, and so do its play records and its offline cache, which
	 * a fresh install doesn't have. Its folders on external storage are there, as the splash
	 * makes them.
	 */
	public static String startServer() throws Exception {
		mountStorage();
		Field records = ItemHistory.class.getDeclaredField("historyItems");
		records.setAccessible(true);
		records.set(null, null);
		new File(AppConstants.playRecordPath).delete();
		OfflineCacheManager.clearAll();
		// the screens of the test before are gone: they no longer hear the downloads
		OfflineDownloadManager.getInstance().release();
		String base = StubServer.start();
		System.setProperty("app.server", base);
		AppCache.setCurrentUser(null);
		ItemHistory.reset();
		IkanUtils.setScreenName("");
		return base;
	}

	/** Signs in as the login screen does once the server accepts the password. */
	public static UserProfile login(String account, String password) {
		UserProfile user = GardatraApi.login(account, password).getData();
		AppCache.onUserLogin(user);
		return user;
	}

	/** The device's storage, mounted, with the app's folders on it as the splash makes them. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (String dir : new String[] { AppConstants.imageDirPath, AppConstants.imageVersionDirPath,
				AppConstants.xmlDirPath, AppConstants.audioDirPath, AppConstants.videoDirPath }) {
			new File(dir).mkdirs();
		}
	}

	/**
	 * Points the app and the box stand-in at the box's ports, free ones chosen once a run: the
	 * box dialog's listener, once started, keeps its port for the life of the app.
	 */
	public static void useBoxPorts() throws IOException {
		if (boxPorts == null) {
			try (ServerSocket tcp = new ServerSocket(0); DatagramSocket udp = new DatagramSocket(0)) {
				boxPorts = new String[] { String.valueOf(tcp.getLocalPort()), String.valueOf(udp.getLocalPort()) };
			}
		}
		System.setProperty("ikan.box.tcp.port", boxPorts[0]);
		System.setProperty("ikan.box.udp.port", boxPorts[1]);
	}

	/** Opens the box dialog with the button that offers it, and waits until the box has announced itself in row 1. */
	public static ListView boxList(View button) throws InterruptedException {
		button.performClick();
		ListView boxes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
		waitFor(() -> boxes.getAdapter().getCount() == 2);
		shadowOf(boxes).populateItems();
		return boxes;
	}

	/**
	 * Picks the box 书房的盒子 with the screen's big-screen button: the screen finishes and hands
	 * its play to the remote on the box, whose intent is returned. The link and the box end after.
	 */
	public static Intent remoteOnBox(Activity screen) throws Exception {
		useBoxPorts();
		SetTopBox box = new SetTopBox("书房的盒子");
		try {
			ListView boxes = boxList(screen.findViewById(R.id.large_screen_btn));
			boxes.performItemClick(boxes.getChildAt(1), 1, 0);
			waitFor(screen::isFinishing);
			Intent phone = shadowOf(screen).getNextStartedActivity();
			assertEquals(PhoneActivity.class.getName(), phone.getComponent().getClassName());
			assertEquals("BOX", phone.getStringExtra("INTENT_VIDEO_FROMMODE_KEY"));
			return phone;
		} finally {
			TcpManager.getInstance().stop();
			box.stop();
		}
	}

	/**
	 * Lets the app's background tasks finish, and their results reach the screen, within the test
	 * that started them (a task that never ends is left after a few seconds), then stops the
	 * stand-in.
	 */
	public static void stopServer() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 150 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		StubServer.stop();
		System.clearProperty("app.server");
	}

	/**
	 * Runs the main looper, 20 ms of the app's clock a step, while background tasks and the
	 * server work, until the condition holds; fails after 20 s.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("the app did not get there in time");
		}
	}

	/** Runs the call on a thread of its own, as a web view runs its page's calls to the app; what it throws is thrown here. */
	public static void onBridgeThread(Callable<?> call) throws Exception {
		FutureTask<?> task = new FutureTask<>(call);
		new Thread(task, "JavaBridge").start();
		task.get();
	}

	/** Waits for the activity to start another screen, then opens that screen with its intent. */
	public static Activity follow(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		Class<? extends Activity> screen = Class.forName(next[0].getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, next[0]).setup().get();
	}

	/** Has the web view load its page from the server and follow the page's redirect, as a browser does. */
	public static void followRedirect(WebView view) throws IOException {
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getHeaderField("Location"));
	}

	/** The texts the screen shows, in the order they are laid out. */
	public static List<String> texts(Activity screen) {
		return visibleTexts(screen.getWindow().getDecorView());
	}

	/** The texts of the views on screen, in the order they are laid out. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** The shown text view whose text is this, or null. */
	public static TextView withText(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the shown text as the user taps it: the text's view, or the nearest one around it that takes clicks. */
	public static void clickText(View root, String text) {
		View view = withText(root, text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on screen: " + visibleTexts(root));
		}
		while (!view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	/** Draws the activity's window into a PNG file. */
	public static void writePng(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
