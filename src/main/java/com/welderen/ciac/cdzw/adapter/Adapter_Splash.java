/*
 * Supplies a ViewPager with one centre-cropped ImageView page per picture address, loading each
 * picture through the xUtils image binder.
 */
package com.welderen.ciac.cdzw.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import org.xutils.x;

/**
 * 欢迎页广告图片适配器: one ImageView a picture address.
 */
public class Adapter_Splash extends PagerAdapter {
    private final Context context;
    private final List<String> pictures;

    public Adapter_Splash(Context context, List<String> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key that instantiateItem returns is the ImageView itself, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // position lies within 0 to getCount() - 1, so it indexes the held list directly.
        x.image().bind(imageView, pictures.get(position));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, recovered from the page key.
        container.removeView((View) object);
    }
}
