/*
 * Carries four badge strings between fragments as a Parcelable. The parcel stores no field names,
 * so writeToParcel and createFromParcel must keep the same order: name, position, company,
 * iconUrl. Reordering one side quietly swaps the values.
 */
package com.brivivel.android.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Badge fields taken from a social profile, passed in fragment arguments.
 */
public class ProfileDataBundle implements Parcelable {
    public String name;
    public String position;
    public String company;
    public String iconUrl;

    public ProfileDataBundle(String name, String position, String company, String iconUrl) {
        this.name = name;
        this.position = position;
        this.company = company;
        this.iconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(position);
        dest.writeString(company);
        dest.writeString(iconUrl);
    }

    public static final Creator<ProfileDataBundle> CREATOR = new Creator<ProfileDataBundle>() {
        @Override
        public ProfileDataBundle createFromParcel(Parcel in) {
            // Java evaluates arguments from left to right, so the four reads line up with the four
            // writes.
            return new ProfileDataBundle(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public ProfileDataBundle[] newArray(int size) {
            return new ProfileDataBundle[size];
        }
    };
}
