/*
 * Shared helpers for the order tests: opening a screen for an order id, searching the shown view
 * tree for an exact text, climbing to a list row, and reading an order straight from the stub
 * server.
 */
package net.rentavel.dkxy.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import net.rentavel.dkxy.StandInTest;

/** Helpers of the work order tests: screens of an order, their texts and rows. */
abstract class OrderTest extends StandInTest {

    /** The screen of class, opened for the order id. */
    static <T extends Activity> T open(Class<T> screen, int id) {
        // setup takes the screen through create, start and resume, so its views exist on return.
        return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("id", id)).setup().get();
    }

    /** The shown view with the text, or null. */
    static TextView find(View view, String text) {
        // Depth-first in child order; a view that is not VISIBLE hides its whole subtree, and the
        // text must match in full.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of a list that shows the text. */
    static View row(View root, String text) {
        // The text must be shown inside an AbsListView, or the climb fails.
        View view = find(root, text);
        while (!(view.getParent() instanceof AbsListView)) view = (View) view.getParent();
        return view;
    }

    static JSONObject order(int id) {
        // Returns the server's stored record, so tests read and edit the server state directly.
        return server.find("orders", "id", id);
    }
}
