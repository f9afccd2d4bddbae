/*
 * Checks the web pages for coins, cards and the gift shop. Each page is opened through AppHelper
 * from a blank activity. The URL last loaded into the wv WebView is compared against the stub
 * server's base URL, kept in server. script imitates the page's script by calling, through
 * reflection, the Java object registered as "show" on that WebView, and tests then check the
 * intents those calls start. The shop test also pauses and resumes its screen to show the page
 * reloading for a user who signed in meanwhile.
 */
package com.gardatra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardatra.base.AppHelper;
import com.solmevia.ui.AppHost;
import com.solmevia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** The web pages of coins and cards: my coins' rules, my cards, and the gift shop, with their page scripts. */
@RunWith(RobolectricTestRunner.class)
public class CoinAndCardPagesTest {
	/**
	 * Base URL of the stub server; each expected page URL is this base plus an outside path.
	 */
	private String server;

	@Before
	public void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	private static Activity home() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String page(Activity screen) {
		// Robolectric records loads instead of rendering them; this is the last URL given to the
		// WebView.
		return shadowOf((WebView) screen.findViewById(R.id.wv)).getLastLoadedUrl();
	}

	/** Calls a function of the page's "show" bridge, as the page's script does. */
	private static void script(Activity screen, String function, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) screen.findViewById(R.id.wv)).getJavascriptInterface("show");
		// Matching is by name only: each declared method of that name is invoked with args, and
		// one whose parameters don't fit makes invoke throw.
		for (Method method : bridge.getClass().getDeclaredMethods()) {
			if (method.getName().equals(function)) {
				// Lets a method of a non-public bridge class be called from here.
				method.setAccessible(true);
				method.invoke(bridge, args);
			}
		}
	}

	@Test
	public void myCoinsPageShowsTheRulesForTheUser() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = home();
		AppHelper.openMyGoldWebView(from);
		Activity gold = AppHost.follow(from);
		assertEquals("金币说明", ((TextView) gold.findViewById(R.id.gardatra_second_title_name)).getText().toString());
		// The coin-rules URL carries the user id and a version query whose value is not fixed
		// here, so only the prefix is compared.
		assertTrue(page(gold), page(gold).startsWith(server + "outside/video-portal.example/service/gift/coin_rule/1001?version="));
	}

	@Test
	public void myCardsListTheEventsAndOpenAProgramFromThePage() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = home();
		AppHelper.openCardWebView(from, "");
		Activity cards = AppHost.follow(from);
		// An empty event id gives the list of events, with the user id and a fixed version path
		// segment.
		assertEquals(server + "outside/videoapp.example/web/event/lists/1001/version=3.75", page(cards));

		// The page's chat call with a title and programme id opens that programme's
		// tags-and-reviews page.
		script(cards, "chat", "远山的回声", "p101");
		Intent tags = shadowOf(cards).getNextStartedActivity();
		assertEquals(ProgramTagsAndReviewsActivity.class.getName(), tags.getComponent().getClassName());
		assertEquals("p101", tags.getStringExtra("id"));
	}

	@Test
	public void theCardsOfOneEventArePagedByTheEvent() throws Exception {
		AppHost.login("xiaoming@example.com", "pass123");
		Activity from = home();
		AppHelper.openCardWebView(from, "e1");
		assertEquals(server + "outside/videoapp.example/web/event/my_cards/1001/e1/version=3.75", page(AppHost.follow(from)));
	}

	@Test
	public void theGiftShopAsksASignedOutUserToLogInAndChatsWithTheSeller() throws Exception {
		Activity from = home();
		AppHelper.openGoldExchangeWebView(from);
		// Built from the intent directly, not through AppHost.follow, so the controller is kept
		// for pausing and resuming later.
		ActivityController<GoldExchangeWebViewActivity> screen = Robolectric.buildActivity(
				GoldExchangeWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		Activity shop = screen.get();
		assertTrue(page(shop), page(shop).startsWith(server + "outside/shop.example/gift/coin_list/?version="));
		// Signed out, the shop URL has no user id, and the page's login call starts the login
		// screen.
		script(shop, "login", "");
		assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

		// back from the login, the shop is the user's
		AppHost.login("xiaoming@example.com", "pass123");
		// Resuming reloads the page, which now carries the user's id.
		screen.pause().resume();
		assertTrue(page(shop), page(shop).startsWith(server + "outside/shop.example/gift/coin_list/1001?version="));
		// The page's chat call with a user id, a nickname and a text opens a conversation with
		// that user.
		script(shop, "chat", "1002", "小红", "兑换礼品");
		Intent chat = shadowOf(shop).getNextStartedActivity();
		assertEquals(P2PActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1002", chat.getStringExtra("LOGIN_USERID_KEY"));
	}
}
