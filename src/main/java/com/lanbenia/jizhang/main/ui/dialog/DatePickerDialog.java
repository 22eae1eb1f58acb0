/*
 * Shows a date picker as a dialog fragment with no title. newInstance stores the start date in the
 * arguments and the listener in a field. onCreateView sets the picker from those arguments and
 * wires the two buttons. Each button calls the listener before dismiss, so onDoneClick can still
 * read getSelectedDate from the live picker.
 */
package com.lanbenia.jizhang.main.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.lanbenia.jizhang.R;

import java.util.Calendar;

/**
 * Picks a day (year, month, day of month).
 */
public class DatePickerDialog extends BaseDialogFragment {

    /**
     * Argument keys for the start date, written by newInstance and read back in onCreateView.
     */
    private static final String YEAR = "YEAR";
    private static final String MONTH = "MONTH";
    private static final String DAY = "DAY";

    /**
     * Set in onCreateView, so getSelectedDate works only once the view exists.
     */
    private DatePicker mDatePicker;

    /**
     * @param mode   0, the only mode: year, month and day
     * @param month0 month counted from 0, as in Calendar.MONTH
     */
    public static DatePickerDialog newInstance(int mode, ActionListener listener, int year, int month0, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        Bundle args = new Bundle();
        args.putInt(YEAR, year);
        args.putInt(MONTH, month0);
        args.putInt(DAY, dayOfMonth);
        dialog.setArguments(args);
        // The listener is kept in a field, not in the arguments, so a dialog rebuilt from its
        // arguments alone has none; the button handlers check for null.
        dialog.mActionListener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because the style must be set before the dialog is built.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        mDatePicker = view.findViewById(R.id.date_picker);
        mDatePicker.updateDate(getArguments().getInt(YEAR), getArguments().getInt(MONTH), getArguments().getInt(DAY));
        view.findViewById(R.id.btn_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onDoneClick(DatePickerDialog.this);
                }
                dismiss();
            }
        });
        view.findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActionListener != null) {
                    mActionListener.onCancelClick(DatePickerDialog.this);
                }
                dismiss();
            }
        });
        return view;
    }

    /**
     * Calendar is cleared first, so every field other than year, month and day is zero. The result
     * is midnight at the start of the picked day in the default time zone. The month stays
     * 0-based, so 11 means December.
     */
    public Calendar getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        return calendar;
    }
}
