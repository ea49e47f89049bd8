/*
 * Builds a ViewPager with two pages, Detail and Follow up, tied to a TabLayout. The activity reads
 * no Intent extras and hands nothing to its fragments, so the visit has to be in place before this
 * screen starts.
 */
package com.e.parinsales;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.e.parinsales.fragment.VisitDetailFragment;
import com.e.parinsales.fragment.VisitFollowUpFragment;

/**
 * Tabs of the visit in VisitHolder.visit, set by ViewVisitFragment before it opens this screen.
 */
public class VisitDetailActivity extends AppCompatActivity {

    @BindView(R.id.tabs_visit_detail) TabLayout tabsVisitDetail;
    @BindView(R.id.viewpager_visit_detail) ViewPager viewPagerVisitDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_detail);
        ButterKnife.bind(this);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new VisitDetailFragment(), "Detail");
        // Detail is added first, so it is position 0 and the page shown when the screen opens.
        viewPagerAdapter.addFragment(new VisitFollowUpFragment(), "Follow up");
        viewPagerVisitDetail.setAdapter(viewPagerAdapter);
        tabsVisitDetail.setupWithViewPager(viewPagerVisitDetail);
    }

    @OnClick(R.id.image_back)
    public void onBackClick() {
        // Closes this screen and returns to the previous screen on the back stack.
        finish();
    }
}
