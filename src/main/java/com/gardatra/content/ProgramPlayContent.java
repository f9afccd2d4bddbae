/*
 * Holds one program airing on a channel: identifiers, schedule text, counts and per-user flags,
 * all kept as strings, plus two boolean states. Most string getters map a stored null to empty
 * text, so callers can display or compare them without null checks; getProgram_id, getCan_capture
 * and getChannel_id return the stored value unchanged. Setters store what they receive, including
 * null, which is why the getter guards matter even though every string field starts as empty text.
 */
package com.gardatra.content;

public class ProgramPlayContent extends BaseContent
{

	private String id = "";
	private String end_time = "";
	private String episode = "";
	private String play_date = "";
	private String play_time = "";
	private String program_episodes_id = "";
	private String program_name = "";
	private String program_id = "";
	private String channel_name = "";
	private String channel_id = "";
	private String parent_channel_id = "";
	
    /**
     * Kept as one string; getProgram_pic_list returns empty text when null was stored.
     */
    private String program_pic_list  = "";
private String start_time = "";
private String is_ordered = "";
private String percent = "";
private String star_level = "";
/**
 * Counts such as viewer_count, order_sum and review_count are text, so any arithmetic needs
 * parsing by the caller, which must also handle the empty text the getters return for null.
 */
private String viewer_count = "";
private String order_sum = "";
private String playing_state = "";
private String review_count = "";
private String is_checked = "";//节目是否checkin
private String vote_up = "";//节目是否vote_up
private String vote_down = "";//节目是否vote_down
private String is_event = "";//是否是赛事频道
private String can_capture = "";

private String channel_area_id ="";
/**
 * Plain booleans default to false and, unlike the string fields, cannot be null, so their
 * accessors need no guard.
 */
private boolean live = false;
/**
 * Its accessors are isIs_ordering and setIs_ordering, the is-prefixed boolean getter form applied
 * to a field whose name already starts with is.
 */
private boolean is_ordering = false;
public boolean isIs_ordering() {
	return is_ordering;
}
public void setIs_ordering(boolean is_ordering) {
	this.is_ordering = is_ordering;
}
/**
 * A null stored through setChannel_name comes back as empty text.
 */
public String getChannel_name() {
	return channel_name == null ? "" : channel_name;
}
public void setChannel_name(String channel_name) {
	this.channel_name = channel_name;
}
public String getIs_event() {
	return is_event == null ? "" : is_event;
}
public void setIs_event(String is_event) {
	this.is_event = is_event;
}
/**
 * No null guard here: a null passed to setProgram_id comes back as null, unlike most getters in
 * this class.
 */
public String getProgram_id() {
	return program_id;
}
public void setProgram_id(String program_id) {
	this.program_id = program_id;
}
/**
 * Returns the stored value unchanged, so it can be null after setCan_capture(null).
 */
public String getCan_capture() {
	return can_capture;
}
public void setCan_capture(String can_capture) {
	this.can_capture = can_capture;
}
/**
 * Also unguarded, so a null channel_id is returned as null while getParent_channel_id returns
 * empty text for null.
 */
public String getChannel_id() {
	return channel_id;
}
public void setChannel_id(String channel_id) {
	this.channel_id = channel_id;
}
public String getParent_channel_id() {
	return parent_channel_id == null ? "" : parent_channel_id;
}
public void setParent_channel_id(String parent_channel_id) {
	this.parent_channel_id = parent_channel_id;
}
public String getChannel_area_id() {
	return channel_area_id == null ? "" : channel_area_id;
}
public void setChannel_area_id(String channel_area_id) {
	this.channel_area_id = channel_area_id;
}
/**
 * setId stores the raw value; getId below turns null into empty text.
 */
public void setId(String id){
	this.id = id;
}
public String getId(){
	return id == null ? "" : id;
}
public void setEnd_time(String end_time){
	this.end_time = end_time;
}
public String getEnd_time(){
	return end_time == null ? "" : end_time;
}
public void setEpisode(String episode){
	this.episode = episode;
}
public String getEpisode(){
	return episode == null ? "" : episode;
}
public void setPlay_date(String play_date){
	this.play_date = play_date;
}
public String getPlay_date(){
	return play_date == null ? "" : play_date;
}
public void setPlay_time(String play_time){
	this.play_time = play_time;
}
public String getPlay_time(){
	return play_time == null ? "" : play_time;
}
public void setProgram_episodes_id(String program_episodes_id){
	this.program_episodes_id = program_episodes_id;
}
public String getProgram_episodes_id(){
	return program_episodes_id == null ? "" : program_episodes_id;
}
public void setProgram_name(String program_name){
	this.program_name = program_name;
}
public String getProgram_name(){
	return program_name == null ? "" : program_name;
}
public void setProgram_pic_list(String program_pic_list){
	this.program_pic_list = program_pic_list;
}
public String getProgram_pic_list(){
	return program_pic_list == null ? "" : program_pic_list;
}
public void setIs_ordered(String is_ordered){
	this.is_ordered = is_ordered;
}
public String getIs_ordered(){
	return is_ordered == null ? "" : is_ordered;
}
public void setStart_time(String start_time){
	this.start_time = start_time;
}
public String getStart_time(){
	return start_time == null ? "" : start_time;
}
public void setPercent(String percent){
	this.percent = percent;
}
/**
 * Percent is returned as text; parsing it, and handling empty text, is left to the caller.
 */
public String getPercent(){
	return percent == null ? "" : percent;
}
public void setViewer_count(String viewer_count){
	this.viewer_count = viewer_count;
}
public String getViewer_count(){
	return viewer_count == null ? "" : viewer_count;
}
public void setStar_level(String star_level){
	this.star_level = star_level;
}
public String getStar_level(){
	return star_level == null ? "" : star_level;
}
public void setOrder_sum(String order_sum){
	this.order_sum = order_sum;
}

public String getOrder_sum(){
	return order_sum == null ? "" : order_sum;
}
public void setPlaying_state(String playing_state){
	this.playing_state = playing_state;
}
public String getPlaying_state(){
	return playing_state == null ? "" : playing_state;
}
public void setReview_count(String review_count){
	this.review_count = review_count;
}
public String getReview_count(){
	return review_count == null ? "" : review_count;
}
public String getIs_checked() {
	return is_checked == null ? "" : is_checked;
}
public void setIs_checked(String is_checked) {
	this.is_checked = is_checked;
}

 public String getVote_up() {
	return vote_up == null ? "" : vote_up;
}
public void setVote_up(String vote_up) {
	this.vote_up = vote_up;
}
public String getVote_down() {
	return vote_down == null ? "" : vote_down;
}
public void setVote_down(String vote_down) {
	this.vote_down = vote_down;
}
/**
 * Returns the boolean as set, false until setLive(true) is called.
 */
public boolean isLive() {
	return live;
}
public void setLive(boolean live) {
	this.live = live;
}
}
