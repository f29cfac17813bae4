// Stand-in for the Audience Network ad SDK (ads are not rebuilt here): the ad type its listener gets.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad interface.
 */
public interface Ad {
}
