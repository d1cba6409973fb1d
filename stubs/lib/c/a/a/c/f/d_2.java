// Stands in for the AMap search SDK's GeocodeSearch: a() reverse-geocodes the query's point through
// android.location.Geocoder and hands the result to the listener (b()) on the main thread, code
// 1000 on success.
package c.a.a.c.f;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.b_2;

public class d_2 {

    public interface a_2 {
        void a(g_2 result, int code);

        void b(c_2 result, int code);
    }

    private final Context context;
    private a_2 listener;

    public d_2(Context context) {
        this.context = context;
    }

    public void b(a_2 listener) {
        this.listener = listener;
    }

    public void a(f_2 query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Address found = b_2.getAddress(context, query.point.getLatitude(), query.point.getLongitude());
            e_2 address = new e_2();
            if (found != null) {
                address.province = b_2.text(found.getAdminArea());
                address.city = b_2.text(found.getLocality() != null ? found.getLocality() : found.getSubAdminArea());
                address.district = b_2.text(found.getSubLocality());
                if (found.getFeatureName() != null) {
                    address.pois.add(new c.a.a.c.d.c_2(found.getFeatureName()));
                }
            }
            if (listener != null) {
                listener.a(new g_2(address), 1000);
            }
        });
    }
}
