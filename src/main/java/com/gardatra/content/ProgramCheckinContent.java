/*
 * Holds one record as thirteen strings, each defaulting to "". Every getter returns its field
 * exactly as set, with no null fallback, so a setter given null makes the matching getter return
 * null. This class is also the payload that OrderContentList wraps in each of its entries.
 */
package com.gardatra.content;

public class ProgramCheckinContent extends BaseContent{
	private String id = "";
	private String play_id = "";
	private String program_episodes_id = "";
	/**
	 * Dates and times such as play_date, start_time, end_time and order_time are kept as strings.
	 * Ordering or comparing them needs parsing and a rule for the "" default.
	 */
	private String play_date = "";
	private String start_time = "";
	private String end_time = "";
	private String channel_name = "";
	private String program_name = "";
	private String program_pic_list = "";
	private String created = "";
	/**
	 * check_time_string and play_state_string are held as given; nothing in this class derives
	 * them from the other fields.
	 */
	private String check_time_string = "";
	private String order_time = "";
	private String play_state_string = "";
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChannel_name() {
		return channel_name;
	}
	public void setChannel_name(String channel_name) {
		this.channel_name = channel_name;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getPlay_date() {
		return play_date;
	}
	public void setPlay_date(String play_date) {
		this.play_date = play_date;
	}
	public String getProgram_episodes_id() {
		return program_episodes_id;
	}
	public void setProgram_episodes_id(String program_episodes_id) {
		this.program_episodes_id = program_episodes_id;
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
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public String getPlay_id() {
		return play_id;
	}
	public void setPlay_id(String play_id) {
		this.play_id = play_id;
	}
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getCheck_time_string() {
		return check_time_string;
	}
	public void setCheck_time_string(String check_time_string) {
		this.check_time_string = check_time_string;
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
	
	
}
