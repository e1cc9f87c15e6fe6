/*
 * Runs a timed-free, four-option multiple-choice quiz for one level and records the results in the
 * word and progress tables. Questions arrive in Intent extras, or, for a mastered test (id and
 * level both -1), are built and shuffled on a background thread and handed to the UI thread
 * through onQuestionsLoaded. A radio selection is graded through onCheckedChanged,
 * checkSelectedAnswer and handleAnswer, and the answerChecked flag must be true before
 * advanceQuestion will move on or end the test. Dialog results come back through onPositive and
 * onNegative, keyed by request codes 101, 107, 111, 112 and 122. Scores are written in onPause and
 * finishTest, while a rewarded video writes full marks instead.
 */
package com.syritix.cna.test;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.syritix.cna.MyApplication;
import com.syritix.cna.cache.AlertDialogFragment;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 题库ActivityTest
 */
public class ActivityTest extends AppCompatActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
                                    RewardedVideoAdListener, AlertDialogFragment.AlertDialogListener{
    /**
     * The four buttons show options 0 to 3 in order, and both checkSelectedAnswer and
     * highlightCorrectOption depend on that mapping.
     */
    private RadioButton option1Button;
    private RadioButton option2Button;
    private RadioButton option3Button;
    private RadioButton option4Button;
    private RadioGroup optionGroup;
    private TextView questionView;
    private TextView scoreText;
    private TextView nextButton;
    private TextToSpeech textToSpeech;
    private Toolbar toolbar;
    private AdView adView;
    private ProgressBar progressBar;
    /**
     * The quiz being taken, filled from the Intent, the background loader or saved state;
     * questionIndex is a position in it.
     */
    private List<Question> questions;
    private int questionIndex;
    /**
     * The best stored score for the level, read from the Intent; a score is written only when it
     * beats this value. In the mastered path it is set to the question count.
     */
    private int maxScore;
    private int score;
    /**
     * Becomes true once the current question is graded. It blocks a second grading, stops
     * incrementScore and logProgress from counting twice, and is required by advanceQuestion.
     */
    private boolean answerChecked;
    /**
     * Set by handleAnswer and read once by onCheckedChanged, which then resets it to false.
     */
    private boolean answeredCorrectly;
    /**
     * True between onResume and onPause; the background load and the delayed auto-advance both
     * check it before touching the views.
     */
    private boolean resumed;
    /**
     * Holds a loaded question list that arrived while paused, until onResume delivers it again.
     */
    private List<Question> pausedQuestions;
    private boolean autoNext;
    private ProgressDialog progressDialog;
    private String colorTheme;
    private Animation shakeAnimation;
    /**
     * Fixed at 3: it picks the advanced title and is the type key in every progress write.
     */
    private final int   levelType = 3;
    private int level;
    /**
     * Read from the "id" extra with a default of -1; together with level == -1 it marks a mastered
     * test.
     */
    private int progressId;
    /**
     * -1 means no option is selected; the id is saved so that a restore can grade the same option
     * again.
     */
    private int selectedRadioId = -1;
    private FirebaseAnalytics analytics;
    private RewardedVideoAd rewardedVideoAd;
    private boolean rewardVideoOpened;
    private boolean rewardVideoStarted;
    /**
     * Once set, finishTest and onPause no longer write the score, and showInterstitial is skipped.
     */
    private boolean rewarded;
    /**
     * 创建Intent
     */
    public static Intent createIntent(Context context, int levelType, int level,
                                      int progressId, int maxScore, List<Question> questions) {
        // The keys here must match those onCreate reads. When questions is null the "data" extra
        // is missing, and a non-mastered test then logs an error and finishes.
        Intent intent = new Intent(context, ActivityTest.class);
        intent.putExtra("level", level);
        intent.putExtra("id", progressId);
        intent.putExtra("maxscore", maxScore);
        if (questions != null) {
            intent.putParcelableArrayListExtra("data", new ArrayList<>(questions));
        }
        return intent;
    }

    /**
     * 取得层级文字
     */
    private String getLevelTitle(int levelType, int level){
        String   title;
        // The only caller passes the levelType field (3), so the advanced title resource is used
        // and String.format inserts the level number into it.
        switch (levelType) {
            case 1:
                title = getString(R.string.basic_words_level_test);
                break;
            case 2:
                title = getString(R.string.intermediate_words_level_test);
                break;
            case 3:
                title = getString(R.string.advance_words_level_test);
                break;
            default:
                title = null;
                break;
        }
        assert title != null;
        return String.format(title, level);
    }

    /**
     * 设置view
     */
    private void setupViews(Bundle savedInstance) {
        // Requires questions to be non-null. The bar's maximum is the question count and its
        // progress is index + 1, so with 10 questions at index 0 it shows 1 of 10.
        findViewById(R.id.parentRL).setVisibility(View.VISIBLE);
        option1Button = findViewById(R.id.radio1Test);
        option2Button = findViewById(R.id.radio2Test);
        option3Button = findViewById(R.id.radio3Test);
        option4Button = findViewById(R.id.radio4Test);
        optionGroup   = findViewById(R.id.radioGroupTest);
        optionGroup.setOnCheckedChangeListener(this);
        questionView = findViewById(R.id.mainWordTest);
        scoreText    = findViewById(R.id.scoreTest);
        nextButton   = findViewById(R.id.next);
        progressBar  = findViewById(R.id.progressBarTest);
        AppUtils.styleProgressBar(this, progressBar);
        progressBar.setMax(questions.size());
        progressBar.setProgress(questionIndex + 1);
        nextButton.setOnClickListener(this);

        // On a restore, onRestoreInstanceState redraws the question and score after it has read
        // back the index and score, so they are not drawn here.
        if (savedInstance == null) { // 首次进入
            showCurrentQuestion();
            updateScoreText();
        }
    }

    /**
     * 处理answer
     */
    private void handleAnswer(RadioButton radioButton, boolean isCorrect){
        // Saves the result for onCheckedChanged, which decides on auto-advance. A correct answer
        // turns green and adds to the score; a wrong one turns red and the right option is
        // highlighted.
        answeredCorrectly = isCorrect;
        Question question = questions.get(questionIndex);
        if (isCorrect) {
            radioButton.setTextColor(AppUtils.getColorCompat(this, R.color.colorGreen));
            incrementScore();
            // A correct answer at difficulty 0, 1 or 2 writes word status 3; higher difficulties
            // write nothing.
            switch(question.getDifficulty()) {
                case 0:
                case 1:
                case 2:
                    logProgress(3);
                    break;
                default:
                    break;
            }
        } else {
            questions.get(questionIndex).setAnswered(true);
            radioButton.setTextColor(AppUtils.getColorCompat(this, R.color.colorRed));
            highlightCorrectOption();
            // A wrong answer writes status 1 only for difficulty 0.
            if (question.getDifficulty() == 0) {
                logProgress(1);
            }
        }
    }

    /**
     * 设定up arrow等
     */
    private void setupToolbar(String title){
        // setSupportActionBar must run before getSupportActionBar can return the bar. The up arrow
        // it enables is handled as Home in onOptionsItemSelected.
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * 题库加载完毕
     */
    private void onQuestionsLoaded(final List<Question> questions) {
        // The Handler is bound to the main looper, so handleMessage runs on the UI thread even
        // though the loader thread makes this call.
        new Handler(getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A list that arrives while finishing is discarded. One that arrives while paused
                // waits for onResume.
                if (!isFinishing() && resumed) {
                    hideProgressDialog();
                    // In this path maxScore equals the question count, so score can never exceed
                    // it.
                    maxScore = questions.size();
                    ActivityTest.this.questions = questions;
                    setupViews(null);
                } else {
                    pausedQuestions = questions;
                }
            }
        }.sendEmptyMessage(0);
    }

    /**
     * 选定answer
     */
    private void checkSelectedAnswer(int checkedRadioId) {
        // Maps the checked radio id to its button and compares that button's text with the answer,
        // ignoring case, so "Apple" matches "apple". An id that matches no case, such as -1 from a
        // restore with nothing selected, grades nothing.
        String   answerSelected;
        String   answer;
        answer = questions.get(questionIndex).getAnswer();
        switch (checkedRadioId) {
            case R.id.radio1Test:
                // Kept so that onSaveInstanceState can store the choice.
                selectedRadioId = R.id.radio1Test;
                answerSelected = option1Button.getText().toString();
                // A button whose text is empty is not graded.
                if (!TextUtils.isEmpty(answerSelected)) {
                    if (answerSelected.equalsIgnoreCase(answer)) {
                        handleAnswer(option1Button, true);
                    } else {
                        handleAnswer(option1Button, false);
                    }
                }
                break;
            case R.id.radio2Test:
                selectedRadioId = R.id.radio2Test;
                answerSelected = option2Button.getText().toString();
                if (!TextUtils.isEmpty(answerSelected)) {
                    if (answerSelected.equalsIgnoreCase(answer)) {
                        handleAnswer(option2Button, true);
                    } else {
                        handleAnswer(option2Button, false);
                    }
                }
                break;
            case R.id.radio3Test:
                selectedRadioId = R.id.radio3Test;
                answerSelected = option3Button.getText().toString();
                if (!TextUtils.isEmpty(answerSelected)) {
                    if (answerSelected.equalsIgnoreCase(answer)) {
                        handleAnswer(option3Button, true);
                    } else {
                        handleAnswer(option3Button, false);
                    }
                }
                break;
            case R.id.radio4Test:
                selectedRadioId = R.id.radio4Test;
                answerSelected = option4Button.getText().toString();
                if (!TextUtils.isEmpty(answerSelected)) {
                    if (answerSelected.equalsIgnoreCase(answer)) {
                        handleAnswer(option4Button, true);
                    } else {
                        handleAnswer(option4Button, false);
                    }
                }
                break;
        }
    }

    /**
     * 记录log到DB
     */
    private void logProgress(int category) {
        // Uses the current question's word id, so it must run before questionIndex changes.
        // Re-grading after a restore finds answerChecked true and writes nothing again.
        if (!answerChecked) {
            AppUtils.getDatabase(this)
                    .updateWordStatus(category, questions.get(questionIndex).getWordId());
        }
    }

    /**
     * 显示当前的test项
     */
    private void showCurrentQuestion() {
        // Requires at least four options. Resetting all four text colors clears the green or red
        // left by the previous question.
        Question question = questions.get(questionIndex);
        questionView.setText(question.getQuestionText());
        option1Button.setText(question.getOptions().get(0));
        option2Button.setText(question.getOptions().get(1));
        option3Button.setText(question.getOptions().get(2));
        option4Button.setText(question.getOptions().get(3));
        int   textColor;
        // colorTheme is set in onCreate before any question is shown; the "black" theme uses
        // orange option text.
        if (colorTheme.equals("black")) {
            textColor = AppUtils.getColorCompat(this, R.color.holo_orange_dark);
        } else {
            textColor = AppUtils.getColorCompat(this, R.color.colorBlack);
        }
        option1Button.setTextColor(textColor);
        option2Button.setTextColor(textColor);
        option3Button.setTextColor(textColor);
        option4Button.setTextColor(textColor);
    }

    /**
     * 进入下一个test项处理
     */
    private void scheduleNextQuestion() {
        // A Handler with no argument binds to the calling thread's looper. Here that is the UI
        // thread, since onCheckedChanged calls this. The 500 ms delay keeps the green answer
        // visible before moving on. A Next tap within the delay has moved on already.
        final int index = questionIndex;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity is paused the queued step is dropped, and the user has to tap
                // Next after returning.
                if (resumed && answerChecked && index == questionIndex) {
                    advanceQuestion();
                }
            }
        }, 500L);
    }

    /**
     * 点击next处理
     */
    private void advanceQuestion() {
        // Without a graded answer, the only result is a toast asking the user to choose an option.
        if (answerChecked) {
            logEvent(R.string.firebase_event_test_view_next);
            // clearCheck runs before answerChecked is reset, so the onCheckedChanged call that it
            // triggers returns early instead of grading an empty selection.
            optionGroup.clearCheck();
            answerChecked = false;// Reset
            selectedRadioId = -1;
            // With 10 questions, index 8 moves to 9, the button becomes Finish, and the next tap
            // falls through to the end-of-test branches.
            if ((questions.size() - 1) > questionIndex) {// Not yet complete
                questionIndex++;// Next Question.
                showCurrentQuestion();
                if (questionIndex == (questions.size() - 1)) {
                    nextButton.setText(R.string.finish);
                }
                progressBar.setProgress(questionIndex + 1);
                AppUtils.animateView(this, optionGroup, R.anim.activity_on_from_right);
            } else if (isMastered()) {
                finishTest();
            } else {
                // score counts only answers that were right on the first grading. With 10
                // questions and a score of 10, wrong is 0, so the level is marked done and dialog
                // 111 follows; a score of 7 leads to the fail dialog.
                int wrong = questions.size() - score;
                AppUtils.logDebug("ActivityTest", "onNextClick wrong " + wrong +
                        ", getMaxwrongtest " + AppUtils.config.getMaxWrongTest() +
                        ", score " + score);
                if (wrong == 0) {
                    reportTestDone();
                    AppUtils.showInfoDialog(ActivityTest.this, getSupportFragmentManager(),
                            getString(R.string.take_test_card_text_congratulations),
                            getString(R.string.test_complete_card_text),
                            getString(R.string.ok), null, 111);
                } else {
                    showFailDialog();
                }
            }
        } else {
            logEvent(R.string.firebase_event_test_view_next_no_answer);
            AppUtils.showToast(this, getString(R.string.test_select_answer));
        }
    }

    /**
     * 显示fail的对话框
     */
    private void showFailDialog(){
        // The resource is formatted with the score and then the total, for example 7 and 10. Yes
        // (112) restarts the test and No finishes it.
        String message = getString(R.string.text_fail_card_text);
        String messages = String.format(message, score, questions.size());

        AppUtils.showInfoDialog(ActivityTest.this, getSupportFragmentManager(),
                getString(R.string.text_ops),
                messages, getString(R.string.yes),
                getString(R.string.no), 112);
    }

    /**
     * 高亮正确项
     */
    private void highlightCorrectOption() {
        // Finds the position of the option that exactly equals the answer, unlike the
        // case-insensitive check in checkSelectedAnswer. If none matches, index reaches the option
        // count and no option is highlighted.
        Question question = questions.get(questionIndex);
        int index = 0;
        for (String option: question.getOptions()) {
            if (option.equals(question.getAnswer())) {
                break;
            }
            index++;
        }

        switch (index) {
            case 0:
                option1Button.setTextColor(
                        AppUtils.getColorCompat(this, R.color.colorGreen));
                option1Button.startAnimation(shakeAnimation);
                break;
            case 1:
                option2Button.setTextColor(
                        AppUtils.getColorCompat(this, R.color.colorGreen));
                option2Button.startAnimation(shakeAnimation);
                break;
            case 2:
                option3Button.setTextColor(
                        AppUtils.getColorCompat(this, R.color.colorGreen));
                option3Button.startAnimation(shakeAnimation);
                break;
            case 3:
                option4Button.setTextColor(
                        AppUtils.getColorCompat(this, R.color.colorGreen));
                option4Button.startAnimation(shakeAnimation);
                break;
        }
    }

    /**
     * 统计计算
     */
    private void incrementScore() {
        // During the first grading answerChecked is still false, because onCheckedChanged sets it
        // only afterwards. A re-grade after a restore sees true and adds nothing.
        if (!answerChecked) {
            score++;
            updateScoreText();
        }
    }

    /**
     * 更新分数文字
     */
    private void updateScoreText() {
        scoreText.setText(String.format(getString(R.string.score), score));
    }

    /**
     * 标注测试完成
     */
    private void reportTestDone() {
        // Marks the level as test done under its level type, and opens the next level.
        AppUtils.getDatabase(this).updateProgressByLevelAndType(level, levelType, new String[] {"testdone"}, new int[] {1});
        AppUtils.getDatabase(this).updateProgressByLevelAndType(level + 1, levelType, new String[] {"levelopen"}, new int[] {1});
    }

    /**
     * 完成test
     */
    private void finishTest() {
        // Writes only an improved score for a normal test that was not rewarded, since the reward
        // path has already stored full marks. For example, with maxScore 6 and score 8, 8 is
        // written to both columns.
        if (score > maxScore && !isMastered() && !rewarded) {
            AppUtils.getDatabase(this)
                    .updateProgressByLevelAndType(level, levelType, new String[]{"maxscore", "score"},
                            new int[]{score, score});
        }

        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        // finish() does not stop this method, so the interstitial below is still requested.
        finish();

        // Balances loadInterstitial from onCreate. It is skipped after a reward.
        if (!rewarded) {
            ((MyApplication) getApplicationContext()).showInterstitial();
        }
    }

    /**
     * 初始化文字转换语音 TTS
     */
    private void initTextToSpeech() {
        // The engine starts asynchronously, and language and rate are set only if its init status
        // is not ERROR. If construction throws, textToSpeech stays null, and the null checks at
        // shutdown allow for that.
        try {
            textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        textToSpeech.setLanguage(Locale.ENGLISH);
                        textToSpeech.setSpeechRate(0.8F);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确认退出
     */
    private void confirmQuit() {
        // The test exits without a prompt only when nothing has been scored and the current
        // question has not been graded. One wrong answer leaves score 0 but answerChecked true, so
        // the quit dialog (101) appears.
        if (score <= 0 && !answerChecked) {
            finishTest();
        } else {
            AppUtils.showInfoDialog(this, getSupportFragmentManager(),
                    getString(R.string.quit_test),
                    getString(R.string.quit_test_message),
                    getString(R.string.yes), getString(R.string.no),
                    101);
        }
    }

    /**
     * 掌握测试
     */
    private boolean isMastered() {
        // onCreate defaults the "id" extra to -1 but "level" to 0, so a mastered test needs level
        // -1 passed explicitly.
        return progressId == -1 && level == -1;
    }

    /**
     * 加载视频项
     */
    private void loadRewardedAd() {
        // The result arrives through the listener callbacks; a failure calls this again.
        rewardedVideoAd.loadAd(getString(R.string.reward_ad_unit_id),
                new AdRequest.Builder().build());
    }

    @Override
    public void onWordPositive(int requestCode) {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        AppUtils.logDebug("ActivityTest", "onRewardedVideoAdLoaded");
    }

    @Override
    public void onPositive(int requestCode) {
        // 111 closes a completed test, 112 restarts after a failure, 101 confirms quitting, 122
        // plays the reward video, and 107 advances only when auto-next is on.
        switch(requestCode) {
            case 111:// Close ActivityTest as test is complete.
                finishTest();
                break;
            case 112: // start the ActivityTest again.
                // A restart reuses the starting Intent with the same extras and questions; a new
                // Intent is built from the current state only if none exists.
                Intent intent = getIntent();
                if (intent == null) {
                    intent = ActivityTest.createIntent(this, levelType,
                            level, progressId, maxScore, questions);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                finish();
                startActivity(intent);
                overridePendingTransition(R.anim.activity_on_from_right,
                        R.anim.activity_fade_out);
                break;
            case 101: // Quit confirmed.
                logEvent(R.string.firebase_event_test_view_quit_yes);
                finishTest();
                break;
            case 122: // show the rewardedAd video now.
                showRewardedAd();
                break;
            case 107: // move on to the next question.
                if (autoNext) {
                    advanceQuestion();
                }
                break;
        }
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        AppUtils.logDebug("ActivityTest", "onRewarded rewardItem " + rewardItem.getAmount()
                + ", type " + rewardItem.getType());
        // The flag is set first, so finishTest skips the score write and the interstitial, and
        // onRewardedVideoAdClosed does not finish the test a second time.
        rewarded = true;
        AppUtils.getDatabase(ActivityTest.this).updateMasteredWordsByLevel(level, levelType, 3);
        AppUtils.getDatabase(ActivityTest.this)
                .updateProgressByLevelAndType(level, levelType, new String[]{"maxscore", "score"},
                        new int[]{questions.size(), questions.size()});
        reportTestDone();
        finishTest();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        AppUtils.logErrorMessage("ActivityTest",
                "onRewardedVideoAdFailedToLoad mInterstitialAd error " + i);
        // Each failure starts another load request right away.
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        AppUtils.logDebug("ActivityTest", "onRewardedVideoAdOpened");
        rewardVideoOpened = true;
    }

    @Override
    public void onNegative(int requestCode) {
        // 101 only logs the choice and the test continues, 112 ends the test, and declining the
        // video (122) returns to the fail dialog.
        switch (requestCode) {
            case 101:
                logEvent(R.string.firebase_event_test_view_quit_no);
                break;
            case 112: // Close the activity.
                finishTest();
                break;
            case 122:
                showFailDialog();
                break;
        }
    }

    @Override
    public void onRewardedVideoStarted() {
        AppUtils.logDebug("ActivityTest", "onRewardedVideoStarted");
        rewardVideoStarted = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        AppUtils.logDebug("ActivityTest", "onRewardedVideoAdClosed");
        // Closing the video without a reward ends the test; after a reward, onRewarded has already
        // finished it.
        if (!rewarded) {
            finishTest();
        }
    }

    /**
     * 显示progress进度条
     */
    public void showProgressDialog(int titleId) {
        AppUtils.logDebug("ActivityTest", "showProgressBar Decipher");

        // One dialog is reused until hideProgressDialog clears it. A titleId of -1 leaves the
        // title unchanged.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        if (titleId != -1) {
            progressDialog.setTitle(titleId);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // It cannot be cancelled, so it stays until onQuestionsLoaded hides it or the activity is
        // destroyed.
        progressDialog.setCancelable(false);
        // If the activity is finishing, the dialog is dismissed instead of shown.
        if (! isFinishing()) {
            progressDialog.show();
        } else {
            hideProgressDialog();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    // Loggings
    public void logEvent(int eventID) {
        // analytics is null until onCreate sets it, so events raised earlier are dropped. Each
        // event carries the level and level type 3.
        if (analytics != null) {
            AppUtils.logContentSelected(analytics, getString(eventID),
                    "level=" + level + "#level_type=3",
                    "ActivityTest");
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
        AppUtils.logErrorMessage("ActivityTest", "onRewardedVideoCompleted ");
    }

    public void hideProgressDialog() {
        AppUtils.logDebug("ActivityTest", "hideProgressBar Decipher");

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field makes the next showProgressDialog create a new dialog.
        progressDialog = null;
    }

    /**
     * 显示视频项
     */
    public void showRewardedAd() {
        // If the ad has not loaded yet, nothing happens and the current dialog is already gone.
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        logEvent(R.string.firebase_event_test_view_back_button);
        // The back key goes through the quit check instead of finishing straight away.
        confirmQuit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ignores every change after the first grading, including the one that clearCheck
        // triggers.
        if (answerChecked) { // already checked, so skip
            return;
        }

        checkSelectedAnswer(group.getCheckedRadioButtonId());
        answerChecked = true;

        // Only a correct answer moves on by itself; after a wrong one the highlighted answer stays
        // until the user taps Next.
        if (autoNext) {
            if (answeredCorrectly) {
                scheduleNextQuestion();
            }
        }
        answeredCorrectly = false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            advanceQuestion();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout is inflated with it.
        AppUtils.applyTheme(this);
        setContentView(R.layout.activity_test);

        initTextToSpeech();
        // Must be set before setupViews, because showCurrentQuestion reads it.
        colorTheme = AppUtils.getCurrentTheme(this);
        toolbar = findViewById(R.id.toolbar);
        adView = findViewById(R.id.ad_view_test);
        AppUtils.loadBannerAd(this, adView);
        autoNext = AppUtils.isJumpAutoNext(this);

        // Set animation instance variable
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);

        Intent startingIntent = getIntent();
        if (startingIntent != null) {
            progressId = startingIntent.getIntExtra("id", -1);
            level = startingIntent.getIntExtra("level", 0);

            // For a mastered test, questions are built from the filtered word list on a worker
            // thread and shuffled, while a blocking progress dialog waits for onQuestionsLoaded.
            if (isMastered()) {
                showProgressDialog(R.string.progress_title_setup);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        List<Question> questions = AppUtils.buildTestQuestions(
                                AppUtils.filterWords(
                                        AppUtils.getDatabase(ActivityTest.this).getAllWords()),
                                ActivityTest.this);
                        Collections.shuffle(questions);
                        onQuestionsLoaded(questions);
                    }
                };
                thread.start();
            } else {
                // Otherwise the questions come from the "data" extra; if it is missing, an error
                // is logged and the activity finishes.
                maxScore = startingIntent.getIntExtra("maxscore", 0);
                questions = startingIntent.getParcelableArrayListExtra("data");
                if (questions != null) {
                    setupViews(savedInstanceState);
                } else {
                    AppUtils.logError(new NullPointerException(), "ActivityTest",
                            "onCreate  data is null, isMastered " + isMastered() +
                                    ", level " + level + ", levelType " + levelType +
                                    ", progressId " + progressId);
                    finish();
                }
            }
        }
        // set up the toolbar
        setupToolbar(getLevelTitle(levelType, level));

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setAnalyticsCollectionEnabled(true);
        // Sessions start counting after 2 seconds and time out after 300000 ms, which is 5
        // minutes.
        analytics.setMinimumSessionDuration(2000L);
        analytics.setSessionTimeoutDuration(300000L);

        // Reward video ad.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // This activity receives the load, open, reward and close callbacks.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // Paired with showInterstitial in finishTest.
        ((MyApplication) getApplicationContext()).loadInterstitial();

        loadRewardedAd();

        AppUtils.logDebug("ActivityTest", "onCreate savedInstanceState " + savedInstanceState);
        AppUtils.logScreen(analytics, this, "ActivityTest", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine if finishTest did not, and dismisses the dialog so it is not
        // left on a destroyed window.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        hideProgressDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same quit check as the back key.
        if (item.getItemId() == android.R.id.home) {// Back button
            logEvent(R.string.firebase_event_test_view_back_bar);
            confirmQuit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // An improved score is saved when leaving the screen, except after a reward; the user
        // record is saved for any improvement.
        if (score > maxScore && !isMastered()) {
            if (!rewarded) {
                AppUtils.getDatabase(this)
                        .updateProgressByLevelAndType(level, levelType, new String[]{"maxscore", "score"},
                                new int[]{score, score});
            }
            AppUtils.saveFirebaseUser(this);
        }

        // Paired with adView.resume in onResume.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reads back the keys that onSaveInstanceState wrote; a missing key falls back to 0, -1 or
        // false.
        if (savedInstanceState != null) {
            questions = savedInstanceState.getParcelableArrayList("data");
            questionIndex = savedInstanceState.getInt("current_position");
            level = savedInstanceState.getInt("level", 0);
            maxScore = savedInstanceState.getInt("maxscore", 0);
            score = savedInstanceState.getInt("score", 0);
            answerChecked = savedInstanceState.getBoolean("checked");
            selectedRadioId = savedInstanceState.getInt("selection", -1);
        }

        // Questions are saved only for a normal test, so only that case rebuilds its view here.
        if (!isMastered()) {// restore the UI only for a non-mastered test.
            showCurrentQuestion();
            updateScoreText();
            // setupViews in onCreate drew these for index 0.
            progressBar.setProgress(questionIndex + 1);
            if (questionIndex == (questions.size() - 1)) {
                nextButton.setText(R.string.finish);
            }
            // Grades the saved option again to restore its colors. answerChecked was restored as
            // true, so neither the score nor the word status changes, and -1 grades nothing.
            checkSelectedAnswer(selectedRadioId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Delivers a list that finished loading while paused. resumed is now true, so the posted
        // message shows it.
        if (pausedQuestions != null) {
            onQuestionsLoaded(pausedQuestions);
            pausedQuestions = null;
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A mastered test does not store its questions.
        if (questions != null && !isMastered()) {
            outState.putParcelableArrayList("data", new ArrayList<>(questions));
        }

        // These keys must match the ones onRestoreInstanceState reads.
        outState.putInt("current_position", questionIndex);
        outState.putInt("level_type", levelType);
        outState.putInt("level", level);
        outState.putInt("maxscore", maxScore);
        outState.putInt("score", score);
        outState.putBoolean("checked", answerChecked);
        outState.putInt("selection", selectedRadioId);
    }
}
