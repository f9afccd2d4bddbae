/*
 * Holds one public compile-time boolean constant, DEBUG_ENABLED, set to true.
 */
package com.solmevia.ui;

public final class AppConfig {
    public static final boolean DEBUG_ENABLED = true;
}
