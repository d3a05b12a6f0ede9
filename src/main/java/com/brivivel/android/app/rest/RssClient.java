/*
 * An empty interface that declares no methods.
 */
package com.brivivel.android.app.rest;
public interface RssClient {}
