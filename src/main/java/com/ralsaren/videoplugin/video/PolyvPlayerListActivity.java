/*
 * Shows a video player above a scrollable list of videos passed in the launch intent under "list",
 * as maps with the keys vid, name, image and duration. onCreate starts a player fragment with the
 * first entry's vid and titles the toolbar with that entry's name. Tapping a row updates the title
 * and asks the same fragment to play that row's vid. Back in landscape switches to portrait
 * instead of leaving, and the toolbar is hidden in landscape.
 */
package com.ralsaren.videoplugin.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralsaren.videoplugin.R;
import com.ralsaren.videoplugin.video.utils.AndroidBarUtils;
import com.ralsaren.videoplugin.video.utils.PolyvScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PolyvPlayerListActivity extends FragmentActivity {

    /**
     * Replaced in onCreate by the list from the intent; the adapter reads it for its item count
     * and for every row.
     */
    ArrayList<HashMap> videoList = new ArrayList<>();
    private Toolbar toolbar;
    private TextView titleView;
    private RecyclerView recyclerView;
    PolyvPlayerFragment playerFragment;

    @Override
    public void onBackPressed() {
        // In landscape, back only requests portrait orientation; the activity is left only from
        // portrait.
        if (PolyvScreenUtils.isLandscape(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PolyvScreenUtils.isLandscape(this)) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //透明状态栏，并设置黑色的图标
        AndroidBarUtils.setTranslucent(this);
        AndroidBarUtils.setBarDarkMode(this, true);

        // The intent must carry the list with at least one entry, since the first entry is read
        // below without a size check.
        videoList = (ArrayList<HashMap>) this.getIntent().getExtras().getSerializable("list");
        setContentView(R.layout.activity_player_list);
        playerFragment = new PolyvPlayerFragment();
        Bundle args = new Bundle();
        String vid = (String) videoList.get(0).get("vid");
        // If the first entry has no vid, a toast is shown and the fragment gets no vid, so its
        // play call returns without loading anything.
        if (!TextUtils.isEmpty(vid)) {
            args.putString("vid", vid);
            currentTitle = (String) videoList.get(0).get("name");
        } else {
            Toast.makeText(this, "数据错误", 0).show();
        }
        playerFragment.setArguments(args);
        // initViews runs after the fragment is committed and reads the currentTitle set above.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, playerFragment).commit();
        initViews();
    }

    /**
     * Initialized at construction, before onCreate runs, so this declaration does not overwrite
     * the value assigned in onCreate.
     */
    private String currentTitle = "";

    private void initViews() {
        toolbar = findViewById(R.id.player_toolbar);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(currentTitle);
        recyclerView = findViewById(R.id.lv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new VideoAdapter(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {

        private LayoutInflater inflater;

        VideoAdapter(Activity activity) {
            this.inflater = LayoutInflater.from(activity);
        }

        @NonNull
        @Override
        public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new VideoHolder(inflater.inflate(R.layout.video_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
            // Each row's click handler captures that row's map, so a tap plays its video in the
            // existing fragment rather than creating a new one.
            HashMap video = videoList.get(position);
            Glide.with(PolyvPlayerListActivity.this).load(video.get("image")).into(holder.thumbnail);
            holder.titleView.setText((String) video.get("name"));
            holder.durationView.setText((String) video.get("duration"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentTitle = (String) video.get("name");
                    titleView.setText(currentTitle);
                    playerFragment.play((String) video.get("vid"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }

        class VideoHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            TextView titleView;
            View itemView;
            TextView durationView;

            public VideoHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                thumbnail = itemView.findViewById(R.id.iv_img);
                titleView = itemView.findViewById(R.id.tv_title);
                durationView = itemView.findViewById(R.id.tv_time);
            }
        }
    }
}
