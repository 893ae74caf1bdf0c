/*
 * Shows one tab and one ItemFragment page per card type and fills them from the view model's card
 * type data. onCreate builds the pager adapter and the tab mediator over a list that starts empty,
 * then observes cardTypesData and posts to cardTypeTrigger to start the load. A result with an
 * error shows a toast and leaves the pages as they were; a result with data replaces the list and
 * redraws the pager. Tapping either back view closes the screen.
 */
package com.my.app.ui.activity.select;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.my.app.R;
import com.my.app.bean.CardType;
import com.my.app.ui.base.BaseActivity;
import com.my.app.ui.fragment.home.HomeFragmentViewModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityClickListener;
import unnamed.ApiResult;
import unnamed.ToastUtils;

/**
 * Skin picker: one ItemFragment page per card type. A pick is stored by the page's adapter, which
 * then closes this screen.
 */
public class SelectSkinActivity extends BaseActivity<HomeFragmentViewModel> implements View.OnClickListener {

    public LinearLayout backLayout;
    public ImageView backImage;
    public TabLayout tabLayout;
    public ViewPager2 pager;
    /**
     * The pager adapter reads this list, so it is refilled in place.
     */
    public List<CardType> cardTypes = new ArrayList<>();

    @Override
    public HomeFragmentViewModel createViewModel() {
        // Scoped to this activity, so the view model survives configuration changes for as long as
        // the screen lives.
        return new ViewModelProvider(this).get(HomeFragmentViewModel.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_skin;
    }

    @Override
    public void initViews() {
        backLayout = findViewById(R.id.ll_back);
        backImage = findViewById(R.id.iv_back);
        tabLayout = findViewById(R.id.tab_layout);
        pager = findViewById(R.id.view_pager);
        backLayout.setOnClickListener(new ActivityClickListener(this));
        backImage.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // pager and tabLayout are used just below, so initViews must have assigned them by the
        // time super.onCreate returns.
        super.onCreate(savedInstanceState);
        final FragmentStateAdapter pagerAdapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // A page gets only its type's id; with types [A(3), B(7)], position 1 creates
                // ItemFragment.newInstance(7).
                return ItemFragment.newInstance(cardTypes.get(position).cardTypeId);
            }

            @Override
            public int getItemCount() {
                return cardTypes.size();
            }
        };
        pager.setAdapter(pagerAdapter);
        // The mediator reads cardTypes for each tab's label, and once attached it rebuilds the
        // tabs whenever the adapter reports a change.
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                tab.setText(cardTypes.get(position).cardType);
            }
        }).attach();

        viewModel.cardTypesData.observe(this, new Observer<ApiResult<List<CardType>>>() {
            @Override
            public void onChanged(ApiResult<List<CardType>> result) {
                // The error is checked first, so a result that carries both an error and data only
                // shows the toast.
                if (result.getError() != null) {
                    ToastUtils.show(result.getError().getMessage());
                } else if (result.getData() != null) {
                    cardTypes.clear();
                    cardTypes.addAll(result.getData());
                    // The whole set is redrawn because the new list may differ in length and
                    // order.
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
        // Starts the card type load by posting to the trigger; the value sent is null.
        viewModel.cardTypeTrigger.postValue(null);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back || id == R.id.iv_back) {
            finish();
        }
    }
}
