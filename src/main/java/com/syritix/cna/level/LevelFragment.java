/*
 * Lists the levels of one level type as cards and starts study or test screens from them. On each
 * resume it forces loader 2 to read progress and hands the result to the presenter, which builds
 * the card models; these then go into a ProgressAdapter. A tap on a card or its footer goes to
 * presenter.startLevel, which may restart loader 3 or 6. Their results open the pager screen, or
 * build questions and open the test screen. The presenter's loading flag guards each screen start,
 * so a result that arrives while the flag is false opens nothing.
 */
package com.syritix.cna.level;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syritix.cna.cache.ProgressAdapter;
import com.syritix.cna.cache.ProgressCallback;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.ProgressItem;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;
import com.syritix.cna.test.ActivityTest;
import com.syritix.cna.test.Question;
import com.syritix.cna.viewpager.ActivityViewPager;

import java.util.Collections;
import java.util.List;

public class LevelFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, ProgressCallback {

    public LevelPresenter presenter;
    private RecyclerView recyclerView;
    private ProgressAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Stores levelType and mode in the arguments, so onCreate can read them back when the system
     * recreates the fragment.
     */
    public static Fragment newInstance(int levelType, int mode) {
        Bundle args = new Bundle();
        args.putInt("level_type", levelType);
        args.putInt("mode", mode);
        Fragment fragment = new LevelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With scrollDown true it moves one scroll step past the adapter's last position. With false
     * it jumps to the first open card, which is used right after the adapter is set.
     */
    private void scrollToPosition(boolean scrollDown) {
        if (adapter != null && recyclerView != null) {
            int position;
            int firstOpenPosition = adapter.findFirstOpenPosition();
            if (scrollDown) {
                position = getScrollDownPosition();
            } else {
                position = firstOpenPosition;
            }
            recyclerView.getLayoutManager().scrollToPosition(position);
        }
    }

    /**
     * Moves back by the configured step and clamps at 0; for example, last position 3 with step 5
     * gives -2, which becomes 0.
     */
    private void scrollUp() {
        int currentPosition = adapter.getLastPosition();
        int nextPosition = currentPosition - AppUtils.config.getScrollStep();
        AppUtils.logDebug("LevelFragment", "currentPosition " + currentPosition + ", nextPosition " + nextPosition);
        if (nextPosition < 0) {
            nextPosition = 0;
        }
        recyclerView.getLayoutManager().scrollToPosition(nextPosition);
    }

    /**
     * Clamps to the last card index; with 10 cards, last position 8 and step 5, the target 13
     * becomes 9. It needs levelWords to be non-null, which onClick checks before calling.
     */
    private int getScrollDownPosition() {
        int currentPosition = adapter.getLastPosition();
        int nextPosition = currentPosition + AppUtils.config.getScrollStep();
        AppUtils.logDebug("LevelFragment", "currentPosition " + currentPosition + ", nextPosition " + nextPosition);
        if (nextPosition >= presenter.getLevelWords().size()) {
            nextPosition = presenter.getLevelWords().size() - 1;
        }
        return nextPosition;
    }

    private boolean isEmptyList(List<WordItem> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Runs only once the view exists. presenter.loadData must already have built the card list, as
     * handleLoadResult ensures.
     */
    private void setupAdapter() {
        if (recyclerView != null) {
            adapter = new ProgressAdapter(this, presenter.getLevelWords(), presenter.getMode());
            recyclerView.setAdapter(adapter);
            scrollToPosition(false);
        }
    }

    @Override
    public int getProgressValue(ProgressHolder holder) {
        // Mode 0 shows the completed count as progress; other modes show the holder's max score.
        return presenter.getMode() == 0 ? holder.getCompleted() : holder.getMaxScore();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress(int titleResId) {
        // The dialog is created once and reused; a title id of -1 keeps the current title.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
        }
        if (titleResId != -1) {
            progressDialog.setTitle(titleResId);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onItemOpen(int position, ProgressItem model) {
        presenter.startLevel(model, false, this);
    }

    /**
     * Loader 2 feeds progress to the presenter, rebuilds the cards and sets a new adapter. Loader
     * 3 opens the pager with the words. Loader 6 turns the words into questions and opens the
     * test. Empty word lists and null data are only logged. The dialog is hidden in every case,
     * including ids that are not handled here.
     */
    public void handleLoadResult(Loader<LevelAsyncLoader.LevelData> loader, LevelAsyncLoader.LevelData data) {
        if (data != null) {
            switch (loader.getId()) {
                case 2:
                    presenter.setProgress(data.getProgress());
                    presenter.loadData();
                    setupAdapter();
                    break;
                case 3:
                    if (data.getTestWords() == null || data.getTestWords().size() <= 0) {
                        AppUtils.logError(new NullPointerException(), "LevelFragment", "onLoadFinished, data.getCNAHolderList is null, LOADER_ID_GET_WORDS, mode " + presenter.getMode());
                        break;
                    }
                    startPagerActivity(data.getTestWords());
                    break;
                case 6:
                    if (data.getTestWords() == null || data.getTestWords().size() <= 0) {
                        AppUtils.logError(new NullPointerException(), "LevelFragment", "onLoadFinished, data.getCNAHolderList is null, LOADER_ID_GET_TEST_WORDS, mode " + presenter.getMode());
                    } else {
                        startTestActivity(AppUtils.buildTestQuestions(data.getTestWords(), getContext()));
                    }
                    break;
            }
        } else {
            AppUtils.logError(new NullPointerException(), "LevelFragment", "onLoadFinished, data is null, loader.getId() " + loader.getId() + ", mode " + presenter.getMode());
        }
        hideProgress();
    }

    /**
     * Footer rules: a closed level reads locked. An open level with nothing completed says start
     * in mode 0 and locked in other modes. A level whose test is done says mastered. Partial
     * progress says continue in mode 0 and locked otherwise. A completed level offers the test,
     * worded as the last test on the final card, where the 1-based position equals maxCount.
     */
    @Override
    public void onProgressUpdate(ProgressHolder holder, ProgressItem model, int position, int maxCount) {
        String footerText = "";
        if (holder.isLevelOpen()) {
            if (holder.getCompleted() != 0) {
                if (holder.isTestDone()) {
                    footerText = getString(R.string.footer_text_mastered);
                } else if (!holder.isCompleted()) {
                    if (!holder.isTestDone()) {
                        int textResId;
                        if (presenter.getMode() == 0) {
                            textResId = R.string.footer_text_continue;
                        } else {
                            textResId = R.string.text_locked;
                        }
                        footerText = getString(textResId);
                    } else {
                        return;
                    }
                } else if (position == maxCount) {
                    footerText = getString(R.string.take_last_test);
                } else {
                    footerText = getString(R.string.take_test);
                }
            } else {
                int textResId;
                if (presenter.getMode() == 0) {
                    textResId = R.string.footer_text_start;
                } else {
                    textResId = R.string.text_locked;
                }
                footerText = getString(textResId);
            }
        } else {
            footerText = getString(R.string.text_locked);
        }

        model.setFooterText(footerText);
    }

    /**
     * Acts only while a start is pending, and the event is sent before the checks. It needs the
     * selected level's holder and a non-empty word list; otherwise it logs and returns. Clearing
     * loading afterwards stops a repeated result from opening the screen again.
     */
    public void startPagerActivity(List<WordItem> data) {
        if (presenter.isLoading()) {
            AppUtils.sendToHome(R.string.firebase_event_level_cta, "LevelFragment", getActivity());
            if (presenter.getCurrentLevel() == null || isEmptyList(data)) {
                AppUtils.logError(new NullPointerException(), "LevelFragment", "Exception in startPagerActivity getActivityTestIntent " + (isEmptyList(data) ? "CNAHolders is null" : "getProgressHolder is null"));
                return;
            }
            startActivity(ActivityViewPager.createIntent(getContext(), presenter.getLevel(), presenter.getSelectedLevel(), 0,
                    presenter.getCurrentLevel().getId(), presenter.getCurrentLevel().getMaxScore(), presenter.getCurrentLevel().getCompleted(),
                    presenter.getCurrentLevel().isTestDone(), data, null));
            getActivity().overridePendingTransition(R.anim.activity_on_from_right, R.anim.activity_fade_out);
            presenter.setLoading(false);
        }
    }

    @Override
    public void onFooterClick(int position, ProgressItem model) {
        presenter.startLevel(model, true, this);
    }

    /**
     * Needs a pending start and at least one question; the questions are shuffled in place first.
     * Mode 0 and mode 3 each send their own event, and other modes send none. In any other case a
     * retry toast appears and the case is logged.
     */
    public void startTestActivity(List<Question> qaHolders) {
        if (presenter.isLoading() && qaHolders != null && qaHolders.size() > 0) {
            if (presenter.getMode() == 0) {
                AppUtils.sendToHome(R.string.firebase_event_level_cta_test, "LevelFragment", getActivity());
            } else if (presenter.getMode() == 3) {
                AppUtils.sendToHome(R.string.firebase_event_test_cta_level_select, "LevelFragment_ModeTest", getActivity());
            }
            Collections.shuffle(qaHolders);
            startActivity(ActivityTest.createIntent(getContext(), presenter.getLevel(), presenter.getSelectedLevel(),
                    presenter.getCurrentLevel().getId(), presenter.getCurrentLevel().getMaxScore(), qaHolders));
            getActivity().overridePendingTransition(R.anim.activity_on_from_right, R.anim.activity_fade_out);
            presenter.setLoading(false);
            return;
        }
        AppUtils.showToast(getContext(), getString(R.string.ops_try_again));
        AppUtils.logError(new NullPointerException(), "LevelFragment", "startTestActivity, qaHoldersList is null, mode " + presenter.getMode());
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the list and adapter exist. Scrolling down also waits for the
        // presenter's card list, because getScrollDownPosition reads its size.
        if (recyclerView != null && adapter != null) {
            if (v.getId() == R.id.scrollUp) {
                scrollUp();
            } else {
                if (v.getId() != R.id.scrollDown) {
                    return;
                }
                if (presenter.getLevelWords() != null) {
                    scrollToPosition(true);
                    return;
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stay 0 when neither bundle holds level_type.
        int mode = 0;
        int levelType = 0;
        Bundle args = getArguments();
        if (args != null && args.containsKey("level_type")) {
            levelType = args.getInt("level_type");
            mode = args.getInt("mode");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("level_type")) {
            levelType = savedInstanceState.getInt("level_type");
            mode = args.getInt("mode");
        }
        // A new component and a new presenter are built on each onCreate, so presenter state does
        // not outlive this fragment instance.
        DaggerLevelComponent.builder()
                .module(new LevelModule(this, levelType, mode))
                .build()
                .inject(this);
    }

    @Override
    public Loader<LevelAsyncLoader.LevelData> onCreateLoader(int id, Bundle args) {
        // Loader 2 needs no presenter values and passes -1 for level, selected level and mode.
        // Loaders 3 and 6 copy those values from the presenter, whose selectedLevel was just set
        // by startLevel.
        switch (id) {
            case 2:
                return new LevelAsyncLoader(getContext(), AppUtils.getDatabase(getContext()), -1, -1, -1);
            case 3:
            case 6:
                return new LevelAsyncLoader(getContext(), AppUtils.getDatabase(getContext()), presenter.getLevel(), presenter.getSelectedLevel(), presenter.getMode());
            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        // The dialog opens before any data exists and closes when handleLoadResult receives the
        // first load result.
        showProgress(R.string.progress_title_setup);
        ((RelativeLayout) view.findViewById(R.id.scroll_list_floating_button)).setVisibility(View.VISIBLE);
        FloatingActionButton scrollUp = view.findViewById(R.id.scrollUp);
        FloatingActionButton scrollDown = view.findViewById(R.id.scrollDown);
        recyclerView = view.findViewById(R.id.recyclerView);
        scrollUp.setOnClickListener(this);
        scrollDown.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LevelAsyncLoader.LevelData) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader 2, and forceLoad reloads it anyway, so progress and
        // cards are rebuilt on every resume.
        getLoaderManager().initLoader(2, null, this).forceLoad();
    }

    @Override
    public void onDestroy() {
        // The dialog's window belongs to this activity, so it goes with it.
        hideProgress();
        super.onDestroy();
    }
}
