// Stand-in for the PRDownloader library's entry point (com.downloader.PRDownloader): starts
// downloads (see DownloadRequest) and answers their status by id. Works without an initialize
// call; ids start at 1, and an unknown or finished id reports Status.UNKNOWN.
package com.downloader;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the library, there is no initialize, cancel or cancelAll here, so a download can only be
 * paused or resumed.
 */
public class PRDownloader {
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "prdownloader");
        t.setDaemon(true);
        return t;
    });
    private static final Map<Integer, DownloadRequest> REQUESTS = new HashMap<>();
    private static int nextId = 1;

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request;
        synchronized (REQUESTS) {
            request = REQUESTS.get(downloadId);
        }
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    /** Stops a running download, keeping what was written; OnPauseListener is called. */
    public static void pause(int downloadId) {
        DownloadRequest request;
        synchronized (REQUESTS) {
            request = REQUESTS.get(downloadId);
        }
        if (request != null) {
            request.pause();
        }
    }

    /** Continues a paused download from where it stopped. */
    public static void resume(int downloadId) {
        DownloadRequest request;
        synchronized (REQUESTS) {
            request = REQUESTS.get(downloadId);
        }
        if (request != null) {
            request.resume();
        }
    }

    static int register(DownloadRequest request) {
        synchronized (REQUESTS) {
            int id = nextId++;
            REQUESTS.put(id, request);
            return id;
        }
    }

    static void unregister(int downloadId) {
        synchronized (REQUESTS) {
            REQUESTS.remove(downloadId);
        }
    }
}
