/*
 * Shows a short custom toast inflated from the notus layout, built once in the constructor and
 * reused for every message passed to show.
 */
package com.e.parinsales.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.e.parinsales.R;

public class Notus {
    private Toast toast;
    private AppCompatTextView textNotusMessage;

    public Notus(AppCompatActivity context) {
        toast = new Toast(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_notus, new LinearLayout(context));
        textNotusMessage = view.findViewById(R.id.text_notus_message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
    }

    /**
     * One Toast and one text view are reused, so each call replaces the text of the same toast.
     */
    public void show(String message) {
        textNotusMessage.setText(message);
        toast.show();
    }
}
