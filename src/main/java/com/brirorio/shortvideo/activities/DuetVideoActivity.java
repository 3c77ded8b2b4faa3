/*
 * Inflates the record-video layout, keeps the screen on while the activity is visible, and hands
 * the binding to onCreateActivity of the base duet camera activity, which sets up the screen.
 */
package com.brirorio.shortvideo.activities;

import android.os.Bundle;
import android.view.WindowManager;

import com.brirorio.shortvideo.databinding.ActivityRecordVideoBinding;

public class DuetVideoActivity extends BaseDuetCameraActivity {
    private ActivityRecordVideoBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityRecordVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        onCreateActivity(binding);
    }
}
