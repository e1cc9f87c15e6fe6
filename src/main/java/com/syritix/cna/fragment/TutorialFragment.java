/*
 * Shows one of two tutorial overlays, chosen by an integer passed in the arguments. newInstance
 * stores the option, onCreate reads it into mode before the view is built, and onCreateView
 * inflates the matching layout and routes the overlay's clicks to onClick. Only the learn overlay
 * reacts to taps, by notifying the host activity.
 */
package com.syritix.cna.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.MessageSink;
import com.syritix.cna.practice.R;

public class TutorialFragment extends Fragment implements View.OnClickListener {

    /**
     * Stays 0 unless the arguments carry "tutorial", so a fragment built without newInstance shows
     * the swipe-to-delete layout.
     */
    private int mode;
    private LinearLayout swipeRightLayout;

    public static Fragment newInstance(int option) {
        Fragment fragment = new TutorialFragment();
        Bundle args = new Bundle();
        args.putInt("tutorial", option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.logDebug("TutorialFragment", "onClick fragment mode " + mode);
        // The host activity must implement MessageSink; any other host makes this cast throw on
        // the first tap.
        MessageSink activity = (MessageSink) getActivity();

        // Taps on the swipe-to-delete overlay are ignored. In learn mode, the host is told to show
        // its message for this tag and then to refresh.
        if (activity != null && mode == 1) {
            activity.showMessage("TutorialFragment");
            activity.onRefresh();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("tutorial")) {
            mode = args.getInt("tutorial");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView;
        RelativeLayout tutorialLayout;

        // Mode 1 shows the learn tutorial, any other mode the swipe-to-delete one
        if (mode == 1) {
            rootView = inflater.inflate(R.layout.fragment_tutorial_learn, container, false);
            tutorialLayout = (RelativeLayout) rootView.findViewById(R.id.tutLayout);
            // swipeRightLayout is assigned only in learn mode and stays null otherwise.
            swipeRightLayout = (LinearLayout) rootView.findViewById(R.id.tutSwipeRightLayoutLearn);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.tut_swipe_left_delete);
            swipeRightLayout.startAnimation(anim);
        } else {
            rootView = inflater.inflate(R.layout.fragment_tutorial_swipe_delete, container, false);
            tutorialLayout = (RelativeLayout) rootView.findViewById(R.id.tutDeleteLayout);
        }

        tutorialLayout.setOnClickListener(this);

        return rootView;
    }
}
