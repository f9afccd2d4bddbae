/*
 * Parses a user response into a list of UserInfo, one per item element, with the list rebuilt at
 * each document start.
 */
package com.solmevia.file;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserListHandler extends XmlBaseHandler {
	private List<UserInfo> users;
	private UserInfo currentUser;
	
	public List<UserInfo> getUsers() {
		return users;
	}

	@Override
	public void onDocumentStart() {
		users = new ArrayList<UserInfo>();
	}
	@Override
	public void onElementStart(String uri, String localName, String name,
			Attributes attributes) {
		if (localName.equals("item")) { //查找数据节点的标记
			currentUser = new UserInfo();
		}
	}
	@Override
	public void onElementEnd(String uri, String localName, String name) {
		if (localName.equals("item")) {
			// The user is added when item closes, with no check for missing fields.
			users.add(currentUser);
		} else if (localName.equals("result")) {
			// result is stored on the user most recently begun rather than on the list, and token,
			// _id, email and nickname go to that same user.
			currentUser.setResult(textBuffer.toString().trim());
		} else if (localName.equals("token")) {
			currentUser.setToken(textBuffer.toString().trim());
		} else if (localName.equals("_id")) {
			currentUser.setId(textBuffer.toString().trim());
		} else if (localName.equals("email")) {
			currentUser.setEmail(textBuffer.toString().trim());
		} else if (localName.equals("nickname")) {
			currentUser.setNickname(textBuffer.toString().trim());
		}
		
	}

}
