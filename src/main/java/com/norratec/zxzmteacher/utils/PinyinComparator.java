/*
 * Orders students by their upper-cased sort letters, grouping entries whose letters are null,
 * empty or # after all others.
 */
package com.norratec.zxzmteacher.utils;

import com.norratec.zxzmteacher.entity.SubHomeworkInfo;

import java.util.Comparator;

/**
 * 按拼音首字母（sortLetters）排列学生：A 到 Z，“#”（首字母不是英文字母）和未设首字母的排在最后
 */
public class PinyinComparator implements Comparator<SubHomeworkInfo> {

	@Override
	public int compare(SubHomeworkInfo o1, SubHomeworkInfo o2) {
		String l1 = letters(o1);
		String l2 = letters(o2);
		boolean other1 = l1.equals("#");
		boolean other2 = l2.equals("#");
		if (other1 || other2) {
			// Two such entries compare equal; otherwise the # entry goes after, so B comes before
			// #.
			return other1 == other2 ? 0 : (other1 ? 1 : -1);
		}
		// Plain string order, so values with several letters compare char by char.
		return l1.compareTo(l2);
	}

	private static String letters(SubHomeworkInfo info) {
		String letters = info == null ? null : info.getSortLetters();
		return letters == null || letters.length() == 0 ? "#" : letters.toUpperCase();
	}
}
