/*
 * Lists the image folders found by ImageDataSource as the first step of picking. onCreate sets up
 * Fresco and the buttons, then starts loading. onImagesLoaded fills a vertical list whose rows
 * open PhotoActivity with FLODER_IMG. An OK result from that screen, or the complete button, ends
 * this one with RESULT_OK and no data Intent, while back ends it with RESULT_CANCELED. The picked
 * images stay in the ImagePicker singleton, and a listener registered while the screen is resumed
 * enables the complete button only when something is picked.
 */
package com.ralsaren.multiimagepickerplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.List;

public class PhotoFolderActivity extends AppCompatActivity implements ImageDataSource.OnImagesLoadedListener {

    /**
     * The request code used both when a row opens PhotoActivity and when onActivityResult checks
     * the reply.
     */
    public static int FLODER_IMG = 666;

    private RecyclerView folderList;

    private ProgressBar progressBar;

    private ImageView backButton;

    private TextView completeButton;

    /**
     * Starting for a result lets the caller's onActivityResult tell a finished pick (RESULT_OK)
     * from a back-out.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoFolderActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK from the grid screen is passed straight up, closing the whole flow in one step;
        // other results keep the folder list open.
        if (requestCode == FLODER_IMG && resultCode == RESULT_OK) {
            returnResult();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View decor = window.getDecorView();
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                if (decor != null) {
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        //初始化图片库
        Fresco.initialize(getApplicationContext(), ImagePipelineConfig.newBuilder(getApplicationContext()).setDownsampleEnabled(true).build());

        // Fresco is initialised just above because it must be ready before any SimpleDraweeView is
        // inflated; downsampling lets the thumbnails decode at reduced size.
        setContentView(R.layout.activity_photo_floder);

        backButton = (ImageView) findViewById(R.id.iv_bcak);
        completeButton = (TextView) findViewById(R.id.tv_complete);
        folderList = (RecyclerView) findViewById(R.id.rcy_photo_floder);
        folderList.setLayoutManager(new LinearLayoutManager(this));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back sets RESULT_CANCELED explicitly, so the caller can tell it apart from the
                // OK result sent by returnResult.
                setResult(RESULT_CANCELED);
                PhotoFolderActivity.this.finish();
            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });

        // The instance is not kept. This activity is passed as the listener, so the loaded folders
        // arrive through onImagesLoaded.
        new ImageDataSource(this, null, this);
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // With an empty list nothing changes here, so the progress bar stays visible and no
        // adapter is set.
        if (imageFolders.size() > 0) {
            progressBar.setVisibility(View.GONE);
            folderList.setAdapter(new FolderAdapter(this, imageFolders));
        }
    }

    /**
     * One row per folder. Tapping a row opens that folder's grid, with this activity as the one
     * expecting the result.
     */
    static class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

        private Activity activity;
        private LayoutInflater inflater;
        private List<ImageFolder> folders;

        private int thumbSize;

        FolderAdapter(Activity activity, List<ImageFolder> folders) {
            this.activity = activity;
            this.folders = folders;
            inflater = LayoutInflater.from(activity);

            // Folder covers are requested at 50 dp, converted to pixels once per adapter.
            thumbSize = ImageLoader.dp2px(this.activity, 50);
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(inflater.inflate(R.layout.item_photo_floder, parent, false));
        }

        @Override
        public void onBindViewHolder(FolderHolder holder, int position) {
            final ImageFolder f = folders.get(position);
            ImageLoader.load(f.cover.path, holder.coverView, thumbSize);
            holder.nameView.setText(f.name);
            // The count is the folder's image total in brackets, e.g. a folder with 12 images
            // shows "(12)".
            holder.countView.setText("(" + f.images.size() + ")");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The folder object is handed over through PhotoActivity's static field, and
                    // the reply returns to this activity under FLODER_IMG.
                    PhotoActivity.startActivityForResult(activity, f, FLODER_IMG);
                }
            });
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }

        class FolderHolder extends RecyclerView.ViewHolder {

            View itemView;
            SimpleDraweeView coverView;
            TextView nameView, countView;

            public FolderHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
                nameView = (TextView) itemView.findViewById(R.id.tv_floder);
                countView = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is detached while paused, so the grid screen's own listener takes over when
        // it comes to the front.
        ImagePicker.getInstance().removeDataChangeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the complete button's state depends on the selection here; unlike the grid screen,
        // this one has no count label.
        ImagePicker.getInstance().addDataChangeListener(new ImagePicker.DataChangeListener() {
            @Override
            public void onDataChanged(int size, int imgSize) {
                if (imgSize > 0) {
                    completeButton.setEnabled(true);
                    completeButton.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    completeButton.setEnabled(false);
                    completeButton.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    /**
     * No data Intent is attached, so the picked images are only available through ImagePicker
     * after this screen closes.
     */
    private void returnResult() {
        setResult(RESULT_OK);
        finish();
    }
}
