/*
 * Implemented by a host activity to receive the grid's video request.
 */
package net.rentavel.comm.ppgv;

public interface VideoCallback {
    void onVideoRequested();
}
