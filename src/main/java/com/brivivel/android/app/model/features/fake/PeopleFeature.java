/*
 * Menu entry whose only state is the fixed name its constructor sets.
 */
package com.brivivel.android.app.model.features.fake;

import com.brivivel.android.app.model.features.base.Feature;

/**
 * A menu entry the app adds itself.
 */
public class PeopleFeature extends Feature {
    public PeopleFeature() {
        name = "People";
    }
}
