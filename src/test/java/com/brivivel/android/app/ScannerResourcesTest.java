/*
 * Opens the barcode scanner inside the demo event, then checks that the scanner library's id,
 * color and integer resources resolve in the app's resources with the expected values.
 */
package com.brivivel.android.app;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.view.ViewGroup;

import com.brivivel.android.app.activities.MainActivity;
import com.brivivel.android.app.fragments.eventbrite.BarcodeScannerFragment;

import me.dm7.barcodescanner.core.R.id;
import me.dm7.barcodescanner.core.ViewFinderView;
import me.dm7.barcodescanner.zxing.R.color;
import me.dm7.barcodescanner.zxing.R.integer;

import org.junit.Test;

public class ScannerResourcesTest extends AppTestBase {

    @Test
    public void scannerBuildsFromLibraryResources() {
        MainActivity a = start(APP, EVENT);
        a.switchContent(BarcodeScannerFragment.newInstance(EVENT));
        // Waits until the scanner view's second child is the library's ViewFinderView, so the
        // library's views exist before the resources are checked.
        idleUntil(() -> ((ViewGroup) a.findViewById(R.id.scanner_view)).getChildAt(1) instanceof ViewFinderView);
        Resources r = a.getResources();
        // The entry names confirm that the library ids map to the expected resource names.
        assertEquals("camera_preview view_finder_view", r.getResourceEntryName(id.camera_preview)
                + " " + r.getResourceEntryName(id.view_finder_view));
        assertEquals(0xffcc0000, r.getColor(color.viewfinder_laser));
        assertEquals(60, r.getInteger(integer.viewfinder_border_length));
    }
}
