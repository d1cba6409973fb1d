/*
 * Validates each sample's data buffer, then passes it to the subclass's decode method; read is
 * final, so no subclass can skip the checks.
 */
package app.decoder;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.Assertions;

import java.nio.ByteBuffer;

public abstract class ByteBufferReader implements BufferReader{

    @Override
    public final Metadata read(SampleHolder sampleHolder) {
        // A failed check throws before decode runs. Position 0 and array offset 0 let decode treat
        // buffer.array() index 0 as the first byte of the sample.
        ByteBuffer buffer = Assertions.checkNotNull(sampleHolder.data);
        Assertions.checkArgument(buffer.position() == 0);
        Assertions.checkArgument(buffer.hasArray());
        Assertions.checkArgument(buffer.arrayOffset() == 0);

        return decode(sampleHolder, buffer);
    }

    protected abstract Metadata decode(SampleHolder sampleHolder, ByteBuffer buffer);
}
