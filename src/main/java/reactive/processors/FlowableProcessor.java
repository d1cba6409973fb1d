package reactive.processors;

import reactive.streams.StreamProcessor;

/**
 * Both a source of events and a processor of them.
 */
public interface FlowableProcessor extends EventSource, StreamProcessor {
}
