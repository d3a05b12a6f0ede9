/*
 * An attendee record whose id is exposed through Identifiable. checkedIn and banned are plain
 * flags taken from the data.
 */
package com.brivivel.android.app.model.attendee;

import com.brivivel.android.app.data.Identifiable;
import com.brivivel.android.app.model.profile.Badge;

/**
 * A user's presence at a stage, shown with the badge they checked in with.
 */
public class Attendee implements Identifiable {
    public String id;
    public Badge badge;
    public boolean checkedIn;
    public boolean banned;

    @Override
    public String getId() {
        return id;
    }

    public boolean isBanned() {
        return banned;
    }
}
