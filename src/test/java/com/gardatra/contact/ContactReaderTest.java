/*
 * Feeds ContactReader a fake contacts provider registered under the contacts authority, so the
 * reader's phone and email queries reach AddressBook. The provider answers any path ending in
 * "phones" with phone rows and every other path with email rows. The test checks that rows sharing
 * a contact id merge into one entry, and that entries come out ordered by the letter of their sort
 * key.
 */
package com.gardatra.contact;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Finding friends from contacts: each contact once, with all its numbers and addresses, grouped by the letter of its sort key. */
@RunWith(RobolectricTestRunner.class)
public class ContactReaderTest {

	/** An address book of three people, as the contacts provider gives its phone and email rows. */
	public static class AddressBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns are the caller's projection, so ContactReader's projection must
			// name four columns in the order of these values: id, name, sort key, then the number
			// or address.
			MatrixCursor rows = new MatrixCursor(projection);
			if (uri.getPath().endsWith("phones")) {
				// Contact 2's two phone rows are split by Anna's row, so the reader has to merge
				// by id, not by neighbouring rows.
				rows.addRow(new Object[] { 2L, "张伟", "ZHANG 张 WEI 伟", "13800138000" });
				rows.addRow(new Object[] { 1L, "Anna", "Anna", "13900139000" });
				rows.addRow(new Object[] { 2L, "张伟", "ZHANG 张 WEI 伟", "010-12345678" });
			} else {
				rows.addRow(new Object[] { 1L, "Anna", "Anna", "anna@mail.example.com" });
				// Contact 3 has only an email, yet it still becomes an entry, with an empty phone
				// list.
				rows.addRow(new Object[] { 3L, "李娜", "LI 李 NA 娜", "li.na@mail.example.com" });
			}
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void readsEachContactOnceWithItsNumbersAndAddressesInLetterOrder() {
		// Registers AddressBook under the contacts authority so the reader's queries resolve to
		// it.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);

		List<ContactReader.ContactEntry> contacts = new ContactReader(RuntimeEnvironment.getApplication()).loadContacts();

		assertEquals(3, contacts.size());
		assertEquals("Anna", contacts.get(0).name);
		// The entry's letter is the first letter of its sort key: "Anna" gives A, and "ZHANG 张 WEI
		// 伟" gives Z.
		assertEquals("A", contacts.get(0).sortKey);
		assertEquals(Arrays.asList("13900139000"), contacts.get(0).phones);
		assertEquals(Arrays.asList("anna@mail.example.com"), contacts.get(0).emails);
		assertEquals("李娜", contacts.get(1).name);
		assertEquals("L", contacts.get(1).sortKey);
		assertEquals(0, contacts.get(1).phones.size());
		assertEquals("张伟", contacts.get(2).name);
		assertEquals("Z", contacts.get(2).sortKey);
		// The phones keep the order their rows came in.
		assertEquals(Arrays.asList("13800138000", "010-12345678"), contacts.get(2).phones);
	}
}
