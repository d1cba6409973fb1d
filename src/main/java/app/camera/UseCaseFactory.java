/*
 * Base factory whose three methods each build the passed CameraX builder unchanged; a subclass
 * overrides one to adjust the builder first and then calls the super method.
 */
package app.camera;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;

import androidx.camera.core.Preview;

/**
 * 构建相机功能类的工厂类
 */
public abstract class UseCaseFactory {

    public Preview buildPreview(Preview.Builder builder) {
        return builder.build();
    }

    public ImageCapture buildImageCapture(ImageCapture.Builder builder) {
        return builder.build();
    }

    public ImageAnalysis buildImageAnalysis(ImageAnalysis.Builder builder) {
        return builder.build();
    }
}
