/*
 * Adds no fields or methods; it is BaseContent under its own name.
 */
package com.gardatra.content;

public class QuitLiveRoomContent extends BaseContent {
}
