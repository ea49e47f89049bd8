/*
 * Finds the views of AddOutStationExpenseActivity's layout and writes twenty-one of them into the
 * activity's fields. It attaches click handlers for eight views: site choice, check-in, check-out,
 * back, adding an image, adding an item and submitting. The constructor and unbind mirror each
 * other field for field and listener for listener, so a view added to one must be added to the
 * other. The clickable views are also held here so unbind can remove their listeners. unbind may
 * run once, after which every bound field of the activity is null.
 */
package com.e.parinsales;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddOutStationExpenseActivity_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind. The null value marks a cleared binding.
   */
  private AddOutStationExpenseActivity target;

  /**
   * References kept purely so unbind can detach listeners. Views without a click handler are not
   * stored.
   */
  private View view7f090061;

  private View view7f090062;

  private View view7f0900a5;

  private View view7f0900ac;

  private View view7f090025;

  private View view7f09009b;

  private View view7f090022;

  private View view7f090029;

  /**
   * Uses the decor view as the search root, so the content view must be set first. A layout
   * lacking any required id makes this call throw.
   */
  public AddOutStationExpenseActivity_ViewBinding(AddOutStationExpenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The first missing or wrongly typed view throws an IllegalStateException quoting its
   * description string. Every later field and listener is then left unset.
   */
  public AddOutStationExpenseActivity_ViewBinding(final AddOutStationExpenseActivity target,
      View source) {
    this.target = target;

    View view;
    // One lookup serves the field, the kept reference and the listener, so the type check and the
    // click target are the same view.
    view = Utils.findRequiredView(source, R.id.text_site, "field 'textSite' and method 'onSite'");
    target.textSite = Utils.castView(view, R.id.text_site, "field 'textSite'", AppCompatTextView.class);
    view7f090061 = view;
    // The listener holds the final target parameter. It keeps calling the activity after
    // this.target is nulled unless unbind detaches it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSite();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_site_drop_down, "field 'imageSiteDropDown' and method 'onSiteDropDown'");
    target.imageSiteDropDown = Utils.castView(view, R.id.image_site_drop_down, "field 'imageSiteDropDown'", AppCompatImageView.class);
    view7f090062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSiteDropDown();
      }
    });
    // The five expense image slots are separate fields numbered 1 to 5. The activity receives no
    // array or list of them.
    target.progressBarSite = Utils.findRequiredViewAsType(source, R.id.progress_bar_state, "field 'progressBarSite'", ProgressBar.class);
    target.expenseImage1 = Utils.findRequiredViewAsType(source, R.id.image_expense_1, "field 'expenseImage1'", AppCompatImageView.class);
    target.expenseImage2 = Utils.findRequiredViewAsType(source, R.id.image_expense_2, "field 'expenseImage2'", AppCompatImageView.class);
    target.expenseImage3 = Utils.findRequiredViewAsType(source, R.id.image_expense_3, "field 'expenseImage3'", AppCompatImageView.class);
    target.expenseImage4 = Utils.findRequiredViewAsType(source, R.id.image_expense_4, "field 'expenseImage4'", AppCompatImageView.class);
    target.expenseImage5 = Utils.findRequiredViewAsType(source, R.id.image_expense_5, "field 'expenseImage5'", AppCompatImageView.class);
    // Both check-in and check-out cards are clickable. The checked-in and checked-out cards bound
    // below are fields only, with no handler.
    view = Utils.findRequiredView(source, R.id.card_check_in, "field 'cardCheckIn' and method 'onCheckIn'");
    target.cardCheckIn = Utils.castView(view, R.id.card_check_in, "field 'cardCheckIn'", CardView.class);
    view7f0900a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_check_out, "field 'cardCheckout' and method 'onCheckOut'");
    target.cardCheckout = Utils.castView(view, R.id.card_check_out, "field 'cardCheckout'", CardView.class);
    view7f0900ac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckOut();
      }
    });
    // The check-in and check-out detail views get no listener here, so the activity itself must
    // fill them.
    target.textCheckedInDateTime = Utils.findRequiredViewAsType(source, R.id.text_checked_in_date_time, "field 'textCheckedInDateTime'", AppCompatTextView.class);
    target.textCheckedInAddress = Utils.findRequiredViewAsType(source, R.id.text_checked_in_address, "field 'textCheckedInAddress'", AppCompatTextView.class);
    target.cardCheckedIn = Utils.findRequiredViewAsType(source, R.id.card_checked_in, "field 'cardCheckedIn'", CardView.class);
    target.textCheckedOutDateTime = Utils.findRequiredViewAsType(source, R.id.text_checked_out_date_time, "field 'textCheckedOutDateTime'", AppCompatTextView.class);
    target.textCheckedOutAddress = Utils.findRequiredViewAsType(source, R.id.text_checked_out_address, "field 'textCheckedOutAddress'", AppCompatTextView.class);
    target.cardCheckedOut = Utils.findRequiredViewAsType(source, R.id.card_checked_out, "field 'cardCheckedOut'", CardView.class);
    target.cardSubmitExpense = Utils.findRequiredViewAsType(source, R.id.card_submit_expense, "field 'cardSubmitExpense'", CardView.class);
    target.cardExpenseDetail = Utils.findRequiredViewAsType(source, R.id.card_expense_detail, "field 'cardExpenseDetail'", CardView.class);
    target.expensesRecyclerView = Utils.findRequiredViewAsType(source, R.id.expenses_recycler_view, "field 'expensesRecyclerView'", RecyclerView.class);
    target.textGrandTotal = Utils.findRequiredViewAsType(source, R.id.text_grand_total, "field 'textGrandTotal'", AppCompatTextView.class);
    target.inputLocation = Utils.findRequiredViewAsType(source, R.id.input_location, "field 'inputLocation'", AppCompatEditText.class);
    // A click-only view has no activity field, so the kept reference is its only holder outside
    // the view tree.
    view = Utils.findRequiredView(source, R.id.image_back, "method 'onBackClick'");
    view7f090025 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_add_expense_image, "method 'onAddExpenseImageClick'");
    view7f09009b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddExpenseImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_add_expense_item, "method 'onAddExpenseItemClick'");
    view7f090022 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddExpenseItemClick();
      }
    });
    // Bound last. If any earlier lookup threw, submission has no listener.
    view = Utils.findRequiredView(source, R.id.button_submit_expense, "method 'onSubmitExpenseClick'");
    view7f090029 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitExpenseClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Reading into a local and nulling the field first makes a second call throw at once rather
    // than clear fields twice.
    AddOutStationExpenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Any activity code that reads these fields afterwards gets null.
    target.textSite = null;
    target.imageSiteDropDown = null;
    target.progressBarSite = null;
    target.expenseImage1 = null;
    target.expenseImage2 = null;
    target.expenseImage3 = null;
    target.expenseImage4 = null;
    target.expenseImage5 = null;
    target.cardCheckIn = null;
    target.cardCheckout = null;
    target.textCheckedInDateTime = null;
    target.textCheckedInAddress = null;
    target.cardCheckedIn = null;
    target.textCheckedOutDateTime = null;
    target.textCheckedOutAddress = null;
    target.cardCheckedOut = null;
    target.cardSubmitExpense = null;
    target.cardExpenseDetail = null;
    target.expensesRecyclerView = null;
    target.textGrandTotal = null;
    target.inputLocation = null;

    // No null checks are needed, because a constructed binding set every kept view or threw.
    // Removing each listener drops its captured reference to the activity.
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
    view7f090062.setOnClickListener(null);
    view7f090062 = null;
    view7f0900a5.setOnClickListener(null);
    view7f0900a5 = null;
    view7f0900ac.setOnClickListener(null);
    view7f0900ac = null;
    view7f090025.setOnClickListener(null);
    view7f090025 = null;
    view7f09009b.setOnClickListener(null);
    view7f09009b = null;
    view7f090022.setOnClickListener(null);
    view7f090022 = null;
    view7f090029.setOnClickListener(null);
    view7f090029 = null;
  }
}
