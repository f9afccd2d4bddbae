/*
 * A clickable text span that opens a screen chosen by its tag type when tapped, and draws in the
 * paint's link colour without an underline. It takes its ids from one of two sources: the
 * `FeedContent` params, which win when present, or else a loose payload. With the payload, the
 * span's own text is used as the display name. Every payload tag casts the payload to a String,
 * except `tag_item`, which expects an `ArrayList<String>`. A span with neither source, or with an
 * unknown tag, does nothing on click.
 */
package com.gardatra.custom;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.gardatra.base.AppHelper;
import com.gardatra.content.FeedContent;

import java.util.ArrayList;

/**
 * for feed tag specials
 */
public class FeedTagSpan extends ClickableSpan implements View.OnClickListener {

	/**
	 * This is the text the span covers. It is used as the name or title only on the payload path.
	 */
	private String text = "";
	private FeedContent feed = null;
	private String tagType = "";

	// payload that may be passed in from non-feed usage
	private Context context = null;
	/**
	 * The payload's type must match the tag: a String id for every tag except `tag_item`, which
	 * takes a list.
	 */
	private Object payload = null;

	public FeedTagSpan(Context context, String text, String tagType,
			FeedContent feed) {
		super();
		this.context = context;
		this.text = text;
		this.feed = feed;
		this.tagType = tagType;
	}

	public FeedTagSpan(Context context, String text, String tagType,
			Object payload) {
		super();
		this.context = context;
		this.text = text;
		this.payload = payload;
		this.tagType = tagType;
	}

	/**
	 * Tag names are compared case-sensitively, so they must arrive lowercase.
	 */
	@Override
	public void onClick(View v) {
		if (this.feed != null) {

			// `tag_me` and `tag_other` both open the user from the feed's `user_id`, so they
			// behave the same.
			if (this.tagType.equals("tag_me")) {

				AppHelper.openOtherUser(context, feed.getParams().getUser_id(),
						feed.getParams().getNickname(), "");
			} else if (this.tagType.equals("tag_other")) {

				AppHelper.openOtherUser(context, feed.getParams().getUser_id(),
						feed.getParams().getNickname(), "");
			} else if (this.tagType.equals("tag_program")) {

				AppHelper.openProgramDetail(context, feed.getParams()
						.getProgram_id(), feed.getParams().getProgram_name());
			} else if (this.tagType.equals("tag_channellive")) {

				AppHelper.openLiveRoomDetail(context, feed.getParams()
						.getChannel_id(), feed.getParams().getChannel_name());
			} else if (this.tagType.equals("tag_channel")) {

				AppHelper.openChannelDetail(context, feed.getParams()
						.getChannel_id(), feed.getParams().getChannel_name());
			} else if (this.tagType.equals("tag_sport")) {

				// A sport tag plays the program's play id, not its program id, with the intent
				// type `INTENT_TYPE_SPORT`.
				AppHelper.playItem(context, feed.getParams()
						.getProgram_play_id(), feed.getParams()
						.getProgram_name(), "INTENT_TYPE_SPORT");
			}
		} else if (this.payload != null) {

			if (this.tagType.equals("tag_me")) {

				String otherId = (String) this.payload;
				AppHelper.openOtherUser(context, otherId, text, "");
			} else if (this.tagType.equals("tag_other")) {

				String otherId = (String) this.payload;
				AppHelper.openOtherUser(context, otherId, text, "");
			} else if (this.tagType.equals("tag_program")) {

				String programId = (String) this.payload;
				AppHelper.openProgramDetail(context, programId, text);
			} else if (this.tagType.equals("tag_channellive")) {

				String channelId = (String) this.payload;
				AppHelper.openLiveRoomDetail(context, channelId, text);
			} else if (this.tagType.equals("tag_channel")) {

				String channelId = (String) this.payload;
				AppHelper.openChannelDetail(context, channelId, text);
			} else if (this.tagType.equals("tag_item")) {

				// Only the first list element is used, as the topic id. This tag is handled on the
				// payload path alone.
				@SuppressWarnings("unchecked")
				ArrayList<String> params = (ArrayList<String>) this.payload;
				AppHelper.openTopicReply(context, params.get(0), true, text);
			} else if (this.tagType.equals("tag_sport")) {

				String playId = (String) this.payload;
				AppHelper.playItem(context, playId, text, "INTENT_TYPE_SPORT");
			}
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// The span takes whatever link colour the paint carries, so it follows the TextView's link
		// colour.
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);
	}
}
