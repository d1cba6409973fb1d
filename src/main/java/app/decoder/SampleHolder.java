/*
 * A decoder input buffer with normal buffer replacement mode and an extra public timeUs field.
 */
package app.decoder;

import androidx.media3.decoder.DecoderInputBuffer;

public final class SampleHolder extends DecoderInputBuffer {

  public long timeUs;

  /** Creates a new SampleHolder. */
  public SampleHolder() {
    super(BUFFER_REPLACEMENT_MODE_NORMAL);
  }
}
