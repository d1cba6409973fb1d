// The stand-in's own base for the Android-PickerView builders (TimePickerBuilder, OptionsPickerBuilder;
// the library is not served on Maven Central and has no such base): the setters both builders share,
// under the library's names; each setter returns the concrete builder.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class PickerBuilder<B extends PickerBuilder<B>> {
    protected final PickerOptions options = new PickerOptions();

    protected PickerBuilder(Context context) {
        options.context = context;
    }

    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    public B setDecorView(ViewGroup decorView) {
        options.decorView = decorView;
        return self();
    }

    public B setOutSideColor(int color) {
        options.outSideColor = color;
        return self();
    }

    public B setTitleText(String text) {
        options.textContentTitle = text;
        return self();
    }

    public B setTitleSize(int size) {
        options.textSizeTitle = size;
        return self();
    }

    public B setTitleColor(int color) {
        options.textColorTitle = color;
        return self();
    }

    public B setCancelText(String text) {
        options.textContentCancel = text;
        return self();
    }

    public B setCancelColor(int color) {
        options.textColorCancel = color;
        return self();
    }

    public B setSubmitText(String text) {
        options.textContentConfirm = text;
        return self();
    }

    public B setSubmitColor(int color) {
        options.textColorConfirm = color;
        return self();
    }

    public B setSubCalSize(int size) {
        options.textSizeSubmitCancel = size;
        return self();
    }

    public B setTextColorCenter(int color) {
        options.textColorCenter = color;
        return self();
    }

    public B setLineSpacingMultiplier(float multiplier) {
        options.lineSpacingMultiplier = multiplier;
        return self();
    }

    public B setDividerColor(int color) {
        options.dividerColor = color;
        return self();
    }
}
