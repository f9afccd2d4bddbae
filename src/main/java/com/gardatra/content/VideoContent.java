package com.gardatra.content;

/**
 * A video found by search; it has the keys of an item.
 */
public class VideoContent extends ItemContent.ItemData {
}
