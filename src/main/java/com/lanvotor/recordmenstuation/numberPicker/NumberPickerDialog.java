/*
 * Dialog wrapping one NumberPicker, whose range and start value are set in the constructor.
 */
package com.lanvotor.recordmenstuation.numberPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.NumberPicker;

/**
 * A dialog holding one NumberPicker; each value the user turns to goes to the listener.
 */
public class NumberPickerDialog extends AlertDialog {
    private NumberPicker numberPicker;

    public NumberPickerDialog(Context context, NumberPicker.OnValueChangeListener listener, int max, int min, int value) {
        super(context);
        numberPicker = new NumberPicker(context);
        numberPicker.setMaxValue(max);
        numberPicker.setMinValue(min);
        numberPicker.setValue(value);
        numberPicker.setOnValueChangedListener(listener);
        setTitle("经期设置");
        setView(numberPicker);
        // A null listener on the positive button only dismisses the dialog. Values therefore reach
        // the caller only through the value-change listener, each time the user turns the picker.
        setButton(BUTTON_POSITIVE, "确定", (OnClickListener) null);
    }

    public NumberPickerDialog setCurrentValue(int value) {
        numberPicker.setValue(value);
        return this;
    }
}
