/*
 * Shows ProgressItem entries as RecyclerView cards and passes card taps to a ProgressCallback.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindViewHolder, which act
 * only on view type 2, the type getItemViewType reads from each item. Each ProgressViewHolder
 * fills its card from its item and the adapter's mode, and reports footer and card taps with its
 * current position. The adapter and its holders share the items list, the mode and the last bound
 * position.
 */
package com.syritix.cna.cache;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syritix.cna.practice.R;

import java.util.List;

public class ProgressAdapter
        extends RecyclerView.Adapter {


    /**
     * The caller's list itself, not a copy; holders index into it by position.
     */
    private List<ProgressItem> items;
    private ProgressCallback listener;
    private LayoutInflater inflater;
    /**
     * Only 0 changes behavior: it enables the red take-test footer and the recommended label.
     */
    private int mode;
    /**
     * Position of the most recent bind; -1 before any bind.
     */
    private int lastPosition = -1;

    public ProgressAdapter(ProgressCallback listener,
                           List<ProgressItem> items, int mode) {
        this.listener = listener;
        // The activity must exist at construction; this one inflater serves every card.
        inflater = LayoutInflater.from(listener.getActivity());
        this.items = items;
        this.mode = mode;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public ProgressViewHolder createHolder(ViewGroup parent, int viewType) {

        ProgressViewHolder holder = null;
        // Any viewType other than 2 inflates nothing, and null is returned.
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.layout_card, parent, false);
            holder = new ProgressViewHolder(view);
        }
        return holder;

    }

    public void bindViewHolder(ProgressViewHolder holder, int position) {
        // Set before the type check, so positions of non-card items count as well.
        lastPosition = position;
        ProgressItem item = items.get(position);
        if (item.getType() == 2) {
            holder.bind(item);
        }
    }

    /**
     * Index of the first item that is unlocked and open; e.g. for [locked+open, unlocked+closed,
     * unlocked+open] it returns 2. A null list or no match falls back to the last bound position,
     * which is -1 before any bind.
     */
    public int findFirstOpenPosition() {
        if (items != null) {
            int counter = 0;
            for (ProgressItem item : items) {
                if (!item.isLocked() && item.isOpen()) {
                    return counter;
                }
                counter++;
            }
        }
        return lastPosition;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        View itemView;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The holder handles taps on both the footer and the whole card; onClick tells them
            // apart by view id.
            itemView.findViewById(R.id.footer)
                    .setOnClickListener(this);
            itemView.findViewById(R.id.fragmentRelativeLayout)
                    .setOnClickListener(this);
            ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.progressBar);

            AppUtils.styleProgressBar(listener.getActivity(), pb);

        }

        /**
         * In mode 0 the take-test text is red and the mastered text green; in other modes only the
         * mastered text is green; any other text uses the secondary color. Matching compares with
         * localized strings, and a null footer text throws at equals, which bind catches and logs.
         */
        private void bindFooter(ProgressItem item) {

            TextView footer = (TextView) itemView.findViewById(R.id.footer);

            int color;

            if (mode == 0) {
                if (item.getFooterText().equals
                        (listener.getActivity().getString(R.string.take_test))) {
                    color = AppUtils.getColorCompat(listener.getActivity(),
                            R.color.colorRed);
                } else if (item.getFooterText().equals
                        (listener.getActivity().getString(R.string.level_mastered))) {
                    color = AppUtils.getColorCompat(listener.getActivity(), R.color.colorGreen);
                } else {
                    color = AppUtils.getColorCompat(listener.getActivity(),
                            R.color.secondary_text_color);
                }


            } else {
                if (item.getFooterText().equals
                        (listener.getActivity().getString(R.string.level_mastered))) {
                    color = AppUtils.getColorCompat(listener.getActivity(), R.color.colorGreen);
                } else {
                    color = AppUtils.getColorCompat(listener.getActivity(),
                            R.color.secondary_text_color);
                }
            }

            footer.setTextColor(color);


            footer.setText(item.getFooterText());

        }

        /**
         * The label shows only in mode 0 and only for the two home-item titles, each with its own
         * text; every other case sets GONE so a recycled card drops a label shown for an earlier
         * item.
         */
        private void bindRecommended(ProgressItem item) {
            TextView tv = (TextView) itemView.findViewById(R.id.recommendedFor);
            if (mode == 0) {
                if (item.getTitle().equals(listener.getActivity().getString(R.string.home_item1))) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(listener.getActivity().getString(R.string.basic_words_for));
                } else if (item.getTitle().equals
                        (listener.getActivity().getString(R.string.home_item2))) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(listener.getActivity().getString(R.string.intermediate_words_for));
                } else {
                    itemView.findViewById(R.id.recommendedFor).setVisibility(View.GONE);
                }
            } else {
                itemView.findViewById(R.id.recommendedFor).setVisibility(View.GONE);
            }


        }


        /**
         * An exception is logged and skips every remaining step, so part of the card can keep
         * values from an earlier item.
         */
        public void bind(ProgressItem item) {
            try {
                bindFooter(item);
                bindRecommended(item);
                // A finished item hides the bar, yet its max and progress are still set below.
                if (item.isFinished()) {
                    itemView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                } else {
                    itemView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                }
                TextView title = (TextView) itemView.findViewById(R.id.title);
                title.setText(item.getTitle());
                TextView subTitle = (TextView) itemView.findViewById(R.id.subTitle);
                subTitle.setText(item.getSubtitle());
                ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.progressBar);
                // The max is set first, so the progress is not clamped to a recycled holder's max.
                pb.setMax(item.getMax());
                pb.setProgress(item.getProgress());
            } catch (Exception e) {
                AppUtils.logError(e, "FragmentAdapter",
                        "Exception in bind ");
                AppUtils.logErrorMessage
                        ("FragmentAdapter", e.getMessage());
            }
        }

        @Override
        public void onClick(View view) {
            // Read at tap time so moves since binding are reflected; it is -1 (NO_POSITION) once
            // the holder is out of the adapter, and items.get then throws into the catch block.
            int position = this.getAdapterPosition();
            try {
                ProgressItem item = items.get(position);
                switch (view.getId()) {
                    case R.id.footer:
                        listener.onFooterClick(position, item);
                        break;
                    case R.id.fragmentRelativeLayout:
                        listener.onItemOpen(position, item);
                        break;
                }
            } catch (Exception e) {
                AppUtils.logError(e, "FragmentAdapter", "onClick " +
                        items.size() + ", position " + position);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Needs a non-null list, unlike findFirstOpenPosition.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ProgressViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
