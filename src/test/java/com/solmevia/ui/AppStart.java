package com.solmevia.ui;

import android.app.Activity;

import com.gardatra.activity.HomepageMovieActivity;
import com.gardatra.activity.UserGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the backend stand-in, the server setting pointed at it, and the app in its
 * host. Robolectric creates IKanApplication and launches InitActivity; the splash runs its steps
 * and its intent is followed (through the user guide's start button on a first run) to the home
 * screen, whose first data from the server is awaited. Then it prints what the screen shows and
 * writes a picture of it to target/home.png. Not part of the test run: it runs alone, by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		try {
			Activity screen = AppHost.follow(Robolectric.buildActivity(InitActivity.class).setup().get());
			if (screen instanceof UserGuideActivity) {
				screen.findViewById(R.id.start_btn).performClick();
				screen = AppHost.follow(screen);
			}
			final HomepageMovieActivity home = (HomepageMovieActivity) screen;
			AppHost.waitFor(() -> home.findViewById(R.id.gardatra_homepage_movie_loadingview).getVisibility() != android.view.View.VISIBLE);
			for (String text : AppHost.visibleTexts(home.getWindow().getDecorView())) {
				System.out.println(text);
			}
			AppHost.writePng(home, new File("target/home.png"));
		} finally {
			AppHost.stopServer();
		}
	}
}
