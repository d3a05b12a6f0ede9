/*
 * The user's data kept as two string maps; ReactiveDataFacade fetches it only while signed in.
 */
package com.brivivel.android.app.model.profile;

import java.util.Map;

/**
 * The signed-in user. social maps a SocialNetwork name to the linked account's id; settings holds
 * string values, such as "<network>_metadata" (a JSON object with the nickname).
 */
public class Profile {
    public Map<String, String> social;
    public Map<String, String> settings;
}
