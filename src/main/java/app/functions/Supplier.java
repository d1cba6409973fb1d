package app.functions;

import kotlin.Function;

/**
 * Each function type here only extends Function; Supplier adds get().
 */
public interface Supplier extends Function {
    Object get();
}
