// Stand-in for the Audience Network ad SDK (ads are not rebuilt here); the stand-in's loads never fail.
package com.facebook.ads;

/**
 * Carries no error code, unlike the SDK's AdError.
 */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
