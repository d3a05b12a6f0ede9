/*
 * List feature of about entries, adding nothing beyond ListFeature's items.
 */
package com.brivivel.android.app.model.features.guide.list;

import com.brivivel.android.app.model.features.base.ListFeature;
import com.brivivel.android.app.model.features.items.AboutItem;

public class AboutFeature extends ListFeature<AboutItem> {
}
