package net.rentavel.contact;

import org.json.JSONObject;

/**
 * Internal rendered contact-list entry.
 */
public class ContactItem {
	/**
	 * The section is one upper-case letter or "#", set from the label's pinyin. json is the
	 * caller's own payload and is handed back to the click listener. selected starts false and is
	 * toggled on click.
	 */
	private String name;
	private String section;
	private JSONObject json;
	private boolean selected;

	/**
	 * Returns the primary display name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the sort section label.
	 */
	public String getSection() {
		return section;
	}

	/**
	 * Returns the backing contact payload.
	 */
	public JSONObject getJson() {
		return json;
	}

	/**
	 * Returns whether the item is currently selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Stores the display name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Updates the selection state.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Stores the section label.
	 */
	public void setSection(String section) {
		this.section = section;
	}

	/**
	 * Attaches the original contact payload.
	 */
	public void setJson(JSONObject json) {
		this.json = json;
	}
}
