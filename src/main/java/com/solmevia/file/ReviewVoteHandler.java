/*
 * Gathers ReviewVote entries into one ReviewList kept for the handler's whole life. Each
 * ReviewVote element opens a new entry, and its closing tag keeps the entry only if it has a
 * nickname.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

public class ReviewVoteHandler extends XmlBaseHandler {
	private ReviewList reviewList = new ReviewList();
	private ReviewVote currentReview = null;
	
	public ReviewList getReviewList() {
		return reviewList;
	}

	@Override
	public void onDocumentStart() {
		
	}
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("ReviewVote"))
			currentReview = new ReviewVote();
	}
	@Override
	public void onElementEnd(String uri, String localName, String name) {
		if (localName.equals("result")) {
			reviewList.setResult(textBuffer.toString().trim());
		} else if (localName.equals("ReviewVote")) {
			// A kept entry clears currentReview, so later fields are ignored until the next
			// ReviewVote opens. A dropped entry stays current: a vote with no nickname keeps
			// taking _id and nickname values that close after it.
			if (!currentReview.getNickname().equals("")) {
				reviewList.addReview(currentReview);
				currentReview = null;
			}
		} else if (localName.equals("_id")) {
			if (currentReview != null)
				currentReview.setId(textBuffer.toString().trim());
		} else if (localName.equals("nickname")) {
			if (currentReview != null)
				currentReview.setNickname(textBuffer.toString().trim());
		} else if (localName.equals("email")) {
			if (currentReview != null)
				currentReview.setEmail(textBuffer.toString().trim());
		} else if (localName.equals("avatar")) {
			if (currentReview != null)
				currentReview.setAvatar(textBuffer.toString().trim());
		}
	}

}
