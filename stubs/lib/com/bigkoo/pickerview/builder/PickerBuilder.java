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

    public B setOutsideColor(int color) {
        options.outsideColor = color;
        return self();
    }

    public B setTitleText(String text) {
        options.titleText = text;
        return self();
    }

    public B setTitleSize(int size) {
        options.titleSize = size;
        return self();
    }

    public B setTitleColor(int color) {
        options.titleColor = color;
        return self();
    }

    public B setCancelText(String text) {
        options.cancelText = text;
        return self();
    }

    public B setCancelColor(int color) {
        options.cancelColor = color;
        return self();
    }

    public B setSubmitText(String text) {
        options.submitText = text;
        return self();
    }

    public B setSubmitColor(int color) {
        options.submitColor = color;
        return self();
    }

    public B setButtonTextSize(int size) {
        options.buttonTextSize = size;
        return self();
    }

    public B setSelectedTextColor(int color) {
        options.selectedTextColor = color;
        return self();
    }

    public B setLineSpacing(float multiplier) {
        options.lineSpacing = multiplier;
        return self();
    }

    public B setDividerColor(int color) {
        options.dividerColor = color;
        return self();
    }
}
