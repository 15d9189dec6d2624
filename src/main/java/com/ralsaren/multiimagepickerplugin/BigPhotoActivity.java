/*
 * Full-screen pager that shows one image of a list at a time. The user can toggle each image's
 * selection in the shared ImagePicker singleton, and the complete button returns RESULT_OK. The
 * list itself is handed over through the static imageItems field set by startActivityForResult,
 * and only the start position travels in the Intent. Every page change or toggle calls
 * refreshState, which shows the item's 1-based pick order and enables complete only while the
 * picker holds at least one item. The check handler keeps each ImageItem's isPick flag in step
 * with the picker's list.
 */
package com.ralsaren.multiimagepickerplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BigPhotoActivity extends AppCompatActivity {

    private ImageView backView;
    private TextView checkView;
    private TextView completeView;
    private ViewPager viewPager;
    /**
     * Holds the caller's own list and item objects. Toggles here set isPick on those items
     * directly, so the caller sees the new flags after this screen returns.
     */
    public static ArrayList<ImageItem> imageItems;

    /**
     * Index in imageItems of the page being shown. onPageSelected keeps it current, and both the
     * check handler and refreshState read it.
     */
    private int position;
    private int selectedIndex = -1;

    public static void startActivityForResult(Activity activity, ArrayList<ImageItem> mImageItems, int mPosition, int requestCode) {
        Intent intent = new Intent(activity, BigPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", mPosition);
        // The position is nested in a Bundle under "imageFolder", and onCreate reads it back
        // through the same key.
        intent.putExtra("imageFolder", bundle);
        imageItems = mImageItems;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置状态栏透明
        if(Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            if(Build.VERSION.SDK_INT >= 23) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                window.setStatusBarColor(Color.TRANSPARENT);
                if (decorView != null) {
                    int vis = decorView.getSystemUiVisibility();
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    decorView.setSystemUiVisibility(vis);
                }
            }
        }

        //设置内容界面
        setContentView(R.layout.activity_big_photo);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("imageFolder");
        // getInt returns 0 when the "position" key is missing, which opens the first image.
        position = bundle.getInt("position");
        backView = (ImageView) findViewById(R.id.iv_back);
        checkView = (TextView) findViewById(R.id.tv_check);
        completeView = (TextView) findViewById(R.id.tv_complete);
        viewPager = (ViewPager) findViewById(R.id.vp);
        viewPager.setAdapter(new ImgAdapter());
        // The page-change listener is added afterwards, so it is not told about this first page;
        // the refreshState call at the end of onCreate covers it.
        viewPager.setCurrentItem(position);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unpicking always succeeds. Picking is skipped with a toast when the picker is
                // full, and if addItem refuses, the flag stays false.
                ImageItem imageItem = imageItems.get(position);
                if (imageItem.isPick) {
                    ImagePicker.getInstance().removeItem(imageItem);
                    imageItem.isPick = false;
                } else {
                    if(ImagePicker.getInstance().isMax) {
                        Toast.makeText(getApplicationContext(), "已到选择数量上限", Toast.LENGTH_SHORT).show();
                    }else {
                        if (ImagePicker.getInstance().addItem(imageItem)) {
                            imageItem.isPick = true;
                        }
                    }
                }

                refreshState();
            }
        });
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this path sets RESULT_OK. The back button finishes without setting a
                // result, so the caller receives RESULT_CANCELED.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                position = i;
                refreshState();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class ImgAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page is inflated fresh for its position, and destroyItem removes it from the
            // container again.
            ImageItem item = imageItems.get(position);
            View view = View.inflate(BigPhotoActivity.this, R.layout.big_photo, null);
            SimpleDraweeView draweeView = (SimpleDraweeView) view.findViewById(R.id.iv_img);

            // Uses the two-argument load, so the image is requested with no resize options.
            ImageLoader.load(item.path, draweeView);
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the page view itself as the key, so an identity check is
            // enough.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    void refreshState() {
        ImageItem item = imageItems.get(position);
        //选中状态
        if (item.isPick) {
            // findIndex gives the item's 1-based place in pick order, such as "2" for the second
            // image picked, or "" if the item is not in the list.
            String str = ImagePicker.getInstance().findIndex(item);
            checkView.setText(str);
            checkView.setSelected(true);
        } else {
            checkView.setText("");
            checkView.setSelected(false);
        }

        //完成条目是否可用
        if (ImagePicker.getInstance().list.size() > 0) {
            completeView.setEnabled(true);
        } else {
            completeView.setEnabled(false);
        }
    }
}
