// Stands in for the AMap map SDK's BitmapDescriptor: the bitmap a marker or the location dot is
// drawn with.
package c.a.a.b.q;

import android.graphics.Bitmap;

public class f_2 {
    final Bitmap bitmap;

    f_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
