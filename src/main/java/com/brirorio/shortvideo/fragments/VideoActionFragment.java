/*
 * Bottom sheet of actions for one video: save, duet, report, and a grid of installed apps to share
 * its link with. Video id, owner id, owner name, URL and the duet flag come from the fragment
 * arguments; save, duet and report are handed to the host BaseActivity before the sheet closes.
 * One second after the view is made, getSharingApps lists share targets on a background thread and
 * fills the grid on the UI thread. A tap on an app runs launchApp, which sends the video link
 * straight to that app.
 */
package com.brirorio.shortvideo.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.VideoSharingAdapter;
import com.brirorio.shortvideo.databinding.FragmentVideoActionBinding;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.Collections;
import java.util.List;

public class VideoActionFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    String video_id;
    String user_id;
    String user_name;
    String url;
    private FragmentVideoActionBinding binding;
    /**
     * Read from "allow_duet"; it stays false when no arguments are given, so duet then only shows
     * the info dialog.
     */
    private boolean allowDuet;
    VideoSharingAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVideoActionBinding.inflate(inflater);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            video_id = bundle.getString("video_id");
            user_id = bundle.getString("user_id");
            user_name = bundle.getString("user_name");
            url = bundle.getString("video_url");
            allowDuet = bundle.getBoolean("allow_duet");
        }
        binding.layoutSaveVideo.setOnClickListener(v -> {
            ((BaseActivity) getActivity()).saveVideo(url, video_id, user_name);
            dismiss();
        });
        binding.layoutDuetVideo.setOnClickListener(v -> {
            // When duet is off the sheet stays open and a message explains why.
            if (allowDuet) {
                ((BaseActivity) getActivity()).duetVideo(url, video_id, user_id, user_name);
                dismiss();
            } else {
                Utilities.showMessageDialog(getActivity(), R.string.info, R.string.user_disabled_duet);
            }

        });

        // Reveals the share section and hides the button that opened it.
        binding.layoutMore.setOnClickListener(view -> {
            binding.layoutShare.setVisibility(View.VISIBLE);
            binding.layoutMore.setVisibility(View.GONE);
        });
        binding.layoutReportVideo.setOnClickListener(v -> {
            ((BaseActivity) getActivity()).reportVideo(video_id);
            dismiss();
        });
        Handler handler = new Handler();
        // Loading the app list waits one second after the view is created.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getSharingApps();
            }
        }, 1000);
        return binding.getRoot();
    }

    public void getSharingApps() {

        // Five app icons per row.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 5);
        binding.recylerview.setLayoutManager(linearLayoutManager);
        binding.recylerview.setHasFixedSize(false);

        // Querying the package manager runs off the main thread; only setting the adapter and
        // hiding the progress bar are posted back to it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final PackageManager pm = getActivity().getPackageManager();
                    // Any activity that accepts plain text sent with ACTION_SEND counts as a share
                    // target.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://google.com");


                    List<ResolveInfo> appList = pm.queryIntentActivities(shareIntent, 0);
                    // Drops the first entry whose activity name contains
                    // "SendTextToClipboardActivity" and stops, so at most one entry is removed.
                    for (int i = 0; i < appList.size(); i++) {
                        String name = appList.get(i).activityInfo.name;
                        if (name.contains("SendTextToClipboardActivity")) {
                            appList.remove(i);
                            break;
                        }
                    }
                    // Orders apps by their visible label as resolved by the package manager.
                    Collections.sort(appList, new ResolveInfo.DisplayNameComparator(pm));
                    adapter = new VideoSharingAdapter(getContext(), appList, new VideoSharingAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int id, ResolveInfo item, View view) {
                            launchApp(item);
                        }
                    });

                    // RecyclerView may only be touched on the UI thread, so the adapter is
                    // attached there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            binding.recylerview.setAdapter(adapter);
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    });

                } catch (Exception e) {

                }
            }
        }).start();

    }

    public void launchApp(ResolveInfo appInfo) {

        try {

            ComponentName componentName = new ComponentName(
                    appInfo.activityInfo.applicationInfo.packageName,
                    appInfo.activityInfo.name);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(componentName);

            // Plain-text share of the link built from the endpoint URL plus "video/" and the video
            // id, aimed directly at the tapped app's activity so no system chooser appears.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, Utilities.getEndpointUrl() + "video/" + video_id);
            shareIntent.setComponent(componentName);

            startActivity(shareIntent);

        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
