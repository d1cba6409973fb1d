package app.track;

import f1.x_2;

/**
 * Supplies the name shown for a track's format.
 */
public interface TrackNameProvider {


    /**
     * Returns the name for a given format.
     */
    String getName(x_2 format);
}
