/*
 * Wraps a DatePickerDialog in a fragment that opens on a given date or on today and hands the
 * chosen day to a listener as a Calendar. show creates, configures and displays the fragment in
 * one call.
 */
package pl.ralmevia.five.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String DEFAULT_TAG = "DatePickerDialogFragment";

    public static final String CALENDAR_DATE_ARGUMENT = "CALENDAR_DATE_ARGUMENT";

    private OnDateSetListener listener;

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (listener != null) {
            Calendar date = Calendar.getInstance();
            date.set(Calendar.YEAR, year);
            date.set(Calendar.MONTH, monthOfYear);
            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            listener.onDateSet(date);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar date = null;
        if (getArguments() != null) {
            date = (Calendar) getArguments().getSerializable(CALENDAR_DATE_ARGUMENT);
        }

        // A missing bundle and a null date both fall back to today.
        if (date == null) {
            date = Calendar.getInstance();
        }

        int year = date.get(Calendar.YEAR);
        int month = date.get(Calendar.MONTH);
        int day = date.get(Calendar.DAY_OF_MONTH);

        return new DatePickerDialog(getContext(), this, year, month, day);
    }

    public interface OnDateSetListener {
        void onDateSet(Calendar calendar);
    }

    public static DatePickerDialogFragment show(FragmentManager fragmentManager, Calendar date, OnDateSetListener listener) {

        if (fragmentManager == null) {
            throw new IllegalArgumentException("fragment manager cannot be null!");
        }

        DatePickerDialogFragment dialogFragment = new DatePickerDialogFragment();

        // The listener lives in a field rather than in the arguments, so only this instance
        // delivers the date to it.
        dialogFragment.listener = listener;

        Bundle bundle = new Bundle();
        // date may be null, in which case onCreateDialog opens on today.
        bundle.putSerializable(CALENDAR_DATE_ARGUMENT, date);
        dialogFragment.setArguments(bundle);

        dialogFragment.show(fragmentManager, DEFAULT_TAG);

        return dialogFragment;
    }
}
