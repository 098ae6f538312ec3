/*
 * Binds contacts into list rows, each with a name, a default head image, a checkbox and an
 * optional letter header. The constructor sorts the given list in place using PhoneData's natural
 * ordering, and the header logic and section lookups all read that sorted list by position.
 * Tapping a row toggles its checkbox, and the checkbox listener writes the choice back into the
 * item. Section numbers are first-character codes, found by a linear scan.
 */
package tml.intelligence.android.intelligencefactory.Adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.kymjs.kjframe.widget.AdapterHolder;
import org.kymjs.kjframe.widget.KJAdapter;

import tml.intelligence.android.intelligencefactory.R;
import tml.intelligence.android.intelligencefactory.Response.PhoneData;

/**
 * Contact list adapter with selectable entries and alphabetical section headers.
 */
public class ContactAdapter extends KJAdapter<PhoneData> implements SectionIndexer {

    /**
     * The list passed to the constructor, sorted in place; headers and section lookups index it by
     * adapter position.
     */
    private ArrayList<PhoneData> datas;


    public ContactAdapter(AbsListView view, ArrayList<PhoneData> mDatas) {
        super(view, mDatas, R.layout.item_list_contact);
        datas = mDatas;
        // A null input becomes an empty list, so sorting and the later lookups never dereference
        // null.
        if (null == datas) {
            datas = new ArrayList<>();
        }
        // Headers rely on this order: each entry is compared only with its predecessor, so
        // unsorted data would show the same letter's header more than once.
        Collections.sort(datas);
    }

    @Override
    public void convert(AdapterHolder holder, final PhoneData item, boolean isScrolling, int position) {
        holder.setText(R.id.contact_title, item.getName());

        ImageView head = holder.getView(R.id.contact_head);

        if (isScrolling) {
            head.setImageResource(R.drawable.default_head_rect);

        } else {
            head.setImageResource(R.drawable.default_head_rect);
        }

        TextView catalog = holder.getView(R.id.contact_catalog);
        TextView line = holder.getView(R.id.contact_line);
        final CheckBox checkBox = holder.getView(R.id.check_I_agree);
        LinearLayout content = holder.getView(R.id.contact_content);

        // A click anywhere in the content area flips the checkbox, which in turn fires the change
        // listener below.
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }
        });

        // The selection is kept in the item, not the view, so it can be restored when a recycled
        // row is bound again: the state is set once this item's listener replaces the previous one.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

                if (isChecked) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }

            }
        });
        checkBox.setChecked(item.isSelected());


        // Show the section header only when the first letter changes from the previous entry
        if (position == 0) {
            // The first row always shows a header: its text is "#" when the name is exactly "#",
            // and the first character otherwise.
            if ("#".equals(datas.get(position).getName())) {
                catalog.setVisibility(View.VISIBLE);
                catalog.setText("#");
                line.setVisibility(View.VISIBLE);
            } else {
                catalog.setVisibility(View.VISIBLE);
                catalog.setText("" + item.getFirstChar());
                line.setVisibility(View.VISIBLE);
            }

        } else {
            PhoneData lastItem = datas.get(position - 1);
            // For sorted names "Alex", "Anna", "Ben", this shows "A" at position 0, hides the
            // header at 1, and shows "B" at 2.
            if (item.getFirstChar() != lastItem.getFirstChar()) {
                catalog.setVisibility(View.VISIBLE);
                catalog.setText("" + item.getFirstChar());
                line.setVisibility(View.VISIBLE);
            } else {
                catalog.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * This overload is empty; all binding happens in the position-aware overload.
     */
    @Override
    public void convert(AdapterHolder holder, PhoneData item, boolean isScrolling) {

    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < this.getCount(); i++) {
            // The section is matched as a character code, so section 66 matches first character
            // 'B'. The first matching position is returned, or -1 if no entry starts with that
            // character.
            if (datas.get(i).getFirstChar() == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the first character's code, so 'A' gives 65. A position outside the list throws
        // IndexOutOfBoundsException.
        return datas.get(position).getFirstChar();
    }
}
