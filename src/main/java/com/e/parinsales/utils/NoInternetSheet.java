/*
 * Shows a non-cancelable bottom sheet built from the no-internet layout, with a retry button as
 * its only handled control. A caller registers an OnRetryListener and then calls show; a retry tap
 * passes the dialog to the listener so it can dismiss it.
 */
package com.e.parinsales.utils;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.e.parinsales.R;

public class NoInternetSheet {
    private BottomSheetDialog noInternetSheet;
    private OnRetryListener onRetryListener;

    public interface OnRetryListener {
        void onRetry(BottomSheetDialog sheet);
    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }

    /**
     * Each call builds a new dialog and overwrites the stored one, so any retry tap reports the
     * most recent sheet, not necessarily the one tapped.
     */
    public void show(AppCompatActivity context) {
        noInternetSheet = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_no_internet_sheet, new FrameLayout(context));
        noInternetSheet.setContentView(view);

       // Makes the bottom sheet container transparent so the layout's own background shows;
       // skipped when the dialog has no window.
       if(noInternetSheet.getWindow() != null)
       noInternetSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        view.findViewById(R.id.button_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after show still receives the
                // tap.
                if(onRetryListener != null)
                onRetryListener.onRetry(noInternetSheet);
            }
        });
        noInternetSheet.setCancelable(false);
        noInternetSheet.show();
    }
}
