/*
 * Immutable record of whether a campaign is MRAID, fixed at construction.
 */
package com.mbridge.msdk.foundation.entity;

/**
 * An ad campaign; MRAID ones get device events forwarded to their end card.
 */
public class Campaign {
    private final boolean mraid;

    public Campaign(boolean mraid) {
        this.mraid = mraid;
    }

    public boolean isMraid() {
        return mraid;
    }
}
