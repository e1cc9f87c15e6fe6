/*
 * Shows a swipeable pager of word cards: a level's words come in the launching Intent, while the
 * starred, custom and mastered lists are read from a file on a worker thread, with a loader
 * fallback when that read yields nothing. Each page change moves a progress bar and raises a
 * high-water mark (maxReached), which a background thread writes to the database at most once per
 * 2 seconds while paging, and again on pause, back and Up. Cards call back through
 * WordActionListener to speak a word with TextToSpeech, toggle its favourite flag, or load the
 * level test and hand it to the test activity. The only finish() call is in finishAndExit, which
 * may mark the level complete, shuts speech down, reports RESULT_OK after favourite changes and
 * shows an interstitial.
 */
package com.syritix.cna.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syritix.cna.MyApplication;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.MessageSink;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.level.LevelAsyncLoader;
import com.syritix.cna.level.LevelAsyncLoader.LevelData;
import com.syritix.cna.practice.R;
import com.syritix.cna.test.ActivityTest;
import com.syritix.cna.test.Question;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ActivityViewPager extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks,
        ViewPager.OnPageChangeListener, MessageSink, WordActionListener {

    private static final String TAG = "ActivityViewPager";
    private static final String EXTRA_LEVEL_TYPE = "level_type";
    private static final String EXTRA_LEVEL = "level";
    private static final String EXTRA_MODE = "mode";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_MAX_SCORE = "maxscore";
    private static final String EXTRA_LAST_COMPLETE = "completed";
    private static final String EXTRA_IS_DONE = "testdone";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_MASTERED_WORD_FILENAME = "mastered_word_file";
    private static final String EXTRA_POSITION = "current_position";

    /**
     * Mode values match what callers put in EXTRA_MODE; a missing extra reads as 0, so the screen
     * falls back to level words.
     */
    private static final int MODE_LEVEL_WORDS = 0;
    private static final int MODE_STAR_WORDS = 1;
    private static final int MODE_CUSTOM_WORDS = 4;
    private static final int MODE_MASTERED_WORDS = 5;

    /**
     * Loader ids for the support LoaderManager; onLoadResult tells test results from word results
     * by these ids.
     */
    private static final int LOADER_LEVEL_TEST = 6;
    private static final int LOADER_BASIC_WORDS = 12;
    private static final int LOADER_INTERMEDIATE_WORDS = 13;
    private static final int LOADER_ADVANCE_WORDS = 14;

    private TextToSpeech textToSpeech;
    private ViewPager viewPager;
    private WordPagerAdapter adapter;
    private ProgressBar progressBar;
    private TextView noDataView;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;

    private DBHelper database;
    private List<WordItem> words;
    private int levelType;
    private int mode;
    private int level;
    private int lastCompleted;
    /**
     * One-based count of level words seen so far, compared against lastCompleted to decide whether
     * progress needs saving; onCreate seeds it from a non-zero lastCompleted.
     */
    private int maxReached = 1;
    /**
     * Zero-based index of the shown page, restored from saved state and overridden by showPager
     * when stored progress exists.
     */
    private int currentPosition;

    /**
     * An id of -1 (the Intent default) disables all progress saving in saveLevelProgress and
     * onPause.
     */
    private int progressId = 0;
    private int maxScore = 0;
    private int accentColor;

    private int testAttempts;
    private int loadAttempts;
    /**
     * Time of the last progress write; onPageSelected skips saving until 2 seconds have passed
     * since it.
     */
    private long lastSaveTime;

    /**
     * Set by any favourite toggle so finishAndExit reports RESULT_OK to the caller.
     */
    private boolean resultChanged;
    /**
     * True only between onResume and onPause; onWordsLoaded checks it before touching the views.
     */
    private boolean resumed;
    /**
     * Set when a file load finishes while paused, so onResume starts the load again.
     */
    private boolean reloadOnResume;
    /**
     * In level mode, while false the progress bar gets one step beyond the word count and
     * showPager resumes from stored progress.
     */
    private boolean testDone;
    private boolean speaking = false;

    private String masteredWordFile;

    private FirebaseAnalytics analytics;
    private AdView adView;

    /**
     * Builds the launch Intent. The word list is copied into an ArrayList of Parcelable; when
     * words is null no list extra is written, and in level mode onCreate then gets a null list and
     * showPager closes the screen.
     */
    public static Intent createIntent(Context context,
                                      int levelType,
                                      int level,
                                      int mode,
                                      int id,
                                      int maxScore,
                                      int lastCompleted,
                                      boolean isTestDone,
                                      List<WordItem> words, String sharedPrefFileMasteredWords) {
        Intent intent = new Intent(context, ActivityViewPager.class);
        intent.putExtra(EXTRA_LEVEL_TYPE, levelType);
        intent.putExtra(EXTRA_LEVEL, level);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_MAX_SCORE, maxScore);
        intent.putExtra(EXTRA_LAST_COMPLETE, lastCompleted);
        intent.putExtra(EXTRA_IS_DONE, isTestDone);
        intent.putExtra(EXTRA_MASTERED_WORD_FILENAME, sharedPrefFileMasteredWords);
        if (null != words) {
            intent.putParcelableArrayListExtra(EXTRA_DATA, new ArrayList<Parcelable>(words));
        }
        return intent;
    }

    /**
     * Level types 1 to 3 pick a format string that receives the level number, so type 2, level 3
     * formats the intermediate label with 3. Any other type leaves the label null and the app name
     * is used.
     */
    private String getTitleForLevel(int type, int level) {
        String levelLabel = null;
        switch (type - 1){
            case 0:
                levelLabel = getString(R.string.basic_words_level);
                break;
            case 1:
                levelLabel = getString(R.string.intermediate_words_level);
                break;
            case 2:
                levelLabel = getString(R.string.advance_words_level);
                break;
        }
        if (TextUtils.isEmpty(levelLabel)) {
            return getString(R.string.app_name);
        } else {
            return String.format(levelLabel, level);
        }
    }

    /**
     * Called from the file-reading thread; the Handler posts to the main looper so list assignment
     * and view changes happen on the UI thread.
     */
    private void onWordsLoaded(final List words) {
        Handler handler = new Handler(getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A result that arrives after onPause or while finishing is dropped, and onResume
                // reads the file again. A null or empty file list falls back to the level word
                // loader.
                if (!isFinishing() && resumed) {
                    if(null != words && words.size() > 0) {
                        ActivityViewPager.this.words = words;
                        showPager();
                        dismissProgressDialog();
                    } else {
                        startWordLoader();
                    }
                } else {
                    reloadOnResume = true;
                }
            }
        };
        handler.sendEmptyMessage(0);
    }

    /**
     * QUEUE_FLUSH drops anything still queued. Below Lollipop the older three-argument speak is
     * used; newer releases take a null Bundle and a null utterance id.
     */
    @SuppressWarnings("deprecation")
    private void speakText(String text) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            textToSpeech.speak(
                    text,
                    TextToSpeech.QUEUE_FLUSH, null);
        } else {
            textToSpeech.speak(
                    text,
                    TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    /**
     * Does nothing for a null word or empty text. Any current utterance is stopped first, and the
     * rate is reset to 0.8 before each word.
     */
    private void speakWord(WordItem word) {
        if (null == word || TextUtils.isEmpty(word.getWord())) {
            return;
        }
        if (textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
        textToSpeech.setSpeechRate(0.8f);
        speakWordText(word);
    }

    private void setupToolbar(String title) {
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        if (null != getSupportActionBar()) {
            // Enable the Up button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Reads one utterance of question label, word, answer label and pronunciation. The explanation
     * and example are added only when the example differs from the pronunciation, ignoring case,
     * so the same text is not read twice. getPronunciation must not return null.
     */
    private void speakWordText(WordItem word) {
        if (word.getPronunciation().equalsIgnoreCase(word.getExample())) {
            speakText(getString(R.string.question) + word.getWord()
                    + getString(R.string.answer) + word.getPronunciation());
        } else {
            speakText(getString(R.string.question) + word.getWord()
                    + getString(R.string.answer) + word.getPronunciation()
                    + getString(R.string.explanation) + word.getExample());
        }
    }

    /**
     * Flips the heart flag between 1 and 0 and saves it with updateStarWord, returning that
     * result. In star mode an unfavourited word is also taken out of the shown list, so with 3
     * starred words one toggle leaves 2 pages and the progress max becomes 2.
     */
    private boolean toggleFavorite(WordItem word) {
        if (null == word) {
            return false;
        }
        resultChanged = true;
        if (word.getHeart() == 1) {
            word.setHeart(0);
            if (mode == MODE_STAR_WORDS) {
                logEvent(R.string.firebase_event_fav_view_unfav);
                words.remove(word);
                adapter.notifyDataSetChanged();
            } else {
                logEvent(mode == MODE_MASTERED_WORDS ?
                        R.string.firebase_event_mastered_view_unfav :
                        R.string.firebase_event_learn_unfav);
            }
        } else {
            if (mode == MODE_LEVEL_WORDS) {
                logEvent(R.string.firebase_event_learn_fav);
            }
            word.setHeart(1);
        }
        if (words.size() == 0) {
            finishAndExit();
        }
        boolean status = database.updateStarWord(word);
        setProgressMax(mode == MODE_LEVEL_WORDS && !testDone ? words.size() + 1 : words.size());
        return status;
    }

    /**
     * Pages are zero-based but the bar counts from one: page 0 shows a progress of 1.
     */
    private void setProgressValue(int pos) {
        progressBar.setProgress(pos + 1);
    }

    private void setProgressMax(int len) {
        progressBar.setMax(len);
    }

    /**
     * The spinner is modal and stays up until onWordsLoaded shows the pager or a word load ends;
     * the file is read off the main thread.
     */
    private void loadWordsFromFile() {
        noDataView.setVisibility(View.GONE);
        showProgressDialog(R.string.progress_title_setup);
        new Thread() {
            @Override
            public void run() {
                List<WordItem> words = AppUtils.readListFromFile(masteredWordFile);
                onWordsLoaded(words);
            }
        }.start();
    }

    /**
     * Writes only in level mode, with a progress id, and only when maxReached is beyond the stored
     * value. The thread sets lastCompleted to maxReached, so later calls with the same maxReached
     * write nothing. The "completed" column receives the one-based count.
     */
    private void saveLevelProgress() {
        if (mode == MODE_LEVEL_WORDS && progressId != -1 &&
                maxReached > lastCompleted &&
                database != null) {
            new Thread() {
                @Override
                public void run() {
                    AppUtils.logDebug(TAG, "saveLevelProgress < RUN >");
                    lastCompleted = maxReached;
                    lastSaveTime = System.currentTimeMillis();
                    database.updateProgressByLevelAndType(level, levelType,
                            new String[]{"completed"},
                            new int[]{maxReached});
                    AppUtils.saveFirebaseUser(ActivityViewPager.this);
                }
            }.start();
        }
    }

    /**
     * In level mode before the test is done, stored progress reopens the last completed word:
     * lastCompleted 5 opens page index 4. A null or empty list closes the screen instead of
     * showing an empty pager.
     */
    private void showPager() {
        onRefresh();
        if (!testDone && lastCompleted > 0) {
            currentPosition =  lastCompleted - 1;
        }
        setProgressValue(currentPosition);
        if (null != words && words.size() > 0) {
            int total = words.size();
            setProgressMax(mode == MODE_LEVEL_WORDS && !testDone ? total + 1 : total);
            noDataView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            // The adapter is built with the current list, because a second load (e.g. on
            // recreation) replaces the list that toggleFavorite edits.
            adapter = new WordPagerAdapter(this, words, mode, testDone);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentPosition);
        } else {
            finishAndExit();
        }
    }

    private void finishAndExit() {
        AppUtils.logDebug(TAG, "mode " + mode + ", isDone " + testDone +
                    ", currentPosition " + currentPosition + ", lastCompleted " + lastCompleted);
        // The level counts as finished when the user stands on the last word or the test card
        // after it, or the stored progress already covers every word.
        if (null != words && (mode == MODE_LEVEL_WORDS && !testDone)
                && (currentPosition >= words.size() - 1 || lastCompleted == words.size())) {
            AppUtils.saveLastCompleteLevel(this, level, levelType);
        }
        // Speech is shut down here as well as in onDestroy, because a test launch or back press
        // finishes the activity before it is destroyed.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        if (resultChanged) {
            setResult(Activity.RESULT_OK);
        }
        finish();
        ((MyApplication) getApplicationContext()).showInterstitial();
    }

    /**
     * Shows the progress bar. The share tutorial is marked shown before it appears, so it is
     * displayed at most once, and tapping it hides it.
     */
    @Override
    public void onRefresh() {
        progressBar.setVisibility(View.VISIBLE);
        if (AppUtils.isFirstTimeShareTut(this)) {
            AppUtils.markShareTutShown(this);
            final RelativeLayout tutShare = (RelativeLayout) findViewById(R.id.tutShare);
            tutShare.setVisibility(View.VISIBLE);
            tutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    tutShare.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Any speech from the previous card is stopped. maxReached rises only for word pages (index
     * below the list size), so with 10 words, moving to index 7 while maxReached is 5 makes it 8,
     * while an index of 10 changes nothing.
     */
    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        speaking = false;
        if (null != textToSpeech && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
        if (currentPosition >= maxReached && currentPosition < words.size()) {
            maxReached = currentPosition + 1;
        }
        if ((System.currentTimeMillis() - lastSaveTime) > 2 * 1000) { // save progress at most once every 2 seconds
            saveLevelProgress();
        }
        setProgressValue(currentPosition);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Fixed titles for the list modes; level words and unknown modes get the formatted level
     * title.
     */
    private String getToolbarTitle() {
        switch (mode) {
            case MODE_STAR_WORDS:
                return getString(R.string.star_words_title);
            case MODE_MASTERED_WORDS:
                return getString(R.string.drawer_item7);
            case MODE_CUSTOM_WORDS:
                return getString(R.string.custom_words_title);
            default:
                return getTitleForLevel(levelType, level);
        }
    }

    /**
     * Level types 1 to 3 map to the basic, intermediate and advanced word loaders; any other type
     * uses the basic one.
     */
    private void startWordLoader() {
        int wordLoaderId;
        switch (levelType - 1) {
            case 0:
                wordLoaderId = LOADER_BASIC_WORDS;
                break;
            case 1:
                wordLoaderId = LOADER_INTERMEDIATE_WORDS;
                break;
            case 2:
                wordLoaderId = LOADER_ADVANCE_WORDS;
                break;
            default:
                wordLoaderId = LOADER_BASIC_WORDS;
        }
        // initLoader reuses a loader that already has this id; forceLoad then makes it load
        // again.
        getSupportLoaderManager().initLoader(wordLoaderId, null, this).forceLoad();
    }

    /**
     * Each list mode has its own speech event; level words and unknown modes log the learn event.
     */
    private int getTtsEventId() {
        switch (mode) {
            case MODE_STAR_WORDS:
                return R.string.firebase_event_fav_view_tts;
            case MODE_MASTERED_WORDS:
                return R.string.firebase_event_mastered_view_tts;
            case MODE_CUSTOM_WORDS:
                return R.string.firebase_event_custom_view_tts;
        }
        return R.string.firebase_event_learn_tts;
    }

    /**
     * These three modes read their words from masteredWordFile; every other mode takes the list
     * from the Intent or saved state.
     */
    private boolean isWordListMode() {
        return mode == MODE_MASTERED_WORDS || mode == MODE_STAR_WORDS || mode == MODE_CUSTOM_WORDS;
    }

    private boolean isMasteredMode(){
        return mode == MODE_MASTERED_WORDS;
    }

    /**
     * Loaders here produce LevelData, so the untyped callback result is cast before dispatch.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadResult(loader, (LevelData) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Routes a finished load by loader id. A successful word load resets its retry counter, shows
     * the pager and returns. A failed load either counts an attempt and falls through to the
     * restart at the end, or gives up once the counter has reached 2.
     */
    public void onLoadResult(Loader<LevelData> loader, LevelData result) {
        switch (loader.getId()) {
            case LOADER_BASIC_WORDS:
            case LOADER_ADVANCE_WORDS:
            case LOADER_INTERMEDIATE_WORDS:
                if (null != result && null != result.getLevelWords()) {
                    loadAttempts = 0;
                    words = result.getLevelWords();
                    showPager();
                    dismissProgressDialog();
                    return;
                } else {
                    destroyLoader(2);
                    // retry loading at most twice, then take the spinner down
                    if (loadAttempts < 2){
                        loadAttempts++;
                    } else {
                        dismissProgressDialog();
                        return;
                    }
                }
                break;
            // The test questions are built from the test words and shuffled, then the test
            // activity starts with a slide-in transition and this screen finishes, so Back from
            // the test does not return here.
            case LOADER_LEVEL_TEST:
                if (null != result && null != result.getTestWords()) {
                    testAttempts = 0;
                    List<Question> list = AppUtils.buildTestQuestions(result.getTestWords(), this);
                    Collections.shuffle(list);
                    dismissProgressDialog();
                    startActivity(ActivityTest.createIntent(
                            getContext(),
                            levelType,
                            level,
                            progressId,
                            maxScore,
                            list));
                    this.overridePendingTransition(R.anim.activity_on_from_right, R.anim.activity_fade_out);
                    finishAndExit();
                    return;
                } else {
                    destroyLoader(2);
                    // The test load follows the same rule: two restarts, then it gives up after
                    // the third failed load and takes the spinner down.
                    if (testAttempts < 2) {
                        testAttempts++;
                    } else {
                        dismissProgressDialog();
                        return;
                    }
                }
                break;
            default:
                return;
        }
        // restartLoader drops the previous loader and its data, so a failed result is not
        // delivered again; forceLoad starts the new load.
        getSupportLoaderManager().restartLoader(loader.getId(), null, this).forceLoad();
    }

    // **************************** WordActionListener ************************************//

    @Override
    public void onSpeak(WordItem word) {
        // The event is logged even when no speech engine exists. Exceptions from speaking are
        // caught and logged with the position, list size and mode instead of crashing.
        logEvent(getTtsEventId());
        AppUtils.logDebug(TAG, "currentPosition " + currentPosition + ", data size " + words.size());
        try {
            if(null != textToSpeech) {

                speakWord(word);

            }
        } catch (Exception e) {
            AppUtils.logError(e, TAG, "Exception during handleSpeakButtonPress probably due to currentPosition " + currentPosition + ", data size " + words.size() + ", mode " + mode + ", isMaster " + isMasteredMode());
            AppUtils.logErrorMessage(TAG, e.getMessage());
        }
    }

    @Override
    public void onFavorite(WordItem word) {
        // Toggles are ignored when no database was obtained in onCreate.
        if (null != database) {
            toggleFavorite(word);
        }
    }

    @Override
    public void onTakeTest() {
        logEvent(R.string.firebase_event_learn_take_test_yes);
        showProgressDialog(R.string.progress_title_setup);
        getSupportLoaderManager().initLoader(LOADER_LEVEL_TEST, null, this).forceLoad();
    }

    @Override
    public void onSkipTest() {
        // Skipping simply closes the screen; finishAndExit still marks the level complete when its
        // conditions hold.
        logEvent(R.string.firebase_event_learn_take_test_no);
        finishAndExit();
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * The tutorial container is always hidden; a fragment tagged with the given text is removed
     * only if one exists.
     */
    @Override
    public void showMessage(String text) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(text);
        findViewById(R.id.tut_container).setVisibility(View.GONE);
        if (null != ft && null != prev) {
            ft.remove(prev);
            ft.commit();
        }
    }

    // **************************** Firebase Analytics ************************************//
    public void logEvent(int event) {

        // Level words tag events as "level=3#level_type=2" for level 3 of type 2; the list modes
        // use a fixed label instead. Events fired before onCreate assigns analytics are dropped.
        String firebaseEventValue = "level=" + level + "#level_type=" + levelType;
        switch (mode) {
            case MODE_STAR_WORDS:
                firebaseEventValue = "AVPFav";
                break;
            case MODE_MASTERED_WORDS:
                firebaseEventValue = "AVPMastered";
                break;
            case MODE_CUSTOM_WORDS:
                firebaseEventValue = "AVPCustom";
                break;
        }
        if (null != analytics) {
            AppUtils.logContentSelected(analytics, getString(event), firebaseEventValue, TAG);
        }
    }

    /*************************************************************************/

    public void shareCurrentWord() {
        if (null != adapter && currentPosition != -1) {
            try {
                WordItem word = words.get(currentPosition);
                if (null != word) {
                    AppUtils.shareWord(this, word);
                }
            } catch (Exception e) {
                AppUtils.logError(e, TAG, "shareWord position=" + currentPosition);
                AppUtils.logErrorMessage(TAG, e.getMessage());
            }
        }
    }

    /**
     * One dialog is reused across calls. An id of -1 keeps the previous title, and because it
     * cannot be cancelled it stays until dismissProgressDialog runs.
     */
    public void showProgressDialog(int id) {
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(getContext());
        }
        if (id != -1) {
            progressDialog.setTitle(id);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }
    /**************************************************************************/

    @Override
    public void onBackPressed() {
        int event;
        switch (mode) {
            case MODE_STAR_WORDS:
                event = R.string.firebase_event_fav_view_back_button;
                break;
            case MODE_MASTERED_WORDS:
                event = R.string.firebase_event_mastered_view_back_button;
                break;
            case MODE_CUSTOM_WORDS:
                event = R.string.firebase_event_custom_view_back_button;
                break;
            default:
                saveLevelProgress();
                event = R.string.firebase_event_learn_back_button;
        }
        logEvent(event);
        finishAndExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_viewpager);
        // Views are looked up before showPager or loadWordsFromFile, which use them.
        noDataView = (TextView) findViewById(R.id.textNoData);
        progressBar = (ProgressBar) findViewById(R.id.progressBarPager);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, new WordPageTransformer());
        database = AppUtils.getDatabase(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        accentColor = AppUtils.getAccentColor(this);
        // initialize the textToSpeech engine so it can load in memory.
        initTextToSpeech();
        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read before the toolbar title and the loading path are chosen, because
            // both depend on mode, level and levelType.
            levelType = intent.getIntExtra(EXTRA_LEVEL_TYPE, 0);
            level = intent.getIntExtra(EXTRA_LEVEL, 0);
            mode = intent.getIntExtra(EXTRA_MODE, 0);
            progressId = intent.getIntExtra(EXTRA_ID, -1);
            maxScore = intent.getIntExtra(EXTRA_MAX_SCORE, 0);
            lastCompleted = intent.getIntExtra(EXTRA_LAST_COMPLETE, 0);
            testDone = intent.getBooleanExtra(EXTRA_IS_DONE, false);
            masteredWordFile = intent.getStringExtra(EXTRA_MASTERED_WORD_FILENAME);
            if(!isWordListMode()) {
                // List modes ignore any passed list; their words come only from the file.
                words = intent.getParcelableArrayListExtra(EXTRA_DATA);
            }
            if (lastCompleted != 0) {
                maxReached = lastCompleted;
            }
        }
        setupToolbar(getToolbarTitle());
        if (isWordListMode()) {
            loadWordsFromFile();
        } else {
            showPager();
        }
        // Analytics is set up after the first pager setup, so nothing logged during that setup
        // reaches it.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        analytics.setMinimumSessionDuration(2000L);
        analytics.setSessionTimeoutDuration(300000L);
        adView = (AdView) findViewById(R.id.ad_view);
        ((MyApplication) getApplicationContext()).loadInterstitial();
        AppUtils.loadBannerAd(this, adView);
        AppUtils.logScreen(analytics, this, TAG, EXTRA_MODE + "=" + mode);
    }

    //********************************** LifeCycle ********************************************/
    @Override
    public Loader<LevelData> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_LEVEL_TEST) {
            return new LevelAsyncLoader(getContext(), AppUtils.getDatabase(getContext()), levelType, level, mode);
        } else {
            return new LevelAsyncLoader(getContext(), AppUtils.getDatabase(getContext()), levelType, level, mode);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases the ad view and the speech engine, and dismisses the dialog so no window outlives
     * the activity.
     */
    @Override
    protected void onDestroy() {
        if (null != adView) {
            adView.destroy();
        }
        if (null != textToSpeech) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up mirrors Back: the same per-mode analytics split, with progress saved only for level
        // words, before closing.
        int event = -1;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                switch (mode) {
                    case MODE_STAR_WORDS:
                        event = R.string.firebase_event_fav_view_back_bar;
                        break;
                    case MODE_MASTERED_WORDS:
                        event = R.string.firebase_event_mastered_view_back_bar;
                        break;
                    case MODE_CUSTOM_WORDS:
                        event = R.string.firebase_event_custom_view_back_bar;
                        break;
                    default:
                        saveLevelProgress();
                        event = R.string.firebase_event_learn_back_bar;

                }
                logEvent(event);
                finishAndExit();
                return true;
            case R.id.action_share:
                shareCurrentWord();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass call and resumed in onResume.
        if (null != adView) {
            adView.pause();
        }
        super.onPause();
        // Cleared so that a file load finishing while paused is deferred instead of shown.
        resumed = false;
        if (null != textToSpeech && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
        }
        // The shown word counts as seen, capped at the word count, only when the user is at or
        // past the stored progress. The position itself stays on the shown page. The words list
        // must be non-null here.
        if (mode == MODE_LEVEL_WORDS && progressId != -1 && currentPosition >= lastCompleted) {
            if (currentPosition < words.size()) {
                maxReached = Math.max(maxReached, currentPosition + 1);
                AppUtils.logDebug(TAG, "onPause currentPosition " + currentPosition);
            }
            AppUtils.logDebug(TAG, "onPause currentPosition " + currentPosition + ", size " + words.size());
            // Unlike paging, this save is not throttled, so leaving the screen always attempts a
            // write.
            saveLevelProgress();
        }
    }

    /**
     * Runs after onCreate and loads again: list modes re-read the file, and level mode replaces
     * the Intent list with the saved one and rebuilds the pager. The restored currentPosition is
     * used unless stored progress makes showPager reopen the last completed word.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            currentPosition = savedInstanceState.getInt(EXTRA_POSITION);
            mode = savedInstanceState.getInt(EXTRA_MODE);
            levelType = savedInstanceState.getInt(EXTRA_LEVEL_TYPE, 0);
            level = savedInstanceState.getInt(EXTRA_LEVEL, 0);
            lastCompleted = savedInstanceState.getInt(EXTRA_LAST_COMPLETE, 0);
            masteredWordFile = savedInstanceState.getString(EXTRA_MASTERED_WORD_FILENAME, null);
        }
        if(isWordListMode()) {
            loadWordsFromFile();
        } else {
            // This reads the bundle without a null check, so level mode needs a saved state here.
            words = savedInstanceState.getParcelableArrayList(EXTRA_DATA);
            showPager();
        }
    }

    /**
     * A load deferred during pause starts here. Meaning limits are reloaded and the progress bar
     * restyled on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (reloadOnResume) {
            reloadOnResume = false;
            loadWordsFromFile();
        }
        if (null != adView) {
            adView.resume();
        }
        AppUtils.config.loadMeaningLimits(this);
        AppUtils.styleProgressBar(this, progressBar);
    }

    /**
     * Level mode stores the whole word list, which must be non-null; list modes store only the
     * file name and re-read it on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(isWordListMode()) {
            outState.putString(EXTRA_MASTERED_WORD_FILENAME, masteredWordFile);
        } else {
            outState.putParcelableArrayList(EXTRA_DATA, new ArrayList<Parcelable>(words));
        }
        outState.putInt(EXTRA_POSITION, currentPosition);
        outState.putInt(EXTRA_MODE, mode);
        outState.putInt(EXTRA_LEVEL_TYPE, levelType);
        outState.putInt(EXTRA_LEVEL, level);
        outState.putInt(EXTRA_LAST_COMPLETE, lastCompleted);
    }

    //*****************************************************************************************//
    @SuppressLint("NewApi")
    public void initTextToSpeech() {
        try {
            textToSpeech = new TextToSpeech(this,
                    new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {
                            if (status != TextToSpeech.ERROR) {
                                Locale locale;
                                try {
                                    locale = new Locale("en");
                                } catch (Exception e) {
                                    if (Locale.ENGLISH == null) {
                                        AppUtils.logError(new Exception("Custom Exception"), TAG, "Locale.ENGLISH is null");
                                        try {
                                            locale = new Locale("en-US");
                                        } catch (Exception e2) {
                                            locale = new Locale("en-GB");
                                        }
                                    } else {
                                        locale = Locale.ENGLISH;
                                    }
                                    AppUtils.logError(e, TAG, "initialTextSpeech in new locale");
                                    AppUtils.logErrorMessage(TAG, e.getMessage());
                                }
                                textToSpeech.setLanguage(locale);
                                textToSpeech.setSpeechRate(0.8f);
                            }
                        }
                    }
            );
        } catch (Exception e) {
            AppUtils.logError(e, TAG, "initialTextSpeech");
            e.printStackTrace();
        }
    }

    /**
     * Destroys the loader with the given id in the support LoaderManager, if one exists.
     */
    public void destroyLoader(int loaderId) {
        getSupportLoaderManager().destroyLoader(loaderId);
    }


}
