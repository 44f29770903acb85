/*
 * Pages are created and removed on demand by an inline PagerAdapter, whose page key is the page's
 * own view. The URL list is read once in onCreate and not changed afterwards.
 */
package com.galnerex.interactive.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.widget.preview.BigImageViewer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galnerex.interactive.R;
import com.galnerex.mrouter.CoreRouter;
import com.ixnevel.corelib.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：preview.urls 的每张图片占满一页（左右滑动换页），经 BigImageViewer 的加载器显示；返回键关闭。
 */
@Route(path = CoreRouter.PATH_IMAGE_PREVIEW)
public class XSImagePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssound_activity_image_preview);
        ArrayList<String> extra = getIntent().getStringArrayListExtra("preview.urls");
        // A missing extra becomes an empty list, so getCount is 0 and the pager shows nothing
        // instead of failing on null.
        final List<String> urls = extra == null ? new ArrayList<>() : extra;
        ViewPager pager = findViewById(R.id.imagePreviewVp);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its view, which is why instantiateItem returns the
                // image and destroyItem casts the object back to a View.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new view for each page; ViewPager keeps only pages near the current one and
                // destroyItem removes the others, so a page is rebuilt and reloaded when swiped
                // back to.
                SimpleDraweeView image = new SimpleDraweeView(container.getContext());
                BigImageViewer.imageLoader().loadImage(urls.get(position), image);
                // match_parent in both directions, so each image fills its page.
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removing the view is all the cleanup a page needs.
                container.removeView((View) object);
            }
        });
    }
}
