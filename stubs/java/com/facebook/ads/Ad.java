// Stand-in for the ads library (not available here): an ad as the listeners name it. Nothing loads.
package com.facebook.ads;

public interface Ad {
}
