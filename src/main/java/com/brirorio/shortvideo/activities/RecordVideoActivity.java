/*
 * Camera recording screen: inflates its view binding, sets it as content, adds a window flag, then
 * passes the binding and saved state to onCreateActivity from BaseCameraActivity only after the
 * view is in place.
 */
package com.brirorio.shortvideo.activities;

import android.os.Bundle;
import android.view.View;

import com.brirorio.shortvideo.databinding.ActivityRecordVideoBinding;

public class RecordVideoActivity extends BaseCameraActivity {
    private ActivityRecordVideoBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityRecordVideoBinding.inflate(getLayoutInflater());
        View view = this.binding.getRoot();
        setContentView(view);
        getWindow().addFlags(128);
        onCreateActivity(this.binding, savedInstanceState);
    }
}
