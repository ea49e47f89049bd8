/*
 * Builds a non-cancelable bottom sheet from the success layout, with a message text and an action
 * button whose label can be changed. The constructor creates the dialog once, and each call to
 * show reuses it. Callers set the message, the button text and an OnActionListener, then call
 * show. A button tap passes the dialog to the listener, which is expected to dismiss it or move
 * on, since the user cannot close it.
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

public class SuccessSheet {

    private BottomSheetDialog successSheet;
    private OnActionListener onActionListener;
    private AppCompatButton buttonSuccessAction;
    private AppCompatTextView textSuccessMessage;

    public interface OnActionListener {
        void onAction(BottomSheetDialog sheet);
    }

    public SuccessSheet(AppCompatActivity context) {
        successSheet = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_success_sheet, new FrameLayout(context));
        successSheet.setContentView(view);

        // Makes the bottom sheet container transparent so the layout's background shows; skipped
        // when the dialog has no window.
        if(successSheet.getWindow() != null)
            successSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        view.findViewById(R.id.button_success_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the listener may be set after construction; with none set,
                // taps do nothing.
                if(onActionListener != null)
                onActionListener.onAction(successSheet);
            }
        });
        // The same button is looked up again and kept, so setActionText can relabel it.
        buttonSuccessAction = view.findViewById(R.id.button_success_action);
        textSuccessMessage = view.findViewById(R.id.text_success_message);
        // Back press and outside touches do not close the sheet.
        successSheet.setCancelable(false);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setActionText(String text) {
        // findViewById gives null if the layout lacks the id, and the text is then ignored.
        if(buttonSuccessAction != null)
            buttonSuccessAction.setText(text);
    }

    public void setSuccessMessage(String message) {
        // As with the button, a missing message view makes this call do nothing.
        if(textSuccessMessage != null)
            textSuccessMessage.setText(message);
    }

    public void show() {
        successSheet.show();
    }
}
