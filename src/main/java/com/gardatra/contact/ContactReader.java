package com.gardatra.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's address book through the contacts provider: each contact with its phone
 * numbers and email addresses, in the provider's sort order (for Chinese names, by pinyin), so
 * that contacts with the same first letter stand together.
 */
public class ContactReader {

	/** A contact as the invite list shows it and as it is uploaded (as JSON) to find friends. */
	public static class ContactEntry {
		public String name = "";
		/** The upper-case first letter of the sort key, "#" when it isn't a letter. */
		public String sortKey = "";
		public List<String> phones = new ArrayList<String>();
		public List<String> emails = new ArrayList<String>();
		/** Set once the contact has been invited. */
		private boolean selected = false;
		private String order = "";

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	private static final String SORT_KEY = "sort_key";

	private ContentResolver resolver;
	private Cursor phoneCursor = null;

	public ContactReader(Context context) {
		this.resolver = context.getContentResolver();
	}

	/** The cursor that loadContacts reads; closing it stops a load that is under way. */
	public Cursor getPhoneCursor() {
		return phoneCursor;
	}

	public List<ContactEntry> loadContacts() {
		Map<Long, ContactEntry> contacts = new LinkedHashMap<Long, ContactEntry>();
		phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, SORT_KEY,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, SORT_KEY);
		read(phoneCursor, contacts, true);
		Cursor emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
						ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, SORT_KEY,
						ContactsContract.CommonDataKinds.Email.DATA }, null, null, SORT_KEY);
		read(emailCursor, contacts, false);

		List<ContactEntry> list = new ArrayList<ContactEntry>(contacts.values());
		Collections.sort(list, new Comparator<ContactEntry>() {
			@Override
			public int compare(ContactEntry a, ContactEntry b) {
				return a.order.compareToIgnoreCase(b.order);
			}
		});
		return list;
	}

	/** Columns: contact id, name, sort key, then the number or the address. */
	private static void read(Cursor cursor, Map<Long, ContactEntry> contacts, boolean phones) {
		if (cursor == null) {
			return;
		}
		try {
			while (!cursor.isClosed() && cursor.moveToNext()) {
				long id = cursor.getLong(0);
				ContactEntry entry = contacts.get(id);
				if (entry == null) {
					entry = new ContactEntry();
					entry.name = nonNull(cursor.getString(1));
					entry.order = nonNull(cursor.getString(2));
					char first = entry.order.length() > 0 ? Character.toUpperCase(entry.order.charAt(0)) : '#';
					entry.sortKey = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
					contacts.put(id, entry);
				}
				String value = cursor.getString(3);
				if (value != null && value.trim().length() > 0) {
					(phones ? entry.phones : entry.emails).add(value.trim());
				}
			}
		} catch (IllegalStateException e) {
			// the screen closed the cursor to stop the load
		} finally {
			cursor.close();
		}
	}

	private static String nonNull(String text) {
		return text == null ? "" : text;
	}
}
