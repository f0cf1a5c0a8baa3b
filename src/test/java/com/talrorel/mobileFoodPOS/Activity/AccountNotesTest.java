/*
 * Robolectric tests that drive the account notes screens as a user would. AppDriver signs in as
 * rep1, picks the bistro account and opens Account Notes, and the tests then read the list, search
 * it, add notes and view one. After each step that reaches the server,
 * ServiceHost.runStartedServices is called before anything is asserted. New note texts end in
 * System.nanoTime(), so each run looks for its own note among the notes already saved.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrorel.mobileFoodPOS.AppDriver;
import com.talrorel.mobileFoodPOS.R;
import com.talrorel.mobileFoodPOS.ServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountNotesTest {

    @Test
    public void notesListSearchSyncBothWaysAndReset() {
        AccountNotesActivity notes = openNotes();
        assertTrue(notes(notes).contains("Asked about olive oil pricing for next quarter."));
        assertTrue(notes(notes).contains("Prefers deliveries before 10 AM; alley door."));

        SearchView search = notes.findViewById(R.id.search);
        // The second query ends in a stray double quote; it must still find rows, and every row
        // shown must contain olive in any letter case.
        for (String query : new String[]{"olive", "olive\""}) {
            search.setQuery(query, false);
            assertFalse(query, notes(notes).isEmpty());
            for (String note : notes(notes)) {
                assertTrue(note.toLowerCase().contains("olive"));
            }
        }
        search.setQuery("", false);

        // A note saved while the reply is still out; the user leaves and taps refresh on the list.
        String text = "Left before the reply " + System.nanoTime();
        shadowOf(notes).clickMenuItem(R.id.add);
        AccountNotesDetailActivity detail = AppDriver.next(notes, AccountNotesDetailActivity.class);
        ((TextView) detail.findViewById(R.id.comment)).setText(text);
        shadowOf(detail).clickMenuItem(R.id.save);
        shadowOf(detail).clickMenuItem(android.R.id.home);
        notes.findViewById(R.id.refresh).performClick();
        ServiceHost.runStartedServices();
        // The list holds the note only after the started services run, so the note survived the
        // user leaving before the reply.
        assertTrue(notes(notes).contains(text));

        // Reset drops the downloaded notes and loads them all again from the server.
        shadowOf(notes).clickMenuItem(R.id.reset);
        ServiceHost.runStartedServices();
        // Seeing both the new note and an older one after the reset shows that the new note
        // reached the server and came back with the rest.
        assertTrue(notes(notes).contains(text));
        assertTrue(notes(notes).contains("Prefers deliveries before 10 AM; alley door."));
    }

    @Test
    public void addANoteThenViewIt() {
        AccountNotesActivity notes = openNotes();
        shadowOf(notes).clickMenuItem(R.id.add);
        AccountNotesDetailActivity detail = AppDriver.next(notes, AccountNotesDetailActivity.class);
        assertEquals("Add Notes", detail.getTitle().toString());

        ((TextView) detail.findViewById(R.id.comment)).setText("   ");
        // Text made only of spaces counts as empty: the save shows an alert and the screen stays
        // open.
        shadowOf(detail).clickMenuItem(R.id.save);
        assertEquals("Please Enter Your Note", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(detail.isFinishing());

        String text = "Wants samples of the new mozzarella " + System.nanoTime();
        ((TextView) detail.findViewById(R.id.comment)).setText(text);
        shadowOf(detail).clickMenuItem(R.id.save);
        ServiceHost.runStartedServices();
        AppDriver.back(detail, notes);
        List<String> rows = notes(notes);
        assertTrue(rows.contains(text));

        RecyclerView list = notes.findViewById(R.id.notesList);
        // rows comes from notes(), which reads the laid-out children in order, so its index is
        // also the child to tap.
        list.getChildAt(rows.indexOf(text)).performClick();
        AccountNotesDetailActivity view = AppDriver.next(notes, AccountNotesDetailActivity.class);
        assertEquals("Notes Detail", view.getTitle().toString());
        assertEquals(text, ((TextView) view.findViewById(R.id.comment)).getText().toString());
        // Opened from a row, the same screen shows the note read-only.
        assertFalse(view.findViewById(R.id.comment).isEnabled());
    }

    private static AccountNotesActivity openNotes() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "bistro");
        return AppDriver.chooseOption(home, "Account Notes", AccountNotesActivity.class);
    }

    private static List<String> notes(AccountNotesActivity screen) {
        RecyclerView list = screen.findViewById(R.id.notesList);
        // Measuring and laying out at 1000 by 4000 makes the RecyclerView create its child rows;
        // only rows that fit in that height are read, so a very long list would come back short.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.note)).getText().toString());
        }
        return texts;
    }
}
