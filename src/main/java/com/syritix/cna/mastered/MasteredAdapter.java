/*
 * Shows a list of ProgressItem entries as cards in a RecyclerView and forwards taps to a
 * CardListener. The adapter keeps the caller's list itself, so row count, view types and click
 * lookups all read that same list. The listener also supplies the activity used for inflating and
 * tinting. onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, which
 * act only on view type 2, the type the fragment gives every populated item.
 */
package com.syritix.cna.mastered;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.ProgressItem;
import com.syritix.cna.practice.R;

import java.util.List;

public class MasteredAdapter extends RecyclerView.Adapter {

    private CardListener listener;

    private LayoutInflater inflater;

    /**
     * The caller's list, held by reference; click positions index straight into it.
     */
    private List<ProgressItem> items;

    public MasteredAdapter(CardListener listener, List<ProgressItem> items) {
        this.listener = listener;
        inflater = LayoutInflater.from(listener.getActivity());
        this.items = items;

    }

    /**
     * Create a new {@link RecyclerView.ViewHolder}
     * of the appropriate view type
     *
     * @param parent The root view
     * @param type   The type of view
     */
    public CardHolder createHolder(ViewGroup parent, int type) {
        CardHolder holder = null;
        // Only view type 2 gets the card layout; for any other type this returns null.
        if (type == 2) {
            holder = new CardHolder(inflater.inflate(R.layout.layout_card, parent, false));
        }
        return holder;
    }

    /**
     * Bind the data to the view holder
     *
     * @param holder      The view holder
     * @param modelPosition The current position in the adapter
     */
    public void bindHolder(CardHolder holder, int modelPosition) {
        ProgressItem model = items.get(modelPosition);
        // Same type check as createHolder, so only items of type 2 are bound.
        if (model.getType() == 2) {
            holder.bindItem(model);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type field becomes the view type that createHolder switches on.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever builds CardHolder.
        bindHolder((CardHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View itemView;

        public CardHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            // Click handling and progress bar styling are set once per holder here rather than on
            // every bind, since holders are reused across rows.
            View rootView = itemView.findViewById(R.id.fragmentRelativeLayout);
            rootView.setOnClickListener(this);

            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            AppUtils.styleProgressBar(listener.getActivity(), progressBar);

        }


        public void bindItem(ProgressItem item) {

            // Any exception while binding is logged through AppUtils and swallowed, so a bad item
            // leaves its row partly filled instead of stopping the list.
            try {

                TextView tvFooter = (TextView) itemView.findViewById(R.id.footer);

                // Footer state follows progress: with max 50, progress 5 hides it, 30 shows it in
                // red and 50 shows it in green; its tap listener is attached only once progress
                // reaches 10.
                if (item.getProgress() < 10) {
                    tvFooter.setVisibility(View.GONE);
                } else if (item.getProgress() < item.getMax()) {
                    tvFooter.setVisibility(View.VISIBLE);
                    tvFooter.setText(item.getFooterText());
                    tvFooter.setOnClickListener(this);
                    int color = AppUtils.getColorCompat(listener.getActivity(), R.color.colorRed);
                    tvFooter.setTextColor(color);
                } else if (item.getProgress() == item.getMax()) {
                    tvFooter.setVisibility(View.VISIBLE);
                    tvFooter.setText(item.getFooterText());
                    tvFooter.setOnClickListener(this);
                    int color = AppUtils.getColorCompat(listener.getActivity(), R.color.colorGreen);
                    tvFooter.setTextColor(color);
                }

                View tvRecommended = itemView.findViewById(R.id.recommendedFor);
                // Hidden on every bind, so this list never shows the recommendation line.
                tvRecommended.setVisibility(View.GONE);

                TextView tvTitle = (TextView) itemView.findViewById(R.id.title);
                tvTitle.setText(item.getTitle());

                TextView tvSubTitle = (TextView) itemView.findViewById(R.id.subTitle);
                tvSubTitle.setText(item.getSubtitle());

                ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                // The max is set first, so the progress is not clamped to a recycled holder's max.
                progressBar.setMax(item.getMax());
                progressBar.setProgress(item.getProgress());

            } catch (Exception e) {
                AppUtils.logError(e, "MasteredAdapter", "Exception in bind ");
                AppUtils.logErrorMessage("MasteredAdapter", e.getMessage());
            }

        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time rather than stored at bind time, so it matches the
            // row's current place in the list.
            int position = getAdapterPosition();
            ProgressItem item = items.get(position);
            // Only the card root and the footer register this holder as their listener; any other
            // id is ignored.
            switch (v.getId()) {
                case R.id.fragmentRelativeLayout:
                    listener.onCardClicked(position,item);
                    break;
                case R.id.footer:
                    listener.onFooterClicked(position,item);
                    break;
            }
        }
    }
}
