/*
 * A stage description read from config JSON, plus lookups over its features. Both lookups walk the
 * features in order and treat a null list as empty. getFeatureById returns the first feature whose
 * id matches. getFeaturesByClass always returns a new list, which may be empty.
 */
package com.brivivel.android.app.model.config;

import com.brivivel.android.app.model.features.base.Feature;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * What a stage is (an application of many events, or an event, single when it is the whole app)
 * and its features.
 */
public class ConfigDetails {

    public enum AppStageType {
        application,
        event
    }

    public AppStageType type;
    public boolean single;
    public List<Feature> features;

    public AppStageType getType() {
        return type;
    }

    public boolean isSingle() {
        return single;
    }

    /**
     * JsonIgnore keeps this derived flag out of JSON. A single stage counts as an event whatever
     * its type is.
     */
    @JsonIgnore
    public boolean isEventOrSingleEvent() {
        return single || type == AppStageType.event;
    }

    /**
     * null when no feature has the id.
     */
    public Feature getFeatureById(String id) {
        if (features != null) {
            for (Feature feature : features) {
                // The first feature with an equal id wins. A null id argument never matches,
                // because equals is called on the feature's id.
                if (feature.id != null && feature.id.equals(id)) {
                    return feature;
                }
            }
        }
        return null;
    }

    public <T> List<T> getFeaturesByClass(Class<T> featureClass) {
        List<T> result = new ArrayList<>();
        if (features != null) {
            for (Feature feature : features) {
                // isInstance also matches subclasses, so asking for Feature.class returns every
                // feature.
                if (featureClass.isInstance(feature)) {
                    result.add(featureClass.cast(feature));
                }
            }
        }
        return result;
    }
}
