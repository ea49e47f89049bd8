/*
 * Shows a bottom sheet with a failure message and one action button, and hands the button's taps
 * to a caller-supplied OnActionListener. The constructor inflates the layout, makes the sheet's
 * container transparent, and blocks cancelling. Callers then set the texts and the listener and
 * call show, and they may reuse the instance.
 */
package com.e.parinsales.utils;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.e.parinsales.R;

/**
 * Built once in the constructor; back presses and outside taps do not close the sheet, so the
 * action listener must dismiss it.
 */
public class FailureSheet {
    private BottomSheetDialog failureSheet;
    private OnActionListener onActionListener;
    private AppCompatButton buttonFailureAction;
    private AppCompatTextView textFailureMessage;

    public interface OnActionListener {
        void onAction(BottomSheetDialog sheet);
    }

    public FailureSheet(AppCompatActivity context) {
        failureSheet = new BottomSheetDialog(context);
        // With a non-null root, inflate attaches the layout to this new FrameLayout and returns
        // the FrameLayout, so the sheet's content is that wrapper holding the layout.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_failure_sheet, new FrameLayout(context));
        failureSheet.setContentView(view);

        // Clearing design_bottom_sheet's background lets the layout's own background shape show.
        // Without a window the default background stays.
        if(failureSheet.getWindow() != null)
            failureSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        buttonFailureAction = view.findViewById(R.id.button_failure_action);
        buttonFailureAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setOnActionListener may come before or
                // after show. With none set, a tap does nothing and the non-cancelable sheet stays
                // open.
                if(onActionListener != null)
                onActionListener.onAction(failureSheet);
            }
        });
        textFailureMessage = view.findViewById(R.id.text_failure_message);
        failureSheet.setCancelable(false);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setActionText(String text) {
        buttonFailureAction.setText(text);
    }

    public void setFailureMessage(String message) {
        textFailureMessage.setText(message);
    }

    public void show() {
        failureSheet.show();
    }
}
