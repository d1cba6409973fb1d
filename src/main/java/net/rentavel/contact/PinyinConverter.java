/*
 * Converts text to pinyin one character at a time through a single shared converter. The output
 * format is fixed once, in the private constructor, and every caller reuses it.
 */
package net.rentavel.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of a name (pinyin4j): each Han character gives its first reading in lower case without
 * tone, any other character is copied as is.
 */
public class PinyinConverter {
	private static final PinyinConverter instance = new PinyinConverter();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinConverter() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	public static PinyinConverter getInstance() {
		return instance;
	}

	/**
	 * Text must not be null. Readings are joined with no separator. If a character's readings come
	 * back as [a, b], it contributes a. A null or empty array, or a format error, copies the
	 * character unchanged, so digits and Latin letters pass straight through.
	 */
	public String convert(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination ignored) {
			}
			sb.append(pinyins != null && pinyins.length > 0 ? pinyins[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
