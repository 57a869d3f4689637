package com.leo618.zip;

/**
 * Stand-in for the zip library's callback (not served by any registry here): called on the main
 * thread as an unzip starts, progresses (percent 0..100) and ends.
 */
public interface IZipCallback {
    void onStart();

    void onProgress(int percentDone);

    void onFinish(boolean success);
}
