package app.decoder;

import androidx.media3.common.Metadata;

/**
 * Turns one sample holder into parsed output; each implementation chooses how to read it.
 */
public interface BufferReader {
    /**
     * 从给定的输入缓冲区中读取数据。
     *
     * @param sampleHolder 要解析的源示例。
     * @return 已解析的输出
     */
    Metadata read(SampleHolder sampleHolder);
}
