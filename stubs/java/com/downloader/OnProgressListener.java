// Small replacement for the PRDownloader library: called on the main looper after each chunk
// written.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
