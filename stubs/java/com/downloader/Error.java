// Stand-in for the PRDownloader library's download error (com.downloader.Error): why a download failed, handed to
// OnDownloadListener.onError.
package com.downloader;

/**
 * The library's Error has getters such as getResponseCode and isServerError; here only toString
 * exposes the message and code.
 */
public class Error {
    private final String message;
    private final int responseCode;

    public Error(String message, int responseCode) {
        this.message = message;
        this.responseCode = responseCode;
    }

    @Override
    public String toString() {
        return responseCode > 0 ? message + " (HTTP " + responseCode + ")" : message;
    }
}
