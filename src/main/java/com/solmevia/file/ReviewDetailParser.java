/*
 * SAX handler that fills a single ReviewDetail, made fresh at each document start, from the
 * trimmed text of known tags. It ignores element starts and nesting, so a tag of a listed name
 * anywhere in the document sets the field, and a repeat overwrites the earlier value.
 */
package com.solmevia.file;

import org.xml.sax.Attributes;

import com.solmevia.threadmission.DownloadPool;
import com.solmevia.threadmission.UrlImageTask;

public class ReviewDetailParser extends XmlBaseHandler {

	private ReviewDetail review;

	/**
	 * Null until a parse has run onDocumentStart.
	 */
	public ReviewDetail getReview() {

		return review;
	}

	@Override
	public void onDocumentStart() {

		review = new ReviewDetail();
	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		if (localName.equals("email")) {
			review.setEmail(textBuffer.toString().trim());
		} else if (localName.equals("type")) {
			review.setType(textBuffer.toString().trim());
		} else if (localName.equals("nickname")) {
			review.setNickname(textBuffer.toString().trim());
		} else if (localName.equals("user_id")) {
			review.setUserId(textBuffer.toString().trim());
		} else if (localName.equals("avatar")) {
			// Storing the avatar also queues an image download on the shared DownloadPool right
			// away, one task for each avatar tag met.
			review.setAvatar(textBuffer.toString().trim());
			
			UrlImageTask urlImageTask = new UrlImageTask(12);
			urlImageTask.imageUrl = review.getAvatar();
			urlImageTask.mode = 2;
			DownloadPool.getInstance().dispatch(urlImageTask);
		} else if (localName.equals("content")) {
			review.setContent(textBuffer.toString().trim());
		} else if (localName.equals("created")) {
			review.setCreated(textBuffer.toString().trim());
		} else if (localName.equals("replys_count")) {
			review.setRepliesCount(textBuffer.toString().trim());
		} else if (localName.equals("vote_up")) {
			review.setVoteUp(textBuffer.toString().trim());
		} else if (localName.equals("vote_down")) {
			review.setVoteDown(textBuffer.toString().trim());
		} else if (localName.equals("file_url")) {
			review.setFileUrl(textBuffer.toString().trim());
		} else if (localName.equals("program_play_id")) {
			review.setProgramPlayId(textBuffer.toString().trim());
		} else if (localName.equals("program_name")) {
			review.setProgramName(textBuffer.toString().trim());
		} else if (localName.equals("time_lenght")) {
			review.setTimeLength(textBuffer.toString().trim());
		} else if (localName.equals("review_type")) {
			review.setReviewType(textBuffer.toString().trim());
		} else if (localName.equals("notice_reject_id")) {
			review.setNoticeRejectId(textBuffer.toString().trim());
		} else if (localName.equals("is_commented")) {
			review.setIsCommented(textBuffer.toString().trim());
		}
	}
}
