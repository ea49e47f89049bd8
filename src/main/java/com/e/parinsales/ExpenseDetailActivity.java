/*
 * Shows one expense passed in the launching Intent under "expense": optional check-in and
 * check-out cards, a rupee grand total, up to five photos fetched from the server, and a list of
 * line items. onCreate fills everything in one pass. Photo loads are asynchronous Picasso
 * requests. Their callbacks flip per-slot flags, and hideImageProgressBar reads those flags to
 * decide when the shared spinner can go. Tapping a loaded photo opens FullScreenImageActivity with
 * the image's file name and type "url", and that activity rebuilds the same server path. If the
 * extra is absent, nothing is filled in.
 */
package com.e.parinsales;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.e.parinsales.Model.ExpensesResponse;
import com.e.parinsales.api.ApiClient;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The activity keeps no saved state of its own. Everything is rebuilt from the Intent extra each
 * time onCreate runs, including after a configuration change, which also restarts the image
 * requests.
 */
public class ExpenseDetailActivity extends AppCompatActivity {

    /**
     * These views are filled by ButterKnife.bind in onCreate. Each must exist in
     * activity_expense_detail, and none can be used before that call.
     */
    @BindView(R.id.text_checked_in_date_time)
    AppCompatTextView textCheckedInDateTime;
    @BindView(R.id.text_checked_in_address)
    AppCompatTextView textCheckedInAddress;
    @BindView(R.id.card_checked_in)
    CardView cardCheckedIn;
    @BindView(R.id.text_checked_out_date_time)
    AppCompatTextView textCheckedOutDateTime;
    @BindView(R.id.text_checked_out_address)
    AppCompatTextView textCheckedOutAddress;
    @BindView(R.id.card_checked_out)
    CardView cardCheckedOut;
    @BindView(R.id.text_no_expense_image)
    AppCompatTextView textNoExpenseImage;
    @BindView(R.id.progress_bar_expense_images)
    ProgressBar progressBarExpenseImages;
    /**
     * These are the five fixed photo slots. Slot n shows entry n-1 of the expense's image list, so
     * at most five photos are displayed.
     */
    @BindView(R.id.image_expense_1)
    AppCompatImageView expenseImage1;
    @BindView(R.id.image_expense_2)
    AppCompatImageView expenseImage2;
    @BindView(R.id.image_expense_3)
    AppCompatImageView expenseImage3;
    @BindView(R.id.image_expense_4)
    AppCompatImageView expenseImage4;
    @BindView(R.id.image_expense_5)
    AppCompatImageView expenseImage5;
    @BindView(R.id.layout_expense_images)
    HorizontalScrollView layoutExpenseImages;
    @BindView(R.id.expenses_recycler_view)
    RecyclerView expensesRecyclerView;
    @BindView(R.id.text_grand_total)
    AppCompatTextView textGrandTotal;

    /**
     * There is one flag per photo slot, true when that slot has no pending load. A slot is set
     * false just before its Picasso request and back to true in either callback, so
     * hideImageProgressBar sees all true only once every started request has finished.
     */
    private boolean isImage1Loaded;
    private boolean isImage2Loaded;
    private boolean isImage3Loaded;
    private boolean isImage4Loaded;
    private boolean isImage5Loaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the annotated views up in
        // it.
        setContentView(R.layout.activity_expense_detail);
        ButterKnife.bind(this);

        // Every slot starts as settled, so slots with no image never hold the spinner up.
        isImage1Loaded = true;
        isImage2Loaded = true;
        isImage3Loaded = true;
        isImage4Loaded = true;
        isImage5Loaded = true;

        // Stops the list from running its own nested scrolling inside the screen's layout.
        expensesRecyclerView.setNestedScrollingEnabled(false);

        // The expense arrives as a Serializable extra under "expense". If it is absent the cast
        // yields null and the whole screen stays as laid out.
        final ExpensesResponse.Expense mExpense =
                (ExpensesResponse.Expense) getIntent().getSerializableExtra("expense");
        if (mExpense != null) {
            // The type decides the check cards. Null or blank hides both (the else branch below),
            // "0" hides both, and any other value shows them. For example, type "1" shows both
            // cards with their texts filled.
            if (mExpense.getType() != null && !mExpense.getType().trim().isEmpty()) {
                if (mExpense.getType().equals("0")) {
                    cardCheckedIn.setVisibility(View.GONE);
                    cardCheckedOut.setVisibility(View.GONE);
                } else {
                    cardCheckedIn.setVisibility(View.VISIBLE);
                    cardCheckedOut.setVisibility(View.VISIBLE);

                    // Date and time are shown only when both are non-blank, as "on D at T" for
                    // date D and time T. If either is missing or only whitespace, the line reads
                    // "N/A".
                    if (mExpense.getCheckInData().getDate() != null && !mExpense.getCheckInData().getDate().trim().isEmpty() &&
                            mExpense.getCheckInData().getTime() != null && !mExpense.getCheckInData().getTime().trim().isEmpty()) {
                        textCheckedInDateTime.setText(String.format("on %s at %s", mExpense.getCheckInData().getDate(),
                                mExpense.getCheckInData().getTime()));
                    } else {
                        textCheckedInDateTime.setText("N/A");
                    }

                    // The address falls back to "N/A" when null or only whitespace.
                    if (mExpense.getCheckInData().getAddress() != null && !mExpense.getCheckInData().getAddress().trim().isEmpty()) {
                        textCheckedInAddress.setText(mExpense.getCheckInData().getAddress());
                    } else {
                        textCheckedInAddress.setText("N/A");
                    }

                    // Check-out follows the same rules as check-in.
                    if (mExpense.getCheckOutData().getDate() != null && !mExpense.getCheckOutData().getDate().trim().isEmpty() &&
                            mExpense.getCheckOutData().getTime() != null && !mExpense.getCheckOutData().getTime().trim().isEmpty()) {
                        textCheckedOutDateTime.setText(String.format("on %s at %s", mExpense.getCheckOutData().getDate(),
                                mExpense.getCheckOutData().getTime()));
                    } else {
                        textCheckedOutDateTime.setText("N/A");
                    }

                    if (mExpense.getCheckOutData().getAddress() != null && !mExpense.getCheckOutData().getAddress().trim().isEmpty()) {
                        textCheckedOutAddress.setText(mExpense.getCheckOutData().getAddress());
                    } else {
                        textCheckedOutAddress.setText("N/A");
                    }
                }
            } else {
                cardCheckedIn.setVisibility(View.GONE);
                cardCheckedOut.setVisibility(View.GONE);
            }

            // The rupee sign is prefixed to the total as sent, with no number formatting. For a
            // total of "1500" the text is "₹1500".
            if (mExpense.getGrandTotal() != null && !mExpense.getGrandTotal().trim().isEmpty()) {
                textGrandTotal.setText("\u20B9".concat(mExpense.getGrandTotal()));
            } else {
                textGrandTotal.setText("N/A");
            }

            // An image list that is null or empty goes to the else branch, which shows the
            // no-image text and hides the spinner at once.
            if (mExpense.getExpenseImages() != null && mExpense.getExpenseImages().size() > 0) {
                // The no-image text is hidden as soon as the list is non-empty, and it reappears
                // below only if all five names are blank.
                textNoExpenseImage.setVisibility(View.GONE);
                if (mExpense.getExpenseImages().get(0).getImage() != null &&
                        !mExpense.getExpenseImages().get(0).getImage().trim().isEmpty()) {
                    // The flag goes false before the request starts, so the callback's reset to
                    // true is what marks this slot as finished.
                    isImage1Loaded = false;
                    // The URL is the API base URL, then "uploads/expense/", then the stored file
                    // name. For example, file name "a.jpg" becomes base + "uploads/expense/a.jpg".
                    Picasso.get().load(ApiClient.getBaseUrl().concat("uploads/expense/")
                            .concat(mExpense.getExpenseImages().get(0).getImage()))
                            .into(expenseImage1, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // On success the slot is settled, becomes tappable and makes
                                    // the photo strip visible. The spinner is hidden only if no
                                    // other slot is still pending.
                                    isImage1Loaded = true;
                                    // The click listener is attached only after a successful load,
                                    // so a slot whose image failed never opens the full-screen
                                    // view.
                                    expenseImage1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(),
                                                    FullScreenImageActivity.class);
                                            // This passes the bare file name, not the full URL,
                                            // with type "url". FullScreenImageActivity adds the
                                            // base path itself.
                                            intent.putExtra("imageUrl",
                                                    mExpense.getExpenseImages().get(0).getImage());
                                            intent.putExtra("type", "url");
                                            startActivity(intent);
                                        }
                                    });
                                    // This code makes the strip visible only here, on a successful
                                    // load.
                                    layoutExpenseImages.setVisibility(View.VISIBLE);
                                    hideImageProgressBar();
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed load settles the slot and hides the spinner
                                    // outright. It does not check the other slots, show the strip
                                    // or attach a click listener.
                                    isImage1Loaded = true;
                                    progressBarExpenseImages.setVisibility(View.GONE);
                                }
                            });
                }

                // Slots 2 to 5 repeat slot 1's logic with list indexes 1 to 4 and their own view
                // and flag.
                if (mExpense.getExpenseImages().get(1).getImage() != null &&
                        !mExpense.getExpenseImages().get(1).getImage().trim().isEmpty()) {
                    isImage2Loaded = false;
                    Picasso.get().load(ApiClient.getBaseUrl().concat("uploads/expense/")
                            .concat(mExpense.getExpenseImages().get(1).getImage()))
                            .into(expenseImage2, new Callback() {
                                @Override
                                public void onSuccess() {
                                    isImage2Loaded = true;
                                    expenseImage2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(),
                                                    FullScreenImageActivity.class);
                                            intent.putExtra("imageUrl",
                                                    mExpense.getExpenseImages().get(1).getImage());
                                            intent.putExtra("type", "url");
                                            startActivity(intent);
                                        }
                                    });
                                    layoutExpenseImages.setVisibility(View.VISIBLE);
                                    hideImageProgressBar();
                                }

                                @Override
                                public void onError(Exception e) {
                                    isImage2Loaded = true;
                                    progressBarExpenseImages.setVisibility(View.GONE);
                                }
                            });
                }

                if (mExpense.getExpenseImages().get(2).getImage() != null &&
                        !mExpense.getExpenseImages().get(2).getImage().trim().isEmpty()) {
                    isImage3Loaded = false;
                    Picasso.get().load(ApiClient.getBaseUrl().concat("uploads/expense/")
                            .concat(mExpense.getExpenseImages().get(2).getImage()))
                            .into(expenseImage3, new Callback() {
                                @Override
                                public void onSuccess() {
                                    isImage3Loaded = true;
                                    expenseImage3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(),
                                                    FullScreenImageActivity.class);
                                            intent.putExtra("imageUrl",
                                                    mExpense.getExpenseImages().get(2).getImage());
                                            intent.putExtra("type", "url");
                                            startActivity(intent);
                                        }
                                    });
                                    layoutExpenseImages.setVisibility(View.VISIBLE);
                                    hideImageProgressBar();
                                }

                                @Override
                                public void onError(Exception e) {
                                    isImage3Loaded = true;
                                    progressBarExpenseImages.setVisibility(View.GONE);
                                }
                            });
                }

                if (mExpense.getExpenseImages().get(3).getImage() != null &&
                        !mExpense.getExpenseImages().get(3).getImage().trim().isEmpty()) {
                    isImage4Loaded = false;
                    Picasso.get().load(ApiClient.getBaseUrl().concat("uploads/expense/")
                            .concat(mExpense.getExpenseImages().get(3).getImage()))
                            .into(expenseImage4, new Callback() {
                                @Override
                                public void onSuccess() {
                                    isImage4Loaded = true;
                                    expenseImage4.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(),
                                                    FullScreenImageActivity.class);
                                            intent.putExtra("imageUrl",
                                                    mExpense.getExpenseImages().get(3).getImage());
                                            intent.putExtra("type", "url");
                                            startActivity(intent);
                                        }
                                    });
                                    layoutExpenseImages.setVisibility(View.VISIBLE);
                                    hideImageProgressBar();
                                }

                                @Override
                                public void onError(Exception e) {
                                    isImage4Loaded = true;
                                    progressBarExpenseImages.setVisibility(View.GONE);
                                }
                            });
                }

                if (mExpense.getExpenseImages().get(4).getImage() != null &&
                        !mExpense.getExpenseImages().get(4).getImage().trim().isEmpty()) {
                    isImage5Loaded = false;
                    Picasso.get().load(ApiClient.getBaseUrl().concat("uploads/expense/")
                            .concat(mExpense.getExpenseImages().get(4).getImage()))
                            .into(expenseImage5, new Callback() {
                                @Override
                                public void onSuccess() {
                                    isImage5Loaded = true;
                                    expenseImage5.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getApplicationContext(),
                                                    FullScreenImageActivity.class);
                                            intent.putExtra("imageUrl",
                                                    mExpense.getExpenseImages().get(4).getImage());
                                            intent.putExtra("type", "url");
                                            startActivity(intent);
                                        }
                                    });
                                    layoutExpenseImages.setVisibility(View.VISIBLE);
                                    hideImageProgressBar();
                                }

                                @Override
                                public void onError(Exception e) {
                                    isImage5Loaded = true;
                                    progressBarExpenseImages.setVisibility(View.GONE);
                                }
                            });
                }

                // When every one of the five entries has a null or blank name, no request started
                // and all flags are still true. hideImageProgressBar therefore hides the spinner,
                // and the no-image text is shown.
                if ((mExpense.getExpenseImages().get(0).getImage() == null || mExpense.getExpenseImages().get(0).getImage().trim().isEmpty()) &&
                        (mExpense.getExpenseImages().get(1).getImage() == null || mExpense.getExpenseImages().get(1).getImage().trim().isEmpty()) &&
                        (mExpense.getExpenseImages().get(2).getImage() == null || mExpense.getExpenseImages().get(2).getImage().trim().isEmpty()) &&
                        (mExpense.getExpenseImages().get(3).getImage() == null || mExpense.getExpenseImages().get(3).getImage().trim().isEmpty()) &&
                        (mExpense.getExpenseImages().get(4).getImage() == null || mExpense.getExpenseImages().get(4).getImage().trim().isEmpty())) {
                    hideImageProgressBar();
                    textNoExpenseImage.setVisibility(View.VISIBLE);
                }
            } else {
                textNoExpenseImage.setVisibility(View.VISIBLE);
                progressBarExpenseImages.setVisibility(View.GONE);
            }

            // Line items go to the list only when there is at least one. Otherwise the list is
            // hidden.
            if (mExpense.getExpenseItems() != null && mExpense.getExpenseItems().size() > 0) {
                expensesRecyclerView.setAdapter(new ExpensesAdapter(mExpense.getExpenseItems()));
                expensesRecyclerView.setVisibility(View.VISIBLE);
            } else {
                expensesRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the shared spinner only when all five slot flags are true. For example, with slots 1
     * and 2 pending, slot 1 succeeding leaves slot 2 false and the spinner stays; when slot 2 then
     * succeeds, all flags are true and the spinner goes.
     */
    private void hideImageProgressBar() {
        if (isImage1Loaded && isImage2Loaded && isImage3Loaded && isImage4Loaded && isImage5Loaded) {
            progressBarExpenseImages.setVisibility(View.GONE);
        }
    }

    /**
     * The view binding attaches this to the back image. It behaves like the system back button.
     */
    @OnClick(R.id.image_back)
    public void onBackClick() {
        onBackPressed();
    }

    /**
     * Holds the list passed in and reads it on every bind, one row per item.
     */
    private class ExpensesAdapter extends RecyclerView.Adapter<ExpensesAdapter.ExpenseViewHolder> {

        List<ExpensesResponse.ExpenseItem> expenseItems;

        ExpensesAdapter(List<ExpensesResponse.ExpenseItem> expenseItems) {
            this.expenseItems = expenseItems;
        }

        /**
         * The count is the list size. The list is not null here because onCreate builds the
         * adapter only for a non-empty list.
         */
        @Override
        public int getItemCount() {
            return expenseItems.size();
        }

        @Override
        public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with attachToRoot false because RecyclerView adds each row to the
            // parent itself.
            return new ExpenseViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_expense_item_contaienr, parent, false));
        }

        @Override
        public void onBindViewHolder(ExpenseViewHolder holder, int position) {
            // The row text is the date, " | ", the rupee sign and the amount. For example, date D
            // and amount "250" give "D | ₹250". The amount is shown as the raw string.
            holder.textDateAmount.setText(expenseItems.get(holder.getAdapterPosition()).getDate()
                    .concat(" | \u20B9".concat(expenseItems.get(holder.getAdapterPosition()).getAmount())));
            holder.textDescription.setText(expenseItems.get(holder.getAdapterPosition()).getDescription());

            // The divider is hidden on the last row only, so no line trails the list. With three
            // items, position 2 gets INVISIBLE. The else branch resets recycled rows that were
            // once last.
            if (position == expenseItems.size() - 1) {
                holder.expenseDivider.setVisibility(View.INVISIBLE);
            } else {
                holder.expenseDivider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Looks its three views up once when the row is created, so binding does not search the
         * row each time.
         */
        class ExpenseViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView textDateAmount;
            AppCompatTextView textDescription;
            View expenseDivider;

            ExpenseViewHolder(View itemView) {
                super(itemView);
                textDateAmount = itemView.findViewById(R.id.text_date_amount);
                textDescription = itemView.findViewById(R.id.text_description);
                expenseDivider = itemView.findViewById(R.id.expense_divider);
            }
        }
    }
}
