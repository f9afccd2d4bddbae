package com.gardatra.content;

public class ChannelChatContentList extends BaseContent {

	/**
	 * A channel chat message has the same keys as a private chat message.
	 */
	public static class ChatContent extends P2PChatContentList.ChatContent {
	}
}
