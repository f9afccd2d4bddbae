/*
 * Holds one account's profile as string fields and extends BaseContent. It keeps an email,
 * nickname, token, city code and picture URL, plus a token, nickname, uid and secret for each of
 * the sina, tencent, qq and renren prefixes. Setters store the value as given, and getters return
 * it, replacing a stored null with a default. getTencent_weibo_version and getSina_weibo_version
 * are the only getters without that default. No method depends on another or on call order.
 */
package com.solmevia.database;

import com.gardatra.content.BaseContent;

public class UserProfile extends BaseContent {
    
	private String email = "";
	private String nickname = "";
	private String token = "";
	/**
	 * Starts as "0", and getChecked_count also maps null to "0", so it reads as zero whether it
	 * was never set or was set to null.
	 */
	private String checked_count = "0";
	private String city_code = "";
	/**
	 * Each prefix has a group of token, nickname, uid and secret fields, and each field is set on
	 * its own. Nothing here keeps a group consistent, so a caller storing a new token must update
	 * that prefix's uid and secret itself.
	 */
	private String sina_weibo_token = "";
	private String sina_nickname = "";
	private String sina_uid = "";
	private String sina_weibo_secret = "";
	private String pic_url = "";
	private String tencent_weibo_token = "";
	private String tencent_nickname = "";
	private String tencent_uid = "";
	private String tencent_weibo_secret = "";
	private String qq_token = "";
	private String qq_nickname = "";
	private String qq_uid = "";
	private String qq_secret = "";
	private String renren_token = "";
	private String renren_nickname = "";
	private String renren_uid = "";
	private String renren_secret = "";
	private String id = "";
	private String new_user = "";
	private String is_friend = "";
	private String fan = "";
	/**
	 * These two version fields start empty like the rest, but their getters have no null default,
	 * so their values pass through exactly as set.
	 */
	private String tencent_weibo_version = "";
	private String sina_weibo_version = "";
	private String third_only = "";
	
	public void setEmail(String email) {
		this.email = email;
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
	public String getEmail() {
		return email == null ? "" : email;
	}
	public String getNickname() {
		return nickname == null ? "" : nickname;
	}
	public String getToken() {
		return token == null ? "" : token;
	}
	public String getChecked_count() {
		// Uses "0" as the null default rather than an empty string, the only getter in this class
		// that does so.
		return checked_count == null ? "0" : checked_count;
	}
	public String getCity_code() {
		return city_code == null ? "" : city_code;
	}
	public String getPic_url() {
		return pic_url == null ? "" : pic_url;
	}
	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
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
	public void setSina_weibo_token(String sina_weibo_token) {
		this.sina_weibo_token = sina_weibo_token;
	}
	public String getSina_weibo_token() {
		return sina_weibo_token == null ? "" : sina_weibo_token;
	}
	public void setTencent_weibo_token(String tencent_weibo_token) {
		this.tencent_weibo_token = tencent_weibo_token;
	}
	public String getTencent_weibo_token() {
		return tencent_weibo_token == null ? "" : tencent_weibo_token;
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
	public void setTencent_weibo_secret(String tencent_weibo_secret) {
		this.tencent_weibo_secret = tencent_weibo_secret;
	}
	public String getTencent_weibo_secret() {
		return tencent_weibo_secret == null ? "" : tencent_weibo_secret;
	}
	public void setSina_weibo_secret(String sina_weibo_secret) {
		this.sina_weibo_secret = sina_weibo_secret;
	}
	/**
	 * Secrets follow the same pattern as the other fields: stored as given and returned with an
	 * empty-string default for null.
	 */
	public String getSina_weibo_secret() {
		return sina_weibo_secret == null ? "" : sina_weibo_secret;
	}
	
	public String getRenren_token() {
		return renren_token == null ? "" : renren_token;
	}
	public void setRenren_token(String renren_token) {
		this.renren_token = renren_token;
	}
	public String getRenren_nickname() {
		return renren_nickname == null ? "" : renren_nickname;
	}
	public void setRenren_nickname(String renren_nickname) {
		this.renren_nickname = renren_nickname;
	}
	public String getRenren_uid() {
		return renren_uid == null ? "" : renren_uid;
	}
	public void setRenren_uid(String renren_uid) {
		this.renren_uid = renren_uid;
	}
	public String getRenren_secret() {
		return renren_secret == null ? "" : renren_secret;
	}
	public void setRenren_secret(String renren_secret) {
		this.renren_secret = renren_secret;
	}
	public String getQq_token() {
		return qq_token == null ? "" : qq_token;
	}
	public void setQq_token(String qq_token) {
		this.qq_token = qq_token;
	}
	public String getQq_nickname() {
		return qq_nickname == null ? "" : qq_nickname;
	}
	public void setQq_nickname(String qq_nickname) {
		this.qq_nickname = qq_nickname;
	}
	public String getQq_uid() {
		return qq_uid == null ? "" : qq_uid;
	}
	public void setQq_uid(String qq_uid) {
		this.qq_uid = qq_uid;
	}
	public String getQq_secret() {
		return qq_secret == null ? "" : qq_secret;
	}
	public void setQq_secret(String qq_secret) {
		this.qq_secret = qq_secret;
	}
	public void setTencent_weibo_version(String tencent_weibo_version) {
		this.tencent_weibo_version = tencent_weibo_version;
	}
	public String getTencent_weibo_version() {
		// Returns the field as stored, so after setTencent_weibo_version(null) this gives null,
		// not an empty string; getSina_weibo_version below works the same way.
		return tencent_weibo_version;
	}
	public void setSina_weibo_version(String sina_weibo_version) {
		this.sina_weibo_version = sina_weibo_version;
	}
	public String getSina_weibo_version() {
		return sina_weibo_version;
	}
	/**
	 * Maps null to an empty string; this class stores the value and gives it no further meaning.
	 */
	public String getThird_only() {
		return third_only == null ? "" : third_only;
	}
	public void setThird_only(String third_only) {
		this.third_only = third_only;
	}
	
}
