package app.functions;

import base.BaseFunction;

/**
 * Single-argument mapping; unlike BiFunction it declares no checked exception.
 */
public interface Function extends BaseFunction {
    Object apply(Object value);
}
