/*
 * Shows a swipeable series of guide images for connecting a helmet over Wi-Fi or BLE. newInstance
 * picks one of six drawable arrays by mode and model string and stores it in the arguments.
 * onCreateView reads the array back and hands it to ImageSectionPager, which creates one
 * ImageFragment per entry, each displaying a single drawable. The pager and indicator are wired up
 * only when the array is present and non-empty.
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
import com.bralevan.app.android.selfbalancingcar.appbase.ui.base.AbstractFragment;
import com.bralevan.app.android.selfbalancingcar.appbase.ui.view.CirclePageIndicator;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import i2.l_2;

public class FragmentHelmetConnectionGuide extends AbstractFragment {
    public static final String TAG = FragmentHelmetConnectionGuide.class.getSimpleName();
    /**
     * Mode values compared in newInstance. They are non-final statics, so reassigning them changes
     * which branch a given mode takes.
     */
    public static String KEY_HELMET_MODE = "key_helmet_mode";
    public static int MODE_WIFI = 0;
    public static int MODE_BLE = 1;
    public static final String KEY_GUIDE_OPTION = "guide_option";
    /**
     * Each model variant differs only in its first image. The remaining pages are shared.
     */
    public static final int[] WIFI_GUIDE_IMAGES = new int[]{R.drawable.wifi_guide_0,
            R.drawable.wifi_guide_1, R.drawable.wifi_guide_2, R.drawable.wifi_guide_3};
    public static final int[] WIFI_GUIDE_IMAGES_C6 = new int[]{R.drawable.wifi_guide_0_c6,
            R.drawable.wifi_guide_1, R.drawable.wifi_guide_2, R.drawable.wifi_guide_3};
    public static final int[] WIFI_GUIDE_IMAGES_C8 = new int[]{R.drawable.wifi_guide_0_c8,
            R.drawable.wifi_guide_1, R.drawable.wifi_guide_2, R.drawable.wifi_guide_3};
    public static int[] BLE_GUIDE_IMAGES = new int[]{R.drawable.ble_guide_0,
            R.drawable.ble_guide_1, R.drawable.ble_guide_2};
    public static int[] BLE_GUIDE_IMAGES_C6 = new int[]{R.drawable.ble_guide_0_c6,
            R.drawable.ble_guide_1, R.drawable.ble_guide_2};
    public static int[] BLE_GUIDE_IMAGES_C8 = new int[]{R.drawable.ble_guide_0_c8,
            R.drawable.ble_guide_1, R.drawable.ble_guide_2};

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private int[] guideImageIds;

    /**
     * For example, (MODE_WIFI, "C8") stores WIFI_GUIDE_IMAGES_C8, and (MODE_BLE, null) falls
     * through to BLE_GUIDE_IMAGES because TextUtils.equals accepts null. A mode other than the two
     * constants stores no array, so onCreateView leaves the pager without an adapter.
     */
    public static FragmentHelmetConnectionGuide newInstance(int mode, String helmetModel) {
        FragmentHelmetConnectionGuide fragment = new FragmentHelmetConnectionGuide();
        Bundle arguments = new Bundle();
        if (mode == MODE_WIFI) {
            if (TextUtils.equals(helmetModel, "C6")) {
                arguments.putIntArray(KEY_GUIDE_OPTION, WIFI_GUIDE_IMAGES_C6);
            } else if (TextUtils.equals(helmetModel, "C8")) {
                arguments.putIntArray(KEY_GUIDE_OPTION, WIFI_GUIDE_IMAGES_C8);
            } else {
                arguments.putIntArray(KEY_GUIDE_OPTION, WIFI_GUIDE_IMAGES);
            }
        } else if (mode == MODE_BLE) {
            if (TextUtils.equals(helmetModel, "C6")) {
                arguments.putIntArray(KEY_GUIDE_OPTION, BLE_GUIDE_IMAGES_C6);
            } else if (TextUtils.equals(helmetModel, "C8")) {
                arguments.putIntArray(KEY_GUIDE_OPTION, BLE_GUIDE_IMAGES_C8);
            } else {
                arguments.putIntArray(KEY_GUIDE_OPTION, BLE_GUIDE_IMAGES);
            }
        }
        // The model string is stored under KEY_HELMET_MODE. Nothing in this class reads it back.
        arguments.putString(KEY_HELMET_MODE, helmetModel);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection_guide, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.innerViewPager);
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.circlePageIndicator);
        // A missing key, a null array or an empty array leaves the pager empty and the indicator
        // unattached, with no error.
        if (getArguments() != null && getArguments().containsKey(KEY_GUIDE_OPTION)) {
            guideImageIds = getArguments().getIntArray(KEY_GUIDE_OPTION);
            if (guideImageIds != null && guideImageIds.length > 0) {
                ImageSectionPager adapter = new FragmentHelmetConnectionGuide.ImageSectionPager(getChildFragmentManager(), guideImageIds);
                viewPager.setAdapter(adapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
        return view;
    }


    /**
     * Maps each position to one image resource. The array is kept as passed, not copied.
     */
    private static class ImageSectionPager extends FragmentPagerAdapter {
        private int[] imageResIds;

        ImageSectionPager(FragmentManager fm, int[] options) {
            super(fm);
            imageResIds = options;
        }

        @Override
        public Fragment getItem(int position) {
            // Out-of-range positions and a null array yield null instead of throwing.
            if (position < 0 || imageResIds == null || position >= imageResIds.length) {
                return null;
            }
            return ImageFragment.newInstance(imageResIds[position]);
        }

        @Override
        public int getCount() {
            return imageResIds == null ? 0 : imageResIds.length;
        }
    }


    public static class ImageFragment extends Fragment {
        private static final String KEY_RES_ID = "resId";
        private int resId;

        /**
         * The resource id travels in the arguments, so a recreated fragment shows the same image.
         */
        public static ImageFragment newInstance(int resId) {
            ImageFragment fragment = new ImageFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_RES_ID, resId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View imageView = inflater.inflate(R.layout.image_item, container,
                    false);
            // Depends on arguments set by newInstance. The loader also takes its context from
            // container, so a null container would fail here.
            resId = getArguments().getInt(KEY_RES_ID);
            ImageView img = (ImageView) imageView.findViewById(R.id.img);
            // Loads resId into img through the l_2 chain, passing DiskCacheStrategy.NONE.
            l_2.K(container.getContext()).z(resId)
                    .t(DiskCacheStrategy.NONE).e().D(img);
            return imageView;
        }
    }
}
