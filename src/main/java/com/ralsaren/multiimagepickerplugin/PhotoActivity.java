/*
 * Shows the images of one folder in a four-column grid and lets the user add them to, or remove
 * them from, the shared ImagePicker selection. The folder is handed over in a static field set by
 * startActivityForResult, so that call must come before the activity is created. Tapping a
 * thumbnail opens BigPhotoActivity. Either an OK result from that screen or the complete button
 * finishes this one with RESULT_OK. While the screen is resumed, a data-change listener on
 * ImagePicker keeps the count label and the complete button in step with the selection.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class PhotoActivity extends AppCompatActivity {

    /**
     * One request code both opens BigPhotoActivity and identifies its result in onActivityResult.
     */
    static final int REQUEST_CODE = 223;

    private RecyclerView photoList;

    private TextView selectedCountView, titleView, completeView;

    private PhotoAdapter adapter;

    private ImageView backButton;

    /**
     * The folder travels through this static field rather than the Intent, and onCreate reads it
     * directly, so it must be set before launch.
     */
    private static ImageFolder folder;

    public static void startActivityForResult(Activity activity, ImageFolder folder, int requestCode) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        Bundle b = new Bundle();
        PhotoActivity.folder = folder;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preview closes this screen, passing RESULT_OK on to the
        // folder list; any other result leaves the grid open.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // On API 21 and 22 only the translucent status flag applies. From API 23 that flag is
            // cleared again and replaced by a transparent status bar drawn behind the layout, with
            // dark status icons.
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

        setContentView(R.layout.activity_photo_album);

        backButton = (ImageView) findViewById(R.id.iv_bcak);
        titleView = (TextView) findViewById(R.id.tv_title);
        completeView = (TextView) findViewById(R.id.tv_complete);
        photoList = (RecyclerView) findViewById(R.id.rcy_photo_floder);
        selectedCountView = (TextView) findViewById(R.id.tv_picksum);

        View progressBar = findViewById(R.id.progress_bar);
        // This screen uses the folder's in-memory image list and starts no loading, so the
        // progress bar in the layout is hidden at once.
        progressBar.setVisibility(View.GONE);

        titleView.setText(folder.name);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        photoList.setLayoutManager(new GridLayoutManager(this, 4));
        // The adapter works on folder.images itself, so the isPick flags it writes land on the
        // same ImageItem objects the folder holds.
        adapter = new PhotoAdapter(PhotoActivity.this, folder.images);
        photoList.setAdapter(adapter);
    }

    /**
     * Each grid cell shows a thumbnail and a check badge, and all reads and changes of the
     * selection go through the ImagePicker singleton.
     */
    static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.FolderHolder> {

        private Activity activity;
        private LayoutInflater inflater;
        private ArrayList<ImageItem> items;

        private int thumbSize, spacing;

        PhotoAdapter(Activity activity, ArrayList<ImageItem> items) {
            this.activity = activity;
            this.items = items;
            inflater = LayoutInflater.from(activity);

            // Both sizes are converted from dp to pixels once: thumbnails are requested at 93 dp,
            // and cells are separated by 1 dp of padding.
            thumbSize = ImageLoader.dp2px(this.activity, 93);
            spacing = ImageLoader.dp2px(this.activity, 1);
        }

        @Override
        public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FolderHolder(inflater.inflate(R.layout.item_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(final FolderHolder holder, final int position) {
            final ImageItem i = items.get(position);

            // Sets the flag from the shared list so an item already in the selection shows as
            // picked; this line only ever sets the flag and never clears it.
            if (ImagePicker.getInstance().list.contains(i)) {
                i.isPick = true;
            }

            ImageLoader.load(i.path, holder.thumbView, thumbSize);

            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time, but every change calls
                    // notifyDataSetChanged, which rebinds all cells and refreshes these listeners.
                    toggleItem(position);
                }
            });

            holder.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BigPhotoActivity.startActivityForResult(PhotoAdapter.this.activity, items, position, REQUEST_CODE);
                }
            });

            // Every fourth cell ends a row and gets only bottom padding, while the others also get
            // right padding. For example, positions 3, 7 and 11 give (position + 1) % 4 == 0.
            if ((position + 1) % 4 == 0) {
                holder.thumbView.setPadding(0, 0, 0, spacing);
            } else {
                holder.thumbView.setPadding(0, 0, spacing, spacing);
            }

            holder.checkView.setSelected(i.isPick);
            if (i.isPick) {
                // A picked cell's badge shows the text findIndex returns for that item; an
                // unpicked cell shows an empty badge.
                holder.checkView.setText(ImagePicker.getInstance().findIndex(i));
            } else {
                holder.checkView.setText("");
            }

            // Once the picker reports isMax, unpicked cells are dimmed to 0.3 alpha, while picked
            // cells stay opaque and can still be removed.
            if (ImagePicker.getInstance().isMax && !i.isPick) {
                holder.itemView.setAlpha(0.3F);
            } else {
                holder.itemView.setAlpha(1);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Removing always clears the flag. Adding stores addItem's return value in isPick, so an
         * add the picker refuses leaves the item unpicked and skips the redraw. A full refresh is
         * used because the badges and dimming of other cells depend on the whole selection.
         */
        public void toggleItem(int position) {
            ImageItem i = items.get(position);
            if (i.isPick) {
                ImagePicker.getInstance().removeItem(i);
                i.isPick = false;
                notifyDataSetChanged();
            } else {
                if ((i.isPick = ImagePicker.getInstance().addItem(i))) {
                    notifyDataSetChanged();
                }
            }
        }

        class FolderHolder extends RecyclerView.ViewHolder {

            View itemView;
            SimpleDraweeView thumbView;
            TextView checkView;

            public FolderHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                thumbView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
                checkView = (TextView) itemView.findViewById(R.id.tv_check);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // removeDataChangeListener takes no argument, and the listener is added again on every
        // resume, so only the screen in front receives selection updates.
        ImagePicker.getInstance().removeDataChangeListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImagePicker.getInstance().addDataChangeListener(new ImagePicker.DataChangeListener() {
            @Override
            public void onDataChanged(int size, int imgSize) {
                // The label shows imgSize followed by size. The complete button is enabled and
                // blue only while imgSize > 0; otherwise it is disabled and grey.
                selectedCountView.setText("已选择" + imgSize + "/" + size + "张");

                if (imgSize > 0) {
                    completeView.setEnabled(true);
                    completeView.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    completeView.setEnabled(false);
                    completeView.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

        // Rebinding on resume shows selection changes made while another screen, such as the
        // preview, was in front.
        adapter.notifyDataSetChanged();
    }
}
