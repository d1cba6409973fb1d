/*
 * Builds a use-case factory whose preview builder first gets the given target rotation and then
 * builds as the parent does; a rotation of -1 leaves the builder's default rotation.
 */
package app.camera;

import android.content.Context;

import androidx.camera.core.Preview;

/**
 * 构建相机功能类的工厂类
 */
public abstract class UseCaseFactories {
    public static UseCaseFactory create(final Context context, final int rotation) {
        return new DefaultUseCaseFactory(context) {
            @Override
            public Preview buildPreview(Preview.Builder builder) {
                // -1 表示保留默认值
                if (rotation != -1) {
                    builder.setTargetRotation(rotation);
                }
                return super.buildPreview(builder);
            }
        };
    }
}
