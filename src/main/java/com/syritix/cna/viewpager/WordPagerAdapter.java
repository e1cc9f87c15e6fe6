/*
 * Supplies the pages of an Android ViewPager. Each page shows one word item: its question, its
 * answer and, when it adds something, an explanation, along with speak and favorite buttons. In
 * mode 0, unless test cards are turned off, one extra page is added after the words that asks
 * whether to take a test. The constructor builds the bold labels once. instantiateItem inflates
 * and binds each page, and button clicks are passed to the WordActionListener.
 */
package com.syritix.cna.viewpager;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;

import java.util.List;

/**
 * The adapter is also the click listener, but only for the two buttons on the test card.
 */
public class WordPagerAdapter extends PagerAdapter implements View.OnClickListener{

    private WordActionListener callback;
    private List<WordItem> words;
    private LayoutInflater inflater;
    /**
     * Only mode 0 turns on the extra test card; every other value shows just the words.
     */
    private int mode;
    private boolean noTestCard;
    private String questionLabel;
    private String answerLabel;
    private String explanationLabel;


    /**
     * The list reference is kept, not copied, so later changes to it show up in getCount on the
     * next refresh.
     */
    public WordPagerAdapter(WordActionListener callback, List words, int mode, boolean noTestCard){
        this.callback = callback;
        this.words = words;
        this.mode = mode;
        this.noTestCard=noTestCard;
        inflater = LayoutInflater.from(callback.getContext());
        // The labels are wrapped in b tags so that fromHtmlCompat renders them in bold ahead of
        // each value.
        this.questionLabel="<b>" + callback.getContext().getString(R.string.dictionary_question) + "</b>";
        this.answerLabel="<b>" + callback.getContext().getString(R.string.dictionary_answer) + "</b>";
        this.explanationLabel="<b>" + callback.getContext().getString(R.string.dictionary_explanation) + "</b>";
    }



    /**
     * Any exception while binding is logged and swallowed, so a page can be left partly filled.
     */
    private void bindView(ViewGroup viewGroup, WordItem item){
        try {
            TextView question = viewGroup.findViewById(R.id.question);
            TextView answer = viewGroup.findViewById(R.id.answer);
            TextView explanation = viewGroup.findViewById(R.id.explanation);

            FloatingActionButton fabSpeak = viewGroup.findViewById(R.id.fabSpeak);
            FloatingActionButton fabHeart = viewGroup.findViewById(R.id.fabHeart);

            // A heart value of 0 shows the un_favorite icon; any other value shows favorite.
            if(item.getHeart()==0) {
                fabHeart.setImageResource(R.drawable.un_favorite);
            }else{
                fabHeart.setImageResource(R.drawable.favorite);
            }

            fabSpeak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onSpeak(item);
                }
            });

            fabHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onFavorite(item);
                    // The icon is read again after onFavorite so it matches whatever heart value
                    // the callback set on this same item.
                    if(item.getHeart()==0){
                        fabHeart.setImageResource(R.drawable.un_favorite);
                    }else{
                        fabHeart.setImageResource(R.drawable.favorite);
                    }
                }
            });


            question.setText(AppUtils.fromHtmlCompat(this.questionLabel.concat(item.getWord())));

            answer.setText(AppUtils.fromHtmlCompat(this.answerLabel.concat(item.getPronunciation())));
            // no explanation is shown when the example just repeats the pronunciation
            if (item.getPronunciation().equalsIgnoreCase(item.getExample())) {
                explanation.setVisibility(View.GONE);
            } else {
                explanation.setText(AppUtils.fromHtmlCompat(this.explanationLabel.concat(item.getExample())));
                explanation.setVisibility(View.VISIBLE);

            }
        }catch(Exception e){
            AppUtils.logError(e, "WordPagerAdapter", "exception in bind");
        }

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // mode 0 shows an extra "take test" card at the end
        if(this.mode == 0 && !this.noTestCard) return this.words.size() +1;
        return this.words.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so
        // changes to the list or hearts always show.
        return POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if(inflater==null) inflater = LayoutInflater.from(callback.getContext());
        AppUtils.logDebug("WordPagerAdapter", "instantiateItem position " + position + ", size "+ this.words.size());

        // Only the extra page has a position equal to words.size(); all word pages are 0 to
        // size-1.
        if(this.mode == 0  && position == this.words.size() && !this.noTestCard ) {
            AppUtils.logDebug("WordPagerAdapter", "instantiateItem take test " + position);
            view = inflater.inflate(R.layout.take_test_card, container, false);
            view.findViewById(R.id.takeTestYes).setOnClickListener(this);
            view.findViewById(R.id.takeTestNo).setOnClickListener(this);
            ImageView thumbUp = view.findViewById(R.id.thumb_up);
            thumbUp.setVisibility(View.VISIBLE);
            thumbUp.setImageResource(R.drawable.thumb_up);

        } else {
            view = inflater.inflate(R.layout.layout_viewpager, container, false);
            WordItem word = null;
            // A position past the end of the list leaves word null, and the layout stays unbound.
            if (this.words != null && this.words.size() > position) {
                word = this.words.get(position);
            }

            // Items with empty word text also get the blank layout instead of being bound.
            if (word != null && !TextUtils.isEmpty(word.getWord())) {
                bindView((ViewGroup) view, this.words.get(position));
            } else {
                AppUtils.logDebug("WordPagerAdapter", "cnaHolder is null");
            }

        }
        // The view itself is the page key: isViewFromObject compares by identity, and destroyItem
        // removes that same view.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onClick(View view) {

        if(this.callback == null) return;

        // Clicks from any other view id are ignored.
        switch(view.getId()){
            case R.id.takeTestYes:
                this.callback.onTakeTest(); break;
            case R.id.takeTestNo:
                this.callback.onSkipTest(); break;

        }

    }

}
