/*
 * Shows a list of WordItem entries in one of several modes (1 favorites, 4 custom, 5 mastered,
 * going by the code's own checks), with an input card and add button in custom mode and a shuffle
 * button in the other modes. onCreate reads the list file named in the arguments on a background
 * thread, and loadWords passes the result to the main looper, where showList binds a
 * CustomWordAdapter or switches to the no-data state. Row taps come back through
 * WordItemListener.onItemClick. If the list was shuffled or the save button was tapped since the
 * last write, openItem first writes the list to a new file, so the viewer opens the tapped word in
 * the order the user sees. A left swipe either removes a row at once, with saveFavorite rewriting
 * the file, or schedules the removal in the adapter. The current file name and the input card's
 * visibility survive recreation through onSaveInstanceState.
 */
package com.syritix.cna.custom;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.cache.AlertDialogFragment;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;
import com.syritix.cna.viewpager.ActivityViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the click listener for the tutorial overlay, the save, clear and add buttons, as the
 * dialog listener, and as the adapter's WordItemListener, whose getContext is met by
 * Fragment.getContext.
 */
public class CustomFragment extends Fragment
        implements View.OnClickListener, AlertDialogFragment.AlertDialogListener, WordItemListener {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private TextInputLayout wordLayout;
    private TextInputLayout meaningLayout;
    private TextInputLayout exampleLayout;
    private TextView saveButton;
    private TextView clearButton;
    private TextView noDataText;
    private FloatingActionButton fab;
    private FloatingActionButton shuffleFab;
    private RelativeLayout tutorialLayout;
    private LinearLayout swipeTutorialLayout;
    /**
     * The adapter holds this same instance, so shuffles and removals made here or in the adapter
     * change what both see. It stays null until loadWords or setWords fills it.
     */
    private List<WordItem> words;
    private CardView inputCard;
    private AdView adView;
    /**
     * True while the input card covers the list. It is saved under "visible", so a recreated
     * custom-mode fragment reopens the card.
     */
    private boolean inputVisible;
    /**
     * Name of the file the viewer reads the list from. It starts as the argument and is replaced
     * by each writeListToFile result, so it follows the latest written order.
     */
    private String masteredWordFile;
    /**
     * Chooses behaviour: 1 favorites, 4 custom and 5 mastered, per the checks below. It is also
     * passed to the viewer and used as the request code for its result.
     */
    private int mode;
    /**
     * Set when the in-memory order may differ from masteredWordFile. The next row tap clears it
     * and writes a fresh file before opening.
     */
    private boolean shuffleRequested;

    /**
     * Packs mode and file name into the arguments, which onCreate reads back under the same keys.
     */
    public static Fragment newInstance(int mode, String masteredWordFile) {
        Fragment fragment = new CustomFragment();
        Bundle args = new Bundle();
        args.putString("mastered_word_file", masteredWordFile);
        AppUtils.logDebug("CustomFragment", "fileName " + masteredWordFile + ", mode " + mode);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the field's text trimmed, so leading or trailing spaces never reach the new item.
     */
    private String readInput(TextInputLayout layout) {
        return layout.getEditText().getText().toString().trim();
    }

    /**
     * Upper-cases the first character and lower-cases the rest, e.g. "aBLE" gives "Able". An empty
     * or null string gives "".
     */
    private String capitalize(String string) {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(string)) {
            sb.append(string.substring(0, 1).toUpperCase());
            sb.append(string.substring(1, string.length()).toLowerCase());
        }
        return sb.toString();
    }

    /**
     * In favorites mode the removed item is written back with heart 0. The list file is rewritten
     * so row taps open the right word. Once the list is empty, showList falls through to the
     * no-data state.
     */
    private void saveFavorite(WordItem item) {
        // favorites mode
        if(mode == 1) {
            item.setHeart(0);
            AppUtils.getDatabase(getContext()).updateStarWord(item);
        }
        masteredWordFile = AppUtils.writeListToFile("custom", getContext(), words);

        if(words.size() == 0) {
            showList();
        }
    }

    /**
     * Called from the worker thread in openItem. Posting an empty message to the main looper moves
     * hideProgress and the activity start back onto the UI thread.
     */
    private void openViewer(final String fileName, final int pos) {
        new Handler(getContext().getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                hideProgress();
                startViewPager(fileName, pos);
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Opens the viewer only while the home activity is visible and the list is loaded. The
     * position is passed one-based, so tapping the first row sends 1, and the mode doubles as the
     * request code.
     */
    private void startViewPager(String fileName, int pos) {
        if(isActivityReady() && words != null) {
            hideProgress();
            getActivity().startActivityForResult(
                    ActivityViewPager.createIntent(getContext(), 1, -1, mode, -1, -1, pos + 1, false, null, fileName),
                    mode);
        }
    }

    /**
     * Used in favorites and mastered modes, which take no input, so the add button is hidden along
     * with the card.
     */
    private void hideInputCard() {
        inputVisible = false;
        inputCard.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
    }

    /**
     * The card replaces the whole list area: the list, the no-data text and both buttons stay
     * hidden until showList runs again.
     */
    private void showInputCard() {
        inputVisible = true;
        inputCard.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        shuffleFab.setVisibility(View.GONE);
    }

    /**
     * Receives the list read on the background thread in onCreate. It switches to the main looper
     * before touching views or the shared field.
     */
    private void loadWords(final List list) {
        new Handler(getContext().getApplicationContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A list that setWords handed in meanwhile is newer than the file.
                if(words == null) {
                    words = list;
                }
                // When the home activity is not visible, the list is kept but not shown, and a
                // later showList call displays it.
                if(isActivityReady()) {
                    showList();
                    hideProgress();
                }
            }
        }.sendEmptyMessage(0);
    }

    /**
     * Reached when the list is null or empty. Mode 5 sends no event here, and only modes 1 and 4
     * are tracked.
     */
    private void showNoData() {
        // Events are sent only when AppUtils.config does not stop all tracking. The views
        // are switched to the no-data state either way.
        if(!AppUtils.config.isStopAllTracking()) {
            int resId = 0;
            String event = "";
            if(mode == 1) {
                resId = R.string.firebase_event_fav_no_data;
                event = "CustomFragment_ModeFav";
                AppUtils.sendToHome(resId, event, getActivity());
            } else if(mode == 4) {
                resId = R.string.firebase_event_custom_no_data;
                event = "CustomFragment";
                AppUtils.sendToHome(resId, event, getActivity());
            }
        }
        recyclerView.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
        shuffleFab.setVisibility(View.GONE);
    }

    private void onSaveWord() {
    }

    /**
     * When shuffleRequested is set, the file no longer matches the shown order, so the list is
     * written on a worker thread and openViewer opens the new file. Otherwise the existing file is
     * opened at once.
     */
    private void openItem(final int position) {
        if(shuffleRequested) {
            shuffleRequested = false;
            showProgress();
            new Thread() {
                @Override
                public void run() {
                    // The returned name replaces masteredWordFile, so the next tap without a
                    // shuffle reuses this file.
                    masteredWordFile = AppUtils.writeListToFile("custom", getContext(), words);
                    openViewer(masteredWordFile, position);
                }
            }.start();
        } else {
            startViewPager(masteredWordFile, position);
        }
    }

    /**
     * Reads the three fields into a new WordItem: the word capitalized, the meaning stored as its
     * pronunciation and the example as its example.
     */
    private void saveNewWord() {
        String word = capitalize(readInput(wordLayout));
        String meaning = readInput(meaningLayout);
        String example = readInput(exampleLayout);

        WordItem item = new WordItem();
        item.setWord(word);
        item.setPronunciation(meaning);
        item.setExample(example);
    }

    private void clearInputs() {
        wordLayout.getEditText().setText("");
        meaningLayout.getEditText().setText("");
        exampleLayout.getEditText().setText("");
    }

    /**
     * Allows left swipes on rows but no drag moves, and paints a red strip with a white close icon
     * under the row as it slides.
     */
    private void attachSwipeHelper() {
        ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            Drawable background;
            Drawable deleteIcon;
            int iconMargin;
            boolean initialized;

            // The drawables and the margin are built on the first draw and then reused on every
            // later frame.
            private void prepare() {
                background = new ColorDrawable(Color.RED);
                deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_close);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                iconMargin = (int) getContext().getResources().getDimension(R.dimen.dimen_play_icon);
                initialized = true;
            }

            // While the adapter's swipe setting is on, a row already marked pending returns 0
            // directions, so it can't be swiped a second time.
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                CustomWordAdapter wordAdapter = (CustomWordAdapter) recyclerView.getAdapter();
                if (wordAdapter.isSwipeEnabled() && wordAdapter.isPending(position)) {
                    return 0;
                }

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dx, float dy, int actionState, boolean isCurrentlyActive) {
                try {
                    View itemview = viewHolder.itemView;
                    int itemHeight = itemview.getBottom() - itemview.getTop();
                    // In case of swipe undo
                    if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (!initialized) {
                        prepare();
                    }

                    // The red area runs from the row's right edge leftward by the swipe distance.
                    // dx is negative for a left swipe, so dx -120 on a row ending at 1080 fills
                    // 960 to 1080.
                    background.setBounds(itemview.getRight() + (int) dx, itemview.getTop(), itemview.getRight(), itemview.getBottom());
                    background.draw(c);
                    int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                    int intrinsicHeight = deleteIcon.getIntrinsicHeight();
                    // The icon sits iconMargin in from the right edge and is centred vertically.
                    // For example, a 200-high row at top 400 with a 48-high icon gets top 400 + 76
                    // = 476 and bottom 524.
                    int left = itemview.getRight() - iconMargin - intrinsicWidth;
                    int right = itemview.getRight() - iconMargin;
                    int top = itemview.getTop() + (itemHeight - intrinsicHeight) / 2;
                    int bottom = top + intrinsicHeight;
                    deleteIcon.setBounds(left, top, right, bottom);

                    deleteIcon.draw(c);

                    // The base call translates the row by dx after the background is drawn,
                    // uncovering the strip beneath it.
                    super.onChildDraw(c, recyclerView, viewHolder, dx, dy, actionState, isCurrentlyActive);

                } catch (Exception e) {
                    // A failure while drawing is logged and that frame's drawing stops, so nothing
                    // is thrown into the draw pass.
                    AppUtils.logError(e, "CustomFragment", "Exception onChildDraw " + e.getMessage());
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // When the adapter's swipe setting is on, the removal is delayed through
            // scheduleRemoval. Otherwise the row is removed now and saveFavorite writes the
            // shortened list.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int swipedPosition = viewHolder.getAdapterPosition();
                CustomWordAdapter adapter = (CustomWordAdapter) recyclerView.getAdapter();
                boolean undoOn = adapter.isSwipeEnabled();
                if (undoOn) {
                    adapter.scheduleRemoval(swipedPosition);
                } else {
                    saveFavorite(adapter.removeItem(swipedPosition));
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * While the item animator runs, this fills the gap between rows sliding down and rows sliding
     * up with red, so the swipe background stays red until the rows close the gap.
     */
    private void attachDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable background;
            boolean initialized;
            private void prepare() {
                background = new ColorDrawable(Color.RED);
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c,RecyclerView parent,RecyclerView.State state) {
                if(!initialized) {
                    prepare();
                }

                if (parent.getItemAnimator().isRunning()) {
                    int left = 0;
                    int right = parent.getWidth();
                    int top = 0;
                    int bottom = 0;

                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // Children are scanned in layout order. The last child with negative
                    // translation and the first with positive translation mark the edges of the
                    // gap.
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        }
                        else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }

                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = lastViewComingDown.getBottom();
                    }
                    else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                   // If no child is translated, top and bottom stay 0 and an empty rectangle is
                   // drawn.
                   background.setBounds(left, top, right, bottom);
                    background.draw(c);
                }
                super.onDraw(c, parent, state);
            }

        });
    }

    /**
     * True only when the host is ActivityHome and its isVisible flag is set. Any other host, or no
     * host, gives false.
     */
    private boolean isActivityReady() {
        Activity activity = getActivity();
        if (activity instanceof ActivityHome) {
            return ((ActivityHome)activity).isVisible;
        } else {
            return false;
        }
    }

    /**
     * Does nothing unless the host is a visible ActivityHome, and the same holds for hideProgress.
     */
    private void showProgress() {
        Activity activity = getActivity();
        if (activity instanceof ActivityHome) {
            if(((ActivityHome) activity).isVisible) {
                ((ActivityHome) activity).showProgressBar(R.string.progress_title_setup);
            }
        }
    }

    private void hideProgress() {
        Activity activity = getActivity();
        if (activity instanceof ActivityHome) {
            if (((ActivityHome) activity).isVisible) {
                ((ActivityHome) activity).hideProgressBar();
            }
        }
    }

    /**
     * Confirming the dialog builds the new word from the input fields. The position argument is
     * not used.
     */
    @Override
    public void onPositive(int pos) {
        saveNewWord();
    }

    @Override
    public void onNegative(int pos) {

    }

    @Override
    public void onWordPositive(int index) {

    }

    /**
     * Called from onCreateView, loadWords, setWords and saveFavorite. With a non-empty list and
     * the list view in place, it shows the rows, creating the adapter once and only notifying it
     * afterwards. In every other case it shows the no-data state.
     */
    public void showList() {
        if(recyclerView != null && words != null && words.size() > 0) {
            // custom mode
            if(mode == 4 && AppUtils.isFirstTimeSwipeDelTut(getContext())) {
                AppUtils.markSwipeDelTutShown(getContext());
                tutorialLayout.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.tut_swipe_left_delete);
                swipeTutorialLayout.startAnimation(anim);
            }
            recyclerView.setVisibility(View.VISIBLE);
            noDataText.setVisibility(View.GONE);
            // The adapter holds the same words list, so notifyDataSetChanged is enough after
            // setWords refills it.
            if(adapter == null) {
                adapter = new CustomWordAdapter(this, words);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // no swipe in mastered mode
            if(mode != 5) {
                attachSwipeHelper();
            }
            
            // Shuffling reorders the shared list in place. shuffleRequested makes the next tap
            // write the new order before the viewer opens.
            if(mode != 4) {
                shuffleFab.setVisibility(View.VISIBLE);
                shuffleFab.setImageResource(R.drawable.shuffle);
                shuffleFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.sendToHome(R.string.firebase_event_shuffle_cta, Integer.toString(mode), getActivity());
                        Collections.shuffle(words);
                        adapter.notifyDataSetChanged();
                        shuffleRequested = true;
                    }
                });
            }
            try {
                // Decoration required to add red canvas when item swipes
                attachDecoration();
            } catch (Exception e) {
                AppUtils.logError(e, "CustomFragment", "Exception setUpAnimationDecoratorHelper " + e.getMessage());
            }
        } else {
            showNoData();
        }

        // In custom mode the FAB is shown and the input card is hidden
        if(mode == 4) {
            fab.setVisibility(View.VISIBLE);
            inputCard.setVisibility(View.GONE);
            inputVisible = false;
        }
    }

    //  ------------------------------------------------------------------------------------------
    // API implementation
    //  ------------------------------------------------------------------------------------------

    public void setWords(List listWords) {
        // Clears and refills the existing list so the adapter keeps the same instance. A fragment
        // built with no words file gets its first list here.
        if(words == null) {
            // The list is then cleared and refilled rather than replaced, so an adapter built
            // earlier keeps seeing it.
            words = new ArrayList<>();
        }
        words.clear();
        if(listWords != null && listWords.size() > 0) {
            words.addAll(listWords);
            // The refilled list is written to a new file at once, so row taps open the words in
            // the same order.
            masteredWordFile = AppUtils.writeListToFile("custom", getContext(), words);
            showList();
        } else {
            showNoData();
        }
    }

    /**
     * Logs an event chosen by mode, with any mode other than 1 or 5 counted as custom. It then
     * opens the tapped row and sets a slide-in transition for the activity change.
     */
    @Override
    public void onItemClick(int pos) {
        int resId;
        String event;
        if (mode == 1) {
            resId = R.string.firebase_event_fav_cta;
            event = "CustomFragment_ModeFav";
        } else if(mode == 5){
            resId = R.string.firebase_event_mastered_cta;
            event = "CustomFragment_ModeMastered";
        } else {        // Custom CTA
            resId = R.string.firebase_event_custom_cta;
            event = "CustomFragment";
        }

        AppUtils.sendToHome(resId, event, getActivity());
        openItem(pos);
        getActivity().overridePendingTransition(R.anim.activity_on_from_right, R.anim.activity_fade_out);
    }

    /**
     * The IDs match the views registered in onCreateView: the tutorial overlay is registered in
     * every mode, the buttons only in custom mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tutDelete:
                if(!AppUtils.config.isStopAllTracking()) {
                    AppUtils.sendToHome(R.string.firebase_event_custom_hide_tut, "CustomFragment", getActivity());
                }

                tutorialLayout.setVisibility(View.GONE);
                break;

            case R.id.saveButton :
                onSaveWord();
                // Marks the file as stale, so the next row tap rewrites it before opening.
                shuffleRequested = true;

                break;
            case R.id.clearButton :
                AppUtils.sendToHome(R.string.firebase_event_custom_fab_clear, "CustomFragment", getActivity());
                clearInputs();
                break;
            case R.id.fabb :
                AppUtils.sendToHome(R.string.firebase_event_custom_fab, "CustomFragment", getActivity());
                // The tutorial overlay is hidden before the input card takes over the screen.
                tutorialLayout.setVisibility(View.GONE);
                showInputCard();
                break;
        }
    }

    /**
     * Starts loading the words as soon as the fragment is created, before any view exists.
     * loadWords delays the display until it is back on the main looper.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        mode = bundle.getInt("mode");
        if(bundle != null) {
            masteredWordFile = bundle.getString("mastered_word_file");
            // After a shuffle the saved state names the newer file.
            if(savedInstanceState != null) {
                masteredWordFile = savedInstanceState.getString("mastered_word_file", masteredWordFile);
            }

            // The progress bar shown here is hidden by loadWords once the list arrives.
            showProgress();
            new Thread() {
                @Override
                public void run() {
                    // The file is read on a plain thread, and loadWords posts the result back to
                    // the main thread.
                    loadWords(AppUtils.readListFromFile(masteredWordFile));
                }
            }.start();
        }
    }

    /**
     * Finds all views, then picks the screen by mode. Favorites and mastered show the list with no
     * input, while custom mode reopens the input card if it was open before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom, container, false);

        adView = (AdView) view.findViewById(R.id.ad_view_custom);
        inputCard = (CardView)view.findViewById(R.id.inputCardView);
        wordLayout = (TextInputLayout)view.findViewById(R.id.tilEnterWord);
        meaningLayout = (TextInputLayout)view.findViewById(R.id.tilEnterMeaning);
        exampleLayout = (TextInputLayout)view.findViewById(R.id.tilEnterExample);
        saveButton = (TextView)view.findViewById(R.id.saveButton);
        clearButton = (TextView)view.findViewById(R.id.clearButton);
        fab = (FloatingActionButton)view.findViewById(R.id.fabb);
        shuffleFab = (FloatingActionButton) view.findViewById(R.id.fab_random);

        tutorialLayout = (RelativeLayout)view.findViewById(R.id.tutDelete);
        tutorialLayout.setOnClickListener(this);
        swipeTutorialLayout = (LinearLayout)view.findViewById(R.id.tutSwipeRightLayout);

        noDataText = (TextView)view.findViewById(R.id.textNoData);

        recyclerView = (RecyclerView)view.findViewById(R.id.customRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Favorites and mastered modes have no input card
        if(mode == 1 || mode == 5) {
            hideInputCard();
            showList();
        } else {    // Load Custom word list
            saveButton.setOnClickListener(this);
            clearButton.setOnClickListener(this);
            fab.setOnClickListener(this);

            if(savedInstanceState != null) {
                // The saved flag overrides the field, so a rotation keeps the input card open.
                inputVisible = savedInstanceState.getBoolean("visible");
            }

            if(inputVisible) {
                showInputCard();
            } else {
                // Custom view
                showList();
            }
        }

        AppUtils.loadBannerAd(getContext(), adView);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The newest written file is saved here, and onCreate prefers it over the argument.
        outState.putString("mastered_word_file", masteredWordFile);
        outState.putBoolean("visible", inputVisible);
        outState.putInt("mode", mode);
    }
}
