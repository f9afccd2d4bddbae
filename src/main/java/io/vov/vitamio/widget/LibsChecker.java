/*
 * checkVitamioLibs ignores all three arguments and always reports the libraries as ready by
 * returning true.
 */
package io.vov.vitamio.widget;

import android.app.Activity;

public final class LibsChecker {
  public static final String FROM_ME = "fromVitamioInitActivity";

  public static final boolean checkVitamioLibs(Activity act, int decodeType, int initType) {
    return true;
  }
}
