/*
 * A badge holds its displayed attributes and its boolean settings by name; ReactiveDataFacade
 * finds one by id among the user's badges.
 */
package com.brivivel.android.app.model.profile;

import java.util.Map;

/**
 * One of the user's badges; rev changes on each save. settings holds flags such as
 * "disable_twitter".
 */
public class Badge {
    public String id;
    public String rev;
    public Attributes attrs;
    public Map<String, Boolean> settings;
}
