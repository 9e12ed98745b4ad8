/*
 * Horizontal layout whose first child is a slide-in menu and whose second child is full-width
 * content. The menu is placed by a left margin between minLeftMargin (hidden) and 0 (shown).
 * Touches on the content drag the menu with the finger, and on release a distance or fling-speed
 * test chooses whether SlideAnimationTask animates it open or closed. open and close can also be
 * called directly, and the task shares opened, menuParams, menuView and minLeftMargin.
 */
package com.melrilor.siermassager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class SlidingLayout extends LinearLayout implements View.OnTouchListener {
    private float downX;
    private float moveX;
    /**
     * The negative of the menu width, which is the margin at which the menu is fully off screen.
     */
    int minLeftMargin;
    private float upX;
    boolean opened;
    private View contentView;
    private MarginLayoutParams contentParams;
    ViewGroup.MarginLayoutParams menuParams;
    View menuView;
    /**
     * Screen width left uncovered by the open menu; the constructor sets it to half the screen, so
     * the menu is half the screen wide.
     */
    private int openThreshold = 80;
    private int screenWidth;
    private int scrollOffset = 0;
    /**
     * Obtained on the first event of a gesture and recycled on ACTION_UP, so each gesture has its
     * own tracker.
     */
    private VelocityTracker velocityTracker;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        this.openThreshold = this.screenWidth / 2;
    }

    /**
     * Speed in pixels per second (units of 1000 ms) with the sign dropped, so the caller's
     * distance sign decides the direction; onTouch ensures the tracker exists before this is
     * called.
     */
    private int getVelocity() {
        this.velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) this.velocityTracker.getXVelocity());
    }

    public final void open() {
        // A positive step of 30 px moves the margin toward 0 and shows the menu; close uses -30 to
        // hide it.
        new SlideAnimationTask(this).execute(new Integer[]{30});
    }

    public final void close() {
        new SlideAnimationTask(this).execute(new Integer[]{-30});
    }

    public final boolean isOpened() {
        return this.opened;
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Sizes are set only when the layout changes. On a 1080 px screen the menu becomes 540 px
        // wide and hidden at margin -540, while the content becomes 1080 px wide.
        if (changed) {
            // Requires at least two children whose layout params are MarginLayoutParams, otherwise
            // these casts and calls fail.
            this.menuView = getChildAt(0);
            this.menuParams = (MarginLayoutParams) this.menuView.getLayoutParams();
            this.menuParams.width = this.screenWidth - this.openThreshold;
            this.minLeftMargin = -this.menuParams.width;
            this.menuParams.leftMargin = this.minLeftMargin;
            this.menuView.setLayoutParams(this.menuParams);
            this.contentView = getChildAt(1);
            this.contentParams = (MarginLayoutParams) this.contentView.getLayoutParams();
            this.contentParams.width = this.screenWidth;
            this.contentView.setLayoutParams(this.contentParams);
            this.contentView.setClickable(true);
            // Touches are taken from the content view, so a drag anywhere over the content moves
            // the menu.
            this.contentView.setOnTouchListener(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        boolean changeState = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                this.upX = event.getRawX();
                if ((this.upX - this.downX > 0.0f) && !this.opened) {
                    changeState = true;
                }
                if (changeState) {
                    // Open when dragged past half the screen or flung fast enough.
                    if (!(this.upX - this.downX > this.screenWidth / 2 || getVelocity() > 200)) {
                        changeState = false;
                    }
                    if (changeState) {
                        open();
                    } else {
                        close();
                    }
                } else {
                    // A release that fits neither case, such as a rightward drag on an open menu,
                    // starts no animation because ACTION_MOVE already kept the margin within
                    // range.
                    if ((this.upX - this.downX < 0.0f) && this.opened) {
                        changeState = true;
                    }
                    if (changeState) {
                        // With openThreshold at half the screen, any leftward drag on an open menu
                        // passes the distance test; on 1080 px, a 10 px drag gives 10 + 540 > 540.
                        if (!((this.downX - this.upX) + this.openThreshold > this.screenWidth / 2 || getVelocity() > 200)) {
                            changeState = false;
                        }
                        if (changeState) {
                            close();
                        } else {
                            open();
                        }
                    }
                }
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                break;
            case MotionEvent.ACTION_MOVE:
                this.moveX = event.getRawX();
                // The margin follows the finger from the resting position, so a closed menu with
                // min -540 dragged 200 px right sits at -340.
                int distance = (int) (this.moveX - this.downX);
                if (this.opened) {
                    this.menuParams.leftMargin = distance;
                } else {
                    this.menuParams.leftMargin = this.minLeftMargin + distance;
                }
                // Clamping keeps the menu between hidden and fully shown whatever the drag
                // distance.
                if (this.menuParams.leftMargin < this.minLeftMargin) {
                    this.menuParams.leftMargin = this.minLeftMargin;
                } else if (this.menuParams.leftMargin > 0) {
                    this.menuParams.leftMargin = 0;
                }
                this.menuView.setLayoutParams(this.menuParams);
                break;
        }
        // Returning false lets the clickable content view still handle the same events itself.
        return false;
    }
}
