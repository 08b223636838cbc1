/*
 * Line-timed lyrics: lrc_time holds one timestamp per line next to lrc_word's text, getLine maps a
 * play time to a line index with the help of a cached last hit, and getOffset turns a time into
 * 0–1000 progress through a line. The cache fields make getLine depend on the previous call's
 * time. DRCModel overrides these methods for word-timed lyrics.
 */
package com.quavatro.ingkee.entity.room;

/**
 * 歌词model
 */
public class LRCModel {

    public int key = 0;
    public boolean isStatic = true;
    public long[] lrc_time;
    public String[] lrc_word;
    public String title = "";
    public String artist = "";
    public String album = "";
    public String by = "";
    public long offset = 0;
    public String path = "";

    public LRCModel() {
        lrc_word = new String[0];
        lrc_time = new long[0];
    }

    public String[] getAllStringLine() {
        if (lrc_word == null) {
            lrc_word = new String[0];
        }
        return lrc_word;
    }

    /**
     * Integer division by 1000, e.g. 65432 gives 65; -1 means there are no lines.
     */
    public long getFristTime() {
        if (lrc_time == null || lrc_time.length == 0) {
            return -1;
        }

        return lrc_time[0] / 1000;
    }

    public long getLastTime() {
        if (lrc_time == null || lrc_time.length == 0) {
            return -1;
        }

        return lrc_time[lrc_time.length - 1] / 1000;
    }

    /**
     * Last line returned by getLine and the time that found it; the search resumes here only while
     * time does not move backward.
     */
    private int lastOff;
    private long lastTime;

    /**
     * 从上次命中的行开始按顺序查找当前时间所在的行
     * 
     * @param time
     * @return 行号
     */
    public int getLine(long time) {
        if (lrc_time == null || lrc_time.length == 0) {
            return 0;
        }

        if (time > lrc_time[lrc_time.length - 1]) {
            return lrc_time.length - 1;
        }

        int off = 0;
        if (time > lrc_time[0]) {
            if (lastTime <= time && lastOff < (lrc_time.length - 1)) {
                off = lastOff;
            } else {
                // Time moved backward, so scan from 1; a time in (lrc_time[0], lrc_time[1]] then
                // finds nothing and falls through to return 0, still the right line.
                off = 1;
            }
        } else {
            return off;
        }

        // Line i covers times in (lrc_time[i], lrc_time[i+1]]; e.g. with [0, 1000, 3000], time
        // 2000 returns 1.
        for (int i = off; i < (lrc_time.length - 1); i++) {
            if (time > lrc_time[i] && time <= lrc_time[i + 1]) {
                lastTime = time;
                lastOff = i;

                return i;
            }
        }

        return 0;
    }

    public int getOffset(long time, int startline, long steptime) {
        try {

            if (lrc_time == null) {

                return 0;
            }

            if (startline >= lrc_time.length - 1) {
                if (time > steptime) {

                    int res = 1000;

                    return res;
                }

                return (int) (1000 * (time - lrc_time[startline]) / (steptime - lrc_time[startline]));
            }

            // Equal neighbouring timestamps would divide by zero, so the line counts as done.
            if (lrc_time[startline + 1] == lrc_time[startline]) {
                int res = 1000;

                return res;
            }

            int res = (int) (1000 * (time - lrc_time[startline]) / (lrc_time[startline + 1] - lrc_time[startline]));

            return res;

        } catch (Exception e) {

            // An out-of-range startline or a zero divisor on the last line ends here with 0.
            return 0;
        }
    }

}
