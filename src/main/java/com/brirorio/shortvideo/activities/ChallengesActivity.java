/*
 * Hosts the challenge screens in a single frame. onCreate shows the challenge list, and an
 * OpenAddChallengeEvent received through the default EventBus swaps in the create-challenge screen
 * for the event's challenge id. Both swaps replace whatever occupies challengesFrame and run at
 * once through executePendingTransactions. Only the create screen is pushed on the back stack, so
 * back returns to the list.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.events.OpenAddChallengeEvent;
import com.brirorio.shortvideo.fragments.ChallengesListFragment;
import com.brirorio.shortvideo.fragments.CreateChallengeFragment;

import de.greenrobot.event.EventBus;

public class ChallengesActivity extends BaseActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_challenges);
        showChallengesListFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers events to methods named onEvent by parameter type; this one opens the
     * create screen for the posted id.
     */
    public void onEvent(OpenAddChallengeEvent openAddChallengeEvent) {
        showChallengeFragment(openAddChallengeEvent.getChallengeId());
    }

    /**
     * Not added to the back stack, so the list is the root and pressing back from it leaves the
     * activity.
     */
    private void showChallengesListFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new ChallengesListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.challengesFrame, fragment, ChallengesListFragment.class.getSimpleName());
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Passes the id under "CHALLENGE_ID" in the arguments; the back-stack entry lets back return
     * to the list.
     */
    public void showChallengeFragment(String challengeId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = new CreateChallengeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("CHALLENGE_ID", challengeId);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.challengesFrame, fragment, CreateChallengeFragment.class.getSimpleName());
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        fragmentManager.executePendingTransactions();

    }
}
