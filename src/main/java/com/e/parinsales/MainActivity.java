/*
 * Shows the name, designation and mobile number saved at login above a RecyclerView of section
 * rows. Each row takes its title and its target activity from two arrays, matched by position, and
 * opens that activity when tapped. The row whose target is LoginActivity runs the sign-out steps
 * instead.
 */
package com.e.parinsales;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.e.parinsales.androidservice.LocationService;
import com.e.parinsales.utils.DatabaseHandler;
import com.e.parinsales.utils.Preferences;

/**
 * Dashboard: the signed-in user's profile from the session and one item per section. "Log out"
 * ends live tracking, drops the local track, clears the session and returns to the login screen.
 */
public class MainActivity extends AppCompatActivity {

    @BindView(R.id.dashboard_items_recycler_view) RecyclerView dashboardItemsRecyclerView;
    @BindView(R.id.text_username) AppCompatTextView textUsername;
    @BindView(R.id.text_designation) AppCompatTextView textDesignation;
    @BindView(R.id.text_mobile) AppCompatTextView textMobile;
    @BindView(R.id.image_user) AppCompatImageView imageUser;
    @BindView(R.id.layout_profile_inner) LinearLayout layoutProfileInner;
    @BindView(R.id.layout_profile) FrameLayout layoutProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // The session values are read once in onCreate, so a change made while this screen is open
        // is not shown here.
        textUsername.setText(Preferences.getStringPreference(getApplicationContext(), "name"));
        textDesignation.setText(Preferences.getStringPreference(getApplicationContext(), "designation"));
        textMobile.setText(Preferences.getStringPreference(getApplicationContext(), "mobile"));

        dashboardItemsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dashboardItemsRecyclerView.setAdapter(new DashboardAdapter());
    }

    /**
     * Titles and the screens they open, by position; the last one is "Log out".
     */
    private class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.DashboardViewHolder> {
        /**
         * titles and screens are parallel arrays: index i of one pairs with index i of the other,
         * so both must keep the same length and order. For example, index 5 is "Leave" with
         * LeaveActivity.
         */
        String[] titles = {"Attendance", "Visit", "Local Expense", "Out Station Expense", "Expenses", "Leave", "Log out"};
        Class<?>[] screens = {AttendanceActivity.class, VisitActivity.class, AddLocalExpenseActivity.class,
                AddOutStationExpenseActivity.class, ExpenseActivity.class, LeaveActivity.class, LoginActivity.class};

        @Override
        public int getItemCount() {
            // The count comes from titles alone, and screens is indexed by the same positions.
            return titles.length;
        }

        @NonNull
        @Override
        public DashboardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new DashboardViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.dashboard_item_container, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final DashboardViewHolder dashboardViewHolder, int i) {
            dashboardViewHolder.textDashboardItem.setText(titles[i]);
            dashboardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens rather than taken from i,
                    // because a recycled holder may by then show a different row.
                    int position = dashboardViewHolder.getAdapterPosition();
                    // Log-out is chosen by the class in screens, not by the title text, so the row
                    // mapped to LoginActivity is the one that ends the session.
                    if (screens[position] == LoginActivity.class) {
                        // Ends live tracking as check-out does and drops the local track as a
                        // submitted day does, so no next user sends this one's points.
                        stopService(new Intent(MainActivity.this, LocationService.class));
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (manager != null) {
                            // 1001 is the id LocationService uses for its foreground notification,
                            // so cancelling it removes the tracking notice.
                            manager.cancel(1001);
                        }
                        DatabaseHandler db = new DatabaseHandler(getApplicationContext());
                        db.deleteAll();
                        db.deleteAllLiveLocation();
                        Preferences.clear(getApplicationContext());
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        // finish takes the dashboard off the back stack, so pressing Back on the
                        // login screen does not return to it.
                        finish();
                    } else {
                        // Every other row opens its screen on top of the dashboard, which stays
                        // underneath for Back.
                        startActivity(new Intent(MainActivity.this, screens[position]));
                    }
                }
            });
        }

        /**
         * Keeps the row's title view, looked up once for each inflated row rather than on every
         * bind.
         */
        class DashboardViewHolder extends RecyclerView.ViewHolder {
            AppCompatTextView textDashboardItem;

            DashboardViewHolder(@NonNull View itemView) {
                super(itemView);
                textDashboardItem = itemView.findViewById(R.id.text_dashboard_item);
            }
        }
    }
}
