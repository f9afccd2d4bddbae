/*
 * Robolectric tests of the launch path. InitActivity is built and run through its lifecycle, and
 * AppHost.follow waits for the screen it starts and builds that screen. On a fresh state the
 * splash leads to the user guide, whose start button leads home; once the guide is marked done it
 * leads straight home. Both tests check that AlarmService was started along the way.
 */
package com.solmevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardatra.activity.HomepageMovieActivity;
import com.gardatra.activity.UserGuideActivity;
import com.gardatra.base.SettingsStore;
import com.solmevia.service.AlarmService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The start: the splash leads to the user guide on a first run, and to the home screen after. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void startServer() throws Exception {
		AppHost.startServer();
	}

	@After
	public void stopServer() {
		AppHost.stopServer();
	}

	@Test
	public void aFirstRunOpensTheUserGuideWhoseStartButtonLeadsHome() throws Exception {
		// startServer leaves no guide-done mark, so this counts as a first run.
		Activity guide = AppHost.follow(Robolectric.buildActivity(InitActivity.class).setup().get());
		assertTrue(guide instanceof UserGuideActivity);

		guide.findViewById(R.id.start_btn).performClick();
		assertTrue(AppHost.follow(guide) instanceof HomepageMovieActivity);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void laterRunsOpenTheHomeScreenWithTheServersProgramTypes() throws Exception {
		// the guide was finished on an earlier run
		ActivityController<InitActivity> launch = Robolectric.buildActivity(InitActivity.class);
		// The controller's activity exists before setup, so it serves as the Context that stores
		// the mark before the splash's lifecycle runs.
		SettingsStore.markUserGuideDone(launch.get());
		InitActivity splash = launch.setup().get();

		final Activity home = AppHost.follow(splash);
		assertTrue(home.getClass().getName(), home instanceof HomepageMovieActivity);
		// The loading view leaving VISIBLE shows the first server data has arrived, so the texts
		// read next include the program types.
		AppHost.waitFor(() -> home.findViewById(R.id.gardatra_homepage_movie_loadingview).getVisibility() != View.VISIBLE);
		List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
		// "电影" must be one of the program types the stub server returns.
		assertTrue(texts.toString(), texts.contains("电影"));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
	}
}
