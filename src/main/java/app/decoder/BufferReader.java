package app.decoder;

import f1.e0_2;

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
    e0_2 read(SampleHolder sampleHolder);
}
