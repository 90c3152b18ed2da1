// Small replacement for the PRDownloader library (not served on Maven Central): download(url,
// dirPath, fileName), then build() and start(), as MyService calls them, and cancel(id) so a
// running download can be stopped and report its cancel.
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PRDownloader {

    static final Map<Integer, DownloadRequest> running = new ConcurrentHashMap<>();

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = running.get(downloadId);
        if (request != null)
            request.cancel();
    }
}
