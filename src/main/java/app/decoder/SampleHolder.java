package app.decoder;

import l1.j_2;

/**
 * Carries one input sample together with its timestamp, timeUs, for a BufferReader.
 */
public final class SampleHolder extends j_2 {

  public long timeUs;

  /** Creates a new SampleHolder. */
  public SampleHolder() {
    super(1);
  }
}
