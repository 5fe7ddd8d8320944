/*
 * Runs a navigation drawer whose list shows four fixed entries and reports taps on them.
 * onCreateView builds the list with a touch listener that turns a tap into an onItemSelected call
 * on the registered DrawerItemListener and then closes the drawer. setUp ties the fragment to the
 * host's DrawerLayout and toolbar through an ActionBarDrawerToggle. A click uses the drawerView
 * and drawerLayout that setUp stores and the listener given to setDrawerItemListener, so both are
 * expected to have run before the user taps an entry.
 */
package torsazo.fastcharging.fastcharge.quickcharge.free.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import torsazo.fastcharging.fastcharge.quickcharge.free.R;
import torsazo.fastcharging.fastcharge.quickcharge.free.adapter.NavDrawerAdapter;
import torsazo.fastcharging.fastcharge.quickcharge.free.model.DrawerItem;

import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

public class FragmentDrawer extends Fragment {
    private static String TAG = "FragmentDrawer";

    private RecyclerView drawerList;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private static String[] menuTitles;
    private static ArrayList<DrawerItem> drawerItems;
    private ActionBarDrawerToggle drawerToggle;
    private AppEventsLogger analytics;
    private DrawerItemListener drawerItemListener;
    private NavDrawerAdapter drawerAdapter;

    /**
     * Builds a new list on each call and replaces the static field with it. The order here fixes
     * the positions handed to onItemSelected: rate is 0, share 1, more apps 2 and settings 3.
     */
    public static ArrayList<DrawerItem> getDrawerItems() {
        drawerItems = new ArrayList<>();
        drawerItems.add(new DrawerItem(R.drawable.ic_draw_rate, R.string.action_rate_app));
        drawerItems.add(new DrawerItem(R.drawable.ic_draw_share, R.string.action_share_app));
        drawerItems.add(new DrawerItem(R.drawable.ic_draw_more, R.string.action_more_app));
        drawerItems.add(new DrawerItem(R.drawable.ic_draw_settings, R.string.action_settings));
        return drawerItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        drawerList = (RecyclerView) layout.findViewById(R.id.drawerList);

        drawerAdapter = new NavDrawerAdapter(getActivity(), getDrawerItems());
        drawerList.setAdapter(drawerAdapter);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Taps are detected by intercepting touches on the list rather than through item views, so
        // the position passed on is the child's position in the RecyclerView.
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new RecyclerClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The host is notified before the drawer is closed; drawerView is the view that
                // setUp found.
                drawerItemListener.onItemSelected(view, position);
                drawerLayout.closeDrawer(drawerView);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        return layout;
    }

    /**
     * fragmentId is looked up in the host activity, not in this fragment's layout, to find the
     * view that closes on an item click.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 when closed to 1 when open, so the toolbar fades from
                // fully opaque to half. At 0.5 open, alpha is 1 - 0.25 = 0.75.
                toolbar.setAlpha(1 - slideOffset / 2);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted to run after the layout pass, so the toggle's indicator matches
        // whether the drawer is already open, for example after a restore.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AppEventsLogger.newLogger(getActivity());
    }

    public static interface RecyclerClickListener {
        public void onClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * Watches touches on the list without consuming them. The gesture detector decides whether a
     * stream of events is a tap or a long press, and the matching callback gets the child view
     * under the touch.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
        private RecyclerClickListener clickListener;

        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event of a single tap, which triggers onClick in onInterceptTouchEvent.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Events reach the detector only when a child lies under them, so touches over empty
            // space are never classified.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false leaves scrolling and other handling to the RecyclerView itself.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    public interface DrawerItemListener {
        public void onItemSelected(View view, int position);
    }

    public void setDrawerItemListener(DrawerItemListener drawerItemListener) {
        this.drawerItemListener = drawerItemListener;
    }
}
