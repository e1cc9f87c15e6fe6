/*
 * Holds app-wide settings in one lazily created shared instance. Defaults come from the
 * constructor and resetToDefaults, remote values come from loadFromFirebase, per-device meaning
 * limits come from shared preferences, and later database snapshots are folded in through merge.
 * getInstance applies resetToDefaults before publishing the instance, so callers never see the
 * bare constructor values for the fields it sets. Other classes read the settings only through
 * getters. The fields are plain and unsynchronized, so a loader and a reader on different threads
 * share them without locking.
 */
package com.syritix.cna.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.cna.cache.AppUtils;

public class AppConfig {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance;
     * without it, another thread could see the reference before the field writes land.
     */
    private static volatile AppConfig instance;

    private String customMessage;
    private boolean showCustomMessageAlways;
    private String customMessageTitle;
    private int customMessageTargetVersion;

    private boolean activityMainBanAdvEnable;

    private int levelListScrollAmount;
    private boolean showCustomMessage;
    private int maxVibrationDuration;
    private boolean donation;
    private boolean stopTracking;
    private int maxWrongTest;
    private boolean fcUpdate;
    private int fcUpdateVersion;
    private int firstLaunch;
    private boolean forcedTheme;
    private String forcedThemeColor;
    private int frequencyLaunch;
    private boolean searchEnable;
    private boolean disableDbConfig;
    private boolean stopAllTracking;
    private boolean themeGreyPurple;
    private boolean themeTealBrown;
    private boolean themeYellowOrange;
    /**
     * The meaning limits start at these values and are replaced only by loadMeaningLimits, which
     * reads them from preferences; no remote load or merge touches them.
     */
    private int maxMeanings = 3;
    private int maxMeaningsDisplay = 4;
    private int maxExamples = 3;
    private int maxSynonyms = 3;
    private int maxAntonyms = 3;
    private boolean masteredCardView;
    private String donateText;
    private String decipherKey;
    private boolean enableIdioms;
    private boolean googleAdEnable;
    private boolean googleRewardAdEnable;
    private int adPosition;
    private int adRepeatPosition;
    private String shortUrl;

    /**
     * Builds the instance at most once. The outer null check avoids locking on later calls, and
     * the inner check under the class lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    // Chained so the stored object already carries the defaults: for example,
                    // adPosition is 3 after the constructor and 4 once resetToDefaults runs, so
                    // readers get 4.
                    instance = new AppConfig().resetToDefaults();
                }
            }
        }
        return instance;
    }

    /**
     * Reports activityMainBanAdvEnable, which defaults to false; isAdsEnabled reports the separate
     * googleAdEnable flag, which defaults to true.
     */
    public boolean isAdEnabled() {
        return activityMainBanAdvEnable;
    }

    /**
     * Private so that instances come from getInstance. customMessageTargetVersion stays -1 because
     * resetToDefaults does not set it, and only loadFromFirebase replaces it.
     */
    private AppConfig() {
        customMessageTargetVersion = -1;
        adPosition = 3;
        adRepeatPosition = 5;
    }

    /**
     * Restores the listed fields and returns this so it can be chained. It leaves alone the
     * strings donateText, customMessage, customMessageTitle, shortUrl and the decipher key, as
     * well as masteredCardView and the meaning limits.
     */
    public AppConfig resetToDefaults() {
        donation = false;
        fcUpdate = false;
        fcUpdateVersion = 2;
        firstLaunch = 2;
        forcedTheme = false;
        forcedThemeColor = "blue";
        frequencyLaunch = 2;
        maxVibrationDuration = 200;
        maxWrongTest = 2;
        searchEnable = false;
        stopAllTracking = false;
        stopTracking = false;
        themeGreyPurple = false;
        themeTealBrown = false;
        themeYellowOrange = false;
        disableDbConfig = false;
        levelListScrollAmount = 20;
        googleAdEnable = true;
        googleRewardAdEnable = true;
        adPosition = 4;
        adRepeatPosition = 5;
        enableIdioms = true;
        activityMainBanAdvEnable = false;

        return this;
    }

    /**
     * Copies each remote key into its field in order and returns this for chaining. Long values
     * are narrowed with an int cast, so a remote number above Integer.MAX_VALUE wraps. If any read
     * throws, the catch logs it: fields assigned before the failure keep their new values, and the
     * rest keep whatever they held.
     */
    public AppConfig loadFromFirebase(FirebaseRemoteConfig firebaseremoteConfig) {

        try {

            // Runs first, so the key is refreshed even when a later read throws.
            loadDecipherKey(firebaseremoteConfig);

            donateText = firebaseremoteConfig.getString("donate_text") ;
            donation = firebaseremoteConfig.getBoolean("donation");
            fcUpdate = firebaseremoteConfig.getBoolean("fcupdate");
            fcUpdateVersion = (int) firebaseremoteConfig.getLong("fcupdate_version");
            firstLaunch = (int) firebaseremoteConfig.getLong("firstLaunch");
            forcedTheme = firebaseremoteConfig.getBoolean("forced_theme");
            forcedThemeColor = firebaseremoteConfig.getString("forced_theme_color");
            frequencyLaunch = (int) firebaseremoteConfig.getLong("frequencyLaunch");
            maxVibrationDuration = (int) firebaseremoteConfig.getLong("max_vibration_duration");
            maxWrongTest = (int) firebaseremoteConfig.getLong("max_wrong_test");
            searchEnable = firebaseremoteConfig.getBoolean("search_enable");
            stopAllTracking = firebaseremoteConfig.getBoolean("stop_all_tracking");
            stopTracking = firebaseremoteConfig.getBoolean("stop_tracking");
            themeGreyPurple = firebaseremoteConfig.getBoolean("theme_grey_purple");
            themeTealBrown = firebaseremoteConfig.getBoolean("theme_teal_brown");
            themeYellowOrange = firebaseremoteConfig.getBoolean("theme_yellow_orange");
            disableDbConfig = firebaseremoteConfig.getBoolean("disable_db_config");
            levelListScrollAmount = (int) firebaseremoteConfig.getLong("level_list_scroll_amount");
            showCustomMessage = firebaseremoteConfig.getBoolean("show_custom_message");
            showCustomMessageAlways = firebaseremoteConfig.getBoolean("show_custom_message_always");
            customMessage = firebaseremoteConfig.getString("custom_message");
            customMessageTitle = firebaseremoteConfig.getString("custom_message_title");
            customMessageTargetVersion = (int) firebaseremoteConfig.getLong("custom_message_target_version");
            googleAdEnable = firebaseremoteConfig.getBoolean("google_ad_enable");
            googleRewardAdEnable = firebaseremoteConfig.getBoolean("google_reward_ad_enable");
            adPosition = (int) firebaseremoteConfig.getLong("ad_position");
            adRepeatPosition = (int) firebaseremoteConfig.getLong("ad_repeat_position");
            enableIdioms = firebaseremoteConfig.getBoolean("enable_idioms");
            shortUrl = firebaseremoteConfig.getString("short_url");
            activityMainBanAdvEnable = firebaseremoteConfig.getBoolean("activity_main_ban_adv_enable");

            // Only the custom-message values reach the debug log after a successful load.
            AppUtils.logDebug("Config", "showcustommessage " + showCustomMessage + ", custommessage " + customMessage +
                    ", custommessagetitle " + customMessageTitle + ", custommessagetargetversion " + customMessageTargetVersion);

        } catch (Exception e) {
            AppUtils.logErrorMessage("Config", e.getMessage());
            AppUtils.logError(e, "Config", "getDefaultConfig " + e.getMessage());
        }
        return this;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    /**
     * Overwrites the field defaults with stored values, so the initial 3/4/3/3/3 last only until
     * this runs. The two meaning limits end up equal because both come from one key.
     */
    public void loadMeaningLimits(Context context) {

        maxMeanings = AppUtils.getIntPreference(context, "max_meanings");
        maxMeaningsDisplay = AppUtils.getIntPreference(context, "max_meanings");
        maxExamples = AppUtils.getIntPreference(context, "max_examples");
        maxSynonyms = AppUtils.getIntPreference(context, "max_synonyms");
        maxAntonyms = AppUtils.getIntPreference(context, "max_antonyms");
    }

    /**
     * Stores the limits under the keys loadMeaningLimits reads; both meaning limits share
     * "max_meanings".
     */
    public void save(Context context) {
        AppUtils.setIntPreference(context, "max_meanings", maxMeanings);
        AppUtils.setIntPreference(context, "max_examples", maxExamples);
        AppUtils.setIntPreference(context, "max_synonyms", maxSynonyms);
        AppUtils.setIntPreference(context, "max_antonyms", maxAntonyms);
    }

    /**
     * The version code of this build.
     */
    public int getAppVersion() {
        return 2;
    }

    /**
     * Folds a config read from the realtime database into this one. Booleans and ints are copied
     * whenever they differ, so the incoming object wins for those fields. The three strings are
     * replaced only when both sides are non-empty and differ: a null or empty incoming value never
     * clears a local one, and an empty local value is never filled. Fields not listed here, such
     * as the ad settings and the custom message, are untouched.
     */
    public void merge(AppConfig config) {

        //return if config is null
        if (config == null) {
            return;
        }

        // Example: local key "a" with incoming "b" gives "b"; local null with incoming "b" keeps
        // null.
        if (!TextUtils.isEmpty(decipherKey) && !TextUtils.isEmpty(config.getDecipherKey())
                && !decipherKey.equals(config.getDecipherKey())) {
            decipherKey = config.getDecipherKey();
        }
        if (!TextUtils.isEmpty(donateText) && !TextUtils.isEmpty(config.getDonateText())
                && !donateText.equals(config.getDonateText())) {
            donateText = config.getDonateText();
        }
        if (donation != config.getDonation()) {
            donation = config.getDonation();
        }
        if (fcUpdate != config.isFcUpdate()) {
            fcUpdate = config.isFcUpdate();
        }
        if (fcUpdateVersion != config.getFcUpdateVersion()) {
            fcUpdateVersion = config.getFcUpdateVersion();
        }
        if (firstLaunch != config.getFirstLaunch()) {
            firstLaunch = config.getFirstLaunch();
        }
        if (forcedTheme != config.isForcedTheme()) {
            forcedTheme = config.isForcedTheme();
        }
        if (!TextUtils.isEmpty(forcedThemeColor) && !TextUtils.isEmpty(config.getForcedThemeColor())
                && !forcedThemeColor.equals(config.getForcedThemeColor())) {
            forcedThemeColor = config.getForcedThemeColor();
        }
        if (frequencyLaunch != config.getFrequencyLaunch()) {
            frequencyLaunch = config.getFrequencyLaunch();
        }
        // masteredCardView has no remote or default source in this class, so merge is the only
        // place it changes.
        if (masteredCardView != config.getMasteredCardView()) {
            masteredCardView = config.getMasteredCardView();
        }
        if (themeGreyPurple != config.isThemeGreyPurple()) {
            themeGreyPurple = config.isThemeGreyPurple();
        }
        if (themeTealBrown != config.isThemeTealBrown()) {
            themeTealBrown = config.isThemeTealBrown();
        }
        if (themeYellowOrange != config.isThemeYellowOrange()) {
            themeYellowOrange = config.isThemeYellowOrange();
        }


    }

    /**
     * Reads the new key from remote config. The result is null only when both the fetched value
     * and the current key are empty; otherwise the fetched value is taken as is. Example: fetched
     * "" with current null gives null, while fetched "" with current "k" gives "".
     */
    public void loadDecipherKey(FirebaseRemoteConfig firebaseRemoteConfig) {

        String newKey = firebaseRemoteConfig.getString("decipherkey_new");

        decipherKey = TextUtils.isEmpty(newKey) && TextUtils.isEmpty(decipherKey) ? null : newKey;
    }

    public boolean isAdsEnabled() {
        return googleAdEnable;
    }

    public String getDecipherKey() {
        return decipherKey;
    }

    public boolean getMasteredCardView() {
        return masteredCardView;
    }

    public String getDonateText() {
        return donateText;
    }

    public boolean getDonation() {
        return donation;
    }

    public boolean isFcUpdate() {
        return fcUpdate;
    }

    public int getFcUpdateVersion() {
        return fcUpdateVersion;
    }

    public int getFirstLaunch() {
        return firstLaunch;
    }

    public boolean isForcedTheme() {
        return forcedTheme;
    }

    public String getForcedThemeColor() {
        return forcedThemeColor;
    }

    public int getFrequencyLaunch() {
        return frequencyLaunch;
    }

    public int getMaxWrongTest() {
        return maxWrongTest;
    }

    public boolean isSearchable() {
        return searchEnable;
    }

    public boolean isStopAllTracking() {
        return stopAllTracking;
    }

    public boolean isStopTracking() {
        return stopTracking;
    }

    public boolean isThemeGreyPurple() {
        return themeGreyPurple;
    }

    public boolean isThemeTealBrown() {
        return themeTealBrown;
    }

    public boolean isThemeYellowOrange() {
        return themeYellowOrange;
    }

    public boolean isDisableDbConfig() {
        return disableDbConfig;
    }

    @Override
    public String toString() {
        // Lists only part of the settings; the ad, custom-message and meaning-limit fields are
        // omitted.
        return "Config{" +
                "donation=" + donation +
                ", fcupdate=" + fcUpdate +
                ", fcupdateversion=" + fcUpdateVersion +
                ", forcedtheme=" + forcedTheme +
                ", forcedthemecolor='" + forcedThemeColor + '\'' +
                ", searchenable=" + searchEnable +
                ", stopalltracking=" + stopAllTracking +
                ", themegreypurple=" + themeGreyPurple +
                ", themetealbrown=" + themeTealBrown +
                ", themeyelloworange=" + themeYellowOrange +
                ", masteredcardview=" + masteredCardView +
                ", disabledbconfig=" + disableDbConfig +
                ", enable_idioms=" + enableIdioms +
                '}';
    }

    /**
     * The list scroll amount, which is 20 unless loadFromFirebase supplies another value.
     */
    public int getScrollStep() {
        return levelListScrollAmount;
    }

    public boolean isCustomMessageEnabled() {
        return showCustomMessage;
    }

    public boolean isCustomMessageRepeated() {
        return showCustomMessageAlways;
    }

    public String getCustomMessage() {
        return customMessage;
    }

    public String getCustomMessageTitle() {
        return customMessageTitle;
    }

    /**
     * Stays -1 until a remote value arrives, since resetToDefaults does not touch it.
     */
    public int getCustomMessageVersion() {
        return customMessageTargetVersion;
    }
}
