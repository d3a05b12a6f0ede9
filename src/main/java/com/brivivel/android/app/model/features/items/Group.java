/*
 * A map group; places refer to it through their groupId string.
 */
package com.brivivel.android.app.model.features.items;

public class Group {
    public String id;
    public String name;
}
