/* Stand-in for the Fyber ad SDK: the ad formats. */
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
