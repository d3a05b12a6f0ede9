/*
 * Only the cropped URL of an uploaded image is read.
 */
package com.brivivel.android.app.model.config;

/**
 * An uploaded image: {"origin": {"cropUrl": "..."}}.
 */
public class Image {
    public Origin origin;

    public static class Origin {
        public String cropUrl;
    }
}
