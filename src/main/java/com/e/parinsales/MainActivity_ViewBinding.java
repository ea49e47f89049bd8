/*
 * Binds seven views from MainActivity's layout into the activity's fields, and clears those fields
 * again on unbind. Each field is looked up by its id under a root view and cast to the declared
 * widget type. If a view is missing or of the wrong type, Butter Knife throws while the
 * constructor runs. The target is held only until unbind(), which may be called once; after that
 * the activity's view fields are null.
 */
package com.e.parinsales;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Delegates to the two-argument form with the window's decor view as the search root, so the
   * activity's content view must already be set.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.dashboardItemsRecyclerView = Utils.findRequiredViewAsType(source, R.id.dashboard_items_recycler_view, "field 'dashboardItemsRecyclerView'", RecyclerView.class);
    target.textUsername = Utils.findRequiredViewAsType(source, R.id.text_username, "field 'textUsername'", AppCompatTextView.class);
    target.textDesignation = Utils.findRequiredViewAsType(source, R.id.text_designation, "field 'textDesignation'", AppCompatTextView.class);
    target.textMobile = Utils.findRequiredViewAsType(source, R.id.text_mobile, "field 'textMobile'", AppCompatTextView.class);
    target.imageUser = Utils.findRequiredViewAsType(source, R.id.image_user, "field 'imageUser'", AppCompatImageView.class);
    target.layoutProfileInner = Utils.findRequiredViewAsType(source, R.id.layout_profile_inner, "field 'layoutProfileInner'", LinearLayout.class);
    target.layoutProfile = Utils.findRequiredViewAsType(source, R.id.layout_profile, "field 'layoutProfile'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dashboardItemsRecyclerView = null;
    target.textUsername = null;
    target.textDesignation = null;
    target.textMobile = null;
    target.imageUser = null;
    target.layoutProfileInner = null;
    target.layoutProfile = null;
  }
}
