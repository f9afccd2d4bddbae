/*
 * SAX handler that reads account records, one ReviewVote per item element, into a list rebuilt at
 * each document start, copying trimmed child-tag text into the open record.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserAccountListParser extends XmlBaseHandler {

	private List<ReviewVote> accounts;
	/**
	 * Set at each item start. Tags such as result or token that arrive before the first item find
	 * it null and throw, and those after an item closes write into the record already in the list.
	 */
	private ReviewVote currentAccount;

	public List<ReviewVote> getAccounts() {

		return accounts;
	}

	@Override
	public void onDocumentStart() {

		accounts = new ArrayList<ReviewVote>();
	}

	@Override
	public void onElementStart(String uri, String localName, String qName,
			Attributes attributes) {

		if (localName.equals("item")) {
			currentAccount = new ReviewVote();
		}
	}

	@Override
	public void onElementEnd(String uri, String localName, String qName) {

		if (localName.equals("item")) {
			accounts.add(currentAccount);
		} else if (localName.equals("result")) {
			currentAccount.setResult(textBuffer.toString().trim());
		} else if (localName.equals("token")) {
			currentAccount.setToken(textBuffer.toString().trim());
		} else if (localName.equals("_id") || localName.equals("user_id")) {
			currentAccount.setUserId(textBuffer.toString().trim());
		} else if (localName.equals("email")) {
			currentAccount.setEmail(textBuffer.toString().trim());
		} else if (localName.equals("pic_url")) {
			currentAccount.setPicUrl(textBuffer.toString().trim());
		} else if (localName.equals("nickname")) {
			currentAccount.setNickname(textBuffer.toString().trim());
		} else if (localName.equals("checked_count")) {
			currentAccount.setCheckedCount(textBuffer.toString().trim());
		} else if (localName.equals("city_code")) {
			currentAccount.setCityCode(textBuffer.toString().trim());
		} else if (localName.equals("sina_weibo_token")) {
			// Token and secret strings are copied trimmed, as given, with no decoding.
			currentAccount.setSinaWeiboToken(textBuffer.toString().trim());
		} else if (localName.equals("sina_weibo_secret")) {
			currentAccount.setSinaWeiboSecret(textBuffer.toString().trim());
		} else if (localName.equals("tencent_weibo_token")) {
			currentAccount.setTencentWeiboToken(textBuffer.toString().trim());
		} else if (localName.equals("tencent_weibo_secret")) {
			currentAccount.setTencentWeiboSecret(textBuffer.toString().trim());
		} else if (localName.equals("sina_nickname")) {
			currentAccount.setSinaNickname(textBuffer.toString().trim());
		} else if (localName.equals("tencent_nickname")) {
			currentAccount.setTencentNickname(textBuffer.toString().trim());
		}
	}

}
