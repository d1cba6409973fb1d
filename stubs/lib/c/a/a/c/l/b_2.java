// Stands in for the AMap search SDK's BusRouteResult (the code searches drive routes only, so none is
// ever made).
package c.a.a.c.l;

public class b_2 {
}
