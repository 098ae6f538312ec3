package tml.intelligence.android.intelligencefactory.Response;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * One phone contact, ordered by the letter its name starts with, then by name.
 */
public class PhoneData implements Comparable<PhoneData> {
	private String name;
	private String phone;
	private transient char firstChar;
	private transient boolean selected;

	public PhoneData(String name, String phone) {
		this.name = name;
		this.phone = phone;
		char first = TextUtils.isEmpty(name) ? '#' : name.charAt(0);
		// A Chinese character starts with the initial of its pinyin.
		String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
		if (pinyin != null && pinyin.length > 0) {
			first = pinyin[0].charAt(0);
		}
		first = Character.toUpperCase(first);
		firstChar = first >= 'A' && first <= 'Z' ? first : '#';
	}

	public String getName() {
		return name;
	}

	public char getFirstChar() {
		return firstChar;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(PhoneData other) {
		return firstChar != other.firstChar ? firstChar - other.firstChar : name.compareTo(other.name);
	}
}
