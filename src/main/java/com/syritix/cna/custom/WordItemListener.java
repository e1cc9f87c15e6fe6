/*
 * Callback the adapter uses to report row taps and to get a Context for inflating rows.
 */
package com.syritix.cna.custom;

import android.content.Context;

public interface WordItemListener {
    void onItemClick(int pos);
    Context getContext();
}
