/*
 * Holds the state of one on-screen button: its id, label text, message strings, the press and
 * release data strings, and touch, down, rocker and set flags. DatabaseManager writes only the id,
 * press data, up data, set flag and rocker flag, and selectButtonInfo rebuilds objects from
 * exactly those columns. Every other field keeps its default on a loaded object.
 */
package com.quavaria.bluetoothcommunication.object;

import com.quavaria.bluetoothcommunication.R;

public class ButtonInfo {

    private boolean isDown;

    private String mPressData = null;

    private String mUpData = null;

    private boolean isRocker;

    /**
     * Holds a colour resource id, not an ARGB value, so it must be resolved through Resources
     * before drawing.
     */
    private int mColor = R.color.red;

    private int id;
    private boolean isTouch;
    private String message;
    private String textContent;

    private String mPressMessage;
    private String mUpMessage;

    /**
     * False by default and only changed through setmIsSan.
     */
    private boolean mIsSan = false;

    /**
     * Decides whether commitTransDatabase writes this button at all; selectButtonInfo restores it
     * from the isSet column.
     */
    private boolean mIsSet;

    public ButtonInfo() {

    }

    /**
     * Leaves the press and up data null, the rocker flag false and the colour red.
     */
    public ButtonInfo(int id, boolean isTouch, String message, String textContent, boolean isSet) {
        this.id = id;
        this.isTouch = isTouch;
        this.mIsSet = isSet;
        this.message = message;
        this.textContent = textContent;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getTextContent() {
        return textContent;
    }

    public int getmColor() {
        return mColor;
    }

    public String getmPressData() {
        return mPressData;
    }

    public String getmPressMessage() {
        return mPressMessage;
    }

    public String getmUpData() {
        return mUpData;
    }

    public String getmUpMessage() {
        return mUpMessage;
    }

    public boolean isDown() {
        return isDown;
    }

    public boolean isRocker() {
        return isRocker;
    }

    public boolean isTouch() {
        return isTouch;
    }

    public boolean ismIsSan() {
        return mIsSan;
    }

    public boolean ismIsSet() {
        return mIsSet;
    }

    public void setDown(boolean isDown) {
        this.isDown = isDown;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRocker(boolean isRocker) {
        this.isRocker = isRocker;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setTouch(boolean isTouch) {
        this.isTouch = isTouch;
    }

    public void setmColor(int mColor) {
        this.mColor = mColor;
    }

    public void setmIsSan(boolean mIsSan) {
        this.mIsSan = mIsSan;
    }

    public void setmIsSet(boolean mIsSet) {
        this.mIsSet = mIsSet;
    }

    public void setmPressData(String mPressData) {
        this.mPressData = mPressData;
    }

    public void setmPressMessage(String mPressMessage) {
        this.mPressMessage = mPressMessage;
    }

    public void setmUpData(String mUpData) {
        this.mUpData = mUpData;
    }

    public void setmUpMessage(String mUpMessage) {
        this.mUpMessage = mUpMessage;
    }

}
