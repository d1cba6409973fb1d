package app.functions;

import base.BaseFunction;

/**
 * Marker type with no methods of its own beyond BaseFunction.
 */
public interface Transformer extends BaseFunction {}
