/*
 * Connects ExpenseDetailActivity to its layout. The constructor finds each annotated view by id,
 * checks its type and stores it in the activity's field, then wires the back image to onBackClick.
 * unbind undoes this by nulling every field and removing the click listener, and it may be called
 * once per instance. onCreate reads these fields right after the bind call, so the binding has to
 * run after setContentView and before any of them is used.
 */
package com.e.parinsales;

import android.support.annotation.CallSuper;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ExpenseDetailActivity_ViewBinding implements Unbinder {

    /**
     * The activity being bound. It is cleared on unbind and then serves as the already-unbound
     * marker.
     */
    private ExpenseDetailActivity target;

    /**
     * Kept only so unbind can remove the listener it attached.
     */
    private View imageBack;

    /**
     * Uses the window's decor view as the search root, so any view in the activity's content can
     * be found.
     */
    public ExpenseDetailActivity_ViewBinding(ExpenseDetailActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    public ExpenseDetailActivity_ViewBinding(final ExpenseDetailActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the id is missing from the
        // layout or the view has another type. The description string is used only in that
        // message.
        target.textCheckedInDateTime =
                Utils.findRequiredViewAsType(source, R.id.text_checked_in_date_time,
                        "field 'textCheckedInDateTime'", AppCompatTextView.class);
        target.textCheckedInAddress =
                Utils.findRequiredViewAsType(source, R.id.text_checked_in_address,
                        "field 'textCheckedInAddress'", AppCompatTextView.class);
        target.cardCheckedIn =
                Utils.findRequiredViewAsType(source, R.id.card_checked_in, "field 'cardCheckedIn'",
                        CardView.class);
        target.textCheckedOutDateTime =
                Utils.findRequiredViewAsType(source, R.id.text_checked_out_date_time,
                        "field 'textCheckedOutDateTime'", AppCompatTextView.class);
        target.textCheckedOutAddress =
                Utils.findRequiredViewAsType(source, R.id.text_checked_out_address,
                        "field 'textCheckedOutAddress'", AppCompatTextView.class);
        target.cardCheckedOut =
                Utils.findRequiredViewAsType(source, R.id.card_checked_out, "field 'cardCheckedOut'",
                        CardView.class);
        target.textNoExpenseImage =
                Utils.findRequiredViewAsType(source, R.id.text_no_expense_image,
                        "field 'textNoExpenseImage'", AppCompatTextView.class);
        target.progressBarExpenseImages =
                Utils.findRequiredViewAsType(source, R.id.progress_bar_expense_images,
                        "field 'progressBarExpenseImages'", ProgressBar.class);
        target.expenseImage1 =
                Utils.findRequiredViewAsType(source, R.id.image_expense_1, "field 'expenseImage1'",
                        AppCompatImageView.class);
        target.expenseImage2 =
                Utils.findRequiredViewAsType(source, R.id.image_expense_2, "field 'expenseImage2'",
                        AppCompatImageView.class);
        target.expenseImage3 =
                Utils.findRequiredViewAsType(source, R.id.image_expense_3, "field 'expenseImage3'",
                        AppCompatImageView.class);
        target.expenseImage4 =
                Utils.findRequiredViewAsType(source, R.id.image_expense_4, "field 'expenseImage4'",
                        AppCompatImageView.class);
        target.expenseImage5 =
                Utils.findRequiredViewAsType(source, R.id.image_expense_5, "field 'expenseImage5'",
                        AppCompatImageView.class);
        target.layoutExpenseImages =
                Utils.findRequiredViewAsType(source, R.id.layout_expense_images,
                        "field 'layoutExpenseImages'", HorizontalScrollView.class);
        target.expensesRecyclerView =
                Utils.findRequiredViewAsType(source, R.id.expenses_recycler_view,
                        "field 'expensesRecyclerView'", RecyclerView.class);
        target.textGrandTotal =
                Utils.findRequiredViewAsType(source, R.id.text_grand_total, "field 'textGrandTotal'",
                        AppCompatTextView.class);

        // The back image is looked up as a plain View since only its click is needed.
        View view;
        view = Utils.findRequiredView(source, R.id.image_back, "method 'onBackClick'");
        imageBack = view;
        // The debouncing listener ignores further clicks until the main thread has handled the
        // first, so a quick double tap calls onBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    /**
     * This must run at most once: a second call finds target null and throws. Subclasses that
     * override it must call super.
     */
    @Override
    @CallSuper
    public void unbind() {

        ExpenseDetailActivity target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields lets the views be reclaimed even while the activity object
        // is still referenced.
        target.textCheckedInDateTime = null;
        target.textCheckedInAddress = null;
        target.cardCheckedIn = null;
        target.textCheckedOutDateTime = null;
        target.textCheckedOutAddress = null;
        target.cardCheckedOut = null;
        target.textNoExpenseImage = null;
        target.progressBarExpenseImages = null;
        target.expenseImage1 = null;
        target.expenseImage2 = null;
        target.expenseImage3 = null;
        target.expenseImage4 = null;
        target.expenseImage5 = null;
        target.layoutExpenseImages = null;
        target.expensesRecyclerView = null;
        target.textGrandTotal = null;

        // Removing the listener drops its reference to the activity, so the back view no longer
        // keeps the activity reachable.
        imageBack.setOnClickListener(null);
        imageBack = null;
    }
}
