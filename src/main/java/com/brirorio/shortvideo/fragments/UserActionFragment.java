/*
 * Lists the apps that can receive shared plain text in a bottom sheet and, when one is tapped,
 * sends that app a link to a user's profile. onCreateView reads user_name from the arguments and
 * posts getSharingApps to run one second later. getSharingApps queries the package manager on a
 * background thread, drops the clipboard target and sorts the rest by label. It then attaches the
 * adapter and hides the progress bar on the UI thread. The adapter's item click calls launchApp
 * with the chosen activity.
 */
package com.brirorio.shortvideo.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import com.brirorio.shortvideo.adapter.VideoSharingAdapter;
import com.brirorio.shortvideo.databinding.FragmentUserActionBinding;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.Collections;
import java.util.List;

public class UserActionFragment extends BottomSheetDialogFragment implements View.OnClickListener{
    private FragmentUserActionBinding binding;
    /**
     * Filled only when arguments are present; it becomes the last path segment of the shared link,
     * so a missing value is concatenated as the text "null".
     */
    private String user_name;

    private VideoSharingAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        binding=FragmentUserActionBinding.inflate(inflater);
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            user_name  = bundle.getString("user_name");
            bundle.getString("user_id");
        }


        // Load the share targets a moment after the sheet is shown
        new Handler().postDelayed(new Runnable() {


            @Override


            public void run() {
                getSharingApps();


            }


        }, 1000);

        return binding.getRoot();
    }

    public void getSharingApps() {

        // Five share targets per grid row; the layout manager is set before the adapter exists so
        // the grid is ready when the list arrives.
        int numberOfColumns = 5;
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), numberOfColumns);
        binding.recylerview.setLayoutManager(layoutManager);
        binding.recylerview.setHasFixedSize(false);

        // The package query runs off the main thread; only the adapter hand-off below goes back to
        // the UI thread.
        Thread thread = new Thread(new Runnable() {

            public void run() {

                try {


                    // getActivity() is only non-null while the fragment is attached; if anything
                    // in this block throws, the catch below swallows it and the sheet keeps
                    // showing its progress bar.
                    PackageManager packageManager = getActivity().getPackageManager();

                    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://google.com");


                    // Flags 0 returns every activity that accepts ACTION_SEND with a text/plain
                    // type, which is the same kind of intent launchApp later sends.
                    final List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);


                    for (int i = 0; i < activityList.size(); i++) {

                        final ResolveInfo app = activityList.get(i);

                        // Only the first entry whose activity class name contains this text is
                        // removed; the break stops iteration right after the removal shifts the
                        // remaining indices.
                        if (app.activityInfo.name.contains("SendTextToClipboardActivity")) {


                            activityList.remove(i);

                            break;


                        }

                    }

                    // Sorts by each target's user-visible label, resolved through the same package
                    // manager.
                    Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(packageManager));


                    adapter= new VideoSharingAdapter(getContext(), activityList,new VideoSharingAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, ResolveInfo item,View view) {
                            launchApp(item);
                        }
                    });

                    // Views may only be touched on the UI thread, so attaching the adapter and
                    // hiding the progress bar are posted there.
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

        });

        thread.start();

    }

    public void launchApp(ResolveInfo item) {

        try {


            ActivityInfo activity = item.activityInfo;
            // Package plus activity class addresses exactly the tapped share target rather than
            // letting the system choose again.
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);

            final Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.setComponent(name);

            final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

            intent.setType("text/plain");
            // For example, an endpoint of E and user name "sam" give the text E + "user/sam".
            intent.putExtra(Intent.EXTRA_TEXT, Utilities.getEndpointUrl()+"user"+"/"+user_name);
            intent.setComponent(name);

            startActivity(intent);

        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
