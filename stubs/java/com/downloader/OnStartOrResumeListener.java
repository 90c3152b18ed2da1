// Small replacement for the PRDownloader library: called on the main looper.
package com.downloader;

public interface OnStartOrResumeListener {

    void onStartOrResume();
}
