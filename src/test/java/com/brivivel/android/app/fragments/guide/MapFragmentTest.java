/*
 * Opens the map feature inside the event and checks two states. The first shows every group, with
 * a summary line and a visible filter menu item. The second comes after one group is picked in the
 * filter, and shows only that group with the filter item hidden.
 */
package com.brivivel.android.app.fragments.guide;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListView;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class MapFragmentTest extends AppTestBase {

    static boolean filterShown(MainActivity a) {
        // onPrepareOptionsMenu is run again so that the item's visibility matches the fragment now
        // shown, not the state when the menu was made.
        Menu menu = shadowOf(a).getOptionsMenu();
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_filter).isVisible();
    }

    @Test
    public void mapShowsAllGroupsThenTheChosenOnes() {
        MainActivity a = start(APP, EVENT);
        a.switchContent(MapFragment.newInstance("f-map", "Map"));
        idleUntil(() -> shows(content(a), "Hall A"));
        assertEquals("Venue map", a.getSupportActionBar().getTitle());
        // With no filter, the summary counts places and groups: here 2 of each.
        assertTrue(shows(content(a), "Cafe") && shows(content(a), "2 places in 2 groups"));
        assertTrue(filterShown(a));

        // The filter item is handled by the map fragment itself, so it is dispatched to the
        // fragment in the content frame.
        a.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        idleUntil(() -> shows(content(a), "Rooms"));
        ListView groups = (ListView) a.findViewById(R.id.list);
        // Only the first group is chosen before pressing show.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        a.findViewById(R.id.show_button).performClick();
        idleUntil(() -> shows(content(a), "Hall A"));
        assertEquals("Venue map", a.getSupportActionBar().getTitle());
        // With a chosen group, neither the other group's place nor the summary line is shown.
        assertFalse(shows(content(a), "Cafe") || shows(content(a), "places in"));
        assertFalse(filterShown(a));
    }
}
