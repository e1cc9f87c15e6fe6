/*
 * Shows the user's mastered-word progress per level as a card list and reacts to taps on those
 * cards. The items arrive through newInstance as a parcelable argument and are read back in
 * onCreate. When the view is created, populateWords labels them and they are handed to
 * MasteredAdapter, which calls back into this fragment. A card tap either opens a locked dialog or
 * asks the host ActivityHome to start a loader. A footer tap starts the test screen once enough
 * words are mastered.
 */
package com.syritix.cna.mastered;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.ProgressItem;
import com.syritix.cna.practice.R;
import com.syritix.cna.test.ActivityTest;

import java.util.ArrayList;
import java.util.List;

public class MasteredFragment extends Fragment implements CardListener {

    private List<ProgressItem> words;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;

    /**
     * Copies the items into an ArrayList because a Bundle stores parcelable lists only as
     * ArrayList; for null items it returns null and creates no fragment.
     */
    public static Fragment newInstance(List<ProgressItem> items) {
        Fragment fragment = new MasteredFragment();
        Bundle args = new Bundle();
        if (items != null) {
            ArrayList<ProgressItem> words = new ArrayList<>();
            words.addAll(items);
            args.putParcelableArrayList("data", words);
            fragment.setArguments(args);
            return fragment;
        }


        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments take precedence over saved state; when neither holds data, words stays null
        // and setupAdapter later skips building the list.
        if (bundle != null && bundle.containsKey("data")) {
            words = bundle.getParcelableArrayList("data");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("data")) {
            words = savedInstanceState.getParcelableArrayList("data");
        } else {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must run after the RecyclerView lookup above, because setupAdapter does nothing while
        // recyclerView is null.
        setupAdapter();
        return root;
    }

    /**
     * Populate all the words
     */
    private void populateWords() {

        String[] heads = getActivity().getResources().getStringArray(R.array.home_array);

        // Walks one entry fewer than the heading array has: with four headings, items 0 to 2 are
        // labelled, so words needs at least three items; type 2 makes the adapter inflate a card
        // for each.
        for (int i = 0; i < heads.length - 1; i++) {
            ProgressItem word = words.get(i);
            int progress = word.getProgress();
            word.setType(2);
            word.setTitle(heads[i]);
            word.setSubtitle(getString(R.string.progress_mastered_text, word.getProgress(), word.getMax()));
            String footer ;
            // Any progress above zero offers the test prompt, and zero shows the no-mastered-word
            // text.
            if (progress > 0) {
                footer = getString(R.string.take_test_for);
            } else {
                footer = getString(R.string.text_no_mastered_word);
            }

            word.setFooterText(footer);
        }

    }

    private void setupAdapter() {
        // populateWords changes the same list the adapter then shows, so the labels are in place
        // before the first bind.
        if (recyclerView != null && words != null) {
            populateWords();
            adapter = new MasteredAdapter(this, words);
            recyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onCardClicked(int position, ProgressItem item) {

        // With nothing mastered, the card only opens a locked dialog; otherwise level 1 maps to
        // loader 13, level 2 to 14 and any other level to 12.
        if (item.getProgress() == 0) {
            AppUtils.showInfoDialog(getActivity(), getFragmentManager(),
                    getString(R.string.text_locked), getString(R.string.text_no_mastered_word),
                    getString(R.string.ok), null, 120);
        } else {

            int loaderId;

            if (item.getLevel() == 1) {
                loaderId = 13;
            } else if (item.getLevel() == 2) {
                loaderId = 14;
            } else {
                loaderId = 12;
            }

            // The cast requires the host activity to be ActivityHome.
            ActivityHome home = (ActivityHome) getActivity();
            home.initLoaderWithProgress(loaderId);
        }
    }


    @Override
    public void onFooterClicked(int position, ProgressItem item) {
        int mastered = item.getProgress();

        // Needs at least 10 mastered words, the same threshold at which the adapter shows the
        // footer and attaches its listener; the test starts for the item's level with its max.
        if (mastered > 9) {

            Intent intent = ActivityTest.createIntent(getContext(), item.getLevel(),
                    -1, -1, item.getMax(), null);

            startActivity(intent);
        } else {
            AppUtils.showInfoDialog(getActivity(), getFragmentManager(),
                    getString(R.string.text_locked), getString(R.string.text_min_mastered_words),
                    getString(R.string.ok), null, 120);
        }

    }


}
