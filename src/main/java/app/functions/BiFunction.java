/*
 * Two-argument function type over Object that may throw any Throwable.
 */
package app.functions;

import kotlin.Function;

public interface BiFunction extends Function {
    Object apply(Object value1, Object value2) throws Throwable;
}
