/*
 * Pager keeps the list from getFragments, indexes getTitles by page position, and reports each
 * selection change to onPageSelected.
 */
package net.rentavel.comm.pager;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Pages of a Pager: the fragments and their tab titles in the same order.
 */
public interface PagerSource {
    /* called on setup and on every reload */
    List<Fragment> getFragments();

    String[] getTitles();

    void onPageSelected(int position);
}
