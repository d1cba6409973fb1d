/*
 * Orders rows by section with "#" last; rows in one section compare equal, so a stable sort keeps
 * their input order.
 */
package net.rentavel.contact;

import java.util.Comparator;

public class ContactComparator implements Comparator<ContactItem> {
	@Override
	public int compare(ContactItem lhs, ContactItem rhs) {
		if (rhs.getSection().equals("#")) {
			return lhs.getSection().equals("#") ? 0 : -1;
		} else if (lhs.getSection().equals("#")) {
			return 1;
		} else {
			return lhs.getSection().compareTo(rhs.getSection());
		}
	}
}
