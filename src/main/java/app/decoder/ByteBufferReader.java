package app.decoder;

import f1.e0_2;

import java.nio.ByteBuffer;

public abstract class ByteBufferReader implements BufferReader{

    @Override
    public final e0_2 read(SampleHolder sampleHolder) {
        // Requires the sample data to be an array-backed buffer read from its start: position 0
        // and array offset 0. All checks run before decode sees the buffer.
        ByteBuffer buffer = (ByteBuffer) i1.a_2.e(sampleHolder.d);
        i1.a_2.a(buffer.position() == 0);
        i1.a_2.a(buffer.hasArray());
        i1.a_2.a(buffer.arrayOffset() == 0);

        return decode(sampleHolder, buffer);
    }

    protected abstract e0_2 decode(SampleHolder sampleHolder, ByteBuffer buffer);
}
