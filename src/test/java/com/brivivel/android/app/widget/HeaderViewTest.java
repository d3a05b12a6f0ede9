/*
 * Exercises HeaderView inside the running app and on its own, with cards parsed from JSON. Per
 * header mode, the checks read which image views the header holds, the texts it shows and its
 * background color. The video mode is expected to throw from both setters. The last test switches
 * a header's mode while an icon is still loading and checks that the finished load still reaches
 * the ImageView it started on.
 */
package com.brivivel.android.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivivel.android.app.AppTestBase;
import com.brivivel.android.app.R;
import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.fragments.EventCardFragment;
import com.brivivel.android.app.model.events.EventCard;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class HeaderViewTest extends AppTestBase {

    @Test
    public void headerOfTheAppAndOfAnEventCard() {
        MainActivity a = start(APP, null);
        idleUntil(() -> texts(content(a).findViewById(R.id.banner)).equals("Demo Events\nEverything on in 2026\n"));
        a.switchContent(EventCardFragment.newInstance(EVENT));
        // Each day pattern accepts one of two days, so the check does not depend on which calendar
        // day the device zone puts each noon time on.
        idleUntil(() -> texts(content(a).findViewById(R.id.banner))
                .matches("Demo Conference\n03\\.1[45] - 03\\.1[56]\nDemo Hall\n"));
    }

    /** Which images the header holds (I icon or banner, B blurred background), then its texts. */
    private static String shown(HeaderView header) {
        return (header.findViewById(R.id.banner_image_view) != null ? "I" : "")
                + (header.findViewById(R.id.backgroud_header) != null ? "B" : "") + texts(header);
    }

    private static int color(HeaderView header) {
        return ((ColorDrawable) header.getBackground()).getColor();
    }

    @Test
    public void modesAndUnknownHeader() throws Exception {
        MainActivity a = start(APP, null);
        String image = "{'origin': {'cropUrl': 'http://127.0.0.1:9/i.png'}}";
        String json = "{'color': '#112233', 'headline': 'Head', 'subtitle': 'Sub', 'dates': 'When', 'location': 'Where',"
                + " 'banner': " + image + ", 'icon': " + image + ", 'name': 'Name', 'venue': 'Venue',"
                + " 'startDate': '2026-03-14T12:00:00.000Z', 'endDate': '2026-03-16T12:00:00.000Z', 'header': '";
        // Each row pairs a header mode with the image marks that shown() must start with: none for
        // text, an icon or banner view for banner and icon-color, and the blurred background as
        // well for icon-icon. Video comes last because its branch returns and ends the test.
        String[][] modes = {{"text", ""}, {"banner", "I"}, {"icon-color", "I"}, {"icon-icon", "IB"}, {"video", ""}};
        for (String[] mode : modes) {
            // a card is also an appearance
            EventCard card = new ObjectMapper().readValue((json + mode[0] + "'}").replace('\'', '"'), EventCard.class);
            HeaderView header = new HeaderView(a);
            if (mode[0].equals("video")) {
                for (int i = 0; i < 2; i++) {
                    try {
                        // Both setApperence and setEventCard must throw IllegalStateException for
                        // video; reaching fail() means one did not.
                        if (i == 0) header.setApperence(card); else header.setEventCard(card, 0);
                        fail();
                    } catch (IllegalStateException expected) {
                    }
                }
                return;
            }
            boolean banner = mode[0].equals("banner");
            header.setApperence(card);
            // A banner header shows no texts; the others show headline, dates and location, and
            // the color comes from the card's "#112233".
            assertEquals(mode[1] + (banner ? "" : "Head\nWhen\nWhere\n"), shown(header));
            assertEquals(0xff112233, color(header));
            // Given a card, the header shows the name, the formatted start and end days and the
            // venue, and takes the passed color over the card's.
            header.setEventCard(card, 0xff445566);
            assertTrue(shown(header).matches(mode[1] + (banner ? "" : "Name\n03\\.1[45] - 03\\.1[67]\nVenue\n")));
            assertEquals(0xff445566, color(header));
            // With the second argument true, the subtitle replaces dates and location.
            header.setApperence(card, true);
            assertEquals(mode[1] + (banner ? "" : "Head\nSub\n"), shown(header));
            card.color = "#ffffff"; // opaque white is -1 as an int
            header.setApperence(card);
            assertEquals(0xffffffff, color(header));
        }
    }

    @Test
    public void iconLoadedAfterAModeChangeColorsItsOwnView() throws Exception {
        MainActivity a = start(APP, null);
        HeaderView header = new HeaderView(a);
        ((ViewGroup) content(a)).addView(header);
        String json = "{'name': 'Name', 'startDate': '2026-03-14T12:00:00.000Z', 'endDate': '2026-03-16T12:00:00.000Z',"
                + " 'icon': {'origin': {'cropUrl': '%s'}}, 'header': '%s'}";
        for (String mode : new String[]{"icon-color", "icon-icon"}) {
            File png = new File(a.getCacheDir(), mode + ".png"); // not in Picasso's memory cache yet
            // A real 8x8 PNG on disk gives the icon something to decode.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
            header.setEventCard(card(json, Uri.fromFile(png), mode), 0xff445566);
            ImageView icon = (ImageView) header.findViewById(R.id.banner_image_view);
            idle();
            // a recycled row turns to text before the icon arrives
            header.setEventCard(card(json, "", "text"), 0);
            // The main looper is advanced 100 ms at a time until the icon view captured before the
            // switch gets a ColorDrawable background, showing that the late load still colored
            // that view.
            idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return icon.getBackground() instanceof ColorDrawable;
            });
        }
    }

    /**
     * Fills the url and mode into the template and swaps single quotes for double ones to parse an
     * EventCard.
     */
    private static EventCard card(String json, Object url, String mode) throws Exception {
        return new ObjectMapper().readValue(String.format(json, url, mode).replace('\'', '"'), EventCard.class);
    }
}
