// Small replacement for the PRDownloader library: MyService sets one, but this replacement has no
// pause, so it is never called.
package com.downloader;

public interface OnPauseListener {

    void onPause();
}
