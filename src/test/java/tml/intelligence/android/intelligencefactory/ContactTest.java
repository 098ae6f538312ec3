/*
 * Robolectric tests of the contact picker. The first test fakes the contacts cursor and opens the
 * picker from the page bridge. It checks each row's section letter and name, selects two rows,
 * confirms, and expects the page to receive a reply holding the chosen contacts. The second test
 * checks ContactAdapter directly: row reuse, selection, and section lookup.
 */
package tml.intelligence.android.intelligencefactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;

import tml.intelligence.android.intelligencefactory.Activity.ReadPhoneContactActivity;
import tml.intelligence.android.intelligencefactory.Adapter.ContactAdapter;
import tml.intelligence.android.intelligencefactory.Response.PhoneData;

public class ContactTest extends AppTest {

    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // A hidden view reads as "", so a row without a section header shows nothing before its
        // colon.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void pickedContactsReachPage() {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER));
        // Unsorted on purpose, with a name that starts with a digit (section '#') and a Chinese
        // name (pinyin section 'Z').
        cursor.setResults(new Object[][]{{"Carl", "3"}, {"张三", "4"}, {"Bob", "2"}, {"9 Lives", "1"}, {"Ben", "5"}});
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, cursor);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        launch();
        fromPage("getAddressList");
        ReadPhoneContactActivity contacts = next(ReadPhoneContactActivity.class);

        ListView list = contacts.findViewById(R.id.contact_list);
        ListAdapter adapter = list.getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            shown.append(text(row, R.id.contact_catalog)).append(':').append(text(row, R.id.contact_title)).append(' ');
            // After sorting, positions 1 and 4 hold Ben and 张三.
            if (i == 1 || i == 4) {
                row.findViewById(R.id.contact_content).performClick();
            }
        }
        // Bob gets no letter because Ben, above him, already opens section B.
        assertEquals("#:9 Lives B:Ben :Bob C:Carl Z:张三 ", shown.toString());
        contacts.findViewById(R.id.contact_confirm).performClick();
        returnResult(contacts);
        // The reply goes to the id "page" that fromPage sends, and it lists name and phone only,
        // in list order.
        assertJs("reply", "page", "[{\"name\":\"Ben\",\"phone\":\"5\"},{\"name\":\"张三\",\"phone\":\"4\"}]");
    }

    @Test
    public void adapterKeepsSelectionAndSections() {
        ListView list = new ListView(app);
        ArrayList<PhoneData> datas = new ArrayList<>(Arrays.asList(new PhoneData("Carl", "2"), new PhoneData("Bob", "1")));
        ContactAdapter adapter = new ContactAdapter(list, datas);
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.contact_content).performClick();
        assertSame(row, adapter.getView(1, row, list));
        assertFalse(((CheckBox) row.findViewById(R.id.check_I_agree)).isChecked());
        assertTrue(datas.get(0).isSelected());
        assertFalse(datas.get(1).isSelected());

        // Positions follow sorted order (Bob at 0, Carl at 1), so C starts at 1; A has no entries
        // and gives -1.
        assertEquals(1, adapter.getPositionForSection('C'));
        assertEquals('B', adapter.getSectionForPosition(0));
        assertEquals(-1, adapter.getPositionForSection('A'));
    }
}
