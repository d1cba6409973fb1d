/*
 * Orders section labels alphabetically, placing "#" after every other label.
 */
package net.rentavel.contact;

import java.util.Comparator;

public class SectionTitleComparator implements Comparator<String> {
	@Override
	public int compare(String lhs, String rhs) {
		if (rhs.equals("#")) {
			return lhs.equals("#") ? 0 : -1;
		} else if (lhs.equals("#")) {
			return 1;
		} else {
			return lhs.compareTo(rhs);
		}
	}
}
