/*
 * Robolectric tests of the call history screens for the bistro account: the list, an entry's
 * detail, and new entries made on the edit screen, one of them assigned to an employee found by
 * search. A saved entry is looked for by reopening Call History from the home screen after the
 * save's started services have run. Subjects end in System.nanoTime(), so tapRow finds the entry
 * this run made.
 */
package com.talrorel.mobileFoodPOS.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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
public class CallHistoryTest {

    @Test
    public void callHistoryListDetailAndANewEntry() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "bistro");
        CallHistoryActivity history = AppDriver.chooseOption(home, "Call History", CallHistoryActivity.class);
        assertTrue(subjects(history).contains("Weekly order review"));

        tapRow(history, "Walk-in cooler check");
        CallHistoryDetailActivity detail = AppDriver.next(history, CallHistoryDetailActivity.class);
        // texts reads the fields in the order of the ids, and List.toString writes them as [a, b,
        // ...].
        assertEquals("[Task, Tom Becker, High, YES, Service visit, Confirm dairy storage temperature before the next delivery.]",
                texts(detail, R.id.entryType, R.id.contact, R.id.priority, R.id.privateEntry, R.id.reason, R.id.description).toString());

        shadowOf(history).clickMenuItem(R.id.newCall);
        CallHistoryEditActivity edit = AppDriver.next(history, CallHistoryEditActivity.class);
        // Saving with no subject is refused with an alert.
        edit.findViewById(R.id.saveBtn).performClick();
        assertEquals("Please enter a subject.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        String subject = "Quarterly pricing call " + System.nanoTime();
        ((EditText) edit.findViewById(R.id.subject)).setText(subject);
        ((EditText) edit.findViewById(R.id.description)).setText("Went over the olive oil contract.");
        edit.findViewById(R.id.saveBtn).performClick();
        ServiceHost.runStartedServices();
        AppDriver.back(edit, history);

        // The next sync lists the new entry.
        history = AppDriver.chooseOption(home, "Call History", CallHistoryActivity.class);
        tapRow(history, subject);
        detail = AppDriver.next(history, CallHistoryDetailActivity.class);
        // Fields the user left alone take their defaults: the chosen account's name, type Call,
        // priority Normal and not private.
        assertEquals("[Harbor Street Bistro, Call, Normal, NO, Went over the olive oil contract.]",
                texts(detail, R.id.accountName, R.id.entryType, R.id.priority, R.id.privateEntry, R.id.description).toString());
    }

    @Test
    public void assignACallEntryToAnEmployeeFoundBySearch() {
        HomeMenuActivity home = AppDriver.signIn("rep1", "pass1");
        AppDriver.chooseAccount(home, "bistro");
        CallHistoryActivity history = AppDriver.chooseOption(home, "Call History", CallHistoryActivity.class);
        shadowOf(history).clickMenuItem(R.id.newCall);
        CallHistoryEditActivity edit = AppDriver.next(history, CallHistoryEditActivity.class);
        // A new entry starts assigned to Pat Rivera before any search.
        assertEquals("Pat Rivera", ((TextView) edit.findViewById(R.id.assignedTo)).getText().toString());

        edit.findViewById(R.id.assignedTo).performClick();
        EmployeeSearchActivity employees = AppDriver.next(edit, EmployeeSearchActivity.class);
        TextView message = employees.findViewById(R.id.message);
        // The employee screen's count text is matched exactly, singular word included: 4 before
        // the search, 1 after kim.
        assertEquals("Found 4 employee", message.getText().toString());
        ((SearchView) employees.findViewById(R.id.searchView)).setQuery("kim", true);
        ServiceHost.runStartedServices();
        assertEquals("Found 1 employee", message.getText().toString());
        RecyclerView list = employees.findViewById(R.id.employeeList);
        // Measure and layout make the RecyclerView create its rows; without them getChildAt(0)
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.getChildAt(0).performClick();
        // Going back to the edit screen carries the chosen employee into the assignedTo field.
        AppDriver.back(employees, edit);
        assertEquals("Jordan Kim", ((TextView) edit.findViewById(R.id.assignedTo)).getText().toString());

        String subject = "Route change follow-up " + System.nanoTime();
        ((EditText) edit.findViewById(R.id.subject)).setText(subject);
        edit.findViewById(R.id.saveBtn).performClick();
        ServiceHost.runStartedServices();
        history = AppDriver.chooseOption(home, "Call History", CallHistoryActivity.class);
        tapRow(history, subject);
        CallHistoryDetailActivity detail = AppDriver.next(history, CallHistoryDetailActivity.class);
        // The assignment is saved with the entry, not only shown on the edit screen.
        assertEquals("Jordan Kim", ((TextView) detail.findViewById(R.id.assignedTo)).getText().toString());
    }

    private static List<String> subjects(CallHistoryActivity screen) {
        ListView list = screen.findViewById(R.id.callHistoryList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built from the adapter for its position, so every entry is read, not
            // just those on screen.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(R.id.subject)).getText().toString());
        }
        return texts;
    }

    private static void tapRow(CallHistoryActivity screen, String subject) {
        int position = subjects(screen).indexOf(subject);
        // Fails the test at once when no row has the subject, instead of clicking position -1.
        assertTrue(position >= 0);
        ((ListView) screen.findViewById(R.id.callHistoryList)).performItemClick(null, position, position);
    }

    /**
     * Reads each id's TextView from the screen in the order given.
     */
    private static List<String> texts(Activity screen, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) screen.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
