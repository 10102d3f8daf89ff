/*
 * Stand-in for Google Maps v1 (com.google.android.maps), not that library: written for
 * com.zalralor.app_854, with only the members the app calls.
 */
package com.google.android.maps;

/**
 * Something drawn over a MapView. The stand-in draws nothing.
 */
public abstract class Overlay {
}
