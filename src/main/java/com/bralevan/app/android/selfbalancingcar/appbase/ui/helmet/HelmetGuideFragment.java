/*
 * Shows a swipeable sequence of connection-guide images with a circle page indicator. newInstance
 * picks one of six drawable arrays by connection type (MODE_WIFI or MODE_BLE) and by the mode
 * string ("C6", "C8" or anything else), and stores it in the arguments. onCreateView reads the
 * array back and, when it is non-empty, gives it to GuidePagerAdapter, which makes one
 * GuideImageFragment per drawable. A guideOption other than MODE_WIFI or MODE_BLE stores no array,
 * so the pager is left without an adapter.
 */
package com.bralevan.app.android.selfbalancingcar.appbase.ui.helmet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bralevan.app.android.selfbalancingcar.appbase.R;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.BaseFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.CirclePageIndicator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class HelmetGuideFragment extends BaseFragment {
    public static final String TAG = "e";
    /**
     * Key of the mode string kept in the arguments; this class writes it but never reads it back.
     */
    public static String KEY_HELMET_MODE="key_helmet_mode";
    public static int MODE_WIFI = 0;
    public static int MODE_BLE = 1;
    public static final String ARG_GUIDE_OPTION = "guide_option";
    public ViewPager viewPager;
    public CirclePageIndicator pageIndicator;

    /**
     * Taken from the arguments in onCreateView and null before that.
     */
    public int[] guideImages;

    /**
     * Four Wi-Fi guide pages; the C6 and C8 variants below swap only the first image.
     */
    public static final int[] WIFI_GUIDE_RES = new int[]{
            R.drawable.wifi_guide_0,
            R.drawable.wifi_guide_1,
            R.drawable.wifi_guide_2,
            R.drawable.wifi_guide_3

    };
    public static final int[] WIFI_GUIDE_RES_C6 = new int[]{
            R.drawable.wifi_guide_0_c6,
            R.drawable.wifi_guide_1,
            R.drawable.wifi_guide_2,
            R.drawable.wifi_guide_3

    };
    public static final int[] WIFI_GUIDE_RES_C8 = new int[]{
            R.drawable.wifi_guide_0_c8,
            R.drawable.wifi_guide_1,
            R.drawable.wifi_guide_2,
            R.drawable.wifi_guide_3

    };


    /**
     * Three Bluetooth guide pages; as with the Wi-Fi arrays, the C6 and C8 variants differ only at
     * index 0.
     */
    public static int[] BLE_GUIDE_RES =  new int[]{
            R.drawable.ble_guide_0,
            R.drawable.ble_guide_1,
            R.drawable.ble_guide_2

    };
    public static int[] BLE_GUIDE_RES_C6 = new int[]{
            R.drawable.ble_guide_0_c6,
            R.drawable.ble_guide_1,
            R.drawable.ble_guide_2

    };
    public static int[] BLE_GUIDE_RES_C8 = new int[]{
            R.drawable.ble_guide_0_c8,
            R.drawable.ble_guide_1,
            R.drawable.ble_guide_2

    };

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * For example, newInstance(MODE_BLE, "C8") stores BLE_GUIDE_RES_C8, and newInstance(MODE_WIFI,
     * null) stores WIFI_GUIDE_RES, because TextUtils.equals returns false for a null mode instead
     * of throwing.
     */
    public static HelmetGuideFragment newInstance(int guideOption, String mode) {
        HelmetGuideFragment fragment = new HelmetGuideFragment();

        Bundle args = new Bundle();

        if (guideOption == MODE_WIFI) {
            if(TextUtils.equals(mode,"C6")) {
                args.putIntArray(ARG_GUIDE_OPTION, WIFI_GUIDE_RES_C6);
            }else if(TextUtils.equals(mode,"C8")){
                args.putIntArray(ARG_GUIDE_OPTION, WIFI_GUIDE_RES_C8);
            }else{
                args.putIntArray(ARG_GUIDE_OPTION, WIFI_GUIDE_RES);
            }
        } else if (guideOption == MODE_BLE) {
            if(TextUtils.equals(mode,"C6")) {
                args.putIntArray(ARG_GUIDE_OPTION, BLE_GUIDE_RES_C6);
            }else if(TextUtils.equals(mode,"C8")){
                args.putIntArray(ARG_GUIDE_OPTION, BLE_GUIDE_RES_C8);
            }else{
                args.putIntArray(ARG_GUIDE_OPTION, BLE_GUIDE_RES);
            }
        }

        // The mode is stored even when it is null or when no image array was chosen.
        args.putString(KEY_HELMET_MODE,mode);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_connection_guide, container, false);
        viewPager =view.findViewById(R.id.innerViewPager);
        pageIndicator = view.findViewById(R.id.circlePageIndicator);
        // Both the key check and the non-empty check must pass before the adapter is set and the
        // indicator is bound; otherwise the view is returned with an empty pager.
        if (getArguments()!=null&&getArguments().containsKey(ARG_GUIDE_OPTION)) {
            int[] option=getArguments().getIntArray(ARG_GUIDE_OPTION);
            guideImages = option;
            if (option!= null&&option.length> 0) {
                GuidePagerAdapter adapter =
                        new GuidePagerAdapter(getChildFragmentManager(), guideImages);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        return view;
    }

    /**
     * Being a FragmentPagerAdapter, it keeps every created page fragment in the child fragment
     * manager and only detaches views that leave the screen, which suits these short image lists.
     */
    public static class GuidePagerAdapter extends FragmentPagerAdapter {
        public int[] images;

        public GuidePagerAdapter(FragmentManager fm, int[] images) {
            super(fm);

            this.images = images;
        }

        @Override
        public int getCount() {
            // A null array gives zero pages instead of throwing.
            return images == null ? 0 : images.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions or a missing array give null.
            if (position < 0 || images == null || position >= images.length) {
                return null;
            }
            return GuideImageFragment.newInstance(images[position]);
        }
    }

    /**
     * Shows one drawable, whose resource id travels in the arguments so it survives recreation of
     * the fragment.
     */
    public static class GuideImageFragment extends Fragment {
        public static final String ARG_RES_ID = "resId";
        public int resId;

        public static GuideImageFragment newInstance(int resId) {
            GuideImageFragment fragment = new GuideImageFragment();

            Bundle args = new Bundle();
            args.putInt(ARG_RES_ID, resId);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.image_item, container, false);
            // newInstance always sets ARG_RES_ID, so the id is read back here each time the view
            // is built.
            resId = getArguments().getInt(ARG_RES_ID);
            ImageView img = view.findViewById(R.id.img);

            // Loads the resource whole, fitted into the view, skipping the disk cache.
            Glide.with(container.getContext())
                    .load(resId)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fitCenter()
                    .into(img);
            return view;
        }


    }

}
