/*
 * Finds the views of AddLocalExpenseActivity's layout, stores fourteen of them in the activity's
 * fields and sends clicks on seven views to the activity's handler methods. The constructor fills
 * the fields and attaches the listeners. unbind nulls the same fields and detaches every listener,
 * so the two lists must change together whenever a view is added or removed. Clickable views are
 * also kept in private fields here, because unbind needs them to remove their listeners. unbind
 * may be called only once.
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

public class AddLocalExpenseActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. The null value marks a binding that is already
   * cleared.
   */
  private AddLocalExpenseActivity target;

  /**
   * Views kept only so that unbind can detach their listeners. Each one is set by the constructor
   * and cleared by unbind.
   */
  private View view7f090061;

  private View view7f090062;

  private View view7f0900c5;

  private View view7f090025;

  private View view7f09009b;

  private View view7f090022;

  private View view7f090029;

  /**
   * Searches the whole window from its decor view, so the activity's content view must already be
   * set. Otherwise the first required lookup fails.
   */
  public AddLocalExpenseActivity_ViewBinding(AddLocalExpenseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. A missing id, or a view of the wrong class, throws an
   * IllegalStateException whose message quotes the description string. Binding stops there and
   * leaves all later fields and listeners unset.
   */
  public AddLocalExpenseActivity_ViewBinding(final AddLocalExpenseActivity target, View source) {
    this.target = target;

    View view;
    target.expenseImage1 = Utils.findRequiredViewAsType(source, R.id.image_expense_1, "field 'expenseImage1'", AppCompatImageView.class);
    target.expenseImage2 = Utils.findRequiredViewAsType(source, R.id.image_expense_2, "field 'expenseImage2'", AppCompatImageView.class);
    target.expenseImage3 = Utils.findRequiredViewAsType(source, R.id.image_expense_3, "field 'expenseImage3'", AppCompatImageView.class);
    target.expenseImage4 = Utils.findRequiredViewAsType(source, R.id.image_expense_4, "field 'expenseImage4'", AppCompatImageView.class);
    target.expenseImage5 = Utils.findRequiredViewAsType(source, R.id.image_expense_5, "field 'expenseImage5'", AppCompatImageView.class);
    target.cardSubmitExpense = Utils.findRequiredViewAsType(source, R.id.card_submit_expense, "field 'cardSubmitExpense'", CardView.class);
    target.cardExpenseDetail = Utils.findRequiredViewAsType(source, R.id.card_expense_detail, "field 'cardExpenseDetail'", CardView.class);
    target.expensesRecyclerView = Utils.findRequiredViewAsType(source, R.id.expenses_recycler_view, "field 'expensesRecyclerView'", RecyclerView.class);
    target.textGrandTotal = Utils.findRequiredViewAsType(source, R.id.text_grand_total, "field 'textGrandTotal'", AppCompatTextView.class);
    target.inputLocation = Utils.findRequiredViewAsType(source, R.id.input_location, "field 'inputLocation'", AppCompatEditText.class);
    // One lookup feeds the cast field, the kept reference and the listener, so all three refer to
    // the same view object.
    view = Utils.findRequiredView(source, R.id.text_site, "field 'textSite' and method 'onSite'");
    target.textSite = Utils.castView(view, R.id.text_site, "field 'textSite'", AppCompatTextView.class);
    view7f090061 = view;
    // The listener captures the final target parameter, not this.target. It would keep calling the
    // activity after unbind nulls the field, so unbind must also remove it. The base class ignores
    // clicks until a re-enable task, posted after a handled click, has run. That pause is shared
    // by all such listeners.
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
    target.progressBarSite = Utils.findRequiredViewAsType(source, R.id.progress_bar_state, "field 'progressBarSite'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.text_date, "field 'textExpenseDate' and method 'onDateSelection'");
    target.textExpenseDate = Utils.castView(view, R.id.text_date, "field 'textExpenseDate'", AppCompatTextView.class);
    view7f0900c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateSelection();
      }
    });
    // A view bound only for a click has no activity field, so this kept reference is its only
    // holder outside the view tree.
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
    // This is the last lookup. If any earlier required view is missing, submission gets no
    // listener at all.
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
    // Copying to a local and nulling this.target before any other work makes a repeated call throw
    // at once, instead of clearing an activity that is already unbound.
    AddLocalExpenseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, any activity code that reads these view fields gets null.
    target.expenseImage1 = null;
    target.expenseImage2 = null;
    target.expenseImage3 = null;
    target.expenseImage4 = null;
    target.expenseImage5 = null;
    target.cardSubmitExpense = null;
    target.cardExpenseDetail = null;
    target.expensesRecyclerView = null;
    target.textGrandTotal = null;
    target.inputLocation = null;
    target.textSite = null;
    target.imageSiteDropDown = null;
    target.progressBarSite = null;
    target.textExpenseDate = null;

    // No null checks are needed, because a constructed binding either set every kept view or
    // threw. Clearing each listener drops that view's reference to the activity.
    view7f090061.setOnClickListener(null);
    view7f090061 = null;
    view7f090062.setOnClickListener(null);
    view7f090062 = null;
    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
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
