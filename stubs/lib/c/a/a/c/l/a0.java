// Stands in for the AMap search SDK's RouteSearch (no route service here): a() answers a drive
// route query with one path made of the straight segment from start to end, through the listener
// set with b(), on the main thread; code 1000 on success.
package c.a.a.c.l;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import c.a.a.c.d.b_2;

public class a0 {
    private static final int INVALID_PARAMS = 1901;

    /** a drive, b bus, c walk, d ride results. */
    public interface f_2 {
        void a(m result, int code);

        void b(c.a.a.c.l.b_2 result, int code);

        void c(l0 result, int code);

        void d(t result, int code);
    }

    public static class d_2 {
        final b_2 from;
        final b_2 to;

        public d_2(b_2 from, b_2 to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class c_2 {
        final d_2 fromAndTo;

        public c_2(d_2 fromAndTo, int mode, List<b_2> passedByPoints, List<List<b_2>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    private f_2 listener;

    public a0(Context context) {
    }

    public void b(f_2 listener) {
        this.listener = listener;
    }

    public void a(c_2 query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            d_2 fromAndTo = query == null ? null : query.fromAndTo;
            if (fromAndTo == null || fromAndTo.from == null || fromAndTo.to == null) {
                listener.a(null, INVALID_PARAMS);
                return;
            }
            DriveStep step = new DriveStep(Arrays.asList(fromAndTo.from, fromAndTo.to));
            i_2 path = new i_2(Collections.singletonList(step));
            listener.a(new m(fromAndTo.from, fromAndTo.to, Collections.singletonList(path)), 1000);
        });
    }
}
