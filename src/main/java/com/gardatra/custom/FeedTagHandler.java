package com.gardatra.custom;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import com.gardatra.content.FeedContent;

import java.util.ArrayList;

import org.xml.sax.XMLReader;

/**
 * Parser for Feed tags specials and processing of ClickableSpans
 * 
 */
public class FeedTagHandler implements Html.TagHandler {

	/**
	 * Turns the seven tag_ elements into FeedTagSpans over the text they enclose.
	 */
	private FeedContent feed = null;
	/**
	 * Only one start index is kept, so tags must not nest. An inner opening overwrites the outer
	 * one.
	 */
	private int startIdx = 0;
	private int stopIdx = 0;

	// tag handler is also used outside of feeds, where a list of payload
	// objects is consumed, one per closed tag
	private Context context = null;
	/**
	 * The caller's list is consumed in document order and shrinks by one item per closed tag.
	 */
	private ArrayList<Object> pendingItems = null;

	// initialized by calling entity
	public FeedTagHandler(Context context, FeedContent feed) {
		super();
		this.context = context;
		this.feed = feed;
	}

	// initialized by calling entity
	public FeedTagHandler(Context context, ArrayList<Object> pendingItems) {
		super();
		this.context = context;
		this.pendingItems = pendingItems;
	}

	@Override
	public void handleTag(boolean opening, String tag, Editable output,
			XMLReader xmlReader) {

		if (tag.toLowerCase().equals("tag_other")
				|| tag.toLowerCase().equals("tag_me")
				|| tag.toLowerCase().equals("tag_program")
				|| tag.toLowerCase().equals("tag_channellive")
				|| tag.toLowerCase().equals("tag_channel")
				|| tag.toLowerCase().equals("tag_item")
				|| tag.toLowerCase().equals("tag_sport")) {
			if (opening) {
				markStart(tag, output, xmlReader);
			} else {
				applySpan(tag, output, xmlReader);
			}
		}
	}

	// mark position, where a given tag has its opening
	public void markStart(String tag, Editable output, XMLReader xmlReader) {
		startIdx = output.length();
	}

	// after having its end, apply the concrete ClickableSpan to be handled
	public void applySpan(String tag, Editable output, XMLReader xmlReader) {
		stopIdx = output.length();
		// context-sensitive FeedTagSpan to Feed context
		if (feed != null) {
			// The enclosed text becomes the span's text. In payload mode, that text is passed on
			// as the display name.
			output.setSpan(
					new FeedTagSpan(context, output.toString().substring(
							startIdx, stopIdx), tag, feed), startIdx, stopIdx,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// context-sensitive FeedTagSpan to any non-Feed context
		else {

			// fetch the next item in list of pending items
			Object currentItem = null;
			// Once the list runs out, later tags get a null payload and their spans do nothing.
			if (!this.pendingItems.isEmpty()) {
				currentItem = this.pendingItems.remove(0);
			}
			output.setSpan(
					new FeedTagSpan(context, output.toString().substring(
							startIdx, stopIdx), tag, currentItem), startIdx,
					stopIdx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
