package reactive.processors;

import org.reactivestreams.Processor;

/**
 * Both a source of events and a processor of them.
 */
public interface FlowableProcessor extends EventSource, Processor {
}
