/*
 * Word-timed lyrics built on LRCModel: each DRCLine has a start and end time and DRCword entries
 * whose time values are durations added up from the line start. getLine maps a play time to a line
 * with the help of a cached last hit, getOffset turns that time into 0–1000 sung progress weighted
 * by each word's rendered width, and getDRCString writes the lines back out as text. Widths come
 * from an Android Paint and are cached per font size in each word.
 */
package com.quavatro.ingkee.entity.room;

import android.graphics.Paint;

import com.quavatro.ingkee.common.util.CipherUtil;

public class DRCModel extends LRCModel {
    /**
     * Filled from drc_lines on the first getAllStringLine call while empty, then reused, so later
     * changes to drc_lines are not reflected.
     */
    public String[] allstring = new String[0];
    public DRCLine[] drc_lines = new DRCLine[0];

    /**
     * Cache for getLine: the last line found and the adjusted time that found it.
     */
    private int lastLine;
    private long lastTime;
    private static String ABC = "";

    public DRCModel() {
    }

    @Override
    public String[] getAllStringLine() {
        if (allstring == null || allstring.length == 0) {
            if (drc_lines == null || drc_lines.length == 0) {
                return new String[0];
            } else {
                allstring = new String[drc_lines.length];
                for (int i = 0; i < allstring.length; i++) {
                    allstring[i] = drc_lines[i].toString();
                }
            }
        }

        return allstring;
    }

    @Override
    public long getFristTime() {
        if (drc_lines == null || drc_lines.length == 0) {
            return -1;
        }
        // Returned as stored, not divided by 1000 as LRCModel does.
        return Long.valueOf(drc_lines[0].start_time);
    }

    @Override
    public long getLastTime() {
        if (drc_lines == null || drc_lines.length == 0) {
            return -1;
        }
        return Long.valueOf(drc_lines[drc_lines.length - 1].end_time);
    }

    /**
     * 从上次命中的行开始按顺序查找当前时间所在的行
     * 
     * @param time
     * @return 行号，drc_lines为空时返回-2，找不到时返回-1
     */
    @Override
    public int getLine(long time) {
        if (drc_lines == null || drc_lines.length == 0) {
            return -2;
        }

        // offset here is DRCModel's own field, which hides LRCModel.offset.
        long offtm = offset + time;
        if (offtm < 0) {
            offtm = 0;
        }

        if (offtm > drc_lines[drc_lines.length - 1].end_time) {
            return drc_lines.length - 1;
        }

        if (offtm < drc_lines[0].start_time) {
            return 0;
        }

        int off = 0;

        // Resume from the cached line only when time has not moved backward; otherwise scan from
        // 0.
        if (lastTime <= offtm && lastLine < (drc_lines.length - 1)) {
            off = lastLine;
        }

        int i = off;
        for (i = off; i < drc_lines.length; i++) {
            if (drc_lines[i].onTime(offtm)) {
                lastTime = offtm;
                lastLine = i;
                return i;
            }

            // A time in the gap after line i, before line i+1 starts, stays on line i; e.g. lines
            // [0,1000) and [1500,2500) at time 1200 give 0.
            if ((i + 1) < drc_lines.length) {
                if (drc_lines[i].end_time <= offtm && offtm < drc_lines[i + 1].start_time) {
                    lastTime = offtm;
                    lastLine = i;
                    return i;
                }
            }
        }

        // Reached for example when the time equals the last line's end_time exactly, since onTime
        // excludes the end.
        return -1;
    }

    /**
     * One timed lyric line; words hold its text and role is an optional label written as a role
     * tag.
     */
    public static class DRCLine {
        public long start_time = 0;;
        public long end_time = 0;
        public DRCword[] words;
        public String role;
        public String line_str = null;

        public DRCLine() {
            start_time = 0;
            end_time = 0;
            line_str = null;
            role = "";
            words = new DRCword[0];
        }

        @Override
        public String toString() {
            // The joined text is cached in line_str, so edits to words after the first call are
            // not seen.
            if (line_str != null) {
                return line_str;
            }

            String str = "";
            if (words != null && words.length > 0) {
                for (int i = 0; i < words.length; i++) {
                    DRCword word = words[i];
                    if (word != null) {
                        if (word.word != null) {
                            str = str.concat(word.word);
                        }
                    }
                }
            }

            line_str = str;
            return str;
        }

        public boolean onTime(long offtm) {
            // Lines are half-open [start_time, end_time); a zero-length line never matches.
            if (start_time == end_time) {
                return false;
            }

            if (start_time <= offtm && offtm < end_time) {
                return true;
            }

            return false;
        }

        /**
         * True for a line still at its constructor defaults; getDRCString skips such lines.
         */
        public boolean isEmpty() {
            return start_time == 0 && end_time == 0;
        }

        /**
         * Sum of the non-null words' widths at this font size; 0 when there are no words.
         */
        public int getWidth(float fontsize) {
            if (words == null || words.length == 0) {
                return 0;
            }

            int res = 0;
            for (int i = 0; i < words.length; i++) {
                if (words[i] != null) {
                    res += words[i].getWidth(fontsize);
                }
            }
            return res;
        }

    }

    /**
     * One timed word; time is the word's duration, added to a running total in getOffset.
     */
    public static class DRCword {
        public String word = "";
        public long time = 0;
        int width = -1;
        float fontsize = -1;

        public DRCword() {
            time = 0;
            fontsize = -1;
            width = -1;
        }

        public int getWidth(float fontsize) {
            // Re-measures only when the size differs from the last call; the initial -1 forces the
            // first measure.
            if (this.fontsize == fontsize) {
                return width;
            }

            this.fontsize = fontsize;
            width = getStringWidth(word, fontsize);
            return width;
        }

    }

    public static int getStringWidth(String str, float fontsize) {
        if (str == null || str.length() == 0) {
            return 0;
        }

        // A new Paint per call; the float measure is truncated to int.
        Paint p = new Paint();
        p.setTextSize(fontsize);
        return (int) (p.measureText(str));
    }

    /**
     * Returns null for a null or empty buffer; otherwise passes the buffer to
     * CipherUtil.XorCipher.xor with the class key.
     */
    public static byte[] XOR(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return null;
        }

        return CipherUtil.XorCipher.xor(buf, ABC);
    }

    /**
     * These fields hide the same-named fields of LRCModel; the code in this class reads these
     * copies.
     */
    public String artist = "";
    public String album = "";
    public String by = "";
    public String title = "";
    public long offset = 0;
    public String path = "";

    /**
     * Writes header lines, an offset line when offset is not 0, then each non-empty line as
     * [start-end], an optional role tag and <time>word per non-null word, each line ending in
     * CRLF.
     */
    public String getDRCString() {
        StringBuffer sb = new StringBuffer();
        if (title != null && title.trim().length() > 0) {
            sb.append("").append(title.trim()).append("]\r\n");
        }
        if (artist != null && artist.trim().length() > 0) {
            sb.append("").append(artist.trim()).append("]\r\n");
        }
        if (album != null && album.trim().length() > 0) {
            sb.append("").append(album.trim()).append("]\r\n");
        }

        if (offset != 0) {
            sb.append("[offset:").append(offset).append("]\r\n");
        }

        if (this.drc_lines == null || this.drc_lines.length == 0) {
            return sb.toString();
        }

        for (DRCLine iline : drc_lines) {
            if (iline == null) {
                continue;
            }
            // An error in one line is printed and the loop goes on with the next line.
            try {
                if (iline.isEmpty()) {
                    continue;
                }

                sb.append("[").append(iline.start_time).append("-").append(iline.end_time).append("]");
                if (iline.role != null && iline.role.length() > 0) {
                    sb.append("[role:").append(iline.role).append("]");
                }

                for (DRCword iword : iline.words) {
                    if (iword != null) {
                        try {
                            sb.append("<").append(iword.time).append(">").append(iword.word);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                sb.append("\r\n");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return sb.toString();
    }

    /**
     * 计算当前行已唱部分的进度
     * 
     * @param offset
     *            播放时间
     * @param line
     *            行号
     * @param fontSize
     *            字号
     * @return 0-1000 的进度
     */
    public int getOffset(long offset, int line, float fontSize) {
        try {
            if (drc_lines == null) {
                return 0;
            }

            // The parameter is shifted by this.offset and floored at 0, as in getLine.
            offset = offset + this.offset;
            if (offset < 0) {
                offset = 0;
            }

            if (line < 0 || line > this.drc_lines.length - 1) {
                return 0;
            }

            DRCLine nowline = drc_lines[line];
            if (offset <= nowline.start_time || nowline.words == null) {
                return 0;
            }

            if (offset >= nowline.end_time) {
                return 1000;
            }

            // Progress is measured by width, not time, so a zero total width leaves nothing to
            // measure.
            int lw = nowline.getWidth(fontSize);
            if (lw == 0) {
                return 0;
            }

            int wm = 0;
            long pretime = nowline.start_time;
            ;
            // Each finished word adds its full width; inside the current word the elapsed fraction
            // of its width is added. E.g. start 1000, words of time 500/width 40 and 500/60,
            // offset 1250: pretime 1500, wm = 250/500*40 = 20, result 1000*20/100 = 200.
            for (int i = 0; i < nowline.words.length; i++) {
                DRCword iw = nowline.words[i];
                pretime += iw.time;

                int ww = iw.getWidth(fontSize);
                if (offset < pretime) {
                    wm += ((float) 1) * (offset - (pretime - iw.time)) / iw.time * ww;
                    int res = (int) (1000.0F * wm / lw);
                    if (res > 1000) {
                        return 1000;
                    }
                    return res;
                } else {
                    wm += ww;
                }
            }

            // Reached when every word's time has run out before end_time.
            return 0;

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }
}
