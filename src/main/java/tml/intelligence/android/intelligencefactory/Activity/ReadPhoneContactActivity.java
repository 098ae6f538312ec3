/*
 * Reads each phone-number row from the contacts provider into a PhoneData, so a contact with two
 * numbers gives two entries. The entries are shown through a ContactAdapter that receives mDatas
 * itself. On confirm, the selected flags are read back from these same objects, and the selected
 * entries are returned as a JSON array in list order.
 */
package tml.intelligence.android.intelligencefactory.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tml.intelligence.android.intelligencefactory.Adapter.ContactAdapter;
import tml.intelligence.android.intelligencefactory.Base.BaseActivity;
import tml.intelligence.android.intelligencefactory.Response.PhoneData;

import tml.intelligence.android.intelligencefactory.R;

/**
 * Lists the phone's contacts; confirming returns the selected ones as JSON under "PhoneData".
 */
@ContentView(R.layout.activity_read_contact)
public class ReadPhoneContactActivity extends BaseActivity {
	@ViewInject(R.id.contact_list)
	private ListView mListView;
	private ArrayList<PhoneData> mDatas = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		// Columns 0 and 1 of the cursor follow this projection: name, then number. A null cursor
		// leaves the list empty.
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mDatas.add(new PhoneData(cursor.getString(0), cursor.getString(1)));
			}
			cursor.close();
		}
		mListView.setAdapter(new ContactAdapter(mListView, mDatas));
	}

	@Event(R.id.contact_confirm)
	private void onConfirmClick(View view) {
		ArrayList<PhoneData> selected = new ArrayList<>();
		for (PhoneData data : mDatas) {
			if (data.isSelected()) {
				selected.add(data);
			}
		}
		// Gson skips transient fields, so only name and phone are written; with nothing selected
		// the result is "[]".
		setResult(RESULT_OK, new Intent().putExtra("PhoneData", new Gson().toJson(selected)));
		finish();
	}
}
