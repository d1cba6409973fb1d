// Stands in for the AMap map SDK's BitmapDescriptorFactory: c() is fromBitmap.
package c.a.a.b.q;

import android.graphics.Bitmap;

public class h_2 {
    public static f_2 c(Bitmap bitmap) {
        return new f_2(bitmap);
    }
}
