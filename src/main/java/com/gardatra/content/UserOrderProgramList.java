/*
 * Models a list of program orders. item holds wrappers, each wrapper holds one ProgramOrder, and
 * each ProgramOrder keeps its schedule and identity fields as strings defaulting to "". Callers
 * reach an order through item and then getProgramOrder, which may return null because a wrapper
 * starts without one. Two booleans carry the order state.
 */
package com.gardatra.content;

import java.util.ArrayList;

public class UserOrderProgramList extends BaseContent {

	/**
	 * One order entry. Setters store values as given, and only getOrder_type turns a null into an
	 * empty string, so the other getters may return null after a null was set.
	 */
	public static class ProgramOrder {
		private String id = "";
		private String play_id = "";
		private String program_id = "";
		private String program_episodes_id = "";
		private String play_date = "";
		private String start_time = "";
		private String end_time = "";
		private String channel_name = "";
		private String program_name = "";
		private String program_pic_list = "";
		private String order_time = "";
		private String play_state_string = "";
		private String order_type = "";
		private String channel_id = "";
		/**
		 * Starts true, so a new entry counts as ordered until set otherwise.
		 */
		private boolean is_order = true;
		/**
		 * Starts false; kept separately from is_order, with nothing here tying the two together.
		 */
		private boolean is_ordering = false;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getPlay_id() {
			return play_id;
		}

		public void setPlay_id(String play_id) {
			this.play_id = play_id;
		}

		public String getProgram_episodes_id() {
			return program_episodes_id;
		}

		public void setProgram_episodes_id(String program_episodes_id) {
			this.program_episodes_id = program_episodes_id;
		}

		public String getPlay_date() {
			return play_date;
		}

		public void setPlay_date(String play_date) {
			this.play_date = play_date;
		}

		public String getStart_time() {
			return start_time;
		}

		public void setStart_time(String start_time) {
			this.start_time = start_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public String getChannel_name() {
			return channel_name;
		}

		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}

		public String getProgram_name() {
			return program_name;
		}

		public void setProgram_name(String program_name) {
			this.program_name = program_name;
		}

		public String getProgram_pic_list() {
			return program_pic_list;
		}

		public void setProgram_pic_list(String program_pic_list) {
			this.program_pic_list = program_pic_list;
		}

		public String getOrder_time() {
			return order_time;
		}

		public void setOrder_time(String order_time) {
			this.order_time = order_time;
		}

		public String getPlay_state_string() {
			return play_state_string;
		}

		public void setPlay_state_string(String play_state_string) {
			this.play_state_string = play_state_string;
		}

		public boolean isIs_order() {
			return is_order;
		}

		public void setIs_order(boolean is_order) {
			this.is_order = is_order;
		}

		public boolean isIs_ordering() {
			return is_ordering;
		}

		public void setIs_ordering(boolean is_ordering) {
			this.is_ordering = is_ordering;
		}

		public String getProgram_id() {
			return program_id;
		}

		public void setProgram_id(String program_id) {
			this.program_id = program_id;
		}

		/**
		 * The one null-guarded getter in ProgramOrder, so callers can compare its result with
		 * equals directly.
		 */
		public String getOrder_type() {
			return order_type == null ? "" : order_type;
		}

		public void setOrder_type(String order_type) {
			this.order_type = order_type;
		}

		public void setChannel_id(String channel_id) {
			this.channel_id = channel_id;
		}

		public String getChannel_id() {
			return channel_id;
		}
	}

	/**
	 * Holds a single ProgramOrder, null until setProgramOrder is called.
	 */
	public static class ProgramOrderWarpper {
		private ProgramOrder programOrder = null;

		public ProgramOrder getProgramOrder() {
			return programOrder;
		}

		public void setProgramOrder(ProgramOrder programOrder) {
			this.programOrder = programOrder;
		}
	}

	/**
	 * Starts as an empty list, so getItem never returns null unless setItem is given null.
	 */
	private ArrayList<ProgramOrderWarpper> item = new ArrayList<ProgramOrderWarpper>();

	public ArrayList<ProgramOrderWarpper> getItem() {
		return item;
	}

	public void setItem(ArrayList<ProgramOrderWarpper> item) {
		this.item = item;
	}
}
