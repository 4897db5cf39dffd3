/*
 * Shows an AlertDialog built from either an inflated layout or a plain message, with up to three
 * buttons whose handlers decide whether the dialog closes. newInstance puts the layout, title and
 * message into the fragment arguments. The chained setters keep button labels and listeners in
 * fields, so they must be called on the instance before it is shown. onCreateDialog builds the
 * dialog with placeholder buttons, and onStart then replaces each button's click handling so that
 * a listener returning false keeps the dialog open.
 */
package pl.ralmevia.five.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import pl.ralmevia.five.R;

public class CustomDialogFragment extends DialogFragment {

    public static final String DEFAULT_TAG = "CustomDialogFragment";

    public static final String INT_LAYOUT_ARGUMENT = "INT_LAYOUT_ARGUMENT";
    public static final String STRING_TITLE_ARGUMENT = "STRING_TITLE_ARGUMENT";
    public static final String STRING_MESSAGE_ARGUMENT = "STRING_MESSAGE_ARGUMENT";

    /**
     * Called once the layout is inflated and before it is set on the builder, so it can fill in or
     * wire up the custom view.
     */
    private OnViewListener viewListener;
    /**
     * A label of 0 means that button is not shown. The setters never store 0, so calling one
     * always adds its button.
     */
    private int positiveStringResId;
    private int negativeStringResId;
    private int neutralStringResId;
    private OnClickListener positiveClickListener;
    private OnClickListener negativeClickListener;
    private OnClickListener neutralClickListener;

    /**
     * The inflated layout handed to every click listener; it stays null when the dialog shows a
     * message.
     */
    private View view;

    public CustomDialogFragment setViewListener(OnViewListener viewListener) {
        this.viewListener = viewListener;
        return this;
    }

    public CustomDialogFragment setPositiveClickListener(@StringRes int positiveStringResId, OnClickListener positiveClickListener) {
        // Ids of 0 or less fall back to a default label, here and in the two setters below. For
        // example, setPositiveClickListener(0, l) still shows a yes button.
        this.positiveStringResId = positiveStringResId > 0 ? positiveStringResId : R.string.yes;
        this.positiveClickListener = positiveClickListener;
        return this;
    }

    public CustomDialogFragment setNegativeClickListener(@StringRes int negativeStringResId, OnClickListener negativeClickListener) {
        this.negativeStringResId = negativeStringResId > 0 ? negativeStringResId : R.string.no;
        this.negativeClickListener = negativeClickListener;
        return this;
    }

    public CustomDialogFragment setNeutralClickListener(@StringRes int neutralStringResId, OnClickListener neutralClickListener) {
        this.neutralStringResId = neutralStringResId > 0 ? neutralStringResId : R.string.cancel;
        this.neutralClickListener = neutralClickListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A missing layout key reads as 0, which selects message mode below.
        int layout = getArguments().getInt(INT_LAYOUT_ARGUMENT);
        String title = getArguments().getString(STRING_TITLE_ARGUMENT);
        String message = getArguments().getString(STRING_MESSAGE_ARGUMENT);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (layout > 0) {
            view = getActivity().getLayoutInflater().inflate(layout, null);
            if (viewListener != null) {
                viewListener.onView(this, view);
            }
            builder.setView(view);
        } else {
            // Without a layout the message is required, so an empty one fails here rather than
            // showing a blank dialog.
            if (TextUtils.isEmpty(message)) {
                throw new IllegalArgumentException("custom dialog fragment must have a layout or a message!");
            }
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        // real click handling is attached in onStart so the dialog can stay open
        if (positiveStringResId > 0) {
            // The empty handler only makes the builder create the button; onStart attaches the
            // behaviour.
            builder.setPositiveButton(positiveStringResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        }

        if (negativeStringResId > 0) {
            builder.setNegativeButton(negativeStringResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        }

        if (neutralStringResId > 0) {
            builder.setNeutralButton(neutralStringResId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The buttons exist only once super.onStart has shown the dialog, which is why they are
        // looked up here and not in onCreateDialog.
        AlertDialog dialog = (AlertDialog) getDialog();

        if (positiveStringResId > 0) {
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the button simply closes the dialog.
                    boolean dismiss = true;
                    if (positiveClickListener != null) {
                        dismiss = positiveClickListener.onClick(CustomDialogFragment.this, view);
                    }
                    if (dismiss) {
                        getDialog().dismiss();
                    }
                }
            });
        }

        if (negativeStringResId > 0) {
            Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean cancel = true;
                    if (negativeClickListener != null) {
                        cancel = negativeClickListener.onClick(CustomDialogFragment.this, view);
                    }
                    if (cancel) {
                        // The negative button cancels instead of dismissing, so the dialog's
                        // cancel handling also runs.
                        getDialog().cancel();
                    }
                }
            });
        }

        if (neutralStringResId > 0) {
            Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean dismiss = true;
                    if (neutralClickListener != null) {
                        dismiss = neutralClickListener.onClick(CustomDialogFragment.this, view);
                    }
                    if (dismiss) {
                        getDialog().dismiss();
                    }
                }
            });
        }
    }

    /**
     * Pass 0 as layoutResId to show the message instead; an empty title leaves the dialog without
     * one.
     */
    public static CustomDialogFragment newInstance(@LayoutRes int layoutResId, String title, String message) {

        CustomDialogFragment dialogFragment = new CustomDialogFragment();

        Bundle args = new Bundle();
        args.putInt(INT_LAYOUT_ARGUMENT, layoutResId);
        args.putString(STRING_TITLE_ARGUMENT, title);
        args.putString(STRING_MESSAGE_ARGUMENT, message);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    public interface OnViewListener {
        void onView(CustomDialogFragment customDialogFragment, View view);
    }

    /**
     * Return true to close the dialog after the click, or false to keep it open, for example while
     * input in the custom view is invalid.
     */
    public interface OnClickListener {
        boolean onClick(CustomDialogFragment customDialogFragment, View view);
    }
}
