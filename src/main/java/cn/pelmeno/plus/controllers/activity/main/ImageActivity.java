/*
 * Shows a swipeable gallery of image URLs from the launch extras, with a row of dot indicators
 * under it. initData fills imageUrls and currentIndex before initViews calls setupViews.
 * setupViews builds one indicator dot and one Glide-loaded page view per URL. The pager adapter
 * and the page-change listener then read those lists by position, so position i in the pager, in
 * pageViews and in indicatorViews always refers to the same URL. Tapping an image or pressing back
 * finishes the activity.
 */
package cn.pelmeno.plus.controllers.activity.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.a.a.BaseActivity;
import cn.pelmeno.plus.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {

    /**
     * Page views are built ahead of time, one per URL, and handed to the pager by position rather
     * than created on demand.
     */
    private List<View> pageViews = new ArrayList<View>();

    private List<String> imageUrls = new ArrayList<String>();

    // 底部小点图片
    private List<ImageView> indicatorViews = new ArrayList<ImageView>();

    /**
     * Index of the image to open first, read from the "srcItem" extra; it defaults to 0 when the
     * extra is absent.
     */
    private int currentIndex;


    /**
     * 设置当前图片和图标
     */
    private void setupViews() {
        // With an empty URL list nothing is built, so the indicator row stays empty and the
        // adapter reports zero pages.
        if (imageUrls.size() > 0) {

            // 创建图标
            ViewGroup indicatorKeyView = (ViewGroup) findViewById(R.id.indicator);
            if (indicatorKeyView != null) {
                // Clears any dots already in the container so that a rebuild does not append a
                // second row.
                indicatorKeyView.removeAllViews();
            }

            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setBackgroundResource(R.drawable.point_background);
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.indicator_image_size),
                        getResources().getDimensionPixelOffset(R.dimen.indicator_image_size));
                layout.setMargins(
                        getResources().getDimensionPixelOffset(R.dimen.indicator_image_interval),
                        0,
                        getResources().getDimensionPixelOffset(R.dimen.indicator_image_interval), 0);
                imageView.setLayoutParams(layout);
                indicatorViews.add(imageView);

                // Only the dot for the starting image is enabled; the enabled state is what sets
                // the selected dot apart from the rest.
                if (i == currentIndex) {
                    indicatorViews.get(i).setEnabled(true);
                } else {
                    indicatorViews.get(i).setEnabled(false);
                }

                indicatorKeyView.addView(indicatorViews.get(i));
            }

            // 创建图片列表
            for (int i = 0; i < imageUrls.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Glide loads each URL asynchronously into its view, so every image starts loading
                // during setup rather than when its page is shown.
                Glide.with(this).load(imageUrls.get(i)).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeActivity();
                    }
                });
                pageViews.add(imageView);
            }
        }
    }

    /**
     * 关闭页面
     */
    private void closeActivity() {
        finish();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching only removes the view from the container; it stays in pageViews, so
            // instantiateItem can re-add the same view when the page scrolls back into range.
            container.removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            try {
                // addView throws if the view still has a parent; the exception is caught and the
                // cached view is returned either way.
                container.addView(pageViews.get(position), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The page view itself is the page key, which is why isViewFromObject can compare by
            // identity.
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * 图片滑动处理类
     */
    private class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Every dot is disabled first and then only the selected one is re-enabled, so exactly
            // one dot is enabled after each swipe.
            for (int i = 0; i < indicatorViews.size(); i++) {
                indicatorViews.get(i).setEnabled(false);
            }
            indicatorViews.get(position).setEnabled(true);

        }
    }

    @Override
    protected void initViews() {
        // setupViews must fill pageViews before the adapter is set, because the pager asks for
        // pages as soon as it has an adapter. setCurrentItem then jumps to currentIndex; for
        // example, srcItem 2 with five URLs opens the third image.
        final ViewPager previewPager = (ViewPager) findViewById(R.id.image_view_pager);
        setupViews();
        previewPager.setOnPageChangeListener(new ImagePageChangeListener());
        previewPager.setAdapter(new ImagePagerAdapter());
        previewPager.setCurrentItem(currentIndex);

    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getExtras();
        ArrayList<String> srcList = bundle.getStringArrayList("srcList");
        currentIndex = bundle.getInt("srcItem", 0);
        if (srcList != null) {
            imageUrls.addAll(srcList);
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity here, and the event is still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
        }
        return super.onKeyDown(keyCode, event);
    }

}
