/*
 * Builds the settings screen and keeps its switches, seek bars and theme buttons in step with
 * values stored through AppUtils. onCreateView finds every view, restores switch and seek bar
 * states from stored preferences, and then attaches this fragment as the single listener for
 * clicks, switch changes and seek bar changes, each dispatched by view id. A seek bar move is
 * clamped, stored and shown in its label in one step, and a switch change stores its flag and may
 * refresh a notification or switch the theme. The banner and the optional theme rows follow
 * AppUtils.config in onResume or refreshViews, and onPause writes that config back.
 */
package com.syritix.cna.settings;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

public class SettingsFragment extends Fragment
        implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Banner whose visibility and background updateDonateBanner sets from AppUtils.config; tapping
     * it opens a link through AppUtils.
     */
    private TextView donateText;

    private Switch vibrationSwitch;
    private Switch wordSuggestionSwitch;

    private Switch nightModeSwitch;
    private Switch addSearchSwitch;
    private Switch autoNextSwitch;
    private Switch synonymsSwitch;


    /**
     * Five seek bars for the display limits; each maps to one preference key in updateSeekLabel.
     */
    private SeekBar seekbarDerivatives;
    private SeekBar seekbarMeaning;
    private SeekBar seekbarExample;
    private SeekBar seekbarSynonyms;
    private SeekBar seekbarAntonyms;

    /**
     * Buttons kept as fields; grey, purple, yellow and orange get click listeners only from the
     * row update methods, when the matching config flag is on.
     */
    private Button themeBrownButton, themeTealButton, themeYellowButton, themeOrangeButton,
            themeGreyButton, themePurpleButton;


    /**
     * Labels beside the seek bars, rewritten by updateSeekLabel with the current limit.
     */
    private TextView maxDerivatives;
    private TextView maxMeaning;
    private TextView maxExample;
    private TextView maxSynonyms;
    private TextView maxAntonyms;

    /**
     * The purple-grey and yellow-orange rows are shown or hidden by the config-driven update
     * methods.
     */
    private TableRow purpleGreyRow, yellowOrangeRow, tealBrownRow;



    /**
     * True until the first user drag on any seek bar, which shows a one-time toast for this
     * fragment instance.
     */
    private boolean firstSeekChange = true;


    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    /**
     * Maps a seek bar id to its label, format string and preference key, stores the value and
     * rewrites the label; an unknown id stores nothing and leaves every label unchanged.
     */
    private void updateSeekLabel(int id, int progress) {

        TextView textView;
        String s;
        switch (id) {
            case R.id.seekbar_derivatives:
                textView = maxDerivatives;
                s = getString(R.string.settings_max_derivatives, progress);
                AppUtils.setIntPreference(getContext(), "max_derivatives", progress);
                break;
            case R.id.seekbar_meaning:
                textView = maxMeaning;
                s = getString(R.string.settings_max_meaning, progress);
                AppUtils.setIntPreference(getContext(), "max_meanings", progress);
                break;
            case R.id.seekbar_example:
                textView = maxExample;
                s = getString(R.string.settings_max_example, progress);
                AppUtils.setIntPreference(getContext(), "max_examples", progress);
                break;
            case R.id.seekbar_synonyms:
                textView = maxSynonyms;
                s = getString(R.string.settings_max_synonyms, progress);
                AppUtils.setIntPreference(getContext(), "max_synonyms", progress);
                break;
            case R.id.seekbar_antonyms:
                textView = maxAntonyms;
                s = getString(R.string.settings_max_antonyms, progress);
                AppUtils.setIntPreference(getContext(), "max_antonyms", progress);
                break;
            default:
                s = null;
                textView = null;
        }

        // Null only in the default branch, where nothing was stored either.
        if (textView != null)
            textView.setText(s);
    }

    /**
     * Multiplies the accent color into each thumb; on versions before Lollipop the thumbs keep
     * their default look.
     */
    private void applyThumbTint(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekbarDerivatives.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            seekbarMeaning.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            seekbarExample.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            seekbarSynonyms.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            seekbarAntonyms.getThumb().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }


    /**
     * Re-applies the views driven by AppUtils.config flags. The fragment's views must
     * already exist.
     */
    public static void refreshViews(SettingsFragment fragment) {
        // Runs the same three updates as onResume, so a config change can be applied while the
        // screen is showing.
        fragment.updateDonateBanner();
        fragment.updateGreyPurpleRow();
        fragment.updateYellowOrangeRow();
    }

    private void applyProgressStyle() {

        String themeName = AppUtils.getCurrentTheme(getActivity());

        // Only the yellow and orange themes swap in the dark progress drawable; every other theme
        // keeps the seek bars' existing drawable.
        if (themeName.equals("yellow") || themeName.equals("orange")) {

            seekbarDerivatives.setProgressDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.progress_bar_dark));
            seekbarMeaning.setProgressDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.progress_bar_dark));
            seekbarExample.setProgressDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.progress_bar_dark));
            seekbarSynonyms.setProgressDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.progress_bar_dark));
            seekbarAntonyms.setProgressDrawable(AppUtils.getDrawableCompat(getContext(), R.drawable.progress_bar_dark));

        }

    }

    /**
     * Apply theme
     *
     * @param theme Theme to apply
     */
    private void applyTheme(String theme) {
        // In night mode a theme change is refused with a toast; otherwise the change is reported
        // through sendToHome, marked through markThemeChangedOnce and then applied.
        if (AppUtils.isNightMode(getContext())) {
            AppUtils.showToast(getContext(), getString(R.string.change_night_mode));
        } else {
            AppUtils.sendToHome(R.string.firebase_event_change_theme, theme, getActivity());
            AppUtils.markThemeChangedOnce(getContext());
            AppUtils.switchTheme(getActivity(), theme, true);
        }
    }

    /**
     * Set vibration settings label
     *
     * @param isOn flag to indicate the setting
     */
    private void setVibrationLabel(boolean isOn) {
        // Sets both the checked state and the text so the label matches the value; setChecked with
        // the current state does not fire onCheckedChanged again, so the call from that callback
        // does not loop.
        if (isOn) {
            vibrationSwitch.setChecked(true);
            vibrationSwitch.setText(getString(R.string.settings_vibration_on));
        } else {
            vibrationSwitch.setChecked(false);
            vibrationSwitch.setText(getString(R.string.settings_vibration_off));
        }
    }

    /**
     * Set word suggestion label
     *
     * @param isOn Flag to indicate if notification feature is on/off
     */
    private void setWordSuggestionLabel(boolean isOn) {
        if (isOn) {
            wordSuggestionSwitch.setChecked(true);
            wordSuggestionSwitch.setText(getString(R.string.settings_word_of_day_on));
        } else {
            wordSuggestionSwitch.setChecked(false);
            wordSuggestionSwitch.setText(getString(R.string.settings_word_of_day_off));
        }
    }

    /**
     * Night Mode label
     *
     * @param isOn Flag to indicate if Night Mode is on/off
     */
    private void setNightModeLabel(boolean isOn) {
        if (isOn) {
            nightModeSwitch.setChecked(true);
            nightModeSwitch.setText(getString(R.string.settings_night_mode_on));
        } else {
            nightModeSwitch.setChecked(false);
            nightModeSwitch.setText(getString(R.string.settings_night_mode_off));
        }
    }

    /**
     * Flag to indicate if word should be added to favorites when searched
     */
    private void setAddSearchSwitch(boolean applyFlag) {
        if (applyFlag) {
            addSearchSwitch.setChecked(true);
        } else {
            addSearchSwitch.setChecked(false);
        }
    }

    /**
     * Apply text color on {@link TextView}
     *
     * @param title     The {@link TextView} whose color needs to be changed
     * @param textColor The color to apply to text
     */
    public void applyTextColor(TextView title, int textColor) {
        title.setTextColor(textColor);
    }

    /**
     * Flag to indicate if the test should move to the next word automatically
     */
    private void setAutoNextSwitch(boolean jumpToNext) {
        if (jumpToNext) {
            autoNextSwitch.setChecked(true);
        } else {
            autoNextSwitch.setChecked(false);
        }
    }

    /**
     * Set synonyms switch
     */
    private void setSynonymsSwitch(boolean showSynonyms) {
        if (showSynonyms) {
            synonymsSwitch.setChecked(true);
        } else {
            synonymsSwitch.setChecked(false);
        }
    }

    /**
     * Update donate banner visibility
     */
    private void updateDonateBanner() {
        // Visibility follows getDonation and is read again on every resume and refresh.
        if (AppUtils.config.getDonation()) {
            // The background is fetched from the current theme each time the banner is shown.
            donateText.setBackground(AppUtils.getThemeDrawable(getActivity()));
            donateText.setVisibility(View.VISIBLE);
        } else {
            donateText.setVisibility(View.GONE);
        }
    }

    /**
     * Update yellow orange theme
     */
    private void updateYellowOrangeRow() {
        if (AppUtils.config.isThemeYellowOrange()) {
            // The listeners are attached only while the flag is on, and hiding the row later does
            // not remove them.
            themeYellowButton.setOnClickListener(this);
            themeOrangeButton.setOnClickListener(this);
            yellowOrangeRow.setVisibility(View.VISIBLE);
        } else {
            yellowOrangeRow.setVisibility(View.GONE);
        }
    }

    /**
     * Update purple grey theme
     */
    private void updateGreyPurpleRow() {
        if (AppUtils.config.isThemeGreyPurple()) {
            themeGreyButton.setOnClickListener(this);
            themePurpleButton.setOnClickListener(this);
            purpleGreyRow.setVisibility(View.VISIBLE);
        } else {
            purpleGreyRow.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        Button settingsButton = (Button) view.findViewById(R.id.notification_settings);
        settingsButton.setOnClickListener(this);

        vibrationSwitch = (Switch) view.findViewById(R.id.vibration_switch);
        wordSuggestionSwitch = (Switch) view.findViewById(R.id.word_suggestion_switch);
        synonymsSwitch = (Switch) view.findViewById(R.id.synonyms_during_test);

        autoNextSwitch = (Switch) view.findViewById(R.id.auto_next_switch);
        nightModeSwitch = (Switch) view.findViewById(R.id.night_mode_switch);
        addSearchSwitch = (Switch) view.findViewById(R.id.add_search_to_fav);


        TextView themeTitle = (TextView) view.findViewById(R.id.selectThemeTitle);

        boolean nightMode = AppUtils.isNightMode(getContext());
        int textColor;

        // In night mode every switch label uses the orange text color; otherwise the night mode
        // switch is shown off, the stored flag is written false, and the theme title uses the
        // primary color.
        if (nightMode) {

            textColor = AppUtils.getColorCompat(getContext(), R.color.holo_orange_dark);

            vibrationSwitch.setTextColor(textColor);
            wordSuggestionSwitch.setTextColor(textColor);
            synonymsSwitch.setTextColor(textColor);
            autoNextSwitch.setTextColor(textColor);
            nightModeSwitch.setTextColor(textColor);
            addSearchSwitch.setTextColor(textColor);


        } else {

            // This early call only sets the switch state; the label and state are set again with
            // the same value further down.
            setNightModeLabel(nightMode);
            AppUtils.setNightMode(getContext(), false);
            textColor = AppUtils.getPrimaryColor(getActivity());
        }

        // The title color chosen above applies in both modes.
        applyTextColor(themeTitle, textColor);
        setVibrationLabel(AppUtils.isVibrationOn(getContext()));
        setWordSuggestionLabel(AppUtils.isWordSuggestionOn(getContext()));
        setSynonymsSwitch(AppUtils.isSynonymsDuringTest(getContext()));
        setAutoNextSwitch(AppUtils.isJumpAutoNext(getContext()));
        setNightModeLabel(nightMode);
        setAddSearchSwitch(AppUtils.isAddSearchedFavorite(getContext()));

        // Listeners are attached only after every switch has been set from stored values, so those
        // setChecked calls do not reach onCheckedChanged, store values again or switch the theme.
        vibrationSwitch.setOnCheckedChangeListener(this);
        wordSuggestionSwitch.setOnCheckedChangeListener(this);
        synonymsSwitch.setOnCheckedChangeListener(this);
        autoNextSwitch.setOnCheckedChangeListener(this);
        nightModeSwitch.setOnCheckedChangeListener(this);
        addSearchSwitch.setOnCheckedChangeListener(this);


        //Number of derivatives, meanings, examples, synonyms and antonyms

        seekbarDerivatives = (SeekBar) view.findViewById(R.id.seekbar_derivatives);
        seekbarMeaning = (SeekBar) view.findViewById(R.id.seekbar_meaning);
        seekbarExample = (SeekBar) view.findViewById(R.id.seekbar_example);
        seekbarSynonyms = (SeekBar) view.findViewById(R.id.seekbar_synonyms);
        seekbarAntonyms = (SeekBar) view.findViewById(R.id.seekbar_antonyms);

        // The listeners are attached before setSeekProgress below, but those programmatic changes
        // arrive with fromUser false and onProgressChanged ignores them.
        seekbarDerivatives.setOnSeekBarChangeListener(this);
        seekbarMeaning.setOnSeekBarChangeListener(this);
        seekbarExample.setOnSeekBarChangeListener(this);
        seekbarSynonyms.setOnSeekBarChangeListener(this);
        seekbarAntonyms.setOnSeekBarChangeListener(this);

        applyProgressStyle();

        // The labels must be found before setSeekProgress runs, because updateSeekLabel writes
        // into them.
        maxDerivatives = (TextView) view.findViewById(R.id.max_derivatives);
        maxMeaning = (TextView) view.findViewById(R.id.max_meaning);
        maxExample = (TextView) view.findViewById(R.id.max_example);
        maxSynonyms = (TextView) view.findViewById(R.id.max_synonyms);
        maxAntonyms = (TextView) view.findViewById(R.id.max_antonyms);

        // Restoring each stored limit also stores it back clamped through updateSeekLabel: a
        // stored 0 becomes 1, and a stored 45 for synonyms becomes 30.
        setSeekProgress(seekbarDerivatives, AppUtils.getIntPreference(getContext(), "max_derivatives"));
        setSeekProgress(seekbarMeaning, AppUtils.getIntPreference(getContext(), "max_meanings"));
        setSeekProgress(seekbarExample, AppUtils.getIntPreference(getContext(), "max_examples"));
        setSeekProgress(seekbarSynonyms, AppUtils.getIntPreference(getContext(), "max_synonyms"));
        setSeekProgress(seekbarAntonyms, AppUtils.getIntPreference(getContext(), "max_antonyms"));

        // The accent color tints both the seek bar thumbs and the theme divider.
        int color = AppUtils.getAccentColor(getActivity());

        applyThumbTint(color);
        View divider = view.findViewById(R.id.divider_theme);
        divider.setBackgroundColor(color);

        // The update methods are not called from onCreateView, so the banner's visibility is first
        // set in onResume, which needs this field already assigned.
        donateText = (TextView) view.findViewById(R.id.donateTextView);

        // Buttons whose availability never changes stay local variables; only buttons touched
        // later are kept as fields.
        Button themeBlueButton = (Button) view.findViewById(R.id.switchThemeButtonBlue);
        Button themePinkButton = (Button) view.findViewById(R.id.switchThemeButtonPink);
        Button themeGreenButton = (Button) view.findViewById(R.id.switchThemeButtonGreen);
        Button themeBlueGreyButton = (Button) view.findViewById(R.id.switchThemeButtonBlueGrey);
        themeGreyButton = (Button) view.findViewById(R.id.switchThemeButtonGrey);
        themePurpleButton = (Button) view.findViewById(R.id.switchThemeButtonPurple);
        themeYellowButton = (Button) view.findViewById(R.id.switchThemeButtonYellow);
        themeOrangeButton = (Button) view.findViewById(R.id.switchThemeButtonOrange);
        themeBrownButton = (Button) view.findViewById(R.id.switchThemeButtonBrown);
        themeTealButton = (Button) view.findViewById(R.id.switchThemeButtonTeal);
        Button themeRedButton = (Button) view.findViewById(R.id.switchThemeButtonRed);
        Button themePinkBlueGreyButton = (Button) view.findViewById(R.id.switchThemeButtonPinkBlueGrey);

        donateText.setOnClickListener(this);


        // These eight theme buttons, brown and teal included, always respond; grey, purple, yellow
        // and orange wait for their config flags.
        themeBlueButton.setOnClickListener(this);
        themePinkButton.setOnClickListener(this);
        themeGreenButton.setOnClickListener(this);
        themeBlueGreyButton.setOnClickListener(this);
        themeBrownButton.setOnClickListener(this);
        themeTealButton.setOnClickListener(this);
        themeRedButton.setOnClickListener(this);
        themePinkBlueGreyButton.setOnClickListener(this);

        purpleGreyRow = (TableRow) view.findViewById(R.id.purple_grey);
        yellowOrangeRow = (TableRow) view.findViewById(R.id.yellow_orange);
        tealBrownRow = (TableRow) view.findViewById(R.id.teal_brown);


        return view;

    }

    /**
     * Clamps to 1 at the low end and, at the top, to 10, or to 30 for the synonym and antonym
     * bars: 0 gives 1, 15 on meanings gives 10, and 25 on antonyms stays 25.
     */
    private void setSeekProgress(SeekBar seekbar, int progress) {
        if (progress < 1) {
            progress = 1;
        } else {
            int max = 10;
            if (seekbar.getId() == R.id.seekbar_antonyms || seekbar.getId() == R.id.seekbar_synonyms) {
                max = 30;
            }

            if (progress > max) {
                progress =max;
            }
        }

        // When the value was clamped, setProgress re-enters onProgressChanged with fromUser false,
        // which is ignored, so this does not loop.
        seekbar.setProgress(progress);
        updateSeekLabel(seekbar.getId(), progress);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are handled; each one is clamped, stored and labelled through
        // setSeekProgress.
        if (fromUser) {
            setSeekProgress(seekBar, progress);
            if (firstSeekChange) {
                // Cleared before the toast, so later drags on any seek bar in this instance show
                // no toast.
                firstSeekChange = false;
                AppUtils.showToast(getContext(), getString(R.string.settings_seekbar_change));
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        // Re-reads the AppUtils.config flags on every resume, so the banner and the optional theme
        // rows match the config whenever the screen returns.
        super.onResume();
        updateDonateBanner();
        updateGreyPurpleRow();
        updateYellowOrangeRow();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the AppUtils.config state whenever the screen leaves the foreground, after
        // reading back the limits the seek bars stored, so saving never undoes them.
        AppUtils.config.loadMeaningLimits(getContext());
        AppUtils.config.save(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each theme button applies its theme only when it differs from the current one, so
        // tapping the active theme does nothing.
        switch (id) {
            case R.id.switchThemeButtonBlue:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("blue")) {
                    applyTheme("blue");
                }
                break;
            case R.id.switchThemeButtonPink:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("pink")) {
                    applyTheme("pink");
                }
                break;
            case R.id.switchThemeButtonGreen:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("green")) {
                    applyTheme("green");
                }
                break;
            case R.id.switchThemeButtonBlueGrey:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("blue_grey")) {
                    applyTheme("blue_grey");
                }
                break;
            case R.id.switchThemeButtonGrey:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("grey")) {
                    applyTheme("grey");
                }
                break;
            case R.id.switchThemeButtonPurple:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("purple")) {
                    applyTheme("purple");
                }
                break;
            case R.id.switchThemeButtonRed:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("red")) {
                    applyTheme("red");
                }
                break;
            case R.id.switchThemeButtonPinkBlueGrey:

                if (!AppUtils.getCurrentTheme(getActivity()).equals("pink_blue_grey")) {
                    applyTheme("pink_blue_grey");
                }
                break;
            case R.id.switchThemeButtonYellow:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("yellow")) {
                    applyTheme("yellow");
                }
                break;
            case R.id.switchThemeButtonOrange:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("orange")) {
                    applyTheme("orange");
                }
                break;
            case R.id.switchThemeButtonBrown:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("brown")) {
                    applyTheme("brown");
                }
                break;

            case R.id.switchThemeButtonTeal:
                if (!AppUtils.getCurrentTheme(getActivity()).equals("teal")) {
                    applyTheme("teal");
                }
                break;

            case R.id.donateTextView:
                AppUtils.launchUrl("https://www.paypal.me/exampleuser", getActivity());
                break;
            case R.id.notification_settings:
                AppUtils.openNotificationSettings(getContext());
                break;

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        int id = buttonView.getId();

        // Dispatches on switch id; each branch copies the new state into the label and stores it
        // through AppUtils.
        if (id == R.id.vibration_switch) {
            setVibrationLabel(isChecked);
            AppUtils.setVibrationOnOff(getContext(), isChecked);

        } else if (id == R.id.word_suggestion_switch) {
            setWordSuggestionLabel(isChecked);
            AppUtils.setWordSuggestionOnOff(getContext(), isChecked);
            // Stores the flag first and then refreshes, so the refresh runs after the new value is
            // saved.
            AppUtils.refreshWordSuggestionNotification(getContext());

        } else if (id == R.id.night_mode_switch) {
            // Night mode is stored before the theme switch; turning it on switches to the black
            // theme, and turning it off reapplies the theme getCurrentTheme reports.
            AppUtils.markThemeChangedOnce(getContext());
            AppUtils.setNightMode(getContext(), isChecked);
            setNightModeLabel(isChecked);
            if (isChecked) {
                AppUtils.switchTheme(getActivity(),  "black", true);
            } else {
                AppUtils.switchTheme(getActivity(),  AppUtils.getCurrentTheme(getContext()), true);
            }
        } else if (id == R.id.add_search_to_fav) {
            setAddSearchSwitch(isChecked);
            AppUtils.setAddSearchedFavorite(getContext(), isChecked);
        } else if (id == R.id.auto_next_switch) {

            setAutoNextSwitch(isChecked);
            AppUtils.setJumpAutoNext(getContext(), isChecked);
        } else if (id == R.id.synonyms_during_test) {

            setSynonymsSwitch(isChecked);
            AppUtils.setSynonymsDuringTest(getContext(), isChecked);
        }

    }
}
