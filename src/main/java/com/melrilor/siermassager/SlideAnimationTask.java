/*
 * Animates the SlidingLayout menu by adding a signed step to menuParams.leftMargin every 20 ms on
 * a background thread. Each intermediate margin is published to the UI thread until the value
 * passes 0 (fully shown) or minLeftMargin (fully hidden). onPostExecute applies the final clamped
 * margin, and the opened flag is set from the sign of the step.
 */
package com.melrilor.siermassager;

import android.os.AsyncTask;

final class SlideAnimationTask extends AsyncTask {
    private SlidingLayout slidingLayout;

    SlideAnimationTask(SlidingLayout slidingLayout) {
        this.slidingLayout = slidingLayout;
    }

    @Override
    protected final Object doInBackground(Object... parameters) {
        Integer[] moveDistance = (Integer[]) parameters;
        int leftMargin = this.slidingLayout.menuParams.leftMargin;
        while (true) {
            // With minLeftMargin -300 and a step of 30, it publishes -270, -240, …, 0 with ten 20
            // ms sleeps; the next step overshoots to 30, which is clamped to 0.
            leftMargin += moveDistance[0];
            // A left margin of 0 means the menu is fully shown.
            if (leftMargin > 0) {
                leftMargin = 0;
                break;
            } else if (leftMargin < this.slidingLayout.minLeftMargin) {
                leftMargin = this.slidingLayout.minLeftMargin;
                break;
            } else {
                publishProgress(new Integer[]{leftMargin});
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (moveDistance[0] > 0) {
            // The flag follows the requested direction rather than the start position, so closing
            // a menu that is already hidden still leaves opened false.
            this.slidingLayout.opened = true;
        } else {
            this.slidingLayout.opened = false;
        }
        return leftMargin;
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread, where layout params must be changed; onProgressUpdate below also
        // runs there.
        this.slidingLayout.menuParams.leftMargin = (Integer) result;
        this.slidingLayout.menuView.setLayoutParams(this.slidingLayout.menuParams);
    }

    @Override
    protected final void onProgressUpdate(Object... results) {
        this.slidingLayout.menuParams.leftMargin = ((Integer[]) results)[0];
        this.slidingLayout.menuView.setLayoutParams(this.slidingLayout.menuParams);
    }
}
