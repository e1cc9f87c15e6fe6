/*
 * Contract between the progress list and its host: the host supplies its activity and managers,
 * and receives item opens, footer clicks and progress updates with positions and items.
 */
package com.syritix.cna.cache;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;

public interface ProgressCallback {
    void showProgress(int titleResId);

    void onItemOpen(int position, ProgressItem item);

    void onProgressUpdate(ProgressHolder holder, ProgressItem item, int position, int rowCount);

    void onFooterClick(int position, ProgressItem item);

    FragmentActivity getActivity();

    FragmentManager getFragmentManager();

    LoaderManager getLoaderManager();

    int getProgressValue(ProgressHolder holder);
}
