/*
 * Runs the app's main screen: a navigation drawer, a toolbar search box and one content container
 * whose fragment is chosen by a numeric fragment id. Drawer taps and dialog buttons start
 * WordsLoader loads by numeric loader id, and onLoadFinished merges most results into the shared
 * dataHolder and then posts a main-looper message that hands a fragment from createFragment to
 * setFragment. A remote config fetch in initFirebase ends in onConfigChange, which decides update
 * prompts, forced theme restarts and whether search is offered. Info dialogs carry numeric ids,
 * and their buttons come back through onPositive and onNegative. Observers and listeners that
 * handleDbPresent adds on each resume are removed in onPause.
 */
package com.syritix.cna;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.cna.WordsLoader.WordsData;
import com.syritix.cna.auth.SignInFragment;
import com.syritix.cna.cache.AlertDialogFragment;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.ProgressSummary;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.custom.CustomFragment;
import com.syritix.cna.fcm.FirebaseDbHelper;
import com.syritix.cna.fcm.TestHelper;
import com.syritix.cna.level.LevelFragment;
import com.syritix.cna.mastered.MasteredFragment;
import com.syritix.cna.notification.NotificationHelper;
import com.syritix.cna.practice.R;
import com.syritix.cna.search.SearchHelper;
import com.syritix.cna.search.SearchResultActivity;
import com.syritix.cna.settings.SettingsFragment;
import com.syritix.cna.test.ActivityTest;
import com.syritix.cna.test.Question;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

/**
 * The activity is its own loader callback, drawer callback, dialog button listener and TestHelper
 * observer, so all four kinds of event work on the same fields, above all currentFragmentId,
 * dataHolder and the update and dialog flags.
 */
public class ActivityHome extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<WordsData>,
        FragmentDrawer.DrawerCallback, AlertDialogFragment.AlertDialogListener,
        Observer {

    private static final String TAG = "ActivityHome";

    /**
     * Set in onCreate from the layout's drawer fragment. onKeyLongPress and handleDbPresent use it
     * without a null check, so they rely on onCreate having run first.
     */
    private FragmentDrawer drawer;
    /**
     * Created lazily by showProgressBar and set back to null by hideProgressBar, so a show after a
     * hide builds a new dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * -1 means no fragment has been placed yet. setFragment stores a new id only after its
     * transaction is committed or its same-id refresh is done. onSaveInstanceState saves the id
     * and onRestoreInstanceState reads it back, and a restored id other than -1 makes
     * handleDbPresent skip initial fragment setup and the rating check.
     */
    private int currentFragmentId = -1;

    private FragmentManager fragmentManager;

    /**
     * True from onCreate until onPause or onRestoreInstanceState clears it. showDialogDelayed also
     * clears it when it shows a dialog, so at most one delayed dialog appears per creation of the
     * activity.
     */
    private boolean isResumed;

    private FirebaseAnalytics analytics;

    /**
     * Set by checkAppUpdate when the stored force-update flag and the version check require the
     * blocking dialog 103. While set, it suppresses the soft update prompt, forced theme restarts,
     * the rating check and initial fragment setup. Only the positive button of dialog 103 clears
     * it.
     */
    private boolean forceUpdate = false;

    /**
     * True while the soft update dialog 114 is pending, and either of its buttons clears it. While
     * set, it blocks the forced theme restart and the rating check.
     */
    private boolean softUpdate = false;

    private SearchView searchView;

    /**
     * Built when loader 10 delivers search results. onQueryTextChange then swaps filtered cursors
     * into it.
     */
    private SearchHelper suggestionsAdapter;

    /**
     * Shared result holder. When it is null, a delivered result becomes the holder. Otherwise a
     * later result copies only its own part (words, progress items, search results, progress rows
     * or mastered words) into it, so parts loaded earlier survive. createFragment reads it for
     * fragments 2, 6 and 12.
     */
    private WordsData dataHolder;

    /**
     * Holds whichever item was inflated, action_search or action_search_gone. Its id is compared
     * with the current search state to decide whether invalidateOptionsMenu must rebuild the menu.
     */
    private MenuItem searchMenuItem;

    private DBHelper dbHelper;
    /**
     * When true, handleDbPresent unregisters connectivityReceiver and clears the flag, so the
     * receiver is not unregistered twice.
     */
    private boolean receiverRegistered;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * The speech result chooser. showChooseDialog dismisses any previous one before replacing it,
     * and applySearchQuery dismisses it once a phrase is picked.
     */
    private Dialog dialog;
    /**
     * Retry counters for loaders 4 and 1. favLoaderCount allows two reloads of loader 4 after null
     * data and is reset to 0 on success. dbLoaderRetries allows two reloads of loader 1 while the
     * database is still absent and is not reset in this class.
     */
    private int favLoaderCount, dbLoaderRetries;

    private Toolbar toolbar;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Needs toolbar to be assigned first, and onCreate finds the toolbar before calling this.
     */
    public void setupActionBar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Called from onActivityResult only when speech recognition returned more than one phrase. The
     * list shows the phrases through a SearchHelper adapter over a cursor that AppUtils builds
     * from them.
     */
    private void showChooseDialog(List<String> speakResults) {

        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.choose_title));
        dialog.setContentView(R.layout.speak_dialog);
        final ListView listView = (ListView) dialog.findViewById(R.id.listView);
        listView.setAdapter(new SearchHelper(this, AppUtils.buildSpeakCursor(speakResults), 0));
        dialog.show();
    }

    /**
     * Returns null when the cursor cannot be built, for example when dataHolder is still null and
     * the call throws. Callers treat null as no matches.
     */
    private Cursor queryWords(String queryText) {
        MatrixCursor cursor = null;
        try {
            cursor = AppUtils.buildSearchCursor(dataHolder.getSearchResults(), queryText);
        } catch (Exception e) {
            AppUtils.logErrorMessage(TAG, e.getMessage());
            AppUtils.logError(e, TAG, "Exception during populateAdapter");
        }
        return cursor;
    }

    /**
     * Results that arrive while the activity is hidden or finishing are dropped entirely,
     * including the closing hideProgressBar. Otherwise the loader id selects what to do with the
     * data. Several branches destroy their loader so that a later initLoader with the same id
     * starts fresh.
     */
    @Override
    public void onLoadFinished(Loader<WordsData> loader, WordsData data) {

        if (isVisible && !isFinishing()) {
            boolean isDbExist = AppUtils.isDbExist(this);

            switch (loader.getId()) {
                case 1: {
                    // The database is still absent after loader 1. The method waits 500 ms on the
                    // thread running this callback, then destroys the loader and reloads. Trace:
                    // the first miss sets dbLoaderRetries to 1 and reloads, the second sets it to
                    // 2 and reloads, and the third calls switchTheme with the unchanged theme
                    // instead.
                    if (!isDbExist) {
                        AppUtils.logDebug(TAG, "onLoadFinished " + loader.getId() + ", sleeping since DB don't exist ");
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            AppUtils.logError(e, TAG, "Exception during sleep after onLoaderFinished for id = " + loader.getId());
                        }
                        destroyLoader(loader.getId());
                        if (dbLoaderRetries < 2) {
                            dbLoaderRetries++;
                            getSupportLoaderManager().initLoader(1, null, this).forceLoad();
                        } else {
                            AppUtils.logErrorMessage(TAG, "decipher holder is null, restarting the app");
                            AppUtils.switchTheme(this, AppUtils.getCurrentTheme(this), false);
                        }
                    } else {
                        // Resetting to -1 makes setFragment see a new id and replace the container
                        // with the home fragment. The handler defers the transaction to a later
                        // main-looper message, outside this loader callback.
                        currentFragmentId = -1;
                        Handler handler = createFragmentHandler(createFragment(0), 0);
                        handler.sendEmptyMessage(0);
                        hideProgressBar();
                    }
                    // Returning skips the shared hideProgressBar at the end. During a retry the
                    // progress dialog stays up for the next load.
                    return;
                }
                // Loader 4 loads the starred words. On success the words go into dataHolder and
                // fragment 2 is shown. Null data triggers up to two reloads, after which nothing
                // is shown, and the progress dialog is hidden at the end either way.
                case 4: {
                    destroyLoader(2);
                    if (data != null) {
                        favLoaderCount = 0;
                        if (dataHolder != null) {
                            dataHolder.setWords(data.getWords());
                        } else {
                            dataHolder = data;
                        }
                        Handler handler = createFragmentHandler(createFragment(2), 2);
                        handler.sendEmptyMessage(0);
                        setTitle(R.string.star_words_title);
                    } else {
                        destroyLoader(loader.getId());
                        AppUtils.logErrorMessage(TAG, "decipher LOADER_ID_GET_FAVORITE_WORDS, data " + data + ", favLoaderCount " + favLoaderCount);
                        if (favLoaderCount < 2) {
                            favLoaderCount++;
                            getSupportLoaderManager().initLoader(4, null, this).forceLoad();
                        }
                    }
                    break;
                }
                case 7: {
                    // The questions are built before the stored level is checked, so data must be
                    // non-null here. This loader is started from the positive button of dialog
                    // 108.
                    List<Question> questions = AppUtils.buildTestQuestions(data.getWords(), this);
                    try {
                        String lastTest = AppUtils.getLastCompleteLevel(this);
                        if (lastTest != null && data.getProgressItems() != null) {
                            // The last completed level is stored as "level#levelType", for example
                            // "2#5" gives level 2 of type 5. A malformed value throws, and
                            // the catch below logs it without starting a test.
                            String[] lastTestDetails = lastTest.split("#");
                            int level = Integer.parseInt(lastTestDetails[0]);
                            int levelType = Integer.parseInt(lastTestDetails[1]);
                            // The progress items are searched for the matching level and level
                            // type. The entry found supplies the id and maximum score passed to
                            // ActivityTest.
                            ProgressSummary progressSummary = new ProgressSummary(data.getProgressItems());
                            ProgressHolder progress = progressSummary.findByLevel(level, levelType);
                            // A test is started only when progress exists for that level and
                            // level type.
                            if (progress != null) {
                                startActivity(ActivityTest.createIntent(this, levelType, level, progress.getId(), progress.getMaxScore(), questions));
                                overridePendingTransition(R.anim.activity_on_from_right, R.anim.activity_fade_out);
                            }
                        }
                    } catch (Exception e) {
                        AppUtils.logError(e, TAG, "Exception onLoadFinished LOADER_ID_TAKE_TEST_PUSH");
                    }
                    break;
                }
                case 8: {
                    destroyLoader(8);
                    break;
                }
                // Loader 9 is started from drawer position 1. Its progress items are merged and
                // fragment 1 is shown.
                case 9: {
                    setTitle(R.string.app_name);
                    if (dataHolder == null) {
                        dataHolder = data;
                    } else {
                        dataHolder.setProgressItems(data.getProgressItems());
                    }
                    Handler handler = createFragmentHandler(createFragment(1), 1);
                    handler.sendEmptyMessage(0);
                    break;
                }
                // Loader 10 loads the search word list. Search is offered only when results exist
                // and config allows it. Otherwise, if the visible search item is showing, the menu
                // is rebuilt so that onCreateOptionsMenu inflates the hidden variant instead.
                case 10: {
                    if (data != null && data.getSearchResults() != null && AppUtils.config.isSearchable()) {
                        if (dataHolder != null) {
                            dataHolder.setSearchResults(data.getSearchResults());
                        } else {
                            dataHolder = data;
                        }

                        // The menu was inflated before results existed, and rebuilding it brings
                        // in the searchable variant.
                        if (searchMenuItem != null && searchMenuItem.getItemId() == R.id.action_search_gone) {
                            invalidateOptionsMenu();
                        }
                        try {
                            // The adapter starts with a cursor built for a null query. If
                            // onCreateOptionsMenu has not run yet, searchView is null and the
                            // resulting exception is only logged.
                            suggestionsAdapter = new SearchHelper(this, AppUtils.buildSearchCursor(dataHolder.getSearchResults(), null), 0);
                            searchView.setSuggestionsAdapter(suggestionsAdapter);
                        } catch (Exception e) {
                            AppUtils.logErrorMessage(TAG, e.getMessage());
                            AppUtils.logError(e, TAG, "Exception during onLoaderFinish LOADER_ID_GET_SEARCH_WORDS");
                        }
                        // The tutorial overlay can appear only on this path, after search results
                        // have arrived.
                        showSearchTutorial();
                    } else {
                        if (searchMenuItem != null && searchMenuItem.getItemId() == R.id.action_search) {
                            invalidateOptionsMenu();
                        }
                    }
                    break;
                }
                // Loader 11 brings progress rows for fragment 6, the MasteredFragment. Null data
                // or null rows show nothing and leave the current fragment in place.
                case 11: {
                    destroyLoader(loader.getId());
                    if (data != null && data.getProgressRows() != null) {
                        if (dataHolder != null) {
                            dataHolder.setProgressRows(data.getProgressRows());
                        } else {
                            dataHolder = data;
                        }
                        Handler handler = createFragmentHandler(createFragment(6), 6);
                        handler.sendEmptyMessage(0);
                        setTitle(R.string.drawer_item7);
                    }
                    break;
                }
                // Loaders 12, 13 and 14 share one branch, and all three are destroyed so that
                // whichever delivered starts fresh next time. The drawer starts loader 14.
                // Mastered words go to fragment 12, and an empty or null list shows info dialog
                // 120 instead.
                case 12:
                case 13:
                case 14: {
                    destroyLoader(12);
                    destroyLoader(13);
                    destroyLoader(14);
                    if (data != null && data.getMasteredWords() != null && data.getMasteredWords().size() > 0) {
                        if (dataHolder != null) {
                            dataHolder.setMasteredWords(data.getMasteredWords());
                        } else {
                            dataHolder = data;
                        }
                        Handler handler = createFragmentHandler(createFragment(12), 12);
                        handler.sendEmptyMessage(0);
                        setTitle(R.string.drawer_item7);
                    } else {
                        destroyLoader(loader.getId());
                        // The dialog is shown from a main-looper message rather than directly
                        // inside the loader callback, as the fragment changes above are.
                        Handler handler = new Handler(getApplicationContext().getMainLooper()) {

                            @Override
                            public void handleMessage(Message msg) {
                                AppUtils.showInfoDialog(ActivityHome.this, fragmentManager, getString(R.string.no_data), getString(R.string.text_no_mastered_word), getString(R.string.ok), null, 120);
                            }
                        };

                        handler.sendEmptyMessage(0);
                    }
                    break;
                }
            }
            // Reached by every branch except loader 1, whose branch returns early.
            hideProgressBar();
        }
    }

    @Override
    public Loader<WordsData> onCreateLoader(int id, Bundle args) {
        AppUtils.logDebug(TAG, "onCreateLoader id " + id);
        dbHelper = AppUtils.getDatabase(this);
        return new WordsLoader(getApplicationContext(), dbHelper);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onDrawerStateChanged();
            drawer.openDrawer();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onLoaderReset(Loader<WordsData> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Offline, only a toast appears. Online but with the drawer not ready, nothing happens. A
     * signed-out user gets SignInFragment with forWhom. A signed-in user gets confirmation dialog
     * 113, whose positive button opens SignInFragment with 5.
     */
    private void showLoginDialog(int forWhom) {
        if (AppUtils.isNetworkConnected(this)) {
            if (drawer == null || drawer.getAdapter() == null) {
                return;
            }
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user == null) {
                SignInFragment.newInstance(forWhom).show(getSupportFragmentManager(), "GoogleSingInFragment");
            } else {
                AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.drawer_log_out), getString(R.string.sign_out_message), getString(R.string.yes), getString(R.string.no), 113);
            }
        } else {
            AppUtils.showToast(this, getString(R.string.no_internet));
        }
    }

    /**
     * Runs after each successful remote config fetch. A null config is logged and handled by
     * calling switchTheme with the current theme. While the activity is visible, the new values
     * drive the update prompts, a forced theme restart, search availability and a settings
     * refresh. While it is hidden, only the forced theme and the force-update flag are stored.
     */
    public void onConfigChange() {
        if (AppUtils.config == null) {
            NullPointerException exception = new NullPointerException("onConfigChange Utility.config == null");
            AppUtils.logError(exception, TAG, "onConfigChange " + exception.getMessage());
            AppUtils.logErrorMessage(TAG, exception.getMessage());
            AppUtils.switchTheme(this, AppUtils.getCurrentTheme(this), false);
        } else {
            AppUtils.logDebug(TAG, "onConfigChange");
            AppUtils.setVersion(this, AppUtils.config.getAppVersion());
            if (isVisible) {
                // checkForceUpdate stores the flag. checkAppUpdate then decides from the saved
                // version whether dialog 103 is needed, unless that dialog is already up.
                if (checkForceUpdate()) {
                    if (!forceUpdate)
                        checkAppUpdate();
                }
                checkSoftUpdate();
                // checkThemeChange has already saved the forced theme. The restart happens only
                // when no update dialog or delayed dialog is pending; otherwise the theme is only
                // saved.
                if (checkThemeChange()) {
                    if (!forceUpdate && !softUpdate && !dialogShowing) {
                        AppUtils.showToast(this, getString(R.string.force_theme_restart));
                        AppUtils.switchTheme(this, AppUtils.config.getForcedThemeColor(), false);
                    }
                }
                AppUtils.logDebug(TAG, "config isSearchable " + AppUtils.config.isSearchable());
                if (AppUtils.config.isSearchable()) {
                    if (dataHolder == null || dataHolder.getSearchResults() == null) {
                        // The search load starts through initLoaderWithProgress, but the spinner
                        // is hidden at once, so the search words load without blocking the screen.
                        initLoaderWithProgress(10);
                        hideProgressBar();
                    } else {
                        // Search data is already loaded. If the hidden menu variant is showing,
                        // rebuilding the menu brings in the search item.
                        if (searchMenuItem != null && searchMenuItem.getItemId() == R.id.action_search_gone) {
                            invalidateOptionsMenu();
                        }
                    }
                } else {
                    if (searchMenuItem != null && searchMenuItem.getItemId() == R.id.action_search) {
                        invalidateOptionsMenu();
                    }
                }
                // An open settings fragment is refreshed so that it shows the newly fetched
                // values.
                Fragment currentFragment = fragmentManager.findFragmentByTag(AppUtils.getFragmentName(currentFragmentId));
                if (currentFragment != null && currentFragment instanceof SettingsFragment) {
                    SettingsFragment settingsFragment = (SettingsFragment) currentFragment;
                    SettingsFragment.refreshViews(settingsFragment);
                }

            } else {
                checkThemeChange();
                checkForceUpdate();
            }
        }
    }

    @Override
    protected void onPause() {
        // Clearing isVisible turns later loader results, setFragment calls, progress dialogs and
        // delayed dialogs into no-ops until the next resume. The observer removal and
        // stopListening pair with the registrations in handleDbPresent.
        super.onPause();
        AppUtils.logDebug(TAG, "onPause config");
        isVisible = false;
        isResumed = false;
        onDrawerStateChanged();
        TestHelper.getInstance().deleteObserver(this);
        if (!AppUtils.config.isDisableDbConfig()) {
            FirebaseDbHelper.getInstance(this).stopListening();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200 && grantResults.length > 0) {
            // Check if the first request is granted
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            } else {
            }
            // Check if the second request is granted
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            } else {
            }
        }
    }

    // invoked when the activity may be temporarily destroyed, save the instance state here
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the fragment id is written here, and onRestoreInstanceState reads it back under the
        // same key.
        outState.putInt("current_position", currentFragmentId);
        super.onSaveInstanceState(outState);
        AppUtils.logDebug(TAG, "onSaveInstanceState");
    }

    // this event is triggered once the activity is ready
    @Override
    protected void onResume() {
        super.onResume();
        // isVisible must be set before handleDbPresent, which returns at once while it is false.
        isVisible = true;
        AppUtils.logDebug(TAG, "onResume Decipher");
        String firebaseKey = AppUtils.config.getDecipherKey();
        if (!TextUtils.isEmpty(firebaseKey)) {

        }
        handleDbPresent();
    }

    /**
     * Does nothing until onCreate has set the drawer.
     */
    public void refreshDrawer() {
        if (drawer != null) {
            drawer.getAdapter().refresh();
        }
    }

    /**
     * Opens the drawer position, as a tap on that row does.
     */
    public void selectDrawerItem(int position) {
        // A null view goes through the same switch as a tap, because onItemSelected does not read
        // the view.
        onItemSelected(null, position);
    }

    @Override
    public void onItemSelected(View view, int position) {
        int loaderId;
        clearFragmentState();
        switch (position) {
            case 1:
                if (!AppUtils.config.isStopAllTracking()) {
                    logDrawerEvent(R.string.firebase_event_nav_drawer_test);
                }
                loaderId = 9;
                initLoaderWithProgress(loaderId);
                break;
            case 2:
                if (!AppUtils.config.isStopAllTracking()) {
                    logDrawerEvent(R.string.firebase_event_nav_drawer_fav);
                }
                AppUtils.logDebug(TAG, "getMyCipher should be initialized");
                // initLoader hands back a live loader with the same id if there is one. Coming
                // from fragment 12, the old loader is destroyed so that a fresh one is created.
                if (currentFragmentId == 12) {
                    destroyLoader(4);
                }
                loaderId = 4;
                initLoaderWithProgress(loaderId);
                break;
            case 5:
                showLoginDialog(1);
                break;
            case 6:
                if (!AppUtils.config.isStopAllTracking()) {
                    logDrawerEvent(R.string.firebase_event_words_mastered);
                }
                loaderId = 14;
                initLoaderWithProgress(loaderId);
                break;
            case 0:
                if (!AppUtils.config.isStopAllTracking()) {
                    logDrawerEvent(R.string.firebase_event_nav_drawer_home);
                }
                // Tapping home while it is already shown does not rebuild it.
                if (currentFragmentId != 0) {
                    setFragment(createFragment(0), 0);
                }
                break;
            case 7:
                // get the version of Android running on the device
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    // Settings need an Android version newer than KitKat. Older devices get info
                    // dialog 106, which has no case in onPositive or onNegative.
                    if (!AppUtils.config.isStopAllTracking()) {
                        logDrawerEvent(R.string.firebase_event_nav_drawer_settings);
                    }
                    setFragment(createFragment(7), 7);
                    setTitle(R.string.settings);
                } else {
                    if (!AppUtils.config.isStopAllTracking()) {
                        logDrawerEvent(R.string.firebase_event_nav_drawer_settings_below_lollipop);
                    }
                    //Show dialog
                    AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.settings), getString(R.string.settings_not_available), getString(R.string.ok), null, 106);
                }
                break;
            case 8:
                if (!AppUtils.config.isStopAllTracking()) {
                    logDrawerEvent(R.string.firebase_event_nav_drawer_send_feedback);
                }
                AppUtils.sendFeedbackEmail(this);
                break;
            case 9:
                if (!AppUtils.config.isStopAllTracking()) {
                    logDrawerEvent(R.string.firebase_event_nav_drawer_exit);
                }
                AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.exit), getString(R.string.exit_app_message), getString(R.string.yes), getString(R.string.no), 101);
                break;
            case 3:
                if (!AppUtils.config.isStopAllTracking()) {
                    logFirebaseEvent(R.string.firebase_event_sharing, "drawer");
                }
                AppUtils.shareApp(this);
                break;
            case 4:
                // The rating count rises and the store opens only when the device is online.
                // Offline, a toast is shown instead.
                if (AppUtils.isNetworkConnected(this)) {
                    logFirebaseEvent(R.string.firebase_event_rating, "drawer");
                    AppUtils.incrementRatingCount(AppUtils.getPrefs(this));
                    AppUtils.launchGooglePlayStore(getApplicationContext());
                } else {
                    AppUtils.showNoInternetToast(this);
                }
                break;
            default:
                break;
        }
    }

    public void destroyLoader(int loaderId) {
        getSupportLoaderManager().destroyLoader(loaderId);
    }

    /**
     * Only ever sets the stored flag to true. checkAppUpdate is where it is cleared, once this
     * build is new enough.
     */
    private boolean checkForceUpdate() {
        boolean isForceUpdate = AppUtils.config.isFcUpdate();
        if (isForceUpdate) {
            AppUtils.logDebug(TAG, "force update is true, check to create dialog");
            AppUtils.setForceUpdate(this, true);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when config forces a theme that differs from the current theme, ignoring
     * case, and in that case saves it. A current theme that matches apart from letter case returns
     * false and saves nothing.
     */
    private boolean checkThemeChange() {
        AppUtils.logDebug(TAG, "changeTheme " + AppUtils.config.isForcedTheme() + ", new theme " + AppUtils.config.getForcedThemeColor());
        if (AppUtils.config.isForcedTheme()) {
            if (!AppUtils.getCurrentTheme(this).equalsIgnoreCase(AppUtils.config.getForcedThemeColor())) {
                AppUtils.saveTheme(this, AppUtils.config.getForcedThemeColor());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fresh WordsData receives only progress items from the bundle. isResumed is cleared
        // so that delayed dialogs do not appear after recreation.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentFragmentId = savedInstanceState.getInt("current_position", -1);
            dataHolder = new WordsData();
            dataHolder.setProgressItems(savedInstanceState.getParcelableArrayList("progressdb"));
        }
        isResumed = false;
        AppUtils.logDebug(TAG, "onRestoreInstanceState");
    }

    @Override
    public void onWordPositive(int wordId) {
        openSearchResult(wordId, false);
    }

    /**
     * The word is read from the database on the calling thread, with the time taken logged. The
     * search view is collapsed and the keyboard hidden before launching. An unknown id yields
     * null, and then only the collapse happens.
     */
    public void openSearchResult(int wordId, boolean isFromSearch) {
        long startTime = System.currentTimeMillis();
        AppUtils.logDebug(TAG, "start time " + startTime);
        WordItem word = AppUtils.getDatabase(this).getWord(wordId);
        AppUtils.logDebug(TAG, "time taken " + (System.currentTimeMillis() - startTime));
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
        }
        if (searchView != null) {
            searchView.onActionViewCollapsed();
        }
        AppUtils.hideKeyboard(this, getCurrentFocus());
        if (word != null) {
            startActivity(SearchResultActivity.createIntent(this, word, isFromSearch));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Config and Firebase are set up before checkAppUpdate reads config, and fragmentManager
        // is assigned before checkAppUpdate may show dialog 103 through it.
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        AppUtils.config.loadMeaningLimits(this);
        initFirebase();

        fragmentManager = getSupportFragmentManager();

        setContentView(R.layout.activity_home);

        checkAppUpdate();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupActionBar();

        drawer = (FragmentDrawer) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer reports taps and state changes back through this activity.
        drawer.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
        drawer.setCallback(this);

        if (AppUtils.config.isAdEnabled()) {
            AppUtils.loadBannerAd(this, (AdView) findViewById(R.id.ad_view));
        }
        // Allows one delayed dialog from checkRatingDialog in this creation.
        isResumed = true;
        NotificationHelper.initNotifications(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            if (dataHolder != null && dataHolder.getSearchResults() != null && AppUtils.config.isSearchable()) {

                if (AppUtils.config.isSearchable()) {
                    getMenuInflater().inflate(R.menu.menu_search, menu);
                    searchMenuItem = menu.findItem(R.id.action_search);
                }
            } else {
                getMenuInflater().inflate(R.menu.menu_search_gone, menu);
                searchMenuItem = menu.findItem(R.id.action_search_gone);
            }
            searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setQueryHint(getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting opens a word directly only when exactly one suggestion matches
                    // and its id is positive, and the method then returns true to consume the
                    // submit. Example: a query matching two words gives a count of 2, so false is
                    // returned and the SearchView keeps its default handling.
                    Cursor cursor = queryWords(query);
                    if (cursor != null && cursor.getCount() == 1) {
                        try {
                            cursor.moveToFirst();
                            int position = cursor.getColumnIndex("SearchWordid");
                            int wordId = cursor.getInt(position);
                            if (wordId > 0) {
                                openSearchResult(wordId, true);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.logErrorMessage(TAG, e.getMessage());
                            AppUtils.logError(e, TAG, "Exception in onQueryTextSubmit " + cursor.getCount());
                        }
                        // Reached when the single row's id was not positive or reading it failed.
                        cursor.close();
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // Typing into a collapsed view expands it first.
                    if (searchView.isIconified()) {
                        searchView.onActionViewExpanded();
                    }
                    Cursor cursor = queryWords(query);
                    if (cursor != null && cursor.getCount() > 0) {
                        // The adapter is reattached if it was removed, then given the new cursor.
                        // An empty or null result returns false and leaves the previous
                        // suggestions in place.
                        if (searchView.getSuggestionsAdapter() == null) {
                            searchView.setSuggestionsAdapter(suggestionsAdapter);
                        }
                        cursor.moveToFirst();
                        suggestionsAdapter.changeCursor(cursor);
                    } else {
                        return false;
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The shared FirebaseDbHelper instance is cleared once this activity is gone, and its
        // listening already stopped in onPause.
        super.onDestroy();
        FirebaseDbHelper.clearInstance();
    }


    /**
     * The fragment is built when the handler is created but attached only when the main looper
     * handles the message. setFragment checks visibility again at that moment.
     */
    private Handler createFragmentHandler(final Fragment fragment, final int position) {
        return new Handler(getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                setFragment(fragment, position);
            }
        };
    }

    // Builds the fragment for the given fragment id, or null when there is none
    private Fragment createFragment(int fragmentId) {
        switch (fragmentId) {
            case 0:
                return LevelFragment.newInstance(3, 0);
            case 1:
                return LevelFragment.newInstance(3, 3);
            case 2: {
                String wordsFile = null;
                // Fragments 2 and 12 receive their word list through a file named "custom" rather
                // than directly. An empty or null list passes a null file name. onActivityResult
                // deletes this file before reloading the starred words. dataHolder must be
                // non-null for ids 2, 6 and 12.
                if (dataHolder.getWords() != null && dataHolder.getWords().size() > 0) {
                    wordsFile = AppUtils.writeListToFile("custom", this, dataHolder.getWords());
                }
                return CustomFragment.newInstance(1, wordsFile);
            }
            case 6:
                return MasteredFragment.newInstance(dataHolder.getProgressRows());
            case 7:
                return SettingsFragment.newInstance();
            case 12: {
                String wordsFile = null;
                if (dataHolder.getMasteredWords() != null && dataHolder.getMasteredWords().size() > 0) {
                    wordsFile = AppUtils.writeListToFile("custom", this, dataHolder.getMasteredWords());
                }
                return CustomFragment.newInstance(5, wordsFile);
            }
            default:
                return null;
        }
    }

    /**
     * Picking a phrase closes the chooser, expands the search box and submits the phrase, which
     * runs onQueryTextSubmit.
     */
    public void applySearchQuery(String query) {
        if (dialog != null) {
            dialog.dismiss();
        }
        searchView.onActionViewExpanded();
        searchView.setQuery(query, true);
    }

    @Override
    public void update(Observable observable, Object data) {
        AppUtils.logDebug(TAG, "update config observable");
        String levelData = AppUtils.getLastCompleteLevel(this);
        if (isVisible && levelData != null) {
            AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.take_last_test), getString(R.string.take_last_test_now), getString(R.string.yes), getString(R.string.no), 108);
        }
    }

    /**
     * On a network change that leaves Wi-Fi or mobile data connected or connecting, Firebase setup
     * and the remote config fetch run again. Exceptions are logged.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        ActivityHome activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // below code will be executed when there is a change in network state
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            try {
                if ((wifi != null && wifi.isConnectedOrConnecting()) || (mobile != null && mobile.isConnectedOrConnecting())) {
                    AppUtils.logDebug(TAG, "initDecipher onReceive wifi ");
                    activity.initFirebase();
                }
            } catch (Exception e) {
                AppUtils.logErrorMessage(TAG, "error in onReceive " + e.getMessage());
            }

        }
    }

    /**
     * The spinner appears first, but only while the activity is visible. forceLoad makes even an
     * existing loader with the same id load again, and onLoadFinished hides the spinner.
     */
    public void initLoaderWithProgress(int loaderId) {
        showProgressBar(R.string.progress_title_setup);
        getSupportLoaderManager().initLoader(loaderId, null, this).forceLoad();
    }

    /**
     * The database is closed before the activity finishes.
     */
    private void exitApp() {
        closeDb();
        finish();
    }

    public void setFragment(Fragment fragment, int fragmentId) {
        // If the activity is hidden or finishing, or the fragment is null, nothing happens. A new
        // id replaces the container fragment under a tag from getFragmentName, and onConfigChange
        // looks fragments up by that tag. The same id keeps the existing fragment, and only
        // fragment 2 gets its words pushed in. Example: when starred words reload while fragment 2
        // is shown, setWords updates the shown list instead of replacing the fragment.
        if (isVisible && !isFinishing()) {
            AppUtils.logDebug(TAG, "currentFragment decipher " + AppUtils.getFragmentName(currentFragmentId) + " id=" + currentFragmentId + ", new fragmentType " + AppUtils.getFragmentName(fragmentId) + " id=" + fragmentId);
            if (fragment != null) {
                try {
                    // update the main content by replacing fragments
                    if (fragmentManager == null) {
                        fragmentManager = getSupportFragmentManager();
                    }
                    if (currentFragmentId != fragmentId) {
                        String fragmentTag = AppUtils.getFragmentName(fragmentId);
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(R.id.container_body, fragment, fragmentTag);
                        transaction.commit();
                        AppUtils.logScreen(analytics, this, TAG, fragmentTag);
                    } else {
                        AppUtils.logDebug(TAG, "decipher currentFragment is same as an old fragment");
                        Fragment currentFragment = fragmentManager.findFragmentByTag(AppUtils.getFragmentName(fragmentId));
                        if (currentFragment != null && dataHolder != null && fragment instanceof CustomFragment && fragmentId == 2) {
                            CustomFragment customFragment = (CustomFragment) currentFragment;
                            customFragment.setWords(dataHolder.getWords());
                        }
                    }
                    currentFragmentId = fragmentId;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.logError(e, TAG, "Exception during setFragment fragmentType = " + fragmentId);
                }
            }
        }
    }

    public void showProgressBar(int title) {
        // Reuses an existing dialog, and a title of -1 keeps the previous title. The user cannot
        // cancel the dialog, so it stays until hideProgressBar runs.
        if (!isVisible) {
            return;
        }
        AppUtils.logDebug(TAG, "showProgressBar Decipher");
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        if (title != -1 ) {
            progressDialog.setTitle(title);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // show it
        if (!isFinishing()) {
            progressDialog.show();
        } else {
            hideProgressBar();
        }
    }

    public void hideProgressBar() {
        // With no dialog showing, this only logs. The field is nulled so that the next
        // showProgressBar builds a new dialog.
        AppUtils.logDebug(TAG, "hideProgressBar Decipher");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void showSearchTutorial() {

        if (AppUtils.isFirstTimeSearchTut(this)) {
            AppUtils.markSearchTutShown(this);
            final RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.tutSearch);
            tutorialLayout.setVisibility(View.VISIBLE);
            tutorialLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tutorialLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results act. Request 1 deletes the "custom" word file and restarts loader
        // 4 so the starred words reload. Request 2 carries speech results: one phrase goes into
        // the search box after 500 ms without being submitted, and several phrases open the
        // chooser. Request 4 shows an interstitial through MyApplication.
        super.onActivityResult(requestCode, resultCode, data);
        AppUtils.logDebug(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    AppUtils.deleteFile(getApplicationContext().getFilesDir().getAbsolutePath() + "/custom");
                    try {
                        destroyLoader(4);
                        getSupportLoaderManager().restartLoader(4, null, this).forceLoad();
                    } catch (Exception e) {
                        AppUtils.logError(e, TAG, "onActivityResult ACTIVITY_CODE_STAR LOADER_ID_GET_FAVORITE_WORDS");
                    }
                    break;
                }
                case 2: {
                    final List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (results != null && results.size() > 0 && searchView != null) {
                        AppUtils.logDebug(TAG, "speakResult " + results.get(0) + ", size " + results.size());
                        if (results.size() > 1) {
                            showChooseDialog(results);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The query is skipped if the screen is hidden when the 500 ms
                                    // delay ends.
                                    if (isVisible) {
                                        searchView.onActionViewExpanded();
                                        searchView.setQuery(results.get(0), false);
                                    }
                                }
                            }, 500);
                        }
                    }
                    break;
                }
                case 4: {
                    ((MyApplication) getApplication()).showInterstitial();
                    break;
                }
            }
        }
    }

    private void checkSoftUpdate() {
        // Skipped while a force update is pending. If a version was saved before and config names
        // a version above this build's 2, dialog 114 is shown; otherwise 2 is stored. Example:
        // config 3 shows the dialog, and config 2 stores 2.
        if (!forceUpdate) {
            int currentVersion = AppUtils.getCurrentVersion(this);
            int versionFromConfig = AppUtils.config.getFcUpdateVersion();
            AppUtils.logDebug(TAG, "checkForNormalUpdateDialog currentVersion 2, savedVersion " + currentVersion + ", versionFromConfig " + versionFromConfig);
            // 2 is the version code of this build
            if (currentVersion != 0 && 2 < versionFromConfig) {
                //prompt dialog
                softUpdate = true;
                AppUtils.logDebug(TAG, "App needs update, create a dialog");
                String text = getString(R.string.update_soft_text);
                AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.update), text, getString(R.string.yes), getString(R.string.no), 114);
            } else {
                AppUtils.setVersion(this, 2);
            }
        }
    }

    private void checkAppUpdate() {
        // A first run (saved version 0), or no stored force flag, just stores 2. Otherwise the
        // flag clears once the saved version is at most 2 and this build is at least the config
        // version. Example: config 2 clears the flag, while config 3 sets forceUpdate and shows
        // the blocking dialog 103, whose button opens the store and exits.
        int currentVersion = AppUtils.getCurrentVersion(this);
        AppUtils.logDebug(TAG, "currentVersion 2, savedVersion " + currentVersion + ", versionFromConfig " + AppUtils.config.getFcUpdateVersion() + ", isFCUPdate " + AppUtils.isForceUpdate(this));
        // 2 is the version code of this build
        if (currentVersion == 0 || !AppUtils.isForceUpdate(this)) {
            AppUtils.setVersion(this, 2);
        } else {
            if (currentVersion <= 2 && 2 >= AppUtils.config.getFcUpdateVersion()) {
                AppUtils.setVersion(this, 2);
                AppUtils.setForceUpdate(this, false);
                AppUtils.logDebug(TAG, "App has been updated, setForceUpdate false");
            } else {
                AppUtils.logDebug(TAG, "setForceUpdate true versionFromConfig " + AppUtils.config.getFcUpdateVersion());
                AppUtils.setForceUpdate(this, true);
                forceUpdate = true;
                //prompt dialog
                String text = getString(R.string.update_text);
                AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.update), text, getString(R.string.ok), null, 103);
            }
        }
    }

    /**
     * True between onResume and onPause. It gates loader results, fragment changes, progress
     * dialogs and delayed dialogs.
     */
    public boolean isVisible = false;

    /**
     * Set when a delayed dialog or the custom message dialog is shown, and cleared by either
     * button callback. It holds back the forced theme restart in onConfigChange.
     */
    private boolean dialogShowing = false;

    private void showDialogDelayed(final int dialogId) {
        // Waits 2 seconds on a handler for the current thread. It then shows the dialog only if
        // the activity is still resumed and visible, clearing isResumed so that no second delayed
        // dialog follows. Ids 100 and 102 ask for a rating, 115 for sign-in, 116 for a donation
        // with optional text from config, and 110 for sharing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isResumed && isVisible) {
                        AppUtils.logDebug(TAG, "launchRatingDialog show");
                        isResumed = false;
                        dialogShowing = true;
                        switch (dialogId) {

                            case 100: {
                                String msg = getString(R.string.rate_app_message);
                                AppUtils.showInfoDialog(ActivityHome.this, fragmentManager, getString(R.string.rate), msg, getString(R.string.yes), getString(R.string.done), dialogId);
                                break;
                            }
                            case 102: {

                                AppUtils.showInfoDialog(ActivityHome.this, fragmentManager, getString(R.string.rate), getString(R.string.rate_app_message), getString(R.string.yes), getString(R.string.no), dialogId);
                                break;
                            }
                            case 115: {

                                AppUtils.showInfoDialog(ActivityHome.this, fragmentManager, getString(R.string.login), getString(R.string.login_dialog), getString(R.string.yes), getString(R.string.no), dialogId);
                                break;
                            }
                            case 116: {
                                String message = getString(R.string.donate_text);
                                if (!TextUtils.isEmpty(AppUtils.config.getDonateText())) {
                                    message = AppUtils.config.getDonateText();
                                }
                                AppUtils.showInfoDialog(ActivityHome.this, fragmentManager, getString(R.string.donation_title), message, getString(R.string.yes), getString(R.string.no), dialogId);
                                break;
                            }
                            case 110: {

                                AppUtils.showInfoDialog(ActivityHome.this, fragmentManager, getString(R.string.share_title), getString(R.string.share_button), getString(R.string.yes), getString(R.string.no), dialogId);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    /**
     * Logs the same kind of event as logFirebaseEvent, but with TAG as the source. Nothing is
     * logged before analytics is created.
     */
    public void logDrawerEvent(int eventDescriptionId) {
        if (analytics != null) {
            AppUtils.logContentSelected(analytics, getString(eventDescriptionId), AppUtils.getFragmentName(currentFragmentId), TAG);
        }
    }

    /**
     * Nothing runs while an update prompt is pending. A custom message from config wins when it is
     * enabled, non-empty, either new or allowed to repeat, and aimed at all versions (-1) or at
     * build 2; otherwise the launch count decides. Example with a first launch of 3 and a
     * frequency of 5: launch 10 offers sharing, launch 15 with no ratings asks for a rating (102),
     * and launch 4 asks a signed-out user to sign in (115).
     */
    private void checkRatingDialog() {
        if (!(forceUpdate || softUpdate)) {
            String customMessage = AppUtils.config.getCustomMessage();
            if (AppUtils.config.isCustomMessageEnabled() && !TextUtils.isEmpty(customMessage) &&
                    (!customMessage.equalsIgnoreCase(AppUtils.getLastShownMessage(this)) || AppUtils.config.isCustomMessageRepeated()) &&
                    (AppUtils.config.getCustomMessageVersion() == -1 || AppUtils.config.getCustomMessageVersion() == 2)) {
                AppUtils.logDebug(TAG, AppUtils.config.getCustomMessageTitle() + ", custom message " + customMessage);
                // Because the message is saved first, the same text is not shown again on the next
                // launch unless config allows repeats.
                AppUtils.saveLastShownMessage(this, customMessage);
                String title = getString(R.string.custom_message_dialog_title);
                if (!TextUtils.isEmpty(AppUtils.config.getCustomMessageTitle())) {
                    title = AppUtils.config.getCustomMessageTitle();
                }
                AppUtils.showInfoDialog(this, fragmentManager, title, customMessage, getString(R.string.ok), null, 118);
                dialogShowing = true;
            } else {
                int launch = AppUtils.incrementLaunchCount(AppUtils.getPrefs(this));
                AppUtils.logDebug(TAG, "checkForRatingDialog launches " + launch + ", FREQUENCY_OF_LAUNCH ");
                if (launch > AppUtils.config.getFirstLaunch()) {
                    if (launch % AppUtils.config.getFrequencyLaunch() == 0) {
                        if (launch % 2 == 0) {
                            showDialogDelayed(110);
                        } else {
                            // After two counted ratings, odd multiples offer a donation instead,
                            // if donations are enabled. One counted rating shows dialog 100, whose
                            // negative button is labelled done.
                            if (AppUtils.getRatingCount(AppUtils.getPrefs(this)) < 2) {
                                if (AppUtils.getRatingCount(AppUtils.getPrefs(this)) == 1) {
                                    showDialogDelayed(100);
                                } else {
                                    showDialogDelayed(102);
                                }
                            } else if (AppUtils.config.getDonation()) {
                                showDialogDelayed(116);
                            }
                        }
                    } else if (launch % 2 == 0 && FirebaseAuth.getInstance().getCurrentUser() == null) {
                        showDialogDelayed(115);
                    }
                }
            }
        }
    }

    @Override
    public void onNegative(int dialogId) {
        dialogShowing = false;
        switch (dialogId) {
            case 101: {
                if (!AppUtils.config.isStopAllTracking()) {
                    logFirebaseEvent(R.string.firebase_event_exit_no, "dialog");
                }
                break;
            }
            case 100: {
                AppUtils.incrementRatingCount(AppUtils.getPrefs(this));
                if (!AppUtils.config.isStopAllTracking()) {
                    logFirebaseEvent(R.string.firebase_event_rating_done, "dialog");
                }
                break;
            }
            case 102: {
                if (!AppUtils.config.isStopAllTracking()) {
                    logFirebaseEvent(R.string.firebase_event_rating_no, "dialog");
                }
                break;
            }
            case 110: {
                logFirebaseEvent(R.string.firebase_event_sharing_no, "dialog");
                break;
            }
            case 114: {
                logFirebaseEvent(R.string.firebase_event_soft_update_no, "dialog");
                softUpdate = false;
                break;
            }
            case 108: {
                logFirebaseEvent(R.string.firebase_event_take_test_push_no, "dialog");
                break;
            }
            case 109: {
                logFirebaseEvent(R.string.firebase_event_change_theme_push_no, "dialog");
                break;
            }
            case 115: {
                logFirebaseEvent(R.string.firebase_event_login_dialog_no, "dialog");
                break;
            }
        }
    }

    @Override
    public void onPositive(int dialogId) {
        dialogShowing = false;
        switch (dialogId) {
            case 101: {
                if (!AppUtils.config.isStopAllTracking()) {
                    logFirebaseEvent(R.string.firebase_event_exit_yes, "dialog");
                }
                exitApp();
                break;
            }
            case 103: {
                forceUpdate = false;
                logFirebaseEvent(R.string.firebase_event_fc_update_ok, "dialog");
                AppUtils.launchGooglePlayStore(getApplicationContext());
                exitApp();
                break;
            }
            case 100: {
                if (AppUtils.isNetworkConnected(this)) {
                    logFirebaseEvent(R.string.firebase_event_rating_yes, "dialog");
                    AppUtils.incrementRatingCount(AppUtils.getPrefs(this));
                    AppUtils.launchGooglePlayStore(getApplicationContext());
                } else {
                    AppUtils.showNoInternetToast(this);
                }
                break;
            }
            case 102: {
                if (AppUtils.isNetworkConnected(this)) {
                    logFirebaseEvent(R.string.firebase_event_rating_yes, "dialog");
                    AppUtils.incrementRatingCount(AppUtils.getPrefs(this));
                    AppUtils.launchGooglePlayStore(getApplicationContext());
                } else {
                    AppUtils.showNoInternetToast(this);
                }
                break;
            }
            case 116: {
                AppUtils.launchUrl("https://www.paypal.me/exampleuser", this);
                break;
            }
            case 110: {
                logFirebaseEvent(R.string.firebase_event_sharing_yes, "dialog");
                AppUtils.shareApp(this);
                break;
            }
            case 113: {
                if (!AppUtils.config.isStopAllTracking()) {
                    logFirebaseEvent(R.string.firebase_event_sign_out_yes, "dialog");
                }
                SignInFragment.newInstance(5).show(getSupportFragmentManager(), "GoogleSingInFragment");
                break;
            }
            case 108: {
                logFirebaseEvent(R.string.firebase_event_take_test_push_yes, "dialog");
                getSupportLoaderManager().initLoader(7, null, this).forceLoad();
                break;
            }
            case 114: {
                softUpdate = false;
                logFirebaseEvent(R.string.firebase_event_soft_update_yes, "dialog");
                AppUtils.launchGooglePlayStore(getApplicationContext());
                break;
            }
            case 109: {
                logFirebaseEvent(R.string.firebase_event_change_theme_push_yes, "dialog");
                setFragment(createFragment(7), 7);
                break;
            }
            case 115: {
                if (AppUtils.isNetworkConnected(this)) {
                    logFirebaseEvent(R.string.firebase_event_login_dialog_yes, "dialog");
                    SignInFragment.newInstance(1).show(getSupportFragmentManager(), "GoogleSingInFragment");
                } else {
                    AppUtils.showNoInternetToast(this);
                }
                break;
            }
            case 121: {
                if (!AppUtils.config.isStopAllTracking()) {
                    logFirebaseEvent(R.string.firebase_event_login_required_yes, "dialog");
                }
                showLoginDialog(10);
                break;
            }
        }
    }

    /**
     * source names where the event came from, such as "drawer" or "dialog". Nothing is logged
     * before analytics exists.
     */
    public void logFirebaseEvent(int eventDescriptionId, String source) {
        if (analytics != null) {
            AppUtils.logContentSelected(analytics, getString(eventDescriptionId), AppUtils.getFragmentName(currentFragmentId), source);
        }
    }

    @Override
    public void onDrawerStateChanged() {
        if (AppUtils.config.isSearchable() && searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            AppUtils.hideKeyboard(this, getCurrentFocus());
        }
    }

    private void clearFragmentState() {
        // Leaving fragment 7, the settings fragment, reloads the meaning limits into config, as
        // onCreate does at start-up.
        if (currentFragmentId == 7) {
            AppUtils.config.loadMeaningLimits(this);
        }
    }

    public static void closeDb() {
        // Static, so it needs no activity instance. exitApp calls it before finishing.
        AppUtils.closeDatabase();
    }

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.setDrawerOpen(false);
            drawer.closeDrawer();
        } else if (searchView != null && !searchView.isIconified()) {
            searchView.onActionViewCollapsed();
            AppUtils.hideKeyboard(this, getCurrentFocus());
        } else {
            switch (currentFragmentId) {
                case 0: {
                    AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.exit), getString(R.string.exit_app_message), getString(R.string.yes), getString(R.string.no), 101);
                    break;
                }
                case 1:
                case 2:
                case 6:
                case 7:
                case 10:
                case 12: {
                    // Fragments 6, 10 and 12 keep this generic level back event.
                    int eventName = R.string.firebase_event_level_back_button;
                    if (currentFragmentId == 2) {
                        eventName = R.string.firebase_event_fav_back_button;
                    } else if (currentFragmentId == 1) {
                        eventName = R.string.firebase_event_test_level_back_button;
                    } else if (currentFragmentId == 7) {
                        eventName = R.string.firebase_event_settings_back_button;
                    }
                    if (!AppUtils.config.isStopAllTracking()) {
                        logDrawerEvent(eventName);
                    }
                    clearFragmentState();
                    setFragment(createFragment(0), 0);
                    setTitle(R.string.app_name);
                    break;
                }
                case 5: {
                    AppUtils.showToast(this, getString(R.string.sync_in_progress));
                    break;
                }
                case 11: {
                    setFragment(createFragment(1), 1);
                    setTitle(R.string.app_name);
                    break;
                }
            }
        }
    }

    private void initFirebase() {
        // Crash reporting starts first. Analytics sessions need at least 2000 ms and time out
        // after 300000 ms, which is five minutes. Defaults are loaded into AppUtils.config before
        // fetching, so config has values even if the fetch fails. A cache time of 0 asks for fresh
        // values on each call. The listeners are registered with this activity as their scope, so
        // they are dropped when it stops.
        Fabric.with(this, new Crashlytics());

        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000);
        analytics.setSessionTimeoutDuration(300000L);
        AppUtils.logDebug(TAG, "initDecipher initFireBase " + System.currentTimeMillis());

        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        AppUtils.loadRemoteConfig(remoteConfig);
        long cacheTime = 0;

        remoteConfig.fetch(cacheTime)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            AppUtils.logDebug(TAG, "Fetch Succeeded " + "Decipher current time " + System.currentTimeMillis());
                            remoteConfig.activateFetched();
                            AppUtils.loadRemoteConfig(remoteConfig);
                            onConfigChange();
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                        } else {
                            AppUtils.logErrorMessage(TAG, "Fetch Failed");
                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AppUtils.logErrorMessage(TAG, "Fetch Failed msg = " + exception.getMessage());
            }
        });
    }

    public void handleDbPresent() {

        if (!isVisible) {
            return;
        }
        int loaderId = -1;
        if (!AppUtils.isDbExist(this)) {
            AppUtils.logDebug(TAG, "handleDecipherkeyPresent initLoader + DB don't exist");
            loaderId = 1;
            initLoaderWithProgress(loaderId);
        } else {
            loaderId = -1;
            AppUtils.logDebug(TAG, "handleDecipherkeyPresent DB exist, initDBInProgress " + false);
        }
        handleIntentExtras();
        // Fragment setup and the rating dialog run only while no fragment has been shown and no
        // force update is pending. A restored id skips them.
        if (currentFragmentId == -1 && !forceUpdate) {
            // loaderId -1 here means no database load was started above, so the fragment can be
            // placed at once.
            if (AppUtils.isDbExist(this) && loaderId == -1) {
                if (getIntent().getBooleanExtra("SettingsFragment", false)) {
                    setFragment(createFragment(7), 7);
                    setTitle(R.string.settings);
                } else {
                    AppUtils.logDebug(TAG, "before fetch progress Decipher");
                    setFragment(createFragment(0), 0);
                }
            }
            // The rating check runs whether or not loader 1 was started.
            checkRatingDialog();
        }
        // This registration is paired with the removals in onPause, so it runs on every resume.
        TestHelper.getInstance().addObserver(this);
        if (!AppUtils.config.isDisableDbConfig()) {
            FirebaseDbHelper.getInstance(this).startListening();
            AppUtils.logDebug(TAG, "fb config listener added");
        }

        drawer.setDrawerVisibility(View.VISIBLE);
        if (receiverRegistered) {
            receiverRegistered = false;
            unregisterReceiver(connectivityReceiver);
        }
        Fragment fragment = fragmentManager.findFragmentByTag("dialog_fragment");
        // The force-update dialog (103) that onCreate shows on a blocked start stays up.
        if (fragment instanceof AlertDialogFragment && !forceUpdate) {
            AlertDialogFragment dialogFragment = (AlertDialogFragment) fragment;
            dialogFragment.dismiss();
            AppUtils.logDebug(TAG, "Dechiper dismiss dialogFragment ");
        }

        AppUtils.refreshWordSuggestionNotification(this);

        boolean isDisplayed = AppUtils.isPrivacyPolicyDisplayed(this);
        // Until the user accepts, the licence panel shows the bundled privacy policy page in a
        // WebView with JavaScript and zoom controls enabled. agree hides the panel.
        if (!isDisplayed) {
            WebView myWebView = (WebView) findViewById(R.id.webView);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setBuiltInZoomControls(true);
            myWebView.loadUrl("file:///android_asset/privacy_policy.html");
            findViewById(R.id.licence).setVisibility(View.VISIBLE);
        } else {
            AppUtils.logDebug(TAG, "privacy policy displayed already");
        }
    }

    /**
     * Records acceptance so that handleDbPresent stops loading the policy, then hides the panel.
     */
    public void agree(View view) {
        AppUtils.setPrivacyPolicyDisplayed(this, true);
        findViewById(R.id.licence).setVisibility(View.GONE);
    }

    private void handleIntentExtras() {
        // handle extras
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Set<String> keys = getIntent().getExtras().keySet();
                for (String key : keys) {
                    AppUtils.logDebug(TAG, "checkIntentExtras Key: " + key + " Value: " + getIntent().getExtras().get(key).toString());
                    switch (key) {
                        case "theme": {
                            // The push theme prompt (dialog 109) is offered only after the theme
                            // has been changed once. Its positive button opens settings. Removed
                            // like "test", so a later resume does not prompt again.
                            getIntent().removeExtra("theme");
                            if (AppUtils.isThemeChangedOnce(this)) {
                                AppUtils.showInfoDialog(this, fragmentManager, getString(R.string.star_words_title), getString(R.string.push_theme_text), getString(R.string.yes), getString(R.string.no), 109);
                            }
                            break;
                        }
                        case "test": {
                            // Removed like "word_of_day", so a later resume does not prompt again.
                            getIntent().removeExtra("test");
                            TestHelper.getInstance().notifyTestAvailable();
                            break;
                        }
                        case "word_of_day": {
                            // The word-of-day extra is only removed here, with no further action
                            // in this method.
                            getIntent().removeExtra("word_of_day");
                            break;
                        }
                        case "practice": {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logError(e, TAG, "Exception during checkIntentExtras");
        }
    }
}
