/*
 * Describes one slider's range as strings, with an integer id and a hexadecimal form of the
 * maximum. DatabaseManager stores only the id and maxHex, so a loaded object has a null max.
 */
package com.quavaria.bluetoothcommunication.object;

//指的区间的最大最小值
public class IntervalInfo {

    private String max;

    private String min;
    private int id;
    /**
     * Written to and read from the seekbar_data column; it is not derived from max anywhere in
     * this class.
     */
    private String maxHex;

    public IntervalInfo() {
    };

    public IntervalInfo(String max, String min, String maxHex, int id) {
        this.max = max;
        this.min = min;
        this.id = id;
        this.maxHex = maxHex;
    }

    public int getId() {
        return id;
    }

    public String getMax() {
        return max;
    }

    public String getMaxHex() {
        return maxHex;
    }

    public String getMin() {
        return min;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public void setMaxHex(String maxHex) {
        this.maxHex = maxHex;
    }

    public void setMin(String min) {
        this.min = min;
    }

}
