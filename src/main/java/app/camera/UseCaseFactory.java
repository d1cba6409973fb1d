package app.camera;

import androidx.camera.core.f_2;
import androidx.camera.core.s_2;

import preview.PreviewUseCase;

/**
 * 构建相机功能类的工厂类
 */
public abstract class UseCaseFactory {

    public PreviewUseCase buildPreview(PreviewUseCase.Builder builder) {
        return builder.build();
    }

    /**
     * Returns whatever the builder produces; subclasses override these hooks to adjust the builder
     * before building.
     */
    public f_2 buildImageCapture(f_2.c_2 builder) {
        return builder.c();
    }

    public s_2 buildImageAnalysis(s_2.a_2 builder) {
        return builder.c();
    }
}
