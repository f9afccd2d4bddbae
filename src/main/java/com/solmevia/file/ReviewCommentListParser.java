/*
 * SAX handler that gathers one CommentEntry per ReviewComment element into a list rebuilt at each
 * document start, copying trimmed child-tag text into the open comment.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

import com.solmevia.threadmission.DownloadPool;
import com.solmevia.threadmission.UrlImageTask;

public class ReviewCommentListParser extends XmlBaseHandler {

	private List<CommentEntry> comments;
	private CommentEntry currentComment;

	public List<CommentEntry> getComments() {

		return comments;
	}

	@Override
	public void onDocumentStart() {

		comments = new ArrayList<CommentEntry>();
	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

		// Only ReviewComment opens a new entry. Child tags outside one either throw on a null
		// currentComment or overwrite the comment last added.
		if (localName.equals("ReviewComment")) {
			currentComment = new CommentEntry();
		}
	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		if (localName.equals("ReviewComment")) {
			comments.add(currentComment);
		} else if (localName.equals("_id")) {
			currentComment.setId(textBuffer.toString().trim());
		} else if (localName.equals("review_id")) {
			currentComment.setReviewId(textBuffer.toString().trim());
		} else if (localName.equals("nickname")) {
			currentComment.setNickname(textBuffer.toString().trim());
		} else if (localName.equals("user_id")) {
			currentComment.setUserId(textBuffer.toString().trim());
		} else if (localName.equals("avatar")) {
			currentComment.setAvatar(textBuffer.toString().trim());
			
			// Each stored avatar URL is queued at once as a download task on the shared
			// DownloadPool, using the value just trimmed, so avatars start loading while the rest
			// of the XML is still being parsed.
			UrlImageTask urlImageTask = new UrlImageTask(12);
			urlImageTask.imageUrl = currentComment.getAvatar();
			urlImageTask.mode = 2;
			DownloadPool.getInstance().dispatch(urlImageTask);
		} else if (localName.equals("content")) {
			currentComment.setContent(textBuffer.toString().trim());
		} else if (localName.equals("created")) {
			currentComment.setCreated(textBuffer.toString().trim());
		} else if (localName.equals("created_microtime")) {
			// created and created_microtime are separate tags kept as separate strings, with no
			// conversion between them.
			currentComment.setCreatedMicrotime(textBuffer.toString().trim());
		} else if (localName.equals("email")) {
			currentComment.setEmail(textBuffer.toString().trim());
		}
	}
}
