package app.functions;

import base.BaseFunction;

/**
 * Two-argument mapping that may throw any Throwable.
 */
public interface BiFunction extends BaseFunction {
    Object apply(Object value1, Object value2) throws Throwable;
}
