/*
 * Builds and runs the navigation drawer: titles from a string array become NavItem rows shown in a
 * RecyclerView through NavDrawerAdapter. Taps on rows go to the DrawerCallback, which is also told
 * each time the toggle reports an open or close. The host must call setUp with its DrawerLayout
 * and Toolbar, and setCallback, before the drawer is used, because toggle events and row taps call
 * the callback directly. The sign-in row's title follows Firebase login state when the list is
 * built, and later changes go through the adapter's refresh.
 */
package com.syritix.cna;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {
    private static String TAG = "FragmentDrawer";
    /**
     * Shared by all instances and filled in onCreate; getDrawerItems reads it, so it only works
     * after onCreate has run.
     */
    private static String[] drawerTitles;
    private RecyclerView drawerList;
    private TextView versionText;
    private LinearLayout navHeader;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View containerView;
    private DrawerCallback callback;
    /**
     * Mirrors the drawer state last reported by the toggle's open and close callbacks, not by
     * asking the layout.
     */
    private boolean drawerOpen;
    private NavDrawerAdapter adapter;

    /**
     * Implemented by the host: onItemSelected gets the tapped row view and its position, and
     * onDrawerStateChanged runs after each open or close.
     */
    public interface DrawerCallback {
        void onItemSelected(View view, int pos);
        void onDrawerStateChanged();
    }

    /**
     * Receives tap and long-press reports from RecyclerTouchListener; the drawer's own listener
     * acts only on taps.
     */
    public interface ClickListener {
        public void onClick(View view, int position);
        public void onLongClick(View view, int position);
    }

    /**
     * Makes one NavItem per title in array order, so a row's position equals its index in the
     * array.
     */
    public List<NavItem> getDrawerItems() {
        List<NavItem> drawerItems = new ArrayList<>();
        String[] titles = drawerTitles;
        for (int i = 0; i < titles.length; i++) {
            NavItem navItem = new NavItem();
            String item = titles[i];
            navItem.setTitle(item);
            // Either sign-in title is replaced by the one for the current state: with a signed-in
            // Firebase user the row shows the log-out string, otherwise the sign-in string.
            if(item.equalsIgnoreCase(getContext().getString(R.string.drawer_item6)) ||
                    item.equalsIgnoreCase(getContext().getString(R.string.drawer_log_out))) {
                // setting title to user login status
                boolean loggedIn = FirebaseAuth.getInstance().getCurrentUser() != null;
                navItem.setTitle(loggedIn ? getContext().getString(R.string.drawer_log_out) : getContext().getString(R.string.drawer_item6));
            }
            drawerItems.add(navItem);
        }
        return drawerItems;
    }

    public void setDrawerVisibility(int visibility){
        if(drawerLayout != null){
            drawerLayout.setVisibility(visibility);
        }
    }
    /**
     * fragmentId must name this fragment's container in the activity, because a row tap closes the
     * drawer by that view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                setDrawerOpen(false);
                // Triggers a new options-menu pass so the activity can read isDrawerOpen again;
                // the opened handler does the same.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                setDrawerOpen(true);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Dims the toolbar as the drawer slides: offset 0 keeps alpha 1, half open gives
                // 0.75, fully open gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        this.drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so it runs after the layout has been processed, letting the toolbar
        // icon match the drawer's actual state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    public void applyHeaderColor(View view) {
        view.setBackgroundColor(AppUtils.getPrimaryColor(getActivity()));
    }

    public void setCallback(DrawerCallback callback) {
        this.callback = callback;
    }

    /**
     * Also notifies the callback, which must already be set; the toggle calls this on every open
     * and close.
     */
    public void setDrawerOpen(boolean drawerOpen) {
        this.drawerOpen = drawerOpen;
        callback.onDrawerStateChanged();
    }

    public boolean isDrawerOpen() {
        return drawerOpen;
    }

    /**
     * Opening and closing do nothing until setUp has supplied the layout.
     */
    public void openDrawer(){
        if (drawerLayout != null) {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    public void closeDrawer(){
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    public NavDrawerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerTitles = getActivity().getResources().getStringArray(R.array.drawer_array);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        versionText = (TextView) layout.findViewById(R.id.app_version);
        versionText.setText("V 2.0 - 2");

        drawerList = (RecyclerView) layout.findViewById(R.id.drawerList);
        navHeader = (LinearLayout) layout.findViewById(R.id.nav_header_container);
        applyHeaderColor(navHeader);

        // Items are built once here. A later login change has to go through the adapter's
        // refresh.
        adapter = new NavDrawerAdapter(getActivity(), getDrawerItems());

        drawerList.setAdapter(adapter);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A tap reports the row position to the callback first, then closes the drawer.
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new ClickListener() {
            @Override
            public void onClick(View view, int position) {
                callback.onItemSelected(view, position);
                drawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        return layout;
    }

    /**
     * Turns raw touches on the list into tap and long-press reports for the child under the
     * finger.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Touches that miss every row, or that are not the end of a tap, are left for the list
            // to handle; a tap is consumed once the click is reported.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onClick(child, rv.getChildPosition(child));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
