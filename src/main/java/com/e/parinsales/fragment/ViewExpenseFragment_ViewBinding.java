/*
 * Connects ViewExpenseFragment's fields and click methods to views of its inflated layout and
 * undoes those links on unbind. The constructor finds four views by id and assigns them to the
 * fragment's fields, failing if one is missing or of the wrong type. It then attaches debounced
 * click listeners on two views that call the fragment's display-preference methods.
 */
package com.e.parinsales.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class ViewExpenseFragment_ViewBinding implements Unbinder {
  private ViewExpenseFragment target;

  /**
   * Kept so unbind can detach its click listener.
   */
  private View textChangeDisplayPreferenceView;

  private View imageChangeDisplayPreferenceView;

  @UiThread
  public ViewExpenseFragment_ViewBinding(final ViewExpenseFragment target, View source) {
    this.target = target;

    View view;
    target.expensesRecyclerView = Utils.findRequiredViewAsType(source, R.id.expenses_recycler_view, "field 'expensesRecyclerView'", RecyclerView.class);
    target.textShowingData = Utils.findRequiredViewAsType(source, R.id.text_showing_data, "field 'textShowingData'", AppCompatTextView.class);
    target.textNoDataAvailable = Utils.findRequiredViewAsType(source, R.id.text_no_data_available, "field 'textNoDataAvailable'", AppCompatTextView.class);
    target.inputSearch = Utils.findRequiredViewAsType(source, R.id.input_search, "field 'inputSearch'", AppCompatEditText.class);
    // Throws when the id is absent from the layout, using the description string in its error
    // message.
    view = Utils.findRequiredView(source, R.id.text_change_display_preference, "method 'onChangeDisplayPreference'");
    textChangeDisplayPreferenceView = view;
    // The debouncing listener drops extra clicks that arrive before the first is handled, so one
    // tap opens one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeDisplayPreference();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_change_display_preference, "method 'onChangeDisplayPreferenceByImage'");
    imageChangeDisplayPreferenceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeDisplayPreferenceByImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewExpenseFragment target = this.target;
    // A second unbind on the same binding throws, so each bind allows exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's bound fields are null until it binds again.
    target.expensesRecyclerView = null;
    target.textShowingData = null;
    target.textNoDataAvailable = null;
    target.inputSearch = null;

    textChangeDisplayPreferenceView.setOnClickListener(null);
    textChangeDisplayPreferenceView = null;
    imageChangeDisplayPreferenceView.setOnClickListener(null);
    imageChangeDisplayPreferenceView = null;
  }
}
