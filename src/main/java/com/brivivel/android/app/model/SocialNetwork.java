/*
 * The constants are lower-case, so name() returns them exactly as declared.
 */
package com.brivivel.android.app.model;

/**
 * Networks a profile links. The order is the order of the social panel's switches.
 */
public enum SocialNetwork {
    brivivel,
    twitter,
    facebook,
    google,
    linkedin
}
