// Stands in for the marker interface the app/functions types extend (from a library left out of
// the build); it has no members.
package base;

public interface BaseFunction {}
