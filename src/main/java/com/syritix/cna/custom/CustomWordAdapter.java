/*
 * Binds the fragment's word list to card rows that show each item's word and example, and forwards
 * taps to the WordItemListener with the row's current position. A row is removed either at once
 * through removeItem, or marked pending by scheduleRemoval and removed 3000 ms later on the
 * handler. isPending lets the swipe callback block a second swipe on a marked row. Because the
 * list instance belongs to the fragment, removals here change the fragment's list too.
 */
package com.syritix.cna.custom;

import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomWordAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private WordItemListener listener;
    private List<WordItem> words;
    /**
     * Items marked pending removal. Lookups use contains, so they depend on WordItem equality.
     */
    private List selected;
    private LayoutInflater inflater;
    private boolean swipeEnabled;
    HashMap<String, Runnable> pendingRemovals = new HashMap<>();
    /**
     * Bound to the looper of the thread that builds the adapter, which is the main thread when
     * showList creates it.
     */
    private Handler handler = new Handler(); // handler for running delayed runnables

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * Marks the item and rebinds its row, then removes it after 3000 ms. Calling this again for an
     * item that is already marked does nothing.
     */
    public void scheduleRemoval(int position) {
        final WordItem item = words.get(position);
        if(!(selected.contains(item))) {
            // mark as pending removal
            selected.add(item);
            notifyItemChanged(position);

            Runnable pendingRemovalRunnable = new Runnable() {
                @Override
                public void run() {
                    // Looks the position up again when the delay ends, because earlier removals
                    // may have shifted the item. An item that another call removed meanwhile is
                    // left alone.
                    if (words.contains(item)) {
                        removeItem(words.indexOf(item));
                    }
                }
            };
            handler.postDelayed(pendingRemovalRunnable, 3000);
            pendingRemovals.put(item.getWord(), pendingRemovalRunnable);
        }
    }

    /**
     * Drops the item from the pending set and from the list, then returns it so the caller can
     * store the change. The position must be valid, or get throws.
     */
    public WordItem removeItem(int position) {
        final WordItem item = words.get(position);
        if(selected.contains(item)) {
            selected.remove(item);
        }
        if(words.contains(item)) {
            words.remove(position);
            notifyItemRemoved(position);
        }
        return item;
    }

    public boolean isPending(int position) {
        final WordItem item = words.get(position);
        return selected.contains(item);
    }

    public CustomWordAdapter(WordItemListener listener, List words) {
        this.listener = listener;
        // Rows are inflated with the listener's context, which for the fragment is its own
        // context.
        inflater = LayoutInflater.from(listener.getContext());
        this.words = words;
        this.selected = new ArrayList();
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                inflater.inflate(R.layout.layout_custom_adapter, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WordItem wordItem = words.get(position);
        WordViewHolder viewHolder = (WordViewHolder) holder;
        viewHolder.bind(wordItem);
    }

    class WordViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView word;
        TextView meaning;
        TextView level;
        CardView card;

        public WordViewHolder(View itemView) {
            super(itemView);
            card = (CardView)itemView.findViewById(R.id.customCardView);
            word = (TextView)itemView.findViewById(R.id.customWord);
            meaning = (TextView)itemView.findViewById(R.id.customMeaning);
            level = (TextView)itemView.findViewById(R.id.levelTypeText);
            card.setOnClickListener(this);
        }

        public void bind(WordItem item) {
            word.setText(item.getWord());
            meaning.setText(item.getExample());
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index, which the fragment passes on to
            // the viewer.
            int pos = getAdapterPosition();
            listener.onItemClick(pos);
        }
    }
}
