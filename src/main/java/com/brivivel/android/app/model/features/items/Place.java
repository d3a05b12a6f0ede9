/*
 * A map place with coordinates, tied to its Group by groupId and exposing its id through
 * Identifiable.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;

public class Place implements Identifiable {
    public String id;
    public String name;
    public double lat;
    public double lng;
    public String groupId;

    @Override
    public String getId() {
        return id;
    }
}
