// Stands in for media3's VideoSize (androidx.media3, not on Maven Central).
package f1;

public class s0_2 {
    public final int width;
    public final int height;

    public s0_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
