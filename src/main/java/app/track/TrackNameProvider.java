package app.track;

import androidx.media3.common.Format;

/**
 * Supplies the name shown for a track's format.
 */
public interface TrackNameProvider {


    /**
     * Returns the name for a given format.
     */
    String getName(Format format);
}
