// Stand-in for the PRDownloader library's request builder (com.downloader.DownloadRequestBuilder), returned by
// PRDownloader.download.
package com.downloader;

public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    /**
     * The library's builder also sets tag, priority, headers and timeouts; this stub offers
     * build() alone.
     */
    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName);
    }
}
