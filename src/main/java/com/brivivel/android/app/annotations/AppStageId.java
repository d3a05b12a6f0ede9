/*
 * Qualifier annotation that marks which injected value is the app stage id.
 */
package com.brivivel.android.app.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface AppStageId {
}
