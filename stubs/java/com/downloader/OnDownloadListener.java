// Small replacement for the PRDownloader library: called on the main looper when the file is
// complete or the download failed.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
