/*
 * Hosts the visit section as two fragment pages in a ViewPager, Add and View, joined to a
 * TabLayout. Like the attendance screen, it forwards every activity result to all the fragments
 * the manager holds.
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

import com.e.parinsales.fragment.AddVisitFragment;
import com.e.parinsales.fragment.ViewVisitFragment;

/**
 * Visit tabs: record a visit, and the month's visits.
 */
public class VisitActivity extends AppCompatActivity {

    @BindView(R.id.tabs_visit) TabLayout tabsVisit;
    @BindView(R.id.viewpager_visit) ViewPager viewPagerVisit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        // bind must come after setContentView, because it finds the tab and pager views in the
        // inflated layout.
        ButterKnife.bind(this);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new AddVisitFragment(), "Add");
        viewPagerAdapter.addFragment(new ViewVisitFragment(), "View");
        viewPagerVisit.setAdapter(viewPagerAdapter);
        // The tab labels come from the adapter's page titles, in the order the pages were added.
        tabsVisit.setupWithViewPager(viewPagerVisit);
    }

    /**
     * The tabs start the location-settings prompt (request 1000) on this activity; its result is
     * handed on to them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getFragments lists every fragment added to this activity's manager, so each page sees
        // each result and has to check the request code itself.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.image_back)
    public void onBackClick() {
        // Closes this screen and returns to the previous screen on the back stack.
        finish();
    }
}
