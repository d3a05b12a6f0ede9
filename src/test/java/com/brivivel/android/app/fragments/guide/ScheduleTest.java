/*
 * Runs the paged schedule against the stub event. The rows helper collects the list rows whose
 * text matches, and bookmark presses a row's toggle. One test switches between the full schedule
 * and the user's own schedule. There, only days with bookmarked sessions get pages, and removing
 * the last bookmark leaves an empty state. The other test uses the tracks filter, which lists
 * sessions by day for the chosen tracks and reloads when a bookmark changes.
 */
package com.brivivel.android.app.fragments.guide;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

public class ScheduleTest extends AppTestBase {

    /** The list rows that show the text, laid out first. */
    public static List<View> rows(View v, String text) {
        // Recursion goes depth first. A visible TextView whose whole text equals the argument adds
        // its row, and a visible group adds the matches of each child. Hidden subtrees are skipped
        // entirely.
        texts(v);
        List<View> found = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            // Climbs from the matching text to the list's direct child, which is the row view. A
            // match must therefore sit inside an AbsListView.
            while (!(v.getParent() instanceof AbsListView)) {
                v = (View) v.getParent();
            }
            found.add(v);
        } else if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                found.addAll(rows(((ViewGroup) v).getChildAt(i), text));
            }
        }
        return found;
    }

    private static void bookmark(View row) {
        row.findViewById(R.id.row_bookmark).performClick();
    }

    private MainActivity openSchedule() {
        MainActivity a = start(APP, EVENT);
        a.switchContent(SchedulePagerFragment.newInstance("f-schedule", "Schedule"));
        // The schedule counts as loaded once a session from the first day is visible.
        idleUntil(() -> shows(content(a), "Scaling events"));
        return a;
    }

    @Test
    public void pagerShowsFullOrMySchedule() {
        MainActivity a = openSchedule();
        String day = texts(content(a));
        // Each track heading comes before its sessions, and the tracks appear in order.
        assertTrue(day.indexOf("Main stage") < day.indexOf("Opening keynote")
                && day.indexOf("Opening keynote") < day.indexOf("Workshops")
                && day.indexOf("Workshops") < day.indexOf("Hands-on Rx"));
        View keynoteTrack = rows(content(a), "Opening keynote").get(0).findViewById(R.id.row_icon);
        // The row icon's background is the track's colour, compared against the fixed ARGB value.
        assertEquals(0xffe53935, ((android.graphics.drawable.ColorDrawable) keynoteTrack.getBackground()).getColor());
        // The title strip shows the day names, with the text of each day's tab on its own line.
        assertEquals("\nSaturday\nSunday\n", texts(a.findViewById(R.id.pager_title_strip)));
        // The list button switches to the user's own schedule, which starts empty.
        a.findViewById(R.id.list_button).performClick();
        idleUntil(() -> shows(content(a), "You haven't added any sessions\nto your schedule yet."));
        a.findViewById(R.id.map_button).performClick();
        idleUntil(() -> shows(content(a), "Hands-on Rx"));
        bookmark(rows(content(a), "Hands-on Rx").get(0));
        idleUntil(() -> a.getBriefcaseHelper().isBookmarked("s-2"));
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        idleUntil(() -> shows(content(a), "Closing panel"));
        bookmark(rows(content(a), "Closing panel").get(0));
        idleUntil(() -> a.getBriefcaseHelper().isBookmarked("s-5"));
        a.findViewById(R.id.list_button).performClick();
        idleUntil(() -> shows(content(a), "Hands-on Rx"));
        assertFalse(shows(content(a), "Opening keynote") || shows(content(a), "Scaling events"));
        // The user's schedule has pages only for days with a bookmark. Bookmarks on Saturday and
        // on the third page give "Saturday" and "Monday" as the two tab titles.
        assertEquals("\nSaturday\nMonday\n", texts(a.findViewById(R.id.pager_title_strip)));
        bookmark(rows(content(a), "Hands-on Rx").get(0));
        // Removing the last bookmark on the shown day leaves that page empty.
        idleUntil(() -> shows(content(a), "Empty"));
        assertFalse(shows(content(a), "Hands-on Rx"));
    }

    @Test
    public void tracksFilterShowsChosenTracksByDayAndReloadsOnBookmark() {
        MainActivity a = openSchedule();
        // The same filter check as on the map, here for the schedule pager.
        assertTrue(MapFragmentTest.filterShown(a));
        a.getSupportFragmentManager().findFragmentById(R.id.content_frame).onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        idleUntil(() -> shows(content(a), "Workshops"));
        // Pressing show with the default choice lists the sessions of all tracks, grouped by day.
        a.findViewById(R.id.show_button).performClick();
        idleUntil(() -> shows(content(a), "Sunday"));
        List<View> lab = rows(content(a), "Badge design lab");
        // "Badge design lab" is listed twice. Bookmarking the first row reloads the list, and the
        // second row's toggle then shows selected.
        assertEquals(2, lab.size());
        bookmark(lab.get(0));
        idleUntil(() -> rows(content(a), "Badge design lab").get(1).findViewById(R.id.row_bookmark).isSelected());

        // Back returns from the filtered list to the track choice.
        a.onBackPressed();
        idleUntil(() -> shows(content(a), "Workshops"));
        ListView tracks = (ListView) a.findViewById(R.id.list);
        // Only the track at position 1 is chosen this time.
        tracks.performItemClick(tracks.getChildAt(1), 1, 1);
        a.findViewById(R.id.show_button).performClick();
        idleUntil(() -> shows(content(a), "Sunday"));
        String shown = texts(content(a));
        // Only the chosen track's sessions remain, each under its day heading, and "Hands-on Rx"
        // is gone.
        assertTrue(shown.indexOf("Saturday") < shown.indexOf("Opening keynote")
                && shown.indexOf("Opening keynote") < shown.indexOf("Sunday")
                && shown.contains("Scaling events"));
        assertFalse(shown.contains("Hands-on Rx"));
    }
}
