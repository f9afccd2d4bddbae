/*
 * An empty class that declares no fields or methods of its own.
 */
package com.gardatra.content;

public class GoogleAccountInfo {
}
