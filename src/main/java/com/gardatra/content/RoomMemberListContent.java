package com.gardatra.content;

import java.util.ArrayList;

public class RoomMemberListContent extends BaseContent {
	/**
	 * Null until setData is called.
	 */
	private DataWrapper data = null;

	public DataWrapper getData() {
		return data;
	}

	public void setData(DataWrapper data) {
		this.data = data;
	}

	public static class DataWrapper {
		private ArrayList<RoomMember> member_list = new ArrayList<RoomMember>();

		public ArrayList<RoomMember> getMember_list() {
			return member_list;
		}

		public void setMember_list(ArrayList<RoomMember> member_list) {
			this.member_list = member_list;
		}
	}

	/**
	 * A room member with the keys of RoomInfoContent.Member and a few more. messageType and
	 * messageContent hold the member's latest message in the room; addAttention is set by the
	 * client after a follow.
	 */
	public static class RoomMember extends RoomInfoContent.Member {
		private String city = "";
		private String gender = "";
		private boolean addAttention = false;
		private String messageType = "";
		private String messageContent = "";

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getGender() {
			return gender;
		}

		public void setGender(String gender) {
			this.gender = gender;
		}

		public boolean isAddAttention() {
			return addAttention;
		}

		public void setAddAttention(boolean addAttention) {
			this.addAttention = addAttention;
		}

		public String getMessageType() {
			return messageType;
		}

		public void setMessageType(String messageType) {
			this.messageType = messageType;
		}

		public String getMessageContent() {
			return messageContent;
		}

		public void setMessageContent(String messageContent) {
			this.messageContent = messageContent;
		}
	}
}
