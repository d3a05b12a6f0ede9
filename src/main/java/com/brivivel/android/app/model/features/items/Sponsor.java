/*
 * Sponsor data; getId exposes the id to code that works on any Identifiable.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;

public class Sponsor implements Identifiable {
    public String id;
    public String name;
    public String description;
    public String url;

    @Override
    public String getId() {
        return id;
    }
}
