/*
 * Downloads the update package on a background thread for an UpdateManager. It streams
 * manager.apkUrl in 1024-byte chunks into SierMassager.apk inside manager.downloadDir. Progress is
 * shared through the manager's totalBytes and downloadedBytes fields and announced by posting
 * codes to manager.handler: 2 after every read, 4 at end of stream, and 3 with the error text on
 * failure. The manager's cancelled flag is polled between chunks so the download can stop early.
 */
package com.melrilor.siermassager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class ApkDownloadThread extends Thread {
    private UpdateManager manager;

    ApkDownloadThread(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(this.manager.apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // HttpURLConnection reports -1 when the server sends no length, so progress consumers
            // must cope with a negative total.
            this.manager.totalBytes = conn.getContentLength();
            InputStream inStream = conn.getInputStream();
            File file = new File(this.manager.downloadDir, "SierMassager.apk");
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream input = new BufferedInputStream(inStream);
            BufferedOutputStream output = new BufferedOutputStream(fos);
            byte[] buffer = new byte[1024];
            int size = 0;
            conn.connect();
            int downloaded = 0;
            // Every read posts a progress message before the end check, including the final read,
            // so the last report carries the complete byte count.
            while (true) {
                size = input.read(buffer);
                downloaded += Math.max(size, 0); // the end of the stream (-1) adds nothing
                this.manager.downloadedBytes = downloaded;
                this.manager.handler.sendMessage(this.manager.handler.obtainMessage(2));
                if (size <= 0) {
                    // Code 4 is posted only on a natural end of stream, and UpdateHandler turns it
                    // into onDownloadFinished(true).
                    this.manager.handler.sendEmptyMessage(4);
                    break;
                }
                output.write(buffer, 0, size);
                // Cancellation is checked only after a chunk is written, so it leaves a partial
                // file behind and posts neither 3 nor 4.
                if (this.manager.cancelled) {
                    break;
                }
            }
            output.flush();
            if (this.manager.cancelled) {
                output.close();
                fos.close();
                input.close();
                inStream.close();
            }
            output.close();
            fos.close();
            input.close();
            inStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(3, e.getMessage()));
        } catch (IOException e2) {
            e2.printStackTrace();
            this.manager.handler.sendMessage(this.manager.handler.obtainMessage(3, e2.getMessage()));
        }
    }
}
