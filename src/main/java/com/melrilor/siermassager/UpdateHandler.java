/*
 * Forwards UpdateManager events to its ProgressCallback on this handler's looper thread. Code 1
 * means the check finished, 2 reports progress, 3 means failure, 4 means completion, and 5 is
 * ignored.
 */
package com.melrilor.siermassager;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
    private UpdateManager manager;

    UpdateHandler(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.manager.callback.onUpdateChecked(this.manager.updateAvailable, this.manager.newVersionName);
                break;
            case 2:
                // The counts are read from shared fields when the message is handled, not when it
                // was posted, so a report may show a later count.
                this.manager.callback.onDownloadProgress(this.manager.downloadedBytes, this.manager.totalBytes);
                break;
            case 3:
                msg.obj.toString();
                this.manager.callback.onDownloadFinished(false);
                break;
            case 4:
                this.manager.callback.onDownloadFinished(true);
                break;
            case 5:
                break;
        }
    }
}
