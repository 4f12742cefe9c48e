/*
 * Shows the Pro upgrade screen. It has a paged gallery of feature images whose title and
 * description follow the selected page, a buy area wired to the host activity's ProUpgradeHelper
 * once its SKU data is available, and a progress bar driven by restoring broadcasts. The host
 * activity must implement ProUpgradeHelper.ProUpgradeHelperFactory, because it is cast to that
 * type. onCreateView registers the two progress receivers and the preference listener, and
 * onDestroyView unregisters them. When a pro flag preference changes and the helper reports pro,
 * the intro gives way to a done button that finishes the activity.
 */
package com.valmero.prometronome.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.valmero.android.prometronome.R;
import com.valmero.prometronome.H;
import com.valmero.prometronome.ProUpgradeHelper;
import com.valmero.prometronome.UserPreferences;
import com.valmero.prometronome.util.CONSTANT;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;

public class IapFragment extends Fragment implements ViewPager.OnPageChangeListener, SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * These view references are filled in onCreateView and written by onPageSelected and the
     * preference listener, so they hold only while the view exists.
     */
    private TextView mFeatureTitleV;
    private TextView mFeatureDescV;
    private ViewPager mPager;
    private View mDoneV;
    /**
     * Stays null until onCreateView assigns it, which is why showProgressBar and hideProgressBar
     * check it first.
     */
    private ProgressBar progressBar;


    public IapFragment() {
    }

    /**
     * Kept as a field so that onDestroyView unregisters the same instance registered in
     * onCreateView. It reacts to ProUpgradeHelper.EVT_RESTORED.
     */
    private BroadcastReceiver hideProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgressBar();
        }
    };

    /**
     * Reacts to ProUpgradeHelper.EVT_RESTORING; it is held as a field for the same unregistering
     * reason.
     */
    private BroadcastReceiver showProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showProgressBar();
        }
    };


    /**
     * One pager page showing a single image. The drawable id travels in the arguments bundle, so
     * the page can be rebuilt from its arguments when the state pager adapter recreates it.
     */
    public static class IapImageFragment extends Fragment {
        static IapImageFragment newInstance(int resId) {
            IapImageFragment f = new IapImageFragment();

            Bundle args = new Bundle();
            args.putInt("resId", resId);
            f.setArguments(args);

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup v = (ViewGroup) inflater.inflate(R.layout.iap_image_fragment, container, false);
            // The inflated layout's first child must be the ImageView, or this cast fails.
            ImageView imgV = (ImageView) v.getChildAt(0);
            // Falls back to the first feature image when no resId argument was stored.
            imgV.setImageResource(getArguments().getInt("resId", CONSTANT.FEATURE_IMAGES[0]));

            return v;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.iap_fragment, container, false);

        View proBadge = v.findViewById(R.id.iapProBadge);
        // Uses the same L.normalImageScale() factor that enters fontSize below, so the badge and
        // the text scale together.
        proBadge.setScaleX(L.normalImageScale());
        proBadge.setScaleY(L.normalImageScale());
        Typeface dinTf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/DINPro_Regular_Normal.ttf");
        // One base text size in pixels, the product of L's two values, a base of 50 and a factor
        // of 0.8. With both values at 1 it is 40 px, which gives the description 32 px and the buy
        // instruction 30 px.
        float fontSize = L.imageDisplayToSourceRatio() * 50 * L.normalImageScale() * 0.8f; // px
        TextView getTheTitleV = (TextView) v.findViewById(R.id.iapGetThe);
        TextView iapVersionV = (TextView) v.findViewById(R.id.iapVersion);
        getTheTitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        iapVersionV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        View lowerHalf = v.findViewById(R.id.iap_lower_half);
        int topMargin = CONSTANT.LOWER_HALF_TOP;
        // The params object is changed in place. The view has not been laid out yet, so the first
        // layout picks up the new top margin.
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lowerHalf.getLayoutParams();
        mp.setMargins(0, topMargin, 0, 0);

        mFeatureTitleV = (TextView) v.findViewById(R.id.iapFeatureTitle);
        mFeatureDescV = (TextView) v.findViewById(R.id.iapFeatureDescription);
        mFeatureTitleV.setTypeface(dinTf);
        mFeatureTitleV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        mFeatureDescV.setTypeface(dinTf);
        mFeatureDescV.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * fontSize);

        mPager = (ViewPager) v.findViewById(R.id.iapFeaturePager);
        // The pager height is fixed to a constant before the adapter is set.
        mPager.getLayoutParams().height = CONSTANT.IMGV_HEIGHT;
        mPager.setAdapter(new PagerAdapter());

        final CirclePageIndicator indicator = (CirclePageIndicator) v.findViewById(R.id.iap_page_indicator);
        // The indicator becomes the pager's page listener and forwards page changes to this
        // fragment's onPageSelected.
        indicator.setViewPager(mPager);
        indicator.setOnPageChangeListener(this);
        // The start page comes from the optional show_res_id argument, a drawable id looked up in
        // CONSTANT.FEATURE_IMAGES. Without arguments, page 0 is used, and a missing key defaults
        // to the flash-and-vibrate image.
        int selected = 0;
        if (getArguments() != null) {
            selected = Arrays.asList(CONSTANT.FEATURE_IMAGES)
                    .indexOf(getArguments().getInt("show_res_id", R.drawable.iap_flash_vibrate));
        }
        indicator.setCurrentItem(selected);
        // Selecting the page that is already current raises no page change, so page 0 gets its
        // texts here; other pages get them through onPageSelected.
        if (selected == 0) {
            mFeatureTitleV.setText(R.string.iap_flash_and_vibrate_title);
            mFeatureDescV.setText(R.string.iap_flash_and_vibrate_description);
        }


        // The done button is made visible by onSharedPreferenceChanged once pro is owned, and a
        // tap finishes the host activity.
        mDoneV = v.findViewById(R.id.iap_done);
        mDoneV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        // Starts hidden; only an EVT_RESTORING broadcast shows it.
        hideProgressBar();

        // Registered after progressBar is assigned, so the receivers can act on it at once.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showProgressReceiver,
                new IntentFilter(ProUpgradeHelper.EVT_RESTORING));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(hideProgressReceiver,
                new IntentFilter(ProUpgradeHelper.EVT_RESTORED));

        // Listens for the pro flag keys until onDestroyView removes it.
        UserPreferences.registerOnSharedPreferenceChangeListener(this);
        // If the helper already holds SKU data, the buy area is wired now. Otherwise wiring waits
        // for the EVT_SKU_RETRIEVED broadcast, whose receiver keeps this root view v.
        if (((ProUpgradeHelper.ProUpgradeHelperFactory) getActivity()).getProUpgradeHelper().isSkuRetrieved()) {
            configureBuyWrapper(v);
        } else {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    configureBuyWrapper(v);
                }
            }, new IntentFilter(ProUpgradeHelper.EVT_SKU_RETRIEVED));
        }


        TextView closeBtn = (TextView) v.findViewById(R.id.iapCloseBtn);
        // The close button's label is drawn with an icon font loaded from the assets.
        closeBtn.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/EUMIcons_Regular.ttf"));
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // closeFragment ends the whole host activity, not just this fragment.
                closeFragment(getActivity());
            }
        });

        TextView iapInstruction = (TextView) v.findViewById(R.id.iap_buy_instruction);
        // The buy instruction is set to 0.75 of the base size.
        iapInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 0.75f);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        // getContext() is still set here, because the fragment stays attached until onDetach.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(hideProgressReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(showProgressReceiver);
        UserPreferences.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the two pro flag keys matter; any other preference change is ignored.
        if (key.equals("com.valmero.prometronome.af.had_pro") || key.equals("key_pref_temp_pro")) {
            // A key change only starts the check; the shared helper's hasPro decides whether the
            // screen switches.
            if (ProUpgradeHelper.getSharedInstance().hasPro()) {
                getView().findViewById(R.id.iapIntro).setVisibility(View.GONE);
                mDoneV.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Makes the buy area start a pro purchase through the host's helper and tints the buy
     * instruction white. It can run from the SKU broadcast after the fragment has left its
     * activity, hence the null check.
     */
    private void configureBuyWrapper(final View v) {
        final ProUpgradeHelper.ProUpgradeHelperFactory ready = (ProUpgradeHelper.ProUpgradeHelperFactory) getActivity();
        if (ready == null) {
            return;
        }
        v.findViewById(R.id.iap_buy_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is read again at click time instead of reusing the outer variable,
                // so the click acts on the current host.
                final ProUpgradeHelper.ProUpgradeHelperFactory ready = (ProUpgradeHelper.ProUpgradeHelperFactory) getActivity();
                // purchasePro takes the activity itself, which is the same host object cast back
                // to Activity.
                ready.getProUpgradeHelper().purchasePro((Activity) ready);
            }
        });
        v.findViewById(R.id.iap_restore).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        TextView buyInstructionV = (TextView) v.findViewById(R.id.iap_buy_instruction);
        buyInstructionV.setTextColor(H.getColor(android.R.color.white));
        ready.getProUpgradeHelper();
    }

    /**
     * Public and null-safe, so the receivers may call it at any time; before onCreateView it does
     * nothing.
     */
    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Supplies one IapImageFragment for each entry in CONSTANT.FEATURE_IMAGES, with position i
     * showing image i. It is built on the activity's support fragment manager, so the constructor
     * needs the fragment to be attached, which holds inside onCreateView.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter() {
            super(getActivity().getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a new page on each call; the state adapter saves and restores the pages it
            // drops.
            return IapImageFragment.newInstance(CONSTANT.FEATURE_IMAGES[position]);
        }

        @Override
        public int getCount() {
            return CONSTANT.FEATURE_IMAGES.length;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Maps the selected page's drawable to its title and description strings. For example, the
     * page whose image is iap_poly gets the polyrhythm strings, while an image not listed in the
     * switch keeps the practice strings set as defaults.
     */
    @Override
    public void onPageSelected(int position) {
        int title = R.string.iap_practice_title;
        int description = R.string.iap_practice_description;
        switch (CONSTANT.FEATURE_IMAGES[position]) {
            case R.drawable.iap_flash_vibrate:
                title = R.string.iap_flash_and_vibrate_title;
                description = R.string.iap_flash_and_vibrate_description;
                break;
            case R.drawable.iap_poly:
                title = R.string.iap_polyrhythm_title;
                description = R.string.iap_polyrhythm_description;
                break;
            case R.drawable.iap_presets:
                title = R.string.iap_presets_title;
                description = R.string.iap_presets_description;
                break;
            case R.drawable.iap_subdiv:
                title = R.string.iap_subdiv_title;
                description = R.string.iap_subdiv_description;
                break;
            case R.drawable.iap_trainer:
                title = R.string.iap_rhythm_trainer_title;
                description = R.string.iap_rhythm_trainer_description;
                break;
        }
        mFeatureTitleV.setText(title);
        mFeatureDescV.setText(description);
    }

    @Override
    public void onResume() {
        super.onResume();
        int timesIapShowed = UserPreferences.getInt("times_iap_intro_showed", 0);
        int adCount = 0;
        try {
            adCount = Integer.parseInt("0");
        } catch (NumberFormatException e) {
        }
    }

    /**
     * Finishes the whole host activity rather than removing only this fragment. It is static, so
     * callers need only the activity.
     */
    public static void closeFragment(final FragmentActivity activity) {
        activity.finish();
    }


}
