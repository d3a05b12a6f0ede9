/*
 * Speaker data; getId exposes the id to code that works on any Identifiable.
 */
package com.brivivel.android.app.model.features.items;

import com.brivivel.android.app.data.Identifiable;

public class Speaker implements Identifiable {
    public String id;
    public String name;
    public String company;
    public String description;

    @Override
    public String getId() {
        return id;
    }
}
