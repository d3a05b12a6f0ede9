package com.brivivel.android.app.activities;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.base.BaseAppActivity;
import com.brivivel.android.app.fragments.EventsListFragment;
import com.brivivel.android.app.fragments.TimeLineFragment;
import com.brivivel.android.app.fragments.base.BaseFragment;
import com.brivivel.android.app.fragments.bookmarks.BookmarkEventFragment;
import com.brivivel.android.app.fragments.bookmarks.BookmarksFragment;
import com.brivivel.android.app.fragments.slidingmenu.LeftMenuFragment;
import com.brivivel.android.app.ui.Source;
import com.brivivel.android.app.utils.AppMetadataHelper;

/**
 * The launcher: the left menu in a drawer beside the content. It opens on the events list in multi
 * mode without an event, else on the timeline.
 */
public class MainActivity extends BaseAppActivity {

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.left_menu_frame, new LeftMenuFragment())
                    .commit();
            final boolean isSingle = getObjectGraph().get(AppMetadataHelper.class).isSingle();
            final BaseFragment first = !isSingle && getEventId() == null
                    ? EventsListFragment.newInstance()
                    : new TimeLineFragment();
            switchContent(first, false, false);
        }
    }

    @Override
    public void switchContent(BaseFragment fragment, Source source, boolean clearBackStack, boolean addToBackStack) {
        super.switchContent(fragment, source, clearBackStack, addToBackStack);
        if (source == Source.LEFT_MENU) {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.menu_bookmarks, Menu.NONE, "Bookmarks").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The bookmarked events of the app, or the bookmarks of this event.
        if (item.getItemId() == R.id.menu_bookmarks) {
            switchContent(getEventId() == null ? BookmarkEventFragment.newInstance()
                    : BookmarksFragment.newInstance(getAppId(), getEventId()));
            return true;
        }
        // The home button opens and closes the menu.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
