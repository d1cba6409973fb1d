/*
 * One-argument function type over Object that declares no checked exceptions.
 */
package app.functions;

public interface Function extends kotlin.Function {
    Object apply(Object value);
}
