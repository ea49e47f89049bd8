/*
 * Builds the leave section as three fragment pages in a ViewPager, Add, View and Approvals in that
 * order, linked to a TabLayout that takes each label from the adapter. Unlike the attendance and
 * visit screens, it does not forward activity results to its fragments.
 */
package com.e.parinsales;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.e.parinsales.fragment.AddLeaveFragment;
import com.e.parinsales.fragment.ViewLeaveFragment;
import com.e.parinsales.fragment.LeaveApproveRejectFragment;

/**
 * Leave tabs: apply, the user's leaves, and the leaves sent to this user for approval.
 */
public class LeaveActivity extends AppCompatActivity {

    @BindView(R.id.tabs_leave) TabLayout tabsLeave;
    @BindView(R.id.viewpager_leave) ViewPager viewPagerLeave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        ButterKnife.bind(this);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new AddLeaveFragment(), "Add");
        viewPagerAdapter.addFragment(new ViewLeaveFragment(), "View");
        // As the third page added, approvals is position 2 in the adapter and the rightmost tab.
        viewPagerAdapter.addFragment(new LeaveApproveRejectFragment(), "Approvals");
        viewPagerLeave.setAdapter(viewPagerAdapter);
        tabsLeave.setupWithViewPager(viewPagerLeave);
    }

    @OnClick(R.id.image_back)
    public void onBackClick() {
        // Closes this screen and returns to the previous screen on the back stack.
        finish();
    }
}
