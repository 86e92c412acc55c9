/*
 * Declares an empty marker interface that adds no methods or behavior.
 */
package com.evveza.adsdk.core;

public interface CoreMarker {
}
