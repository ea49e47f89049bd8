/*
 * Builds a non-cancelable bottom sheet from the permission layout, with a message text and an
 * action button. The constructor creates the dialog only once, and each call to show reuses it.
 * Callers set the message and an OnActionListener, in either order, before or after show. A tap on
 * the action button passes the dialog to the listener, which must dismiss it, since the user
 * cannot.
 */
package com.e.parinsales.utils;

import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.e.parinsales.R;

public class PermissionSheet {
    private BottomSheetDialog permissionSheet;
    private OnActionListener onActionListener;
    private AppCompatTextView textPermissionMessage;

    public interface OnActionListener {
        void onAction(BottomSheetDialog sheet);
    }

    public PermissionSheet(AppCompatActivity context) {
        permissionSheet = new BottomSheetDialog(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_permission_sheet, new FrameLayout(context));
        permissionSheet.setContentView(view);

        // Makes the bottom sheet container transparent so the layout's background shows; skipped
        // when the dialog has no window.
        if(permissionSheet.getWindow() != null)
            permissionSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        view.findViewById(R.id.button_permission_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the listener may be set after construction; with none set,
                // taps do nothing.
                if(onActionListener != null)
                onActionListener.onAction(permissionSheet);
            }
        });
        textPermissionMessage = view.findViewById(R.id.text_permission_message);
        // Back press and outside touches do not close the sheet.
        permissionSheet.setCancelable(false);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public void setPermissionMessage(String message) {
        // findViewById returns null if the layout lacks this id, and the message is then ignored.
        if(textPermissionMessage != null)
        textPermissionMessage.setText(message);
    }

    public void show() {
        permissionSheet.show();
    }
}
