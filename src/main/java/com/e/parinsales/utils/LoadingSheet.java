/*
 * Shows a non-cancelable bottom sheet carrying a single message text while some work runs. The one
 * dialog built in the constructor is reused by every show and hide call.
 */
package com.e.parinsales.utils;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.e.parinsales.R;

/**
 * Built once in the constructor; each show sets the message, and hide may be called whether or not
 * the sheet is showing.
 */
public class LoadingSheet {
    private BottomSheetDialog loadingSheet;
    private AppCompatTextView textLoadingMessage;

    public LoadingSheet(AppCompatActivity context) {
        loadingSheet = new BottomSheetDialog(context);
        // With this root supplied, inflate returns the FrameLayout with the layout attached inside
        // it, and findViewById below searches that wrapper.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_sheet, new FrameLayout(context));
        loadingSheet.setContentView(view);

        if(loadingSheet.getWindow() != null)
            loadingSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        textLoadingMessage = view.findViewById(R.id.text_loading_message);
        // Not cancelable, so back presses and outside taps leave it up, and only hide removes it.
        loadingSheet.setCancelable(false);
    }

    public void show(String message) {
        textLoadingMessage.setText(message);
        loadingSheet.show();
    }

    public void hide() {
        loadingSheet.dismiss();
    }
}
