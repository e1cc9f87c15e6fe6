/*
 * Collects static helpers used across the app: SharedPreferences-backed settings and one-time
 * flags, theme lookup and application, intents for sharing, the store, e-mail and system settings,
 * Crashlytics and Firebase Analytics logging, list serialization to private files, and building
 * multiple-choice test questions. State is shared through static fields: one lazily created
 * DBHelper and a word cache, cleared together by closeDatabase, and the AppConfig that supplies
 * the share URL and the tracking opt-out. The saved theme flows through getCurrentTheme, where
 * night mode overrides it with THEME_BLACK, into applyTheme and the color and drawable lookups.
 * Test building runs buildTestQuestions into pickRandomIndices and randomInt for distractors, and
 * into trimSynonymList for each option's text. Many intent and file helpers catch exceptions and
 * log them instead of throwing.
 */
package com.syritix.cna.cache;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.auth.SignInFragment;
import com.syritix.cna.fcm.AppConfig;
import com.syritix.cna.notification.NotificationHelper;
import com.syritix.cna.search.SearchHelper;
import com.syritix.cna.test.Question;
import com.syritix.cna.practice.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppUtils {

    private static final String TAG = "Utility";
    /**
     * Prefixed to messages written to logcat by logException and logErrorMessage.
     */
    private static final String APP_TAG = "manvocab";
    /**
     * Name of the single preferences file behind getPrefs; getDatabase also locks on this
     * constant.
     */
    private static final String PREFS_NAME = "vocab_pref";

    /**
     * Keys into the PREFS_NAME file. The launch and rating counters further down use literal keys
     * on whatever SharedPreferences the caller passes in.
     */
    private static final String KEY_DB_EXIST = "dbExist";
    private static final String KEY_FIRST_TIME_SWIPE_DEL_TUT = "first_time_swipe_del_tut";
    private static final String KEY_FIRST_TIME_SHARE_TUT = "first_time_share_tut";
    private static final String KEY_FIRST_TIME_SEARCH_TUT = "first_time_search_tut";
    private static final String KEY_FIRST_TIME_LEARN_TUT = "first_time_learn_tut";
    private static final String KEY_PRIVACY_POLICY_DISPLAYED = "privay_policy_displayed";
    private static final String KEY_LAST_COMPLETE_LEVEL = "last_complete_level";
    private static final String KEY_SHORT_URL = "short_url";
    private static final String KEY_SHORT_URL_TIME = "short_url_time";
    private static final String KEY_PROGRESS_URL = "progress_url";
    private static final String KEY_LAST_SHOWN_MESSAGE = "last_shown_message";
    private static final String KEY_VERSION = "version";
    private static final String KEY_THEME = "theme";
    private static final String KEY_THEME_CHANGED_ONCE = "theme_changed_once";
    private static final String KEY_NIGHT_MODE = "night_mode_on_off";
    private static final String KEY_WORD_SUGGESTION_ON_OFF = "word_suggestion_on_off";
    private static final String KEY_VIBRATION_ON_OFF = "vibration_on_off";
    private static final String KEY_MASTERED_FIX = "mastered_fix";
    private static final String KEY_JUMP_AUTO_NEXT = "jump_auto_next";
    private static final String KEY_SYNONYMS_DURING_TEST = "synonyms_during_test";
    private static final String KEY_FORCE_UPDATE = "force_update";
    private static final String KEY_ADD_SEARCHED_FAVORITE = "add_searched_favorite";

    /**
     * Theme names stored under KEY_THEME and matched by the switch statements below. THEME_BLACK
     * is only returned by getCurrentTheme while night mode is on and is never written by
     * saveTheme.
     */
    public static final String THEME_PINK = "pink";
    public static final String THEME_GREEN = "green";
    public static final String THEME_GREY = "grey";
    public static final String THEME_BLUE = "blue";
    public static final String THEME_PURPLE = "purple";
    public static final String THEME_TEAL = "teal";
    public static final String THEME_YELLOW = "yellow";
    public static final String THEME_ORANGE = "orange";
    public static final String THEME_BROWN = "brown";
    public static final String THEME_RED = "red";
    public static final String THEME_DARK_PINK = "pink_blue_grey";
    public static final String THEME_BLACK = "black";
    public static final String THEME_BLUE_GREY = "blue_grey";

    /**
     * Created on first use by getDatabase and set back to null by closeDatabase, so the next
     * getDatabase call builds a new helper.
     */
    private static DBHelper database;

    /**
     * Cleared together with the database in closeDatabase.
     */
    private static Placeholder wordCache;

    public static int MIN_OPTIONS = 2;
    public static int DEFAULT_OPTIONS = 3;

    /**
     * Shared configuration read by shareApp, shareWord and logContentSelected, and replaced by
     * loadRemoteConfig.
     */
    public static AppConfig config = AppConfig.getInstance();


    /**
     * Serializes the whole list with Java serialization into the app's private files directory and
     * returns the absolute path, which is the form readListFromFile expects. Any failure,
     * including elements that are not Serializable, is logged and yields null.
     */
    public static String writeListToFile(String fileName, Context context, List items) {

        // now write the file

        try {
            long start = System.currentTimeMillis();
            // The bare file name is joined to the files directory, so a name containing "/" points
            // into a subdirectory that must already exist.
            String fileWithPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + fileName;
            // Removes any previous file first, so a failed write leaves no stale list behind at
            // that path.
            deleteFile(fileWithPath);
            // Both streams close on the error path too.
            try (FileOutputStream fileout = new FileOutputStream(fileWithPath);
                 ObjectOutputStream outputStream = new ObjectOutputStream(fileout)) {
                outputStream.writeObject(items);
            }
            logDebug(TAG,"time to write file "+(System.currentTimeMillis()-start));
            return fileWithPath;

        }catch (Exception ex){
            // Every failure ends here. The file may already have been deleted or partly written,
            // and null is the only signal the caller gets.
            ex.printStackTrace();
            AppUtils.logError(ex, TAG, "exception in writeToFile " + fileName);
            return null;
        }


    }


    // keeps at most 2 (or 3 for the longer list) synonyms that do not contain the excluded word
    public static String trimSynonymList(String synonymList, String exclude,boolean showLongerList) {
        // The limit is the number of synonyms kept: 3 when the longer list is requested, otherwise
        // 2.
        int limit = showLongerList ? 3 : 2;
        // The split is on ";" only, so any spaces after a separator stay at the start of the
        // following value.
        String []values = synonymList.split(";");
        if(values.length > 1){
            StringBuilder sb = new StringBuilder();
            int added = 0;
            for(int i=0 ; i < values.length ; i++){
                // The exclusion is a case-sensitive substring test. For example,
                // "running;sprint;dash;jog" with exclude "run" and the short limit yields "sprint;
                // dash".
                if(!values[i].contains(exclude) && added < limit){
                    added++;
                    sb.append(values[i] +"; ");
                }
            }
            // Cuts the trailing "; " left by the last appended value.
            if(added > 0){
                return sb.substring(0,sb.length()-2);
            }else{
                // If every value contains the excluded word, the first two raw values are used
                // anyway, so the result can still contain it. Example: "run;runner" gives "run;
                // runner".
                return values[0] +"; " + values[1];
            }

        }else{
            // With no ";" there is nothing to trim, and the single value is returned even if it
            // contains the excluded word.
            return synonymList;
        }

    }



    public static List<WordItem> filterWords(List<WordItem> wordItemList) {
        return null;
    }


    /**
     * Builds one question per word, in list order. Each question has four options: three
     * distractors taken from other words' synonym fields, then the word's own synonyms as the
     * answer.
     */
    public static List<Question> buildTestQuestions(List<WordItem> wordList, Context context) {
        List<Question> questionList = new ArrayList<>();

        // Read once, so a single setting decides between 2 and 3 synonyms for every option in this
        // test.
        boolean isSynonyms = isSynonymsDuringTest(context);

        // The whole loop is inside one try. An exception on any word stops the build, and the
        // questions made so far are returned. A null list fails at size() and gives an empty list.
        try {
            int total = wordList.size();
            int choices = 3;
            for (int i = 0; i < total; i++) {
                // Three distractor indices from 1..total-1 other than i. Where a list of fewer than
                // five words leaves too few, index 0 fills the rest, so below four words an option
                // repeats.
                int []indexes = pickRandomIndices(choices, total, i);
                WordItem word = wordList.get(i);
                Question question = new Question();
                question.setQuestionText(word.getWord());
                // The word's mastered value is used as the question's difficulty.
                question.setDifficulty(word.getMastered());
                question.setWordId(word.getId());
                // The answer and every distractor are trimmed with the same lowercased question
                // word as the exclusion, so none of them shows the word being tested.
                question.setAnswer(AppUtils.trimSynonymList(word.getPronunciation(),
                        word.getWord().toLowerCase(), isSynonyms));
                List<String> options = new ArrayList<>();


                for(int index : indexes){
                    options.add(AppUtils.trimSynonymList(wordList.get(index).getPronunciation(),
                            word.getWord().toLowerCase(),isSynonyms));
                }

                // add the real answer to the option
                options.add(question.getAnswer());

                // The answer was appended after the three distractors, so it is always the fourth
                // element of this list.
                question.setOptions(options);
                questionList.add(question);
            }
        } catch (Exception ex) {
            // The error goes both to Crashlytics, through logError, and to logcat.
            logError(ex, TAG, "Exception in randomizeAnswer ");
            logErrorMessage(TAG, ex.getMessage());
        }
        return questionList;
    }



    /**
     * Closes the shared helper if one exists and drops the cached words. Any later getDatabase
     * call opens a fresh DBHelper.
     */
    public static void closeDatabase() {
        if(database != null){
            database.close();
        }
        database = null;
        wordCache = null;

    }


    /**
     * Returns the single shared DBHelper and creates it on first call. Double-checked locking
     * keeps two threads from each building one.
     */
    public static DBHelper getDatabase(Context context) {
        if(database == null){
            synchronized (PREFS_NAME) {
                if(database == null){
                    // The application context is used so the helper does not keep a reference to
                    // the calling activity.
                    database = new DBHelper(context.getApplicationContext());
                }
            }

        }
        return database;
    }


    /**
     * Forwards a Firebase event to ActivityHome. For any other activity, or null, nothing is
     * logged.
     */
    public static void sendToHome(int eventDescriptionId, String source, FragmentActivity activity) {

        if(activity != null && activity instanceof ActivityHome){
            ((ActivityHome) activity).logFirebaseEvent(eventDescriptionId, source);
        }
    }

    /**
     * Opens the system chooser with plain text made of the share_text string followed directly by
     * the short URL from config, with no separator added between them.
     */
    public static void shareApp(Activity activity) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String subj = activity.getString(R.string.app_name);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
            String shortUrl = config.getShortUrl();
            logDebug(TAG,"getShortUrl = "+shortUrl);
            sendIntent.putExtra(Intent.EXTRA_TEXT,
                    activity.getString(R.string.share_text) + shortUrl);
            // The chooser forces a picker to appear even when a default app for ACTION_SEND is
            // set.
            activity.startActivity(Intent.createChooser(
                    sendIntent,activity.getString(R.string.choose_title)));
        } catch (Exception e) {
            logError(e, TAG, "Exception shareApp");
            logErrorMessage(TAG, e.getMessage());
        }
    }

    /**
     * Does nothing while the activity is finishing, since showing a fragment dialog then can fail.
     * The dialog is added under the tag "dialog_fragment".
     */
    public static void showInfoDialog(Activity activity, FragmentManager fragmentManager, String title, String message, String positiveText, String negativeText, int action) {
        if (!activity.isFinishing()) {
            AlertDialogFragment newFragment = AlertDialogFragment.newInstance(title, message, positiveText, negativeText, action);
            newFragment.show(fragmentManager, "dialog_fragment");
        }
    }

    /**
     * Gives the view a rectangle with 10px rounded corners, filled with the theme's primary color.
     * The 3px stroke uses that same color, so the border blends into the fill.
     */
    public static void applyRoundedBackground(Activity activity, View view) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Eight values: an x and a y radius for each of the four corners.
        gradientDrawable.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        int color = getPrimaryColor(activity);
        gradientDrawable.setColor(color);
        gradientDrawable.setStroke(3, color);

        view.setBackground(gradientDrawable);
    }

    /**
     * Maps the current theme to its primary color resource and resolves it to an ARGB int.
     */
    public static int getPrimaryColor(Context context) {
        String theme = getCurrentTheme(context);
        int color;

        switch (theme){
            case THEME_PINK:
                color = R.color.primary_pink;
                break;
            case THEME_GREY:
                color = R.color.primary_grey;
                break;
            case THEME_BLUE:
                color = R.color.primary_blue;
                break;
            case THEME_PURPLE:
                color = R.color.primary_purple;
                break;
            case THEME_TEAL:
                color = R.color.primary_teal;
                break;
            case THEME_YELLOW:
                color = R.color.primary_yellow;
                break;
            case THEME_ORANGE:
                color = R.color.primary_orange;
                break;
            case THEME_BROWN:
                color = R.color.primary_brown;
                break;
            case THEME_BLUE_GREY:
                color = R.color.primary_blue_grey;
                break;
            case THEME_RED:
                color = R.color.primary_red;
                break;
            // In night mode getCurrentTheme returns THEME_BLACK, so the night background color
            // serves as the primary color.
            case THEME_BLACK:
                color = R.color.night_mode_bg;
                break;
            case THEME_DARK_PINK:
                color = R.color.primary_dark_pink;
                break;
            // THEME_GREEN has no case of its own and reaches this default together with any
            // unknown name.
            default:
                color = R.color.primary_green;
                break;
        }

        return getColorCompat(context, color);
    }


    /**
     * Only the yellow and orange themes get the dark progress drawable. Other themes leave the
     * bar's drawable as it is.
     */
    public static void styleProgressBar(Activity activity, ProgressBar progressBar) {
        String currentTheme = getCurrentTheme(activity);
        if(currentTheme.equals(THEME_YELLOW) || currentTheme.equals(THEME_ORANGE)){
            progressBar.setProgressDrawable(AppUtils.getDrawableCompat(activity, R.drawable.progress_bar_dark));
        }

    }

    /**
     * Saves the theme, then restarts the same activity class so the new theme is applied when the
     * activity is created again.
     */
    public static void switchTheme(Activity activity, String newTheme, boolean showSettingsFragment) {
        // Saving happens outside the try, so the new theme stays stored even if the restart below
        // fails.
        saveTheme(activity, newTheme);
        Intent intent = new Intent(activity, activity.getClass());
        // The restarted activity can read this boolean extra to reopen the settings screen.
        intent.putExtra("SettingsFragment", showSettingsFragment);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The database is closed before the activity finishes, and the restarted activity
            // reopens it through getDatabase.
            AppUtils.closeDatabase();
            activity.finish();
            activity.startActivity(intent);
            // Must follow startActivity to replace the default transition with these two
            // animations.
            activity.overridePendingTransition(R.anim.activity_on_from_right, R.anim.activity_fade_out);
        }catch (Exception ex){
            logErrorMessage(TAG, ex.getMessage());
            logError(ex, TAG, "Exception switchTheme");
        }
    }



    public static void markSwipeDelTutShown(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_FIRST_TIME_SWIPE_DEL_TUT, false);
        editor.apply();
    }

    public static void setPrivacyPolicyDisplayed(Activity activity, boolean value) {
        SharedPreferences.Editor editor = getPrefs(activity).edit();
        editor.putBoolean(KEY_PRIVACY_POLICY_DISPLAYED, value);
        editor.apply();

    }
    /**
     * Stores both numbers as one string joined by "#": 12 and 2 become "12#2".
     * getLastCompleteLevel returns that string unparsed.
     */
    public static void saveLastCompleteLevel(Context context, int totalLevel, int levelType) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(KEY_LAST_COMPLETE_LEVEL, totalLevel+"#" + levelType);
        editor.apply();
    }

    /**
     * A null view is ignored. Otherwise the soft keyboard attached to the view's window is hidden.
     */
    public static void hideKeyboard(Context context, View view) {
        if(view != null){
            InputMethodManager imm =
                    (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    public static void animateView(Context context, View view, int animRes){
        Animation anim = AnimationUtils.loadAnimation(context, animRes);
        view.startAnimation(anim);
    }

    /**
     * Requests an ad only when a network is connected or connecting, and hides the view when
     * offline. A null view is skipped.
     */
    public static void loadBannerAd(Context context, AdView mAdView) {
        try {
            if(mAdView != null){
                boolean isConnected = AppUtils.isNetworkConnected(context);
                if(isConnected){
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                    mAdView.setVisibility(View.VISIBLE);
                }else{
                    mAdView.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            logError(e,TAG,"loadBannerAd");
        }
    }


    /**
     * The tutorial flags default to true, meaning "not shown yet". The mark methods set them to
     * false, and nothing in this file sets them back to true.
     */
    public static boolean isFirstTimeLearnTut(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_TIME_LEARN_TUT, true);
    }


    public static boolean isFirstTimeSearchTut(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_TIME_SEARCH_TUT, true);
    }

    public static void markSearchTutShown(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_FIRST_TIME_SEARCH_TUT, false);
        editor.apply();
    }

    public static void markLearnTutShown(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_FIRST_TIME_LEARN_TUT, false);
        editor.apply();
    }

    public static boolean isFirstTimeShareTut(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_TIME_SHARE_TUT, true);
    }

    public static void markShareTutShown(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_FIRST_TIME_SHARE_TUT, false);
        editor.apply();
    }


    public static boolean isFirstTimeSwipeDelTut(Context context) {
        return getPrefs(context).getBoolean(KEY_FIRST_TIME_SWIPE_DEL_TUT, true);
    }

    /**
     * Returns false when there is no active network, and true while a connection is being set up
     * as well as once it is up.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Tries the market: scheme first. If no app handles it, it opens the web store page for the
     * same package.
     */
    public static void launchGooglePlayStore(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the context may not be an Activity, and starting an activity from a
            // non-Activity context requires a new task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                // The fallback start can also throw. That exception reaches the outer catch below.
                Intent goToUrl = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
                goToUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToUrl.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(goToUrl);
                logError(e, TAG, "Exception launchGooglePlayStore");
                logErrorMessage(TAG, e.getMessage());
            }
        } catch (Exception e) {
            // Catches failures from the fallback launch and any other error, so the caller never
            // sees an exception.
            logError(e, TAG, "Exception during launchGooglePlayStore");
            logErrorMessage(TAG, e.getMessage());
        }

    }

    /**
     * ACTION_SENDTO with a mailto URI limits handlers to e-mail apps. This method has no try, so a
     * failure to start propagates to the caller.
     */
    public static void sendFeedbackEmail(Context context){
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.fromParts("mailto", "feedback@app.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "Enter your feedback here" );
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_feedback_email_text)));
    }

    public static void showNoInternetToast(Context context) {
        Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_LONG).show();
    }

    /**
     * Picks a color resource for the current theme and loads it as a drawable, which yields a
     * solid color drawable.
     */
    public static Drawable getThemeDrawable(Activity activity) {
        String theme = getCurrentTheme(activity);
        int drawable;

        switch (theme){
            case THEME_PINK:
                drawable = R.color.primary_pink;
                break;
            case THEME_GREEN:
                drawable = R.color.primary_green;
                break;
            case THEME_GREY:
                drawable = R.color.primary_grey;
                break;
            case THEME_BLUE:
                drawable = R.color.primary_blue;
                break;
            case THEME_PURPLE:
                drawable = R.color.primary_purple;
                break;

            case THEME_TEAL:
                drawable = R.color.primary_teal;
                break;
            case THEME_YELLOW:
                drawable = R.color.primary_yellow;
                break;
            case THEME_ORANGE:
                drawable = R.color.primary_orange;
                break;
            case THEME_BROWN:
                drawable = R.color.primary_brown;
                break;
            case THEME_RED:
                drawable = R.color.primary_red;
                break;
            case THEME_DARK_PINK:
                drawable = R.color.primary_dark_pink;
                break;
            case THEME_BLACK:
                drawable = R.color.colorBlack;
                break;

            // Here the default is blue-grey, while getPrimaryColor falls back to green.
            // THEME_BLUE_GREY also lands here, since it has no case of its own.
            default:
                drawable = R.color.primary_blue_grey;
                break;
        }

        return AppUtils.getDrawableCompat(activity,drawable);

    }

    /**
     * Returns the toolbar text color for the given theme name: white for purple and red, the dark
     * accent for yellow and orange, and the normal accent for null or any other theme.
     */
    public static int getToolbarTextColor(Activity activity, String currentTheme) {
        if(currentTheme == null){
            return getColorCompat(activity,R.color.accent);
        }
        int color;
        switch (currentTheme){
            case THEME_PURPLE:
            case THEME_RED:
                color = R.color.white;
                break;
            case THEME_YELLOW:
            case THEME_ORANGE:
                color = R.color.accent_dark;
                break;
            default:
                return getColorCompat(activity,R.color.accent);

        }

        return getColorCompat(activity,color);

    }

    // picks distinct random indices in 1..range-1, skipping the excluded one
    public static int[] pickRandomIndices(int numberToBePicked, int range, int exclude){
        // Rejection sampling: the loop ends once enough distinct values have been drawn. When the
        // range, less the excluded index, leaves fewer candidates in 1..range-1 than asked for,
        // only that many are drawn and the other slots keep index 0. For example, 3 picks from
        // range 4 excluding 2 give 1, 3 (in some order) and 0.
        int[] rints = new int[numberToBePicked];
        final List<Integer> ints = new ArrayList<Integer>();
        // Counts the usable values in 1..range-1, minus one if the excluded index lies in that
        // span. Range 5 with exclude 2 gives 3 candidates. Exclude 0 removes nothing, so range 5
        // gives 4.
        int candidates = range - 1 - (exclude > 0 && exclude < range ? 1 : 0);

        int index = 0;
        // Capping the target at the candidate count keeps the loop from spinning forever once
        // every usable value has been drawn.
        while (index < Math.min(numberToBePicked, candidates)) {
            final int next = randomInt(range);
            // randomInt can return range itself, and that value is rejected here along with
            // repeats and the excluded index.
            if (!ints.contains(next) && next != exclude && next != range) {
                ints.add(next);
                // ints.get(index) is the value just added, since ints and rints grow in step.
                rints[index] = ints.get(index);
                index++;
            }
        }
        return rints;
    }

    /**
     * Returns an int from 1 to range inclusive. Math.random() lies in [0,1), so for range 4 a draw
     * of 0.99 gives 3 + 1 = 4.
     */
    public static int randomInt(int range) {
        return (int)(Math.random() * range) + 1;
    }


    /**
     * Yellow and orange themes use the dark accent. Every other theme, and null, uses the normal
     * accent.
     */
    public static int getAccentColor(Context context) {
        String theme = getCurrentTheme(context);

        if(theme == null){
            return getColorCompat(context,R.color.accent);
        }
        int color;
        switch (theme){
            case THEME_YELLOW:
            case THEME_ORANGE:
                color = R.color.accent_dark;
                break;
            default:
                return getColorCompat(context,R.color.accent);
        }

        return getColorCompat(context,color);
    }


    /**
     * Builds suggestion rows for a search view. The "_id" column is required by CursorAdapter. An
     * empty query lists every hit; otherwise only words starting with the query are listed.
     */
    public static MatrixCursor buildSearchCursor(List<SearchHelper.SearchHit> wordList, String s) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "_id",
                "SearchWord",
                "SearchWordid",
                "SearchWorddisplayed",});
        int i = 0;
        // TextUtils.isEmpty treats null as empty, so a null query also lists every hit.
        if(TextUtils.isEmpty(s)){
            for (SearchHelper.SearchHit word : wordList) {
                cursor.addRow(new Object[]{i, word.getWord(), word.getWordId(), word.getWordDisplayed()});
                i++;
            }
        }else{
            for (SearchHelper.SearchHit word : wordList) {
                if(!TextUtils.isEmpty(word.getWord())){
                    // The prefix match ignores case: the query "Ab" matches "abate" but not "cab".
                    // _id counts only matched rows, so the ids run 0, 1, 2 without gaps.
                    if(word.getWord().toLowerCase().startsWith(s.toLowerCase())){
                        cursor.addRow(new Object[]{i, word.getWord(), word.getWordId(), word.getWordDisplayed()});
                        i++;
                    }
                }

            }
        }

        return cursor;
    }

    /**
     * Turns recognized speech strings into cursor rows with the same first three columns as the
     * search cursor.
     */
    public static MatrixCursor buildSpeakCursor(List<String> words) {
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "_id",
                "SearchWord",
                "SearchWordid"});
        try{
            int i = 0;
            for (String word : words) {
                // Spoken strings carry no word id, so -1 is stored in the id column of every row.
                cursor.addRow(new Object[]{i, word, -1});
                i++;
            }
        }catch (Exception ex){
            AppUtils.logError(ex, TAG, "exception in getCursorForSpeakResult size "+words.size());
        }

        return cursor;
    }


    /**
     * Maps fragment type codes to names: 10, 2, 7, 11 and -1 have their own names, and any other
     * code gets "LevelFragment", the same as 10.
     */
    public static String getFragmentName(int fragmentType) {
        String fragmentName;
        switch (fragmentType) {

            case 10:
                fragmentName = "LevelFragment";
                break;
            case 2:
                fragmentName = "CustomFragment_ModeFav";
                break;

            case 7:
                fragmentName = "SettingsFragment";
                break;
            case 11:
                fragmentName = "LevelFragment_ModeTest";
                break;

            case -1:
                fragmentName = "invalid";
                break;
            default:
                fragmentName = "LevelFragment";
                break;
        }
        return fragmentName;
    }

    /**
     * On API 24 and later the two-argument form with legacy mode is used, and the one-argument
     * form is used below that.
     */
    public static Spanned fromHtmlCompat(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    public static Drawable getDrawableCompat(Context context, int drawable) {
        return ContextCompat.getDrawable(context,drawable);
    }

    public static int getColorCompat(Context context, int color) {
        return ContextCompat.getColor(context,color);
    }

    public static void showToast(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


    /**
     * Stores the URL together with the time it was saved. Null or empty input is ignored and
     * leaves the previous values in place.
     */
    public static void saveShortUrl(Context context,String shortUrl) {
        if(!TextUtils.isEmpty(shortUrl)){
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(KEY_SHORT_URL, shortUrl);
            editor.putLong(KEY_SHORT_URL_TIME, System.currentTimeMillis());
            editor.apply();
        }
    }

    /**
     * Null or empty input is ignored, keeping any earlier URL.
     */
    public static void saveProgressUrl(Context context,String url) {
        if(!TextUtils.isEmpty(url)){
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(KEY_PROGRESS_URL, url);
            editor.apply();
        }

    }


    /**
     * Writes only to logcat with the APP_TAG prefix. Unlike logError, it does not send anything to
     * Crashlytics.
     */
    public static void logException(String tag, String message, Throwable e) {
        Log.e(tag, APP_TAG + "  " + message, e);
    }

    /**
     * Null or empty messages are not saved, so getLastShownMessage keeps returning the previous
     * one, or null if none was ever saved.
     */
    public static void saveLastShownMessage(Context context, String message) {
        if(!TextUtils.isEmpty(message)){
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(KEY_LAST_SHOWN_MESSAGE, message);
            editor.apply();
        }
    }

    public static String getLastShownMessage(Context context) {
        return getPrefs(context).getString(KEY_LAST_SHOWN_MESSAGE, null);
    }


    /**
     * Prints the stack trace, records the message at ERROR level in the Crashlytics log, then
     * records the exception itself. Most catch blocks in this file report through this method.
     */
    public static void logError(Exception ex, String tag, String msg) {
        ex.printStackTrace();
        String fullMessage = msg;
        if(AppUtils.isLoggedIn()){
            // When a user is signed in, "<>" and the current user's e-mail address are appended
            // to the message.
            fullMessage += "<>"+FirebaseAuth.getInstance().getCurrentUser().getEmail();
        }
        Crashlytics.log(Log.ERROR, tag, fullMessage);
        Crashlytics.logException(ex);
    }

    /**
     * The body is empty, but the arguments are still built at every call site, such as the timing
     * strings in the file helpers.
     */
    public static void logDebug(String tag, String message) {
        // debug logging is switched off
    }

    /**
     * True while Firebase Auth has a current user.
     */
    public static boolean isLoggedIn(){
        return FirebaseAuth.getInstance().getCurrentUser() != null;
    }

    public static void  logErrorMessage(String tag, String message) {
        Log.e(tag, APP_TAG +"  "+message);
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW for it. A malformed URL or a URL with no
     * handler is logged and otherwise ignored.
     */
    public static void launchUrl(String url, Activity activity) {
        try {


            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);

        } catch (Exception ex) {
            logDebug(TAG, "url "+url+", error msg "+ex.getMessage());
            logError(ex, TAG, "Exception during launchURL " + url);
        }
    }


    public static WordItem recordSearch(WordItem oldItem) {
        return oldItem;
    }


    /**
     * Produces the word, a newline, then its pronunciation field. For example, word "apt" with
     * pronunciation "fit" becomes "apt\nfit".
     */
    public static String formatWordText(WordItem wordItem) {
        return wordItem.getWord() + "\n" + wordItem.getPronunciation();
    }

    /**
     * Sorts the list in place by word, ignoring case, so "apple" sorts before "Banana".
     */
    public static void sortWordsAlphabetically(List<WordItem> wordList) {
        Collections.sort(wordList, new Comparator<WordItem>() {
            @Override
            public int compare(WordItem first, WordItem second) {
                return first.getWord().compareToIgnoreCase(second.getWord());
            }
        });
    }

    public static void shareWord(Context context, WordItem wordItem) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String appName = context.getString(R.string.app_name);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
            String shortUrl = config.getShortUrl();
            // The share_word format string receives the two-line word text as its argument, and
            // the short URL from config is appended after it.
            String shareText = context.getString(R.string.share_word, formatWordText(wordItem)) + shortUrl;
            AppUtils.logDebug(TAG,shareText);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_word_title)));
        } catch (Exception e) {
            logError(e, TAG, "Exception shareWord");
            logErrorMessage(TAG, e.getMessage());
        }
    }

    /**
     * Generic int setter for any key in the shared preferences file.
     */
    public static void setIntPreference(Context context, String key, int value) {
        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Missing keys read as 3, whatever the key.
     */
    public static int getIntPreference(Context context, String key) {
        return getPrefs(context).getInt(key, 3);
    }


    /**
     * Defaults to false until setDbExist stores a value.
     */
    public static boolean isDbExist(Context context) {
        return getPrefs(context).getBoolean(KEY_DB_EXIST,false);
    }

    public static void setDbExist(Context context, boolean dbExist) {
        SharedPreferences.Editor editor = AppUtils.getPrefs(context).edit();
        editor.putBoolean(KEY_DB_EXIST, dbExist);
        editor.apply();
    }


   /**
    * Sets the current screen only when an analytics instance is supplied. Unlike
    * logContentSelected, it does not check the stop-tracking flag.
    */
   public static void logScreen(FirebaseAnalytics firebaseAnalytics, Activity activity, String screenName, String screenClass) {
       if(firebaseAnalytics != null ){
           firebaseAnalytics.setCurrentScreen(activity, screenName,screenClass);
       }

    }

    public static void logContentSelected(FirebaseAnalytics firebaseAnalytics,String id, String name, String contentType) {

        // No event is logged when there is no analytics instance or when config reports that
        // tracking is stopped.
        if(firebaseAnalytics != null && !config.isStopTracking()){
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

    }

    /**
     * A null remoteConfig is ignored, and the current config stays in use.
     */
    public static void loadRemoteConfig(com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig) {
       if(remoteConfig != null){
           // When config is null, the singleton is fetched and loaded in place, and the return
           // value of loadFromFirebase is not used.
           if(config == null){
               config = AppConfig.getInstance();
               config.loadFromFirebase( remoteConfig);
           }else{
               // Otherwise config is replaced by whatever loadFromFirebase returns.
               config = config.loadFromFirebase( remoteConfig);
           }
       }
    }

    /**
     * Returns 0 until setVersion has stored a value.
     */
    public static int getCurrentVersion(Context context) {
        return getPrefs(context).getInt(KEY_VERSION, 0);
    }

    public static void setVersion(Context context, int version) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(KEY_VERSION, version);
        editor.apply();
    }


    /**
     * Opens the app's notification settings, using the extras each API level expects. Without a
     * handler, startActivity throws to the caller, since there is no try here.
     */
    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent();
        // Above N_MR1, meaning API 26 and later, the screen reads the package name from
        // EXTRA_APP_PACKAGE.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 to 25 the same action takes the package and uid under the "app_package"
            // and "app_uid" keys.
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            // Older versions have no notification settings screen, so the app's details page is
            // opened instead.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
        }
        context.startActivity(intent);
    }

    /**
     * Takes a full path. A missing file does nothing, and errors are logged rather than thrown.
     */
    public static void deleteFile(String fileName) {
        try{
            File file = new File(fileName);
            if(file.exists()){
                file.delete();
                logDebug(TAG, "deleteFile deleted.");
            }

        }catch (Exception ex){
            ex.printStackTrace();
            AppUtils.logError(ex, TAG, "deleteFile "+fileName);
        }

    }

    /**
     * Reads back a list written by writeListToFile. The argument is the full path that method
     * returned. It yields null for an empty name, a read or cast failure, or a stored null.
     */
    public static List<WordItem> readListFromFile(String fileName) {
        AppUtils.logDebug(TAG, "readFile fileName "+fileName);
        if(TextUtils.isEmpty( fileName)){
            return null;
        }
        try {
            long start = System.currentTimeMillis();
            List<WordItem> wordList;
            // Both streams close on the error path too.
            try (FileInputStream fileIn = new FileInputStream(fileName);
                 ObjectInputStream in = new ObjectInputStream(fileIn)) {
                // The cast is unchecked. The element type is only checked when elements are used.
                wordList = (List<WordItem>) in.readObject();
            }

            if(wordList != null){
                AppUtils.logDebug(TAG, "time to read file "+(System.currentTimeMillis()-start)+", readFile success "+wordList.size());
                return wordList;
            }else{
                AppUtils.logErrorMessage(TAG, "readFile ERROR "+fileName);
            }
        } catch (Exception ex) {
            AppUtils.logErrorMessage(TAG, "exception in readfile "+ex.getMessage());
            ex.printStackTrace();
        }
        // Every failure path ends with null, so callers cannot tell a missing file from a damaged
        // one.
        return null;
    }

    /**
     * Applies the style for the current theme and locks the activity to portrait. As with any
     * Activity.setTheme call, it must run before the content view is inflated to take effect.
     */
    public static void applyTheme(Activity activity) {
        String currentTheme = getCurrentTheme(activity);
        int theme;
        switch (currentTheme){
            case THEME_PINK:
                theme = R.style.MyMaterialThemePink;
                break;
            case THEME_GREEN:
                theme = R.style.MyMaterialThemeGreen;
                break;
            case THEME_GREY:
                theme = R.style.MyMaterialThemeGrey;
                break;
            case THEME_PURPLE:
                theme = R.style.MyMaterialThemePurple;
                break;
            case THEME_TEAL:
                theme = R.style.MyMaterialThemeTeal;
                break;
            case THEME_RED:
                theme = R.style.MyMaterialThemeRed;
                break;
            case THEME_YELLOW:
                theme = R.style.MyMaterialThemeYellow;
                break;
            case THEME_ORANGE:
                theme = R.style.MyMaterialThemeOrange;
                break;
            case THEME_BROWN:
                theme = R.style.MyMaterialThemeBrown;
                break;
            case THEME_BLUE:
                theme = R.style.MyMaterialThemeBlue;
                break;
            case THEME_DARK_PINK:
                theme = R.style.MyMaterialThemePinkBlueGrey;
                break;
            case THEME_BLACK:
                theme = R.style.MyMaterialThemeBlack;
                break;
            case THEME_BLUE_GREY:
                theme = R.style.MyMaterialThemeBlueGrey;
                break;
            default:
                theme = R.style.MyMaterialThemeGreen;
                break;
        }
        // Green is the fallback style for unknown theme names, matching the default in
        // getCurrentTheme.
        activity.setTheme(theme);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Persists a theme name. THEME_BLACK is skipped, so the colour theme saved before night mode
     * is what comes back once night mode is turned off.
     */
    public static void saveTheme(Activity activity, String newTheme) {
        if(newTheme.equals(AppUtils.THEME_BLACK)) {
            // the black theme comes from night mode and is not saved
        }else{
            SharedPreferences.Editor editor = AppUtils.getPrefs(activity).edit();
            editor.putString(KEY_THEME, newTheme);
            editor.apply();
        }

    }

    /**
     * Night mode takes priority over the saved theme. With no saved theme the result is
     * THEME_GREEN.
     */
    public static String getCurrentTheme(Context context) {
        if(isNightMode(context)){
            return THEME_BLACK;
        }
        String savedTheme = getPrefs(context).getString(KEY_THEME, AppUtils.THEME_GREEN);
        AppUtils.logDebug(TAG, "getCurrentTheme "+savedTheme);
        return savedTheme;
    }

    /**
     * Only ever sets the flag to true. It reads false until this has been called once.
     */
    public static void markThemeChangedOnce(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_THEME_CHANGED_ONCE, true);
        editor.apply();
    }

    public static boolean isThemeChangedOnce(Context context) {
        return getPrefs(context).getBoolean(KEY_THEME_CHANGED_ONCE, false);
    }

    public static boolean isPrivacyPolicyDisplayed(Context context) {
        return getPrefs(context).getBoolean(KEY_PRIVACY_POLICY_DISPLAYED, false);
    }

    /**
     * Starts progress reading and the related service only when a network is available and a
     * Firebase user is signed in. Otherwise it does nothing.
     */
    public static void saveFirebaseUser(Activity activity) {
        boolean networkConnected = isNetworkConnected(activity);
        if(networkConnected){
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if(firebaseUser != null){
                SignInFragment.readProgressAndStartService(firebaseUser, activity);
            }

        }

    }

    /**
     * Every preference helper here uses this one file, except the launch and rating counters,
     * which use the SharedPreferences passed in.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Defaults to off. While on, getCurrentTheme reports THEME_BLACK whatever theme is saved.
     */
    public static boolean isNightMode(Context context) {
        return getPrefs(context).getBoolean(KEY_NIGHT_MODE, false);
    }

    public static void setNightMode(Context context, boolean nightMode) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_NIGHT_MODE, nightMode);
        editor.apply();
    }

    public static boolean isWordSuggestionOn(Context context) {
        return getPrefs(context).getBoolean(KEY_WORD_SUGGESTION_ON_OFF, true);
    }

    /**
     * Schedules or cancels the daily word notification to match the stored flag. It should be
     * called after setWordSuggestionOnOff so the change takes effect.
     */
    public static void refreshWordSuggestionNotification(Context context) {
        if(isWordSuggestionOn(context)){
            NotificationHelper.scheduleDailyAlarm(context);
        }else{
            NotificationHelper.cancel(context);
        }
    }

    public static void setWordSuggestionOnOff(Context context, boolean isWordSuggestionOn) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_WORD_SUGGESTION_ON_OFF, isWordSuggestionOn);
        editor.apply();
    }

    public static void setVibrationOnOff(Context context, boolean isVibrationOn) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_VIBRATION_ON_OFF, isVibrationOn);
        editor.apply();
    }

    public static boolean isVibrationOn(Context context) {
        return getPrefs(context).getBoolean(KEY_VIBRATION_ON_OFF, true);
    }

    public static void setMasteredFix(Context context, boolean fixMaster) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_MASTERED_FIX, fixMaster);
        editor.apply();
    }

    public static boolean isJumpAutoNext(Context context){
        return getPrefs(context).getBoolean(KEY_JUMP_AUTO_NEXT, false);
    }

    public static boolean isSynonymsDuringTest(Context context){
        return getPrefs(context).getBoolean(KEY_SYNONYMS_DURING_TEST, false);
    }

    public static void setJumpAutoNext(Context context, boolean isAutoNext) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_JUMP_AUTO_NEXT, isAutoNext);
        editor.apply();
    }

    public static void setSynonymsDuringTest(Context context, boolean isDuringTest) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_SYNONYMS_DURING_TEST, isDuringTest);
        editor.apply();
    }

    public static void setForceUpdate(Context context, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_FORCE_UPDATE, value);
        editor.apply();
    }

    public static boolean isForceUpdate(Context context) {
        return getPrefs(context).getBoolean(KEY_FORCE_UPDATE, false);
    }

    public static String getLastCompleteLevel(Context context) {
        return getPrefs(context).getString(KEY_LAST_COMPLETE_LEVEL, null);
    }

    public static boolean isAddSearchedFavorite(Context context) {
        return getPrefs(context).getBoolean(KEY_ADD_SEARCHED_FAVORITE, false);
     }

    public static void setAddSearchedFavorite(Context context, boolean addFavoriteOnOff) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_ADD_SEARCHED_FAVORITE, addFavoriteOnOff);
        editor.apply();
    }


    public static int getLaunchCount(SharedPreferences prefs) {
        return prefs.getInt("launches",0);

    }

    /**
     * Reads the count, adds one, writes it back and returns it. An absent key gives 1, and a
     * stored 4 gives 5. apply() updates the in-memory value at once, so the next read sees the new
     * count.
     */
    public static int incrementLaunchCount(SharedPreferences prefs) {
        int launchCount = getLaunchCount(prefs) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("launches", launchCount);
        editor.apply();
        return launchCount;
    }


    public static int getRatingCount(SharedPreferences prefs){
        return prefs.getInt("rating_yes", 0);
    }

    /**
     * Same read-increment-write pattern as incrementLaunchCount, under the "rating_yes" key.
     */
    public static int incrementRatingCount(SharedPreferences prefs){
        int ratingCount = getRatingCount(prefs) + 1;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rating_yes", ratingCount);
        editor.apply();
        return ratingCount;
    }
}
