/*
 * Shows a custom alert dialog whose title, body and button labels come from the arguments bundle,
 * and reports the user's choice to the hosting activity. onCreateView casts the activity to
 * AlertDialogListener, removes the window title and background, inflates the layout and has
 * setDataOnView fill it. setDataOnView also reads alertId and wordId from the bundle. onClick and
 * onCancel turn button taps or a cancel into listener calls keyed by those ids.
 */
package com.syritix.cna.cache;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syritix.cna.practice.R;

public class AlertDialogFragment extends DialogFragment implements View.OnClickListener {

    private AlertDialogListener listener;
    private int alertId;
    /**
     * Stays -1 unless the bundle carries a "wordId" int, which newInstance never adds; a positive
     * value switches onClick to the word callbacks.
     */
    private int wordId = -1;

    /**
     * Only packs values into the arguments bundle; the views are filled later in setDataOnView,
     * from the arguments the framework keeps across fragment recreation.
     */
    public static AlertDialogFragment newInstance(String title, String desc, String positive, String negative, int id) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", desc);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    private void setDataOnView(View view) {
        LinearLayout alert = (LinearLayout) view.findViewById(R.id.alert);
        AppUtils.applyRoundedBackground(getActivity(), alert);
        String theme = AppUtils.getCurrentTheme(getActivity());
        // Only these four themes recolor the three dividers, with the toolbar text color for that
        // theme; any other theme keeps the layout's divider color.
        if (theme.equals("yellow") || theme.equals("orange") || theme.equals("red") || theme.equals("purple")) {
            AppUtils.logDebug("AlertDialogFragment", "setDataOnView change divider color theme = " + theme);
            View divider1 = view.findViewById(R.id.divider1);
            View divider2 = view.findViewById(R.id.divider2);
            View divider3 = view.findViewById(R.id.divider3);
            int color = AppUtils.getToolbarTextColor(getActivity(), theme);
            divider1.setBackgroundColor(color);
            divider2.setBackgroundColor(color);
            divider3.setBackgroundColor(color);
        }

        TextView txtTitle = (TextView) view.findViewById(R.id.alert_title);
        TextView txtDescription = (TextView) view.findViewById(R.id.alert_body);
        TextView positive = (TextView) view.findViewById(R.id.positive);

        String title = null;
        Bundle args = getArguments();
        if (args != null) {
            alertId = args.getInt("id");
            wordId = args.getInt("wordId", -1);
            title = args.getString("title");
            txtTitle.setText(title);
            txtDescription.setText(args.getString("body"));
            String positiveVal = args.getString("positive");
            String negative = args.getString("negative");
            // A non-empty negative label switches to the two-button row and hides the single
            // positive view. For example, positive "Yes" and negative "No" show Yes and No side by
            // side, while a null or "" negative keeps the single button.
            if (!TextUtils.isEmpty(negative)) {
                TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
                TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
                LinearLayout buttonHolder = (LinearLayout) view.findViewById(R.id.alert_button_holder);
                negativeButton.setText(negative);
                negativeButton.setOnClickListener(this);
                positiveButton.setText(positiveVal);
                positiveButton.setOnClickListener(this);
                positive.setVisibility(View.GONE);
                buttonHolder.setVisibility(View.VISIBLE);
            }
            // Runs after the two-button branch, so in that case the single view still gets text
            // and listener but stays hidden; an empty positive label hides it either way.
            if (!TextUtils.isEmpty(positiveVal)) {
                positive.setText(positiveVal);
                positive.setOnClickListener(this);
            } else {
                positive.setVisibility(View.GONE);
            }
        }
        if(title != null){
            ImageView icon = (ImageView) view.findViewById(R.id.dialog_icon);
            setIconForTitle(icon, title);
        }
    }

    private void setIconColor(ImageView view, int imageId){
        view.setVisibility(View.VISIBLE);
        view.setImageResource(imageId);
        if(AppUtils.isNightMode(getContext())){
            view.setColorFilter(AppUtils.getColorCompat(getContext(), android.R.color.holo_orange_dark));
        }else{
            view.setColorFilter(AppUtils.getColorCompat(getContext(), R.color.white));
        }
    }

    /**
     * Compares the title case-insensitively with known string resources; a title matching none
     * leaves the icon view as the layout defines it.
     */
    private void setIconForTitle(ImageView view, String title){
        if(title.equalsIgnoreCase(getString(R.string.text_locked))){
            setIconColor(view, R.drawable.lock);
        }else if(title.equalsIgnoreCase(getString(R.string.quit_test))){
            setIconColor(view, R.drawable.error);
        }else if(title.equalsIgnoreCase(getString(R.string.rate))){
            setIconColor(view, R.drawable.rate_review);
        }else if(title.equalsIgnoreCase(getString(R.string.share_title))){
            setIconColor(view, R.drawable.share);
        }else if(title.equalsIgnoreCase(getString(R.string.take_test_card_text_congratulations))){
            setIconColor(view, R.drawable.happy);
        }

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(listener != null){
            listener.onNegative(alertId);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissal comes first, so the dialog closes whichever view was tapped and whether or not
        // a listener exists.
        dismiss();
        if(listener == null){
            dismiss();
        }else{
            if(v.getId() == R.id.positiveButton || v.getId() == R.id.positive){
                // With a positive wordId, a positive tap goes to onWordPositive instead of
                // onPositive, and a negative tap reports nothing.
                if(wordId > 0){
                    listener.onWordPositive(wordId);
                }else {
                    listener.onPositive(alertId);
                }
            }else if(v.getId() == R.id.negativeButton){
                if(wordId <= 0) {
                    listener.onNegative(alertId);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must implement AlertDialogListener; any other activity makes this cast
        // throw ClassCastException.
        listener = (AlertDialogListener) getActivity();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestFeature has to run before the dialog gets its content view, which
            // DialogFragment sets only after onCreateView returns.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCanceledOnTouchOutside(false);
        }
        View view = inflater.inflate(R.layout.fragment_alert, container, false);
        setDataOnView(view);
        // Must follow setDataOnView, because alertId is read there and is still 0 before it. Only
        // id 101 can be closed with back, and touching outside never closes the dialog.
        if(alertId != 101){
            setCancelable(false);
        }
        return view;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    /**
     * Callbacks the host activity receives: onWordPositive gets the word id, and the other two get
     * the alert id.
     */
    public interface AlertDialogListener {
        void onPositive(int alertId);
        void onNegative(int alertId);
        void onWordPositive(int wordId);
    }
}
