/*
 * Callback that receives one list of loaded data items.
 */
package net.rentavel.comm.pulltorefresh;

import java.util.List;

public interface DataCallback {
    void onDataLoaded(List data);
}
