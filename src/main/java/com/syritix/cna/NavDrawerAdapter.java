/*
 * Shows the drawer's NavItem list in a RecyclerView, one nav_drawer_row per item, with an icon
 * picked by matching the item's title against string resources. The list is held by reference, so
 * refresh can rewrite the sign-in row's title in place and then redraw every row.
 */
package com.syritix.cna;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import java.util.List;

public class NavDrawerAdapter extends RecyclerView.Adapter {

    List<NavItem> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Position of the sign-in row that refresh rewrites; the list must hold more than this many
     * items.
     */
    private int signRowIndex = 5;

    public NavDrawerAdapter(Context context, List<NavItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = null;
        try {
            view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        }catch(Exception e){
            AppUtils.logError(e,"NavigationDrawerAdapter","onCreateViewHolder");
        }
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NavViewHolder holder = (NavViewHolder) viewHolder;
        holder.bind(items.get(i));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Binds the same way as onBindViewHolder, but takes the concrete holder type.
     */
    public void bindViewHolder(NavViewHolder holder, int position) {
        NavItem item = items.get(position);
        holder.bind(item);
    }

    /**
     * Logged in per AppUtils.isLoggedIn gives the log-out string, otherwise the sign-in string;
     * notifyDataSetChanged then rebinds all rows so the new title and its icon show.
     */
    public void refresh() {
        NavItem item = items.get(signRowIndex);
        AppUtils.logDebug("NavigationDrawerAdapter", "toggleSign " + item.getTitle());
        item.setTitle(AppUtils.isLoggedIn() ? context.getString(R.string.drawer_log_out):context.getString(R.string.drawer_item6));
        notifyDataSetChanged();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        public NavViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (ImageView) itemView.findViewById(R.id.nav_icon);
        }

        /**
         * Compares case-insensitively in order and returns the first match. Sign-in and log-out
         * titles share one icon, and any title that matches none gets the home icon.
         */
        private int iconForTitle(String title) {
            if (title.equalsIgnoreCase(context.getString(R.string.drawer_item1))) {
                return R.drawable.take_test;
            }else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item2))) {
                return R.drawable.favorite;
            } else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item4))) {
                return R.drawable.share;
            } else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item5))) {
                return R.drawable.rate_review;
            } else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item6)) || title.equalsIgnoreCase(context.getString(R.string.drawer_log_out))) { // Sign In
                return R.drawable.sign_in;
            } else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item7))) {
                return R.drawable.mastered;
            } else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item8))) {
                return R.drawable.settings;
            } else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item9))) {
                return R.drawable.feedback;
            } else if (title.equalsIgnoreCase(context.getString(R.string.drawer_item10))) {
                return R.drawable.exit;
            }
            return R.drawable.home;
        }

        /**
         * Visibility is set on both branches because holders are recycled: a row hidden once would
         * otherwise stay gone when reused for a visible item.
         */
        public void bind(NavItem item) {
            if (item.isHidden()) {
                titleView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);

                titleView.setText(item.getTitle());
                iconView.setImageResource(iconForTitle(item.getTitle()));
                // Tints every shown icon with the accent color.
                iconView.setColorFilter(AppUtils.getColorCompat(context,R.color.accent));
            }
        }
    }
}
