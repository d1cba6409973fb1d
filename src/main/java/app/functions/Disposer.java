package app.functions;

import kotlin.Function;

/**
 * Marker type with no methods of its own beyond Function.
 */
public interface Disposer extends Function {}
