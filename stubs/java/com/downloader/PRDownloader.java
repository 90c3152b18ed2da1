// Small replacement for the PRDownloader library (not served on Maven Central): download(url,
// dirPath, fileName), then build() and start(), as MyService calls them.
package com.downloader;

public class PRDownloader {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
