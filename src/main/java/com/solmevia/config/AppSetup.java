package com.solmevia.config;

import android.content.Context;

import com.gardatra.base.AppConstants;

import java.io.File;

/**
 * Setup that a screen runs before it loads pictures: the folders that the image loader and its
 * file cache write into must exist.
 */
public class AppSetup {

	public static void init(Context context) {
		new File(AppConstants.imageDirPath).mkdirs();
		new File(AppConstants.imageVersionDirPath).mkdirs();
	}
}
