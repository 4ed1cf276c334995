/*
 * Builds an alert dialog with two number pickers that start at the current month and year. OK
 * passes the chosen month and year to the listener given to the constructor, and Cancel only
 * closes the dialog.
 */
package com.melberio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Lets the user pick a month (1-12) and a year, and hands both to the listener on OK.
 */
public class MonthSelectionDialog extends DialogFragment {
    private MonthYearChangeListener listener;

    public MonthSelectionDialog(MonthYearChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // getShortMonths returns thirteen entries, so the copy keeps the twelve that match picker
        // values 1 to 12, in the current locale's names.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        // Calendar counts months from zero, so adding one matches the picker. For example, March
        // is 2 in Calendar and 3 here.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(2000);
        // Years run from 2000 to one past the current year, so next year can also be picked.
        yearPicker.setMaxValue(currentYear + 1);
        yearPicker.setValue(currentYear);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle("Select Month")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The month passed here is 1-based, unlike Calendar months.
                        listener.onMonthChanged(monthPicker.getValue(), yearPicker.getValue());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
