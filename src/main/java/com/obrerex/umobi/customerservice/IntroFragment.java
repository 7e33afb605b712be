/*
 * Shows one intro page as an ImageView scaled to fit and centered, picking its picture from a
 * fixed table of six drawables by the fragment's integer argument "page".
 */
package com.obrerex.umobi.customerservice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One intro page: the image of the page given by the argument "page" (0 to 5).
 */
public class IntroFragment extends Fragment {
    private static final int[] pageImages = { R.drawable.intro_page1, R.drawable.intro_page2, R.drawable.intro_page3,
            R.drawable.intro_page4, R.drawable.intro_page5, R.drawable.intro_page6 };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An absent "page" key reads as 0, the first image; a value outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        imageView.setImageResource(pageImages[getArguments().getInt("page")]);
        return imageView;
    }
}
