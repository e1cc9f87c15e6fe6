/*
 * Callbacks the word pager's host implements: speak or favourite a word, take or skip the test,
 * supply a Context.
 */
package com.syritix.cna.viewpager;

import android.content.Context;

import com.syritix.cna.cache.WordItem;

public interface WordActionListener {

    void onSpeak(WordItem item);

    void onFavorite(WordItem item);

    void onTakeTest();

    void onSkipTest();

    Context getContext();

}
