/*
 * Downloads a picture URL to a file on a new background thread and hands the saved path to
 * DownFinishListener.getDownPath on the main thread. The file goes under the app's external
 * pictures folder. It is named by the current time in milliseconds with a .jpg ending, whatever
 * the real format is.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class DownPicUtil {

    public interface DownFinishListener {
        void getDownPath(String path);

        void onDownPath(List<String> filesPath);
    }

    public static void downPic(final Context context, final String url, final DownFinishListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read returns -1 at the end of the stream; n is
                    // the count actually read, so a short last chunk is written exactly.
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // On any read or write failure, the partial file is removed and the method
                    // returns before the post, so the listener is never called for that download.
                    file.delete();
                    return;
                }
                // Posting to the main looper lets getDownPath update views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getDownPath(file.getPath());
                    }
                });
            }
        }).start();
    }
}
