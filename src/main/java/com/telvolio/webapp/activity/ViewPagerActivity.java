/*
 * Shows a swipeable gallery of images whose URLs, optional titles, starting page and orientation
 * code come from a bundle extra in the launching intent. The inner adapter builds one page per
 * URL, each a PhotoView filled by Glide. A page-change listener keeps the "n/count" counter and
 * the matching title in step with the visible page. The back icon finishes the activity.
 */
package com.telvolio.webapp.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvolio.kmtvicf.R;
import com.telvolio.webapp.views.image.PhotoView;

import java.util.ArrayList;

public class ViewPagerActivity extends AppCompatActivity {
    private Bundle bundle;
    private ViewPager mViewPager;
    private ImageView imageBack;
    private TextView imageIndex,imageTitle;
    private View rootView;
    /**
     * imageUrls is required: its size becomes count, which sets the adapter's page count, and each
     * page loads imageUrls.get(position). titles may be null or shorter than imageUrls, so every
     * title update checks it before reading.
     */
    ArrayList<String> imageUrls,titles;

    /**
     * index is the zero-based starting page read from the bundle. count is cached once in onCreate
     * and shared by the adapter and the counter text.
     */
    private int index, count;
    private TextView indicator;
    private ImageView image;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        // Every value below is read from this nested bundle, so the launching intent must supply
        // it under the key "bundle".
        bundle = getIntent().getBundleExtra("bundle");
        // Only the codes "1", "2" and "3" change the orientation. Any other value, or a missing
        // key, leaves the default orientation in place.
        String orientation = bundle.getString("orientation");
        if ("1".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        }
        if ("2".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
        }
        if ("3".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);//设置重力感应
        }
        imageIndex = findViewById(R.id.imageIndex);
        imageTitle = findViewById(R.id.imageTitle);
        imageBack = findViewById(R.id.imageBack);
        mViewPager = findViewById(R.id.view_pager);
        imageUrls = bundle.getStringArrayList("list_image");
        titles = bundle.getStringArrayList("image_titles");
        index = bundle.getInt("index");
        count = imageUrls.size();
        // The adapter is set before setCurrentItem, otherwise the pager has no pages to jump to.
        mViewPager.setAdapter(new SamplePagerAdapter());
        mViewPager.setCurrentItem(index);
        // the page listener is not registered yet, so show the starting page here
        imageIndex.setText((index + 1) + "/" + count);
        // The lower and upper bounds are both checked because index comes straight from the
        // caller, while titles can be shorter than the image list.
        if (titles != null && index >= 0 && index < titles.size()) {
            imageTitle.setText(titles.get(index));
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                imageIndex.setText((position + 1) + "/" + count);
                if (titles != null && position < titles.size()) {
                    imageTitle.setText(titles.get(position));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Each page object handed to ViewPager is the inflated view itself. That is why
     * isViewFromObject compares by identity and destroyItem casts the object back to a View.
     */
    class SamplePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return count;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {

            // rootView is reassigned on every call, so it only ever refers to the most recently
            // built page.
            rootView = View.inflate(ViewPagerActivity.this, R.layout.viewpager_item, null);
            PhotoView photoView = rootView.findViewById(R.id.imageView);
            photoView.enable();
            // Glide is bound to this activity, so pending loads follow the activity's lifecycle.
            Glide.with(ViewPagerActivity.this).load(imageUrls.get(position)).into(photoView);
            // The page is inflated without a parent, so the layout params are given here to make
            // it fill the pager.
            container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return rootView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
