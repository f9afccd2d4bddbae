package com.gardatra.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text of a chat message or a feed item, in a bubble: styled chat text or plain content, in
 * the colour the row asks for.
 */
public class ChatBubbleEx extends TextView {

	public ChatBubbleEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChatText(CharSequence text) {
		setText(text);
	}

	public void setContent(String content) {
		setText(content);
	}

	public String getContent() {
		return getText().toString();
	}

	public void setContentColor(int color) {
		setTextColor(color);
	}
}
