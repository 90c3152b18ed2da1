// Small replacement for the PRDownloader library: one download of url into dirPath/fileName on a
// worker thread (HttpURLConnection). Start, progress, completion and errors are reported on the
// main looper; nothing that MyService calls pauses or cancels a download.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest {

    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    /**
     * This stub ignores the listener, unlike PRDownloader, which keeps it and calls it when a
     * download is paused.
     */
    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    /**
     * This stub ignores the listener, unlike PRDownloader, which keeps it and calls it when a
     * download is cancelled.
     */
    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /**
     * Returns the download's id at once; the download itself runs on a new thread.
     */
    public int start(final OnDownloadListener onDownloadListener) {
        final int id = nextId.getAndIncrement();
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(onDownloadListener);
            }
        }).start();
        return id;
    }

    private void download(final OnDownloadListener onDownloadListener) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            final long total = connection.getContentLengthLong();
            OutputStream out = new FileOutputStream(new File(dirPath, fileName));
            post(new Runnable() {
                @Override
                public void run() {
                    if (onStartOrResumeListener != null)
                        onStartOrResumeListener.onStartOrResume();
                }
            });

            long current = 0;
            byte[] buffer = new byte[8192];
            try {
                for (int read; (read = in.read(buffer)) >= 0; ) {
                    out.write(buffer, 0, read);
                    current += read;
                    final Progress progress = new Progress(current, total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onProgressListener != null)
                                onProgressListener.onProgress(progress);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onDownloadComplete();
                }
            });
        } catch (IOException e) {
            final Error error = new Error(e.toString());
            post(new Runnable() {
                @Override
                public void run() {
                    onDownloadListener.onError(error);
                }
            });
        }
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
