// Stands in for CameraScan's AnalyzeResult (com.github.jenly1314:camera-scan; Maven Central serves it
// but not its dependencies logx and androidx.camera): holds only the result, getResult().
package com.king.camera.scan;

public class AnalyzeResult<T> {
    private final T result;

    public AnalyzeResult(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
