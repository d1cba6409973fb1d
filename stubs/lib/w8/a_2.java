// Stands in for the camera scan library's AnalyzeResult (CameraScan): a() is the result.
package w8;

public class a_2<T> {
    private final T result;

    public a_2(T result) {
        this.result = result;
    }

    public T a() {
        return result;
    }
}
