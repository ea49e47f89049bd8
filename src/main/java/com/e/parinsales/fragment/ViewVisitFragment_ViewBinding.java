/*
 * Connects ViewVisitFragment's layout to its fields and click handlers. The constructor looks up
 * four views by id into the fragment's package-visible fields, and sets click listeners on two
 * more that call onChangeDisplayPreference and onChangeDisplayPreferenceByImage. unbind reverses
 * this by nulling the fields and detaching both listeners; the fragment calls it from
 * onDestroyView.
 */
package com.e.parinsales.fragment;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.parinsales.R;

public class ViewVisitFragment_ViewBinding implements Unbinder {
  private ViewVisitFragment target;

  private View viewTextChangeDisplayPreference;

  private View viewImageChangeDisplayPreference;

  public ViewVisitFragment_ViewBinding(final ViewVisitFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view has another type, so a
    // layout mismatch fails at bind time.
    target.visitsRecyclerView = Utils.findRequiredViewAsType(source, R.id.visits_recycler_view, "field 'visitsRecyclerView'", RecyclerView.class);
    target.textShowingData = Utils.findRequiredViewAsType(source, R.id.text_showing_data, "field 'textShowingData'", AppCompatTextView.class);
    target.inputSearch = Utils.findRequiredViewAsType(source, R.id.input_search, "field 'inputSearch'", AppCompatEditText.class);
    target.textNoDataAvailable = Utils.findRequiredViewAsType(source, R.id.text_no_data_available, "field 'textNoDataAvailable'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.text_change_display_preference, "method 'onChangeDisplayPreference'");
    viewTextChangeDisplayPreference = view;
    // DebouncingOnClickListener ignores further clicks until the next frame, so a double tap opens
    // only one picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangeDisplayPreference();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_change_display_preference, "method 'onChangeDisplayPreferenceByImage'");
    viewImageChangeDisplayPreference = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangeDisplayPreferenceByImage();
      }
    });
  }

  @Override
  public void unbind() {
    ViewVisitFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visitsRecyclerView = null;
    target.textShowingData = null;
    target.inputSearch = null;
    target.textNoDataAvailable = null;

    // The two click views are kept only so that their listeners, which hold the fragment, can be
    // removed here.
    viewTextChangeDisplayPreference.setOnClickListener(null);
    viewTextChangeDisplayPreference = null;
    viewImageChangeDisplayPreference.setOnClickListener(null);
    viewImageChangeDisplayPreference = null;
  }
}
