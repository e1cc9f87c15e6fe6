/*
 * Shows one word with its pronunciation and example, reads the word aloud with text-to-speech, and
 * lets the user share it. createIntent packs the word into the launch intent, and onCreate unpacks
 * it and may mark it as a favourite. On the first visit onCreate shows the learn tutorial;
 * otherwise onRefresh shows the one-time share hint. The speech engine is created in onCreate,
 * stopped in onPause and shut down in closeActivity or onDestroy. Closing through the toolbar or
 * back returns RESULT_OK and then shows an interstitial ad.
 */
package com.syritix.cna.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.syritix.cna.MyApplication;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.MessageSink;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.fragment.TutorialFragment;
import com.syritix.cna.practice.R;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener, MessageSink {

	private WordItem word;
	private Toolbar toolbar;
	private AdView adView;

	private TextToSpeech textToSpeech;

	/**
	 * Records the search as a side effect, so calling it counts a search even if the intent is
	 * never started. The word travels as a one-element parcelable list under SearchWord, and mode
	 * tells onCreate whether this is a new lookup.
	 */
	public static Intent createIntent(Context c, WordItem word, boolean newWord) {
		Intent i = new Intent(c, SearchResultActivity.class);
		AppUtils.recordSearch(word);
		ArrayList<WordItem> list = new ArrayList<>();
		list.add(word);
		i.putParcelableArrayListExtra("SearchWord", list);
		i.putExtra("mode", newWord);
		return i;
	}

	/**
	 * The flag is set before the fragment is added, so the learn tutorial shows at most once; when
	 * it is skipped, onRefresh runs in its place.
	 */
	private void setupTutorial() {
		if (AppUtils.isFirstTimeLearnTut(this)) {
			AppUtils.markLearnTutShown(this);
			findViewById(R.id.tut_container).setVisibility(View.VISIBLE);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.tut_container, TutorialFragment.newInstance(1), "TutorialFragment");
			ft.commit();
		} else {
			onRefresh();
		}
	}

	private void setupLabels() {

		String questionLabel = "<b>" + getString(R.string.dictionary_question) + "</b>";

		String answerLabel = "<b>" + getString(R.string.dictionary_answer) + "</b>";

		String explanationLabel = "<b>" + getString(R.string.dictionary_explanation) + "</b>";
		// Shown as WordPagerAdapter.bindView shows a word: no explanation when the example just
		// repeats the pronunciation.
		((TextView) findViewById(R.id.question)).setText(AppUtils.fromHtmlCompat(questionLabel.concat(word.getWord())));
		((TextView) findViewById(R.id.answer)).setText(AppUtils.fromHtmlCompat(answerLabel.concat(word.getPronunciation())));
		TextView explanation = (TextView) findViewById(R.id.explanation);
		if (word.getPronunciation().equalsIgnoreCase(word.getExample())) {
			explanation.setVisibility(View.GONE);
		} else {
			explanation.setText(AppUtils.fromHtmlCompat(explanationLabel.concat(word.getExample())));
		}
		findViewById(R.id.fabSpeak).setOnClickListener(this);
	}

	private void setupToolbar() {
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void onWordSaved() {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// The three-argument speak works on every API level this app supports.
		if (v.getId() == R.id.fabSpeak && textToSpeech != null) {
			textToSpeech.speak(word.getWord(), TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.applyTheme(this);
		setContentView(R.layout.activity_search);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar();
		setTitle(R.string.app_name);

		Intent i = getIntent();
		if (i == null) {
			finish();
		}

		// Only the first element is used. An absent or empty list finishes and returns before word
		// is set, since setupLabels reads it.
		ArrayList<WordItem> words = i.getParcelableArrayListExtra("SearchWord");
		if (words == null || words.size() == 0) {
			finish();
			return;
		}
		word = words.get(0);

		initTextToSpeech();
		setupLabels();
		setupTutorial();

		// Defaults to true when the extra is absent. Heart 0, mode true and the
		// add-searched-favourite setting on give heart 1, written to the database; a word already
		// hearted, or one opened with mode false, is left as it is.
		boolean isNewWord = i.getBooleanExtra("mode", true);

		if (word.getHeart() == 0 && isNewWord && AppUtils.isAddSearchedFavorite(this)) {
			word.setHeart(1);
			AppUtils.getDatabase(this).updateStarWord(word);
			onWordSaved();
		}

		// The interstitial is loaded here so closeActivity can show it on leaving.
		adView = (AdView) findViewById(R.id.ad_view);
		((MyApplication) getApplicationContext()).loadInterstitial();
		AppUtils.loadBannerAd(this, adView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_share, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			closeActivity();
			return true;
		case R.id.action_share:
			shareWord();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void shareWord() {
		AppUtils.shareWord(this, word);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
		// Speech is only stopped here. The engine stays alive until closeActivity or onDestroy
		// shuts it down.
		if (textToSpeech != null && textToSpeech.isSpeaking()) {
			textToSpeech.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Also covers a destroy by rotation or by the system, which skip closeActivity.
		if (textToSpeech != null) {
			textToSpeech.shutdown();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	public void initTextToSpeech() {
		try {

			// Language and rate are applied only after the engine reports it is ready; 0.8 speaks
			// a little slower than the normal rate of 1.0.
			textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {

				@Override
				public void onInit(int status) {
					if (status != TextToSpeech.ERROR) {
						textToSpeech.setLanguage(Locale.ENGLISH);
						textToSpeech.setSpeechRate(0.8f);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops and shuts down speech before finishing, sets RESULT_OK for the caller, then asks the
	 * application to show the interstitial loaded in onCreate.
	 */
	private void closeActivity() {
		if (textToSpeech != null) {
			textToSpeech.stop();
			textToSpeech.shutdown();
		}
		setResult(Activity.RESULT_OK);
		finish();
		((MyApplication) getApplicationContext()).showInterstitial();
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void onRefresh() {
		if (AppUtils.isFirstTimeShareTut(this)) {
			AppUtils.markShareTutShown(this);
			final RelativeLayout shareTutLayout = (RelativeLayout) findViewById(R.id.tutShare);
			shareTutLayout.setVisibility(View.VISIBLE);
			shareTutLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					shareTutLayout.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	public void showMessage(String data) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment f = getSupportFragmentManager().findFragmentByTag(data);
		findViewById(R.id.tut_container).setVisibility(View.GONE);
		if (ft != null && f != null) {
			ft.remove(f);
			ft.commit();
		}
	}
}
