/*
 * Hosts the attendance section as a ViewPager with two fragment pages, Add and View, joined to a
 * TabLayout so that each tab selects its page. ButterKnife binds the views and the back image.
 * Results that arrive on the activity are passed on to every fragment the manager holds.
 */
package com.e.parinsales;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.e.parinsales.fragment.AddAttendanceFragment;
import com.e.parinsales.fragment.ViewAttendanceFragment;

/**
 * Attendance tabs: check in and out, and the month's attendance.
 */
public class AttendanceActivity extends AppCompatActivity {

    @BindView(R.id.tabs_attendance) TabLayout tabsAttendance;
    @BindView(R.id.viewpager_attendance) ViewPager viewPagerAttendance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // bind must come after setContentView because it looks the views up in the inflated
        // layout; until it runs, the annotated fields are null.
        ButterKnife.bind(this);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new AddAttendanceFragment(), "Add");
        viewPagerAdapter.addFragment(new ViewAttendanceFragment(), "View");
        viewPagerAttendance.setAdapter(viewPagerAdapter);
        // setupWithViewPager takes each tab label from the adapter's getPageTitle, so the order of
        // the addFragment calls sets both the page order and the tab order.
        tabsAttendance.setupWithViewPager(viewPagerAttendance);
    }

    /**
     * The tabs start the location-settings prompt (request 1000) on this activity; its result is
     * handed on to them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each fragment gets every result, including ones it did not start, so telling results
        // apart by request code is left to each fragment.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.image_back)
    public void onBackClick() {
        // The back image closes this screen and returns to the previous screen on the back stack.
        finish();
    }
}
