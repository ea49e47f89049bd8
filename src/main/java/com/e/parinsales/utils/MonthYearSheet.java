/*
 * Shows a bottom sheet with a month picker and a year picker, and delivers the chosen pair to a
 * caller-supplied listener when the select button is tapped. The constructor sets the pickers'
 * ranges and starting values once, and the same dialog and pickers serve every show. Values the
 * user picked therefore remain when the sheet is shown again.
 */
package com.e.parinsales.utils;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.e.parinsales.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Opens on the current month and year; the select button passes the picked month as "MM" and year
 * as "yyyy" to the listener, which is expected to dismiss the sheet.
 */
public class MonthYearSheet {
    private BottomSheetDialog monthYearSheet;
    private OnMonthYearSelectedListener onMonthYearSelectedListener;

    public interface OnMonthYearSelectedListener {
        void onSelected(BottomSheetDialog sheet, String month, String year);
    }

    public MonthYearSheet(AppCompatActivity context) {
        monthYearSheet = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_month_year_sheet, new FrameLayout(context));
        monthYearSheet.setContentView(view);

        if(monthYearSheet.getWindow() != null)
            monthYearSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        Calendar calendar = Calendar.getInstance();
        final NumberPicker pickerMonth = view.findViewById(R.id.picker_month);
        pickerMonth.setMinValue(1);
        pickerMonth.setMaxValue(12);
        // Calendar.MONTH counts from 0, so the +1 maps January's 0 onto picker value 1, matching
        // the 1 to 12 range.
        pickerMonth.setValue(calendar.get(Calendar.MONTH) + 1);
        final NumberPicker pickerYear = view.findViewById(R.id.picker_year);
        pickerYear.setMinValue(2000);
        // Years run from 2000 to one past the current year, so in a year Y the picker offers 2000
        // through Y+1 and starts on Y.
        pickerYear.setMaxValue(calendar.get(Calendar.YEAR) + 1);
        pickerYear.setValue(calendar.get(Calendar.YEAR));

        view.findViewById(R.id.button_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locale.US keeps "%02d" in Latin digits whatever the device locale, so March (3)
                // becomes "03". String.valueOf of an int likewise gives "2021". With no listener
                // set the tap does nothing.
                if(onMonthYearSelectedListener != null)
                onMonthYearSelectedListener.onSelected(monthYearSheet, String.format(Locale.US, "%02d", pickerMonth.getValue()), String.valueOf(pickerYear.getValue()));
            }
        });
    }

    public void setOnMonthYearSelectedListener(OnMonthYearSelectedListener onMonthYearSelectedListener) {
        this.onMonthYearSelectedListener = onMonthYearSelectedListener;
    }

    public void show() {
        monthYearSheet.show();
    }
}
