/*
 * Lists the user's expenses for one chosen month and year in a RecyclerView, fetched from the
 * server through Retrofit, with a search box that filters the loaded rows by location or date.
 * Every load goes through one ExpensesLoader runnable posted 200 ms later on a main-thread
 * Handler, from setUserVisibleHint, onResume, the month/year picker or the no-internet retry. The
 * runnable checks connectivity and either calls getExpenses or shows the no-internet sheet.
 * hasLoadedOnce keeps visibility and resume events from posting repeat loads, and the static
 * ExpenseHolder.isNewExpenseAdded flag forces one more. A reply with rows installs a new adapter,
 * while an empty, refused or failed reply goes through showFailureSheet.
 */
package com.e.parinsales.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.e.parinsales.ExpenseDetailActivity;
import com.e.parinsales.Model.ExpensesResponse;
import com.e.parinsales.R;
import com.e.parinsales.api.ApiClient;
import com.e.parinsales.api.ApiService;
import com.e.parinsales.holders.ExpenseHolder;
import com.e.parinsales.utils.FailureSheet;
import com.e.parinsales.utils.Internet;
import com.e.parinsales.utils.LoadingSheet;
import com.e.parinsales.utils.MonthYearSheet;
import com.e.parinsales.utils.NoInternetSheet;
import com.e.parinsales.utils.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewExpenseFragment extends Fragment {

    /**
     * Bound to the layout by ButterKnife in onCreateView and set to null again by unbind in
     * onDestroyView, so they are usable only while the view exists.
     */
    RecyclerView expensesRecyclerView;
    AppCompatTextView textShowingData;
    AppCompatTextView textNoDataAvailable;
    AppCompatEditText inputSearch;
    private Unbinder unbinder;
    private LoadingSheet loadingSheet;
    /**
     * Read by ExpensesLoader when it runs, not when it is posted, so a load uses the latest picked
     * month and year.
     */
    private String selectedMonth;
    private String selectedYear;

    /**
     * Bound to the main looper, so the loader and the view updates it triggers run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks in onPause and onStop drops every pending post
     * of it at once.
     */
    private ExpensesLoader expensesLoader = new ExpensesLoader();
    /**
     * Last value passed to setUserVisibleHint, used by onResume. The isVisible() call in
     * setUserVisibleHint is Fragment's own method, not this field.
     */
    private boolean isVisible;
    /**
     * Guards against repeated loads. It is set when a load is posted and cleared by
     * showFailureSheet and onDestroyView, so a failed or cancelled load is retried on the next show.
     */
    private boolean hasLoadedOnce;
    /** The load in flight, cancelled when the view goes. */
    private Call<ExpensesResponse> expensesCall;
    /**
     * Null until the first reply with rows and replaced on each later one, so the search watcher
     * filters the current list.
     */
    ExpensesAdapter expensesAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ViewExpenseFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_expense, container, false);
        // Must run before any bound field is touched, because the binding assigns them.
        unbinder = ButterKnife.bind(this, view);

        if (getActivity() != null) {
            expensesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Turns off nested scrolling, so the list scrolls with its parent container.
            expensesRecyclerView.setNestedScrollingEnabled(false);

            // Created once per view and shown and hidden by getExpenses and its callback.
            loadingSheet = new LoadingSheet(((AppCompatActivity) getActivity()));

            // Defaults to the current month and year as zero-padded strings, e.g. "03" and "2024".
            // These are the same values later sent as the month and year parameters, so they are
            // in Latin digits whatever the device's locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM", Locale.US);
            this.selectedMonth = simpleDateFormat.format(new Date());

            simpleDateFormat = new SimpleDateFormat("yyyy", Locale.US);
            this.selectedYear = simpleDateFormat.format(new Date());

            textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));

            inputSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Typing before a load has returned rows changes nothing, because no adapter
                    // exists yet.
                    if (expensesAdapter != null)
                        expensesAdapter.searchExpenses(editable.toString());
                }
            });
        }

        return view;
    }

    /**
     * Can be called before the view exists; then getActivity() is null and only isVisible is
     * recorded, leaving onResume to start the load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        if (getActivity() != null && isVisible()) {

            // A new expense clears the guard, so this show loads again even after an earlier
            // success.
            if (ExpenseHolder.isNewExpenseAdded) {
                hasLoadedOnce = false;
                ExpenseHolder.isNewExpenseAdded = false;
            }

            if (isVisibleToUser && !hasLoadedOnce) {
                // Posting sets the guard at once, so a second hint or resume within the 200 ms
                // delay does not queue another load.
                handler.postDelayed(expensesLoader, 200);
                hasLoadedOnce = true;
            }
        }
    }

    /**
     * Click target wired by the binding class to the display-preference text.
     */
    public void onChangeDisplayPreference() {
        showMonthYearPicker();
    }

    /**
     * Click target wired by the binding class to the display-preference image.
     */
    public void onChangeDisplayPreferenceByImage() {
        showMonthYearPicker();
    }


    /**
     * Builds a fresh picker on each call, and its listener decides what happens after a choice.
     */
    private void showMonthYearPicker() {
        if (getActivity() != null) {
            MonthYearSheet monthYearSheet = new MonthYearSheet(((AppCompatActivity) getActivity()));
            monthYearSheet.setOnMonthYearSelectedListener(new MonthYearSheet.OnMonthYearSelectedListener() {
                @Override
                public void onSelected(BottomSheetDialog dialog, String month, String year) {
                    dialog.dismiss();
                    selectedMonth = month;
                    selectedYear = year;

                    textShowingData.setText(String.format("Showing data of %s/%s", selectedMonth, selectedYear));

                    // A choice always posts a load, whatever the guard says, because the month or
                    // year may have changed.
                    handler.postDelayed(expensesLoader, 200);
                    hasLoadedOnce = true;
                }
            });
            monthYearSheet.show();
        }
    }

    /**
     * Mirrors setUserVisibleHint for a fragment that comes back to the foreground while already
     * the visible page.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ExpenseHolder.isNewExpenseAdded) {
            hasLoadedOnce = false;
            ExpenseHolder.isNewExpenseAdded = false;
        }

        if (isVisible && !hasLoadedOnce) {
            handler.postDelayed(expensesLoader, 200);
            hasLoadedOnce = true;
        }
    }

    @Override
    public void onPause() {
        // Drops a load that has been posted but has not started yet. A request that is already
        // enqueued is cancelled only when the view goes.
        handler.removeCallbacks(expensesLoader);
        super.onPause();
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(expensesLoader);
        super.onStop();
    }

    /**
     * Its retry listener posts a load only once the device is connected; otherwise the sheet stays
     * open.
     */
    private void showNoInternet() {
        if (getActivity() != null) {
            NoInternetSheet noInternetSheet = new NoInternetSheet();
            noInternetSheet.setOnRetryListener(new NoInternetSheet.OnRetryListener() {
                @Override
                public void onRetry(BottomSheetDialog dialog) {
                    if (getActivity() != null && Internet.isConnected(getActivity())) {
                        dialog.dismiss();
                        handler.postDelayed(expensesLoader, 200);
                    }
                }
            });
            noInternetSheet.show(((AppCompatActivity) getActivity()));
        }
    }

    /**
     * Shows the loading sheet and removes the adapter before the request, so rows of the previous
     * month are not left on screen while it runs.
     */
    private void getExpenses(String month, String year) {
        loadingSheet.show("Getting expense(s)");
        expensesRecyclerView.setAdapter(null);

        if (getActivity() != null) {
            HashMap<String, String> params = new HashMap<>();
            // The user id comes from the stored preference under the key "id", next to the chosen
            // month and year.
            params.put("user_id", Preferences.getStringPreference(getActivity(), "id"));
            params.put("month", month);
            params.put("year", year);

            ApiService apiService = ApiClient.getClient().create(ApiService.class);
            // Kept so onDestroyView can cancel it.
            expensesCall = apiService.getExpenses(params);
            expensesCall.enqueue(new Callback<ExpensesResponse>() {
                @Override
                public void onResponse(Call<ExpensesResponse> call, Response<ExpensesResponse> response) {
                    // Hidden first, for every reply, before any failure sheet appears.
                    loadingSheet.hide();

                    // Retrofit gives a null body for non-2xx replies or an unreadable one, which
                    // ends in the generic server-error sheet.
                    ExpensesResponse expensesResponse = response.body();
                    if (expensesResponse != null) {
                        if (expensesResponse.isSuccess()) {
                            // A reply that succeeds with no rows counts as missing data, so the
                            // failure sheet then offers the picker.
                            if (expensesResponse.getExpenses() != null && expensesResponse.getExpenses().size() > 0) {
                                textNoDataAvailable.setVisibility(View.GONE);
                                expensesAdapter = new ExpensesAdapter(expensesResponse.getExpenses());
                                expensesRecyclerView.setAdapter(expensesAdapter);
                                // Search is enabled only here, so it is switched on only while
                                // rows from a reply are shown.
                                inputSearch.setEnabled(true);
                            } else {
                                showFailureSheet("Expense data not available, try changing month and year of display preference.", true);
                            }
                        } else {
                            // The server's message is prefixed to the same advice, and the sheet
                            // also offers the picker.
                            showFailureSheet(expensesResponse.getMessage() + ", try changing month and year of display preference.", true);
                        }
                    } else {
                        showFailureSheet("The server encountered an error", false);
                    }
                }

                @Override
                public void onFailure(Call<ExpensesResponse> call, Throwable t) {
                    // A call cancelled with the view has no view to show its result in.
                    if (call.isCanceled()) return;
                    loadingSheet.hide();

                    showFailureSheet("The server encountered an error", false);
                }
            });
        }
    }

    /**
     * Clearing the guard lets the next visibility change or resume try again. When
     * isDataNotAvailable is true, OKAY reopens the month/year picker; otherwise it only closes the
     * sheet.
     */
    private void showFailureSheet(String message, boolean isDataNotAvailable) {
        this.hasLoadedOnce = false;
        this.inputSearch.setEnabled(false);
        this.textNoDataAvailable.setVisibility(View.VISIBLE);

        if (getActivity() != null) {
            FailureSheet failureSheet = new FailureSheet(((AppCompatActivity) getActivity()));
            failureSheet.setActionText("OKAY");
            failureSheet.setFailureMessage(message);
            failureSheet.setOnActionListener(new FailureSheet.OnActionListener() {
                @Override
                public void onAction(BottomSheetDialog dialog) {
                    dialog.dismiss();
                    if (isDataNotAvailable) {
                        showMonthYearPicker();
                    }
                }
            });
            failureSheet.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views, so the load in flight is cancelled: Retrofit then hands it to
        // onFailure, also when its reply was already on its way. The page loads again when its
        // view returns.
        unbinder.unbind();
        if (expensesCall != null) expensesCall.cancel();
        hasLoadedOnce = false;
    }

    /**
     * expenses is the list on screen and originalExpenses the full reply; filtering only replaces
     * expenses, never originalExpenses.
     */
    private class ExpensesAdapter extends RecyclerView.Adapter<ExpensesAdapter.ExpenseViewHolder> {

        List<ExpensesResponse.Expense> expenses;
        List<ExpensesResponse.Expense> originalExpenses;
        boolean isSearch;
        String searchKeyword;

        /**
         * Both fields point to the same list at first, so nothing is filtered until the first
         * search.
         */
        ExpensesAdapter(List<ExpensesResponse.Expense> expenses) {
            this.originalExpenses = expenses;
            this.expenses = originalExpenses;
        }

        @Override
        public int getItemCount() {
            return this.expenses.size();
        }

        @Override
        public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExpenseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.expense_view_item_container, parent, false));
        }

        /**
         * Each text uses the item at the holder's adapter position and falls back to "N/A" when
         * that value is null or only whitespace.
         */
        @Override
        public void onBindViewHolder(final ExpenseViewHolder holder, int position) {
            if (this.expenses.get(holder.getAdapterPosition()).getLocation() != null && !this.expenses.get(holder.getAdapterPosition()).getLocation().trim().isEmpty()) {
                holder.textLocation.setText(this.expenses.get(holder.getAdapterPosition()).getLocation());
            } else {
                holder.textLocation.setText("N/A");
            }

            if (this.expenses.get(holder.getAdapterPosition()).getSiteName() != null && !this.expenses.get(holder.getAdapterPosition()).getSiteName().trim().isEmpty()) {
                holder.textSite.setText(this.expenses.get(holder.getAdapterPosition()).getSiteName());
            } else {
                holder.textSite.setText("N/A");
            }

            if (this.expenses.get(holder.getAdapterPosition()).getExpenseDate() != null && !this.expenses.get(holder.getAdapterPosition()).getExpenseDate().trim().isEmpty()) {
                holder.textDate.setText(this.expenses.get(holder.getAdapterPosition()).getExpenseDate());
            } else {
                holder.textDate.setText("N/A");
            }

            if (this.expenses.get(holder.getAdapterPosition()).getGrandTotal() != null && !this.expenses.get(holder.getAdapterPosition()).getGrandTotal().trim().isEmpty()) {
                // The total is shown after a rupee sign, e.g. "1200" becomes "₹1200".
                holder.textGrandTotal.setText(String.format("\u20B9%s", this.expenses.get(holder.getAdapterPosition()).getGrandTotal()));
            } else {
                holder.textGrandTotal.setText("N/A");
            }

            if (this.expenses.get(holder.getAdapterPosition()).getType() != null && !this.expenses.get(holder.getAdapterPosition()).getType().trim().isEmpty()) {
                // Type "0" shows the local label, and any other non-blank value shows the
                // out-station label.
                if (this.expenses.get(holder.getAdapterPosition()).getType().equals("0")) {
                    holder.textExpenseType.setText(getString(R.string.local_));
                } else {
                    holder.textExpenseType.setText(getString(R.string.out_station_));
                }
            } else {
                holder.textExpenseType.setText("N/A");
            }

            // The position is read at click time, so the click opens the item that row shows in
            // the current filtered list.
            holder.cardExpenseItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), ExpenseDetailActivity.class);
                    // putExtra accepting an Expense means it is Serializable or Parcelable, so the
                    // detail screen gets the whole record.
                    intent.putExtra("expense", ExpensesAdapter.this.expenses.get(holder.getAdapterPosition()));
                    startActivity(intent);
                }
            });
        }

        /**
         * Matches case-insensitively as a substring of location or expense date, e.g. "ab" matches
         * location "LAB". It always starts from originalExpenses, so deleting characters widens
         * the result again. An empty keyword keeps every expense that has a location or a date.
         */
        void searchExpenses(String keyword) {
            this.isSearch = true;
            this.searchKeyword = keyword;

            List<ExpensesResponse.Expense> expensesList = new ArrayList<>();
            for (ExpensesResponse.Expense expense : this.originalExpenses) {
                if ((expense.getLocation() != null && expense.getLocation().toLowerCase().contains(keyword.toLowerCase()))
                        || (expense.getExpenseDate() != null && expense.getExpenseDate().toLowerCase().contains(keyword.toLowerCase()))) {
                    expensesList.add(expense);
                }
            }
            this.expenses = expensesList;

            // With no match the list is hidden and the no-data text shown; any match reverses
            // both.
            if (this.expenses.size() > 0) {
                ViewExpenseFragment.this.expensesRecyclerView.setVisibility(View.VISIBLE);
                ViewExpenseFragment.this.textNoDataAvailable.setVisibility(View.GONE);
            } else {
                ViewExpenseFragment.this.expensesRecyclerView.setVisibility(View.INVISIBLE);
                ViewExpenseFragment.this.textNoDataAvailable.setVisibility(View.VISIBLE);
            }

            notifyDataSetChanged();
        }

        /**
         * Looks up each row view once by id, so binding does not search the layout again.
         */
        class ExpenseViewHolder extends RecyclerView.ViewHolder {

            AppCompatTextView textLocation;
            AppCompatTextView textSite;
            AppCompatTextView textDate;
            AppCompatTextView textGrandTotal;
            CardView cardExpenseItem;
            AppCompatTextView textExpenseType;

            ExpenseViewHolder(View itemView) {
                super(itemView);
                textLocation = itemView.findViewById(R.id.text_location);
                textSite = itemView.findViewById(R.id.text_site);
                textDate = itemView.findViewById(R.id.text_date);
                textGrandTotal = itemView.findViewById(R.id.text_grand_total);
                cardExpenseItem = itemView.findViewById(R.id.card_expense_item);
                textExpenseType = itemView.findViewById(R.id.text_expense_type);
            }
        }
    }

    private class ExpensesLoader implements Runnable {
        @Override
        public void run() {
            // The post runs up to 200 ms later, so the activity may be gone or finishing by then,
            // and the load is then dropped.
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (Internet.isConnected(getActivity())) {
                    getExpenses(selectedMonth, selectedYear);
                } else {
                    showNoInternet();
                }
            }
        }
    }
}
