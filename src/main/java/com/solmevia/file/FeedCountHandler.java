/*
 * Reads count values from a response into one UserProfileData, using its string setters as slots.
 * feed_total_count goes to email, feed_new_count to nickname, order_count to avatar, viewer_count
 * to token, vote_up to secret, vote_down to url and not_my_taste to title.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class FeedCountHandler extends XmlBaseHandler {
	
	/**
	 * Created once with the handler and never reset per document, so values from an earlier parse
	 * stay until a later one overwrites them.
	 */
	private UserProfileData stats = new UserProfileData();
	
	/**
	 * @return the stats
	 */
	public UserProfileData getStats() {
		return stats;
	}

	@Override
	public void onDocumentStart() {
	}

	@Override
	public void onElementStart(String namespaceUri, String localName,
			String qName, Attributes attributes) {
	}

	@Override
	public void onElementEnd(String namespaceUri, String localName,
			String qName) {
		if (localName.equals("feed_total_count")) {
			stats.setEmail(textBuffer.toString().trim());
		} else if (localName.equals("feed_new_count")) {
			stats.setNickname(textBuffer.toString().trim());
		} else if (localName.equals("order_count")){
			stats.setAvatar(textBuffer.toString().trim());
		} else if (localName.equals("viewer_count")){
			stats.setToken(textBuffer.toString().trim());
		} else if (localName.equals("vote_up")){
			stats.setSecret(textBuffer.toString().trim());
		} else if (localName.equals("vote_down")){
			stats.setUrl(textBuffer.toString().trim());
		} else if (localName.equals("not_my_taste")){
			stats.setTitle(textBuffer.toString().trim());
		}
	}
}
