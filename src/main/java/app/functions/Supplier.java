package app.functions;

import base.BaseFunction;

/**
 * Each function type here only extends BaseFunction; Supplier adds get().
 */
public interface Supplier extends BaseFunction {
    Object get();
}
