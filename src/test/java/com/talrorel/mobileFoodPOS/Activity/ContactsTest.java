/*
 * A Robolectric test that walks the contacts of the account matched by "bistro": the list, a
 * contact's detail, adding a contact with email validation, and editing it. Alongside the screens
 * it checks the stored contact's sequence and status. Each reopening of Contacts from the home
 * menu acts as a sync. The helpers rows and tapRow read the ListView through its adapter, texts
 * reads a set of fields in order, and stored looks the contact up in ContactDb.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.Object.Contact;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.Utility.ContactDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void contactsListViewAddAndEditUploadedOnTheNextSync() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "bistro");
        ContactActivity contacts = AppDriver.chooseOption(home, "Contacts", ContactActivity.class);
        // Each row is formatted as "name / phone", as rows builds it.
        assertTrue(rows(contacts).contains("Tom J. Becker / 608-555-0113"));

        tapRow(contacts, "Maria Lopez / 608-555-0112");
        ContactDetailActivity detail = AppDriver.next(contacts, ContactDetailActivity.class);
        // The fields are joined with List.toString, so the brackets and ", " separators come from
        // the list format and not from the screen.
        assertEquals("[Maria, Lopez, By E-Mail, maria@harborbistro.example, Business, 120 Harbor St, Madison, Wisconsin, "
                        + "United States, Kitchen, Owner, Order Entry]",
                texts(detail, R.id.firstName, R.id.lastName, R.id.contactMethod, R.id.email, R.id.addressType, R.id.address1,
                        R.id.city, R.id.state, R.id.country, R.id.department, R.id.jobTitle, R.id.application).toString());

        shadowOf(contacts).clickMenuItem(R.id.newContact);
        ContactEditActivity add = AppDriver.next(contacts, ContactEditActivity.class);
        // A nanoTime suffix gives the new contact a last name that only this test run uses, so
        // stored() and the row lookups match this contact alone.
        String lastName = "Nguyen" + System.nanoTime();
        ((EditText) add.findViewById(R.id.firstName)).setText("Lee");
        ((EditText) add.findViewById(R.id.lastName)).setText(lastName);
        ((EditText) add.findViewById(R.id.phone)).setText("608-555-0177");
        ((EditText) add.findViewById(R.id.email)).setText("lee.harborbistro.example");
        // An email without "@" must be refused with an "Email is invalid" dialog, leaving the edit
        // screen open.
        shadowOf(add).clickMenuItem(R.id.save);
        assertEquals("Email is invalid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.email)).setText("lee@harborbistro.example");
        shadowOf(add).clickMenuItem(R.id.save);
        AppDriver.back(add, contacts);
        assertTrue(rows(contacts).contains("Lee " + lastName + " / 608-555-0177"));
        // Before any sync, the new contact has an empty sequence.
        assertEquals("", stored(lastName).getContactSeq());

        // The next sync uploads the new contact; the server numbers it.
        contacts = AppDriver.chooseOption(home, "Contacts", ContactActivity.class);
        // After the sync, the server's number is stored and the status is "P".
        assertFalse(stored(lastName).getContactSeq().isEmpty());
        assertEquals("P", stored(lastName).getStatus());

        tapRow(contacts, "Lee " + lastName + " / 608-555-0177");
        detail = AppDriver.next(contacts, ContactDetailActivity.class);
        shadowOf(detail).clickMenuItem(R.id.edit);
        ContactEditActivity edit = AppDriver.next(detail, ContactEditActivity.class);
        assertEquals("lee@harborbistro.example", ((EditText) edit.findViewById(R.id.email)).getText().toString());
        ((EditText) edit.findViewById(R.id.phone)).setText("608-555-0178");
        shadowOf(edit).clickMenuItem(R.id.save);
        assertTrue(edit.isFinishing());
        // Saving an edit clears the status to "", and the next sync sets it back to "P" along with
        // the new phone.
        assertEquals("", stored(lastName).getStatus());

        contacts = AppDriver.chooseOption(home, "Contacts", ContactActivity.class);
        assertTrue(rows(contacts).contains("Lee " + lastName + " / 608-555-0178"));
        assertEquals("P", stored(lastName).getStatus());
    }

    private static List<String> rows(ContactActivity screen) {
        ListView list = screen.findViewById(R.id.contactList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with a null convertView builds a fresh row for each position, so every row
            // can be read without the list being laid out.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.name)).getText() + " / " + ((TextView) row.findViewById(R.id.phone)).getText());
        }
        return texts;
    }

    private static void tapRow(ContactActivity screen, String row) {
        // indexOf returns the first matching row; -1 means the row is missing and fails the
        // assertion.
        int position = rows(screen).indexOf(row);
        assertTrue(position >= 0);
        ((ListView) screen.findViewById(R.id.contactList)).performItemClick(null, position, position);
    }

    private static List<String> texts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** The contact of the current account (1000) stored on the device under this last name. */
    private static Contact stored(String lastName) {
        // Opens the database on the application context, and the finally block closes it even when
        // the AssertionError is thrown. The first contact with an equal last name is returned.
        ContactDb db = new ContactDb(RuntimeEnvironment.getApplication());
        db.open();
        try {
            Cursor cursor = db.getContacts("1", "1000");
            for (Contact contact : db.getContactList(cursor)) {
                if (contact.getLastName().equals(lastName)) {
                    return contact;
                }
            }
            throw new AssertionError("No contact " + lastName);
        } finally {
            db.close();
        }
    }
}
