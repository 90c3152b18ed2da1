// Stand-in for the ads library (not available here): the error a listener would receive. The
// stand-in calls no listener, so it never makes one.
package com.facebook.ads;

public class AdError {

    private String errorMessage;

    public String getErrorMessage() {
        return errorMessage;
    }
}
