/*
 * Holds one user's profile as string fields, follower, following and feed lists, and an optional
 * nested InChannel record, and extends BaseContent. Values go in through setters and come out
 * through getters. Most getters swap a stored null for a default, so reads of those fields never
 * give null. The list getters, getIn_channel and the four secret and token getters return the
 * field exactly as held. No method does more than store or return one field, and the calls need no
 * particular order.
 */
package com.solmevia.database;

import com.gardatra.content.BaseContent;
import com.gardatra.content.FeedContent;
import com.gardatra.content.FriendContent;

import java.util.ArrayList;

public class NewUserProfile extends BaseContent {
    
	private String nickname = "";
	private String token = "";
	/**
	 * Starts as "0", and getChecked_count also maps null to "0", so this count reads as zero both
	 * before any set and after a null set.
	 */
	private String checked_count = "0";
	private String city_code = "";
	private String sina_weibo_secret = "";
	private String sina_weibo_token = "";
	private String sina_nickname = "";
	private String sina_weibo_version = "";
	private String avatar = "";
	private String tencent_weibo_secret = "";
	private String tencent_weibo_token = "";
	private String tencent_nickname = "";
	private String tencent_weibo_version = "";
	private String id = "";
	private String new_user = "";
	private String is_friend = "";
	private String fan = "";
	private String last_login_date = "";
	private String sina_uid = "";
	private String tencent_uid = "";
	private String fav_channels_str = "";
	private String fav_channeltypes_str = "";
	private String gender = "";
	/**
	 * Starts as an empty string, but getFollowers returns "0" only when the field is null. Before
	 * any set the getter returns "", and after setFollowers(null) it returns "0". following
	 * behaves the same way.
	 */
	private String followers = "";
	private String following = "";
	private String signature = "";
	
	/**
	 * Created empty, so getFollowers_list returns a list even before any set. setFollowers_list
	 * can replace it, null included, and the getter then returns that value unchanged.
	 */
	private ArrayList<FriendContent> followers_list = new ArrayList<FriendContent>();
	private ArrayList<FriendContent> following_list = new ArrayList<FriendContent>();
	
	/**
	 * Stays null until setIn_channel is called, and getIn_channel has no default, so readers must
	 * check for null.
	 */
	private InChannel in_channel = null;
	
	/**
	 * Like the two friend lists, this is created empty and handed out by reference. Adding to the
	 * list returned by getFeeds changes this profile's feeds.
	 */
	private ArrayList<FeedContent> feeds = new ArrayList<FeedContent>();
	
	public String getNickname() {
		return nickname == null ? "" : nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	
	public void setToken(String token) {
		this.token = token;
	}
	public void setChecked_count(String checked_count) {
		this.checked_count = checked_count;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getToken() {
		return token == null ? "" : token;
	}
	public String getChecked_count() {
		return checked_count == null ? "0" : checked_count;
	}
	public String getCity_code() {
		return city_code == null ? "" : city_code;
	}
	public String getAvatar() {
		return avatar == null ? "" : avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getId() {
		return id == null ? "" : id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setTencent_nickname(String tencent_nickname) {
		this.tencent_nickname = tencent_nickname;
	}
	public String getTencent_nickname() {
		return tencent_nickname == null ? "" : tencent_nickname;
	}
	public void setSina_nickname(String sina_nickname) {
		this.sina_nickname = sina_nickname;
	}
	public String getSina_nickname() {
		return sina_nickname == null ? "" : sina_nickname;
	}
	public String getIs_friend() {
		return is_friend == null ? "" : is_friend;
	}
	public void setIs_friend(String is_friend) {
		this.is_friend = is_friend;
	}
	public String getFan() {
		return fan == null ? "" : fan;
	}
	public void setFan(String fan) {
		this.fan = fan;
	}
	public void setNew_user(String new_user) {
		this.new_user = new_user;
	}
	public String getNew_user() {
		return new_user == null ? "" : new_user;
	}
	
	public String getLast_login_date() {
		return last_login_date == null ? "" : last_login_date;
	}
	public void setLast_login_date(String last_login_date) {
		this.last_login_date = last_login_date;
	}
	public String getSina_uid() {
		return sina_uid == null ? "" : sina_uid;
	}
	public void setSina_uid(String sina_uid) {
		this.sina_uid = sina_uid;
	}
	public String getTencent_uid() {
		return tencent_uid == null ? "" : tencent_uid;
	}
	public void setTencent_uid(String tencent_uid) {
		this.tencent_uid = tencent_uid;
	}
	public String getFav_channels_str() {
		return fav_channels_str == null ? "" : fav_channels_str;
	}
	public void setFav_channels_str(String fav_channels_str) {
		this.fav_channels_str = fav_channels_str;
	}
	public String getFav_channeltypes_str() {
		return fav_channeltypes_str == null ? "" : fav_channeltypes_str;
	}
	public void setFav_channeltypes_str(String fav_channeltypes_str) {
		this.fav_channeltypes_str = fav_channeltypes_str;
	}
	/**
	 * Returns the held list itself, not a copy, so changes the caller makes show up in this
	 * profile.
	 */
	public ArrayList<FriendContent> getFollowers_list() {
		return followers_list;
	}
	public void setFollowers_list(ArrayList<FriendContent> followers_list) {
		this.followers_list = followers_list;
	}
	public ArrayList<FriendContent> getFollowing_list() {
		return following_list;
	}
	public void setFollowing_list(ArrayList<FriendContent> following_list) {
		this.following_list = following_list;
	}
	public InChannel getIn_channel() {
		return in_channel;
	}
	public ArrayList<FeedContent> getFeeds() {
		return feeds;
	}
	public void setFeeds(ArrayList<FeedContent> feeds) {
		this.feeds = feeds;
	}
	public void setIn_channel(InChannel in_channel) {
		this.in_channel = in_channel;
	}

	public String getGender() {
		return gender == null ? "" : gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getFollowers() {
		return followers == null ? "0" : followers;
	}
	public void setFollowers(String followers) {
		this.followers = followers;
	}
	public String getFollowing() {
		return following == null ? "0" : following;
	}
	public void setFollowing(String following) {
		this.following = following;
	}
	public String getSignature() {
		return signature == null ? "" : signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	/**
	 * Returns the stored value with no null default, unlike most getters here. The same holds for
	 * the sina_weibo_token, tencent_weibo_secret and tencent_weibo_token getters below.
	 */
	public String getSina_weibo_secret() {
		return sina_weibo_secret;
	}
	public void setSina_weibo_secret(String sina_weibo_secret) {
		this.sina_weibo_secret = sina_weibo_secret;
	}
	public String getSina_weibo_token() {
		return sina_weibo_token;
	}
	public void setSina_weibo_token(String sina_weibo_token) {
		this.sina_weibo_token = sina_weibo_token;
	}
	public String getTencent_weibo_secret() {
		return tencent_weibo_secret;
	}
	public void setTencent_weibo_secret(String tencent_weibo_secret) {
		this.tencent_weibo_secret = tencent_weibo_secret;
	}
	public String getTencent_weibo_token() {
		return tencent_weibo_token;
	}
	public void setTencent_weibo_token(String tencent_weibo_token) {
		this.tencent_weibo_token = tencent_weibo_token;
	}
	
	public String getSina_weibo_version() {
		return sina_weibo_version == null ? "" : sina_weibo_version;
	}
	public void setSina_weibo_version(String sina_weibo_version) {
		this.sina_weibo_version = sina_weibo_version;
	}
	public String getTencent_weibo_version() {
		return tencent_weibo_version == null ? "" : tencent_weibo_version;
	}
	public void setTencent_weibo_version(String tencent_weibo_version) {
		this.tencent_weibo_version = tencent_weibo_version;
	}
	
	/**
	 * Static nested record of five strings whose getters map null to an empty string. Because it
	 * is static, it holds no link to an enclosing profile and can be built on its own before being
	 * passed to setIn_channel.
	 */
	public static class InChannel
	{
		private String channel_id = "";
		private String channel_name = "";
		private String play_id = "";
		private String program_name = "";
		private String program_sub_name = "";
		
		public String getChannel_id() {
			return channel_id == null ? "" : channel_id;
		}
		public void setChannel_id(String channel_id) {
			this.channel_id = channel_id;
		}
		public String getChannel_name() {
			return channel_name == null ? "" : channel_name;
		}
		public void setChannel_name(String channel_name) {
			this.channel_name = channel_name;
		}
		public String getPlay_id() {
			return play_id == null ? "" : play_id;
		}
		public void setPlay_id(String play_id) {
			this.play_id = play_id;
		}
		public String getProgram_name() {
			return program_name == null ? "" : program_name;
		}
		public void setProgram_name(String program_name) {
			this.program_name = program_name;
		}
		public String getProgram_sub_name() {
			return program_sub_name == null ? "" : program_sub_name;
		}
		public void setProgram_sub_name(String program_sub_name) {
			this.program_sub_name = program_sub_name;
		}
	}
}
