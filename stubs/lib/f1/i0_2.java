// Stands in for media3's PlaybackException (androidx.media3, not on Maven Central): a is the error
// code (2000 I/O, 3001 malformed, 4005 unsupported format, 1003 timeout, 1000 unspecified;
// MediaPlayer plays no live windows, so 1002 never comes).
package f1;

public class i0_2 extends Exception {
    public static final int ERROR_CODE_UNSPECIFIED = 1000;
    public static final int ERROR_CODE_TIMEOUT = 1003;
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_PARSING_CONTAINER_MALFORMED = 3001;
    public static final int ERROR_CODE_DECODING_FORMAT_UNSUPPORTED = 4005;

    public final int a;

    public i0_2(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.a = errorCode;
    }
}
