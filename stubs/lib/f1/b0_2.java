// Stands in for media3's MediaItem (androidx.media3, not on Maven Central): b() is fromUri.
package f1;

import android.net.Uri;

public class b0_2 {
    public final Uri uri;

    private b0_2(Uri uri) {
        this.uri = uri;
    }

    public static b0_2 b(String uri) {
        return new b0_2(Uri.parse(uri));
    }
}
