/*
 * Callbacks the card adapter uses to report card and footer taps and to obtain the host activity.
 */
package com.syritix.cna.mastered;

import android.support.v4.app.FragmentActivity;

import com.syritix.cna.cache.ProgressItem;

public interface CardListener {

    void onCardClicked(int position, ProgressItem item) ;

    void onFooterClicked(int position, ProgressItem item) ;

    FragmentActivity getActivity();


}
