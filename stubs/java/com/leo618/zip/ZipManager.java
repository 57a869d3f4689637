package com.leo618.zip;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small working replacement of the zip library (not served by any registry here): unzips a file
 * into a folder on a background thread and reports start, progress and the result to the callback
 * on the main thread.
 */
public final class ZipManager {
    private static boolean debug;

    private ZipManager() {
    }

    public static void debug(boolean enabled) {
        debug = enabled;
    }

    public static void unzip(final String source, final String destination, final IZipCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(callback::onStart);
        new Thread(() -> {
            boolean success;
            try {
                unzip(source, destination, percent -> main.post(() -> callback.onProgress(percent)));
                success = true;
            } catch (IOException | RuntimeException e) {
                if (debug) Log.e("ZipManager", "unzip " + source, e);
                success = false;
            }
            final boolean result = success;
            main.post(() -> callback.onFinish(result));
        }).start();
    }

    private interface Progress {
        void percent(int value);
    }

    private static void unzip(String source, String destination, Progress progress) throws IOException {
        File root = new File(destination);
        try (ZipFile zip = new ZipFile(source)) {
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                total += Math.max(0, e.nextElement().getSize());
            }
            long done = 0;
            int reported = -1;
            byte[] buffer = new byte[64 * 1024];
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        os.write(buffer, 0, n);
                        done += n;
                        int percent = total == 0 ? 100 : (int) (done * 100 / total);
                        if (percent != reported) progress.percent(reported = percent);
                    }
                }
            }
            if (reported != 100) progress.percent(100);
        }
    }
}
