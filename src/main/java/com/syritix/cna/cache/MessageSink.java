/*
 * Lets a component show a text message and ask its host to refresh.
 */
package com.syritix.cna.cache;

public interface MessageSink {
    void showMessage(String message);

    void onRefresh();
}
