/*
 * Holds the fields of one message-box entry as strings, and lets Android pass it between
 * components as a Parcelable. writeToParcel flattens every field into the parcel. CREATOR rebuilds
 * an object by reading the fields back in the same sequence through readFromParcel. Every field
 * starts as an empty string, so the getters return non-null values unless a setter or the parcel
 * supplied null.
 */
package com.solmevia.file;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageBoxItemContent implements Parcelable {
	private String messageId = "";
	private String title = "";
	private String content = "";
	private String sender = "";

	private String createTime = "";
	private String status = "";
	private String type = "";

	private String url = "";
	/**
	 * Reached only through getImageUrlAlt and setImageUrlAlt. It is the ninth string in the
	 * parcel.
	 */
	private String imageUrl = "";
	private String date = "";
	private String readFlag = "";

	private String extra1 = "";
	private String extra2 = "";
	private String extra3 = "";
	private String extra4 = "";
	private String extra5 = "";
	private String extra6 = "";
	private String extra7 = "";
	private String extra8 = "";
	// extra9, extra13 and extra14 are written last in the parcel
	private String extra9 = "";
	private String extra10 = "";
	private String extra11 = "";
	private String extra12 = "";
	private String extra13 = "";
	private String extra14 = "";
	
	public MessageBoxItemContent() {
		super();
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}


	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public String getExtra3() {
		return extra3;
	}

	public void setExtra3(String extra3) {
		this.extra3 = extra3;
	}

	public String getExtra4() {
		return extra4;
	}

	public void setExtra4(String extra4) {
		this.extra4 = extra4;
	}

	public String getExtra5() {
		return extra5;
	}

	public void setExtra5(String extra5) {
		this.extra5 = extra5;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getImageUrlAlt() {
		return imageUrl;
	}

	public void setImageUrlAlt(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setExtra6(String extra6) {
		this.extra6 = extra6;
	}

	public String getExtra6() {
		return extra6;
	}

	public void setExtra7(String extra7) {
		this.extra7 = extra7;
	}

	public String getExtra7() {
		return extra7;
	}

	@Override
	public int describeContents() {
		// Zero because the parcel carries only strings and no file descriptors.
		return 0;
	}

	/**
	 * Writes 25 strings in a fixed order that readFromParcel must mirror one for one. Inserting,
	 * dropping or reordering a write on one side only shifts every later value into the wrong
	 * field.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Positions for reference: messageId is first and readFlag eleventh, extra1 to extra8 take
		// 12 to 19, extra10 to extra12 take 20 to 22, then extra9, extra13 and extra14 take 23 to
		// 25.
		out.writeString(messageId);
		out.writeString(title);
		out.writeString(content);
		out.writeString(sender);
		out.writeString(createTime);
		out.writeString(status);
		out.writeString(type);
		out.writeString(url);
		out.writeString(imageUrl);
		out.writeString(date);
		out.writeString(readFlag);
		out.writeString(extra1);
		out.writeString(extra2);
		out.writeString(extra3);
		out.writeString(extra4);
		out.writeString(extra5);
		out.writeString(extra6);
		out.writeString(extra7);
		out.writeString(extra8);
		out.writeString(extra10);
		out.writeString(extra11);
		out.writeString(extra12);
		out.writeString(extra9);
		out.writeString(extra13);
		out.writeString(extra14);
	}

	/**
	 * Builds and returns a fresh instance rather than filling this one, so callers must use the
	 * return value. Each readString takes the next value, so a field lands correctly only while
	 * this sequence matches writeToParcel.
	 */
	private MessageBoxItemContent readFromParcel(Parcel in) {
		MessageBoxItemContent mess1 = new MessageBoxItemContent();
		mess1.setMessageId(in.readString());
		mess1.setTitle(in.readString());
		mess1.setContent(in.readString());
		mess1.setSender(in.readString());
		mess1.setCreateTime(in.readString());
		mess1.setStatus(in.readString());
		mess1.setType(in.readString());
		mess1.setUrl(in.readString());
		mess1.setImageUrlAlt(in.readString());
		mess1.setDate(in.readString());
		mess1.setReadFlag(in.readString());
		mess1.setExtra1(in.readString());
		mess1.setExtra2(in.readString());
		mess1.setExtra3(in.readString());
		mess1.setExtra4(in.readString());
		mess1.setExtra5(in.readString());
		mess1.setExtra6(in.readString());
		mess1.setExtra7(in.readString());
		mess1.setExtra8(in.readString());
		mess1.setExtra10(in.readString());
		mess1.setExtra11(in.readString());
		mess1.setExtra12(in.readString());
		// Read 23rd, right after extra12, to match the 23rd write in writeToParcel.
		mess1.setExtra9(in.readString());
		mess1.setExtra13(in.readString());
		mess1.setExtra14(in.readString());

		return mess1;
	}

	public static final Creator<MessageBoxItemContent> CREATOR = new Creator() {
		@Override
		public MessageBoxItemContent createFromParcel(Parcel p) {
			// The outer instance exists only so the private reader can be called. The object built
			// inside the reader is the one returned.
			return (new MessageBoxItemContent()).readFromParcel(p);
		}

		@Override
		public MessageBoxItemContent[] newArray(int len) {
			// Returns an array of len null slots for the parcel framework to fill.
			return new MessageBoxItemContent[len];
		}

	};

	public String getExtra8() {
		return extra8;
	}

	public void setExtra8(String extra8) {
		this.extra8 = extra8;
	}

	public String getExtra10() {
		return extra10;
	}

	public void setExtra10(String extra10) {
		this.extra10 = extra10;
	}

	public String getExtra11() {
		return extra11;
	}

	public void setExtra11(String extra11) {
		this.extra11 = extra11;
	}

	public String getExtra12() {
		return extra12;
	}

	public void setExtra12(String extra12) {
		this.extra12 = extra12;
	}

	public void setExtra9(String extra9) {
		this.extra9 = extra9;
	}

	public String getExtra9() {
		return extra9;
	}

	public void setExtra13(String extra13) {
		this.extra13 = extra13;
	}

	public String getExtra13() {
		return extra13;
	}

	public String getExtra14() {
		return extra14;
	}

	public void setExtra14(String extra14) {
		this.extra14 = extra14;
	}

}
