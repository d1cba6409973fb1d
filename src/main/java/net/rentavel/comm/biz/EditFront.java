/*
 * Inflates an input layout and adjusts its EditText from XML attributes: hint, a coded input type,
 * a maximum length, left and top margins, height, and whether the divider line shows. Attributes
 * that are not set leave the layout's values untouched.
 */
package net.rentavel.comm.biz;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.rentavel.comm.R;

import net.rentavel.comm.util.StringUtil;

public class EditFront extends LinearLayout {

    public EditFront(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.wedgit_edit_front, this, true);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditFront);
        String hint = a.getString(R.styleable.EditFront_hint);
        // -1 marks an absent inputType; 0 selects email text, 1 phone, 2 password, and any other
        // value changes nothing.
        int inputType = a.getInt(R.styleable.EditFront_inputType, -1);
        // A missing value and 0 both mean no length limit.
        int maxLength = a.getInteger(R.styleable.EditFront_maxLength, 0);
        // -1 is the "not set" value for the three dimensions, so an explicit -1px in XML is
        // treated as absent.
        int marginLeft = a.getDimensionPixelOffset(R.styleable.EditFront_marginLeft, -1);
        int marginTop = a.getDimensionPixelOffset(R.styleable.EditFront_marginTop, -1);
        int inputHeight = a.getDimensionPixelOffset(R.styleable.EditFront_inputHeight, -1);
        boolean showLine = a.getBoolean(R.styleable.EditFront_show_line, true);
        a.recycle();

        EditText editText = findViewById(R.id.et);
        if (!StringUtil.isEmpty(hint)) {
            editText.setHint(hint);
        }
        if (inputType >= 0) {
            int type = 0;
            switch (inputType) {
                case 0:
                    type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                    editText.setInputType(type);
                    break;
                case 1:
                    type = InputType.TYPE_CLASS_PHONE;
                    editText.setInputType(type);
                    break;
                case 2:
                    type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                    editText.setInputType(type);
                    break;
            }
        }
        if (maxLength > 0) {
            // setFilters replaces any filters the inflated EditText already has with this single
            // length filter.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        if (marginLeft != -1 || marginTop != -1 || inputHeight != -1) {
            // The cast requires the EditText's parent in the inflated layout to be a LinearLayout;
            // any other parent makes it throw ClassCastException.
            LinearLayout.LayoutParams editLayoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
            if (marginLeft != -1) {
                editLayoutParams.leftMargin = marginLeft;
            }
            if (marginTop != -1) {
                editLayoutParams.topMargin = marginTop;
            }
            if (inputHeight != -1) {
                editLayoutParams.height = inputHeight;
            }
            // Setting the params back makes the new margins and height take effect on the next
            // layout pass.
            editText.setLayoutParams(editLayoutParams);
        }


        if (!showLine) {
            // GONE rather than INVISIBLE, so the line takes no space.
            findViewById(R.id.line).setVisibility(GONE);
        }
    }
}
