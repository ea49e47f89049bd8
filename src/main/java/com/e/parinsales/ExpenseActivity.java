/*
 * Shows the expense section as a ViewPager with a single page, the expense list fragment, and a
 * TabLayout whose one tab takes its label from the adapter.
 */
package com.e.parinsales;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.e.parinsales.fragment.ViewExpenseFragment;

/**
 * Expense tab: the month's expenses.
 */
public class ExpenseActivity extends AppCompatActivity {

    @BindView(R.id.tabs_expense) TabLayout tabsExpense;
    @BindView(R.id.viewpager_expense) ViewPager viewPagerExpense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense);
        ButterKnife.bind(this);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // With only one page the strip shows a single "View" tab. Further pages would go in with
        // more addFragment calls before setAdapter.
        viewPagerAdapter.addFragment(new ViewExpenseFragment(), "View");
        viewPagerExpense.setAdapter(viewPagerAdapter);
        tabsExpense.setupWithViewPager(viewPagerExpense);
    }

    @OnClick(R.id.image_back)
    public void onBackClick() {
        // Closes this screen and returns to the previous screen on the back stack.
        finish();
    }
}
