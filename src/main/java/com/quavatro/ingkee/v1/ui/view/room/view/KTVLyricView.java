/*
 * Draws two rows of karaoke lyrics with a sung-progress highlight, a remaining-time readout and a
 * countdown of icons before the first lyric. A static Handler runs a polling loop: each message 0
 * carries a view, and updateLyric reads the music time from the VideoManager, finds the current
 * line in the LRC model, and has setCurrentIndex fill currentText, nextText and progressWidth. It
 * then posts an invalidate and reschedules itself every 100 ms until stopped is set. onDraw paints
 * the time and lyrics into an offscreen bitmap placed below a reserved icon band. setLrc supplies
 * the model and duration, while startRefresh and stopRefresh restart or end the loop through the
 * stopped flag.
 */
package com.quavatro.ingkee.v1.ui.view.room.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.DateUtil;
import com.quavatro.ingkee.entity.room.DRCModel;
import com.quavatro.ingkee.entity.room.LRCModel;
import com.quavatro.ingkee.v1.core.manager.RoomManager;
import com.quavatro.meelivevideo.VideoManager;

public class KTVLyricView extends TextView
{

    /**
     * 40 dp converted to pixels, e.g. 80 px at density 2.0.
     */
    public int topOffset = (int) (40 * getContext().getResources().getDisplayMetrics().density);

    /**
     * Shared by every instance: msg.obj names the view to update, so one handler can drive several
     * views, and only what == 0 does anything.
     */
    private static Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            KTVLyricView view = (KTVLyricView) msg.obj;
            if (msg.what == 0) {
                view.updateLyric();
            }
        }
    };
    /**
     * Countdown icon drawn by drawStartTip; iconAreaHeight is the band at the top of the view kept
     * for it, and onDraw places the lyric bitmap below that band.
     */
    Bitmap startIcon;
    int iconAreaHeight = 0; // 动画区域的高度(icon)
    int iconWidth = 0;

    /**
     * Last music position in milliseconds read from the VideoManager; drawTime and drawStartTip
     * compare it with millisecond values.
     */
    int currentPlayTime = 0;
    /**
     * Set by setLrc only when the first lyric starts at least 3000 ms in.
     */
    boolean showStartTip = true;

    /**
     * Both gradients have identical start and end colours, so each fills flat; CLAMP keeps that
     * colour beyond the 6-pixel span.
     */
    Shader upperShader = new LinearGradient(0, 0, 0, (float) 6, 0x55000000,
            0x55000000, Shader.TileMode.CLAMP);
    Shader lowerShader = new LinearGradient(0, 0, 0, (float) 6, 0x88ffffff,
            0x88ffffff, Shader.TileMode.CLAMP);

    private LRCModel lrcModel;
    private String[] lyricLines;
    private Paint textPaint;// 歌词
    private Paint shadowPaint;// 歌词
    private Paint timePaint;
    private int textSize, shaderStyle;
    /**
     * Its parity decides which row holds the line being sung: even means top row, odd means bottom
     * row.
     */
    private int currentLine;// 当前行
    private final int marginTop = 3, marginBottom = 3;
    /**
     * Compared with currentPlayTime in milliseconds; the LRC path multiplies it by 1000 to match
     * the scale of lrc_time.
     */
    private long totalDuration = 0;// 歌词总长
    private String currentText = "", nextText = "";// 当前行，下一行歌词
    /**
     * Placeholder until setTextSize replaces it with a value from font metrics.
     */
    private int lineHeight = 18;
    /**
     * Pixel width of the current line drawn in activeShader, measured from the line's left x.
     */
    private long progressWidth;// 进度条宽度
    /**
     * Horizontal x of the current row (even lines), of the next row (even lines), and of the
     * current line when it sits on the bottom row (odd lines).
     */
    private float currentOffsetX, nextOffsetX, swappedOffsetX; // 控制歌词平移横坐标
    private Shader activeShader;// 选中歌词颜色模版
    private Shader inactiveShader;// 未选用歌词颜色模版
    /**
     * When false, setCurrentIndex highlights the whole line and onDraw skips the start countdown.
     */
    private boolean ktvMode = true;
    private final int lyricStyle = 1;
    /**
     * Guarded by lock; while false, setCurrentIndex changes nothing.
     */
    private boolean invalidateEnabled = true;
    private Object lock = new Object();
    private boolean living = false;
    private VideoManager videoManager;

    /**
     * When true, updateLyric stops rescheduling itself and onDraw clears the lyric area.
     */
    private boolean stopped = false;

    /**
     * Y of the text baseline inside one line: lineHeight minus the font descent.
     */
    private int baseline = 0;

    public KTVLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The paints and startIcon must exist, and shaderStyle must be set, before setTextSize
        // runs, because it sizes the paints, calls setShader(shaderStyle) and uses iconAreaHeight
        // for the view height.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundColor(Color.TRANSPARENT);

        startIcon = BitmapFactory
                .decodeResource(getResources(), R.drawable.icon_ktv_start);
        // Scales the bitmap's pixel width by density.
        iconWidth = (int) (startIcon.getWidth() * getResources().getDisplayMetrics().density);
        // Adds 2 dp of space to the icon height, e.g. a 30 px icon at density 3 gives 36 px.
        iconAreaHeight = (int) (startIcon.getHeight() + 2 * getResources().getDisplayMetrics().density);

        // 歌词画笔
        textPaint = new Paint();
        // Style 1 is Typeface.BOLD; timePaint below uses 0, NORMAL.
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        textPaint.setAntiAlias(true);// 去锯齿

        shadowPaint = new Paint();
        shadowPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
        shadowPaint.setAntiAlias(true);// 去锯齿
        // Drawn one pixel right and marginTop lower under textPaint, this gives the lyrics a
        // shadow.
        shadowPaint.setShader(upperShader);

        // 时间画笔
        timePaint = new Paint();
        timePaint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
        timePaint.setAntiAlias(true);// 去锯齿
        timePaint.setShader(lowerShader);

        // 21 is in dp-like units; the private setTextSize(int) is chosen over TextView's float
        // version and scales it.
        textSize = 21;
        shaderStyle = 8;
        setTextSize(textSize);
    }

    /**
     * Counts down to the first lyric in whole seconds: three icons in [first-4s, first-3s), two in
     * [first-3s, first-2s), one in [first-2s, first-1s), none otherwise. For example, with the
     * first lyric at 10000 ms and time 6500, three icons appear at x = 0, 2.5 and 5 icon widths.
     */
    private void drawStartTip(Canvas canvas) {
        if (lrcModel != null && showStartTip) {
            long fristTime = lrcModel.getFristTime();
            // A negative first time means no countdown.
            if (fristTime < 0) {
                return;
            } else {
                long currentTime = currentPlayTime;
                if (fristTime - 4 * 1000 <= currentTime
                        && currentTime < fristTime - 3 * 1000) {
                    canvas.drawBitmap(startIcon, (float) (5.0 * startIcon.getWidth()), 0,
                            textPaint);
                    canvas.drawBitmap(startIcon, (float) (2.5 * startIcon.getWidth()), 0,
                            textPaint);
                    canvas.drawBitmap(startIcon, 0, 0,
                            textPaint);
                    return;
                } else if (fristTime - 3 * 1000 <= currentTime
                        && currentTime < fristTime - 2 * 1000) {
                    canvas.drawBitmap(startIcon, (float) (2.5 * startIcon.getWidth()), 0,
                            textPaint);
                    canvas.drawBitmap(startIcon, 0, 0,
                            textPaint);
                    return;
                } else if (fristTime - 2 * 1000 <= currentTime
                        && currentTime < fristTime - 1 * 1000) {
                    canvas.drawBitmap(startIcon, 0, 0,
                            textPaint);
                    return;
                } else {
                    return;
                }
            }
        }

    }

    /**
     * Even line: the current text sits on the top row at the left and the next text on the bottom
     * row at the right. Odd line: the rows swap, with the next text top-left and the current text
     * bottom-right. A line wider than the view scrolls once progress passes 80% of the width. For
     * example, width 500, text 800 and progress 450 give offset -50; progress 750 leaves only 50
     * unsung, under 100, so the offset clamps to -300 and the text end meets the right edge.
     */
    private void drawLyric(Canvas canvas, float width) {
        InKeLog.logInfo("KTVLyricView", "drawlyric:text:" + currentText + "text2:" + nextText);
        float textWidth = textPaint.measureText(currentText);
        float text2Width = textPaint.measureText(nextText);

        if (currentLine % 2 == 0) {
            // The next line is right-aligned unless it is too wide, in which case it is pinned to
            // x = 0.
            if (text2Width > width) {
                nextOffsetX = 0;
            } else {
                nextOffsetX = width - text2Width;
            }
            if (textWidth > width) {
                if (progressWidth >= 0.8 * width) {
                    if ((0.2 * width) <= textWidth - progressWidth) {
                        currentOffsetX = -(float) (progressWidth - 0.8 * width);
                    } else {
                        currentOffsetX = -(textWidth - width);
                    }
                } else {
                    currentOffsetX = 0;
                }
            } else {
                currentOffsetX = 0;
            }

            // Shadows are drawn first, one pixel right and marginTop lower; the bottom-row shadow
            // also adds marginBottom.
            canvas.drawText(currentText, currentOffsetX + 1, marginTop + baseline, shadowPaint);
            canvas.drawText(nextText, nextOffsetX + 1, marginTop + lineHeight + baseline + marginBottom,
                    shadowPaint);

            // On the last line, setCurrentIndex puts the previous line in nextText, so that row is
            // drawn in activeShader as already sung.
            if (currentLine == lyricLines.length - 1) {
                textPaint.setShader(activeShader);
                canvas.drawText(nextText, nextOffsetX, marginTop + lineHeight + baseline, textPaint);
                textPaint.setShader(inactiveShader);
                canvas.drawText(currentText, currentOffsetX, baseline, textPaint);
            } else {
                textPaint.setShader(inactiveShader);
                canvas.drawText(nextText, nextOffsetX, marginTop + lineHeight + baseline, textPaint);
                canvas.drawText(currentText, currentOffsetX, baseline, textPaint);
            }

        } else {
            // Odd branch: the top row (next text) starts at x = 0, and the current line takes
            // swappedOffsetX on the bottom row.
            currentOffsetX = 0;
            if (textWidth > width) {
                if (progressWidth >= 0.8 * width) {
                    if ((0.2 * width) <= textWidth - progressWidth) {
                        swappedOffsetX = -(float) (progressWidth - 0.8 * width);
                    } else {
                        swappedOffsetX = -(textWidth - width);
                    }
                } else {
                    if (textWidth > width) {
                        swappedOffsetX = 0;
                    } else {
                        swappedOffsetX = width - textWidth;
                    }
                }
            } else {
                if (textWidth > width) {
                    swappedOffsetX = 0;
                } else {
                    swappedOffsetX = width - textWidth;
                }
            }

            canvas.drawText(nextText, currentOffsetX + 1, marginTop + baseline, shadowPaint);
            canvas.drawText(currentText, swappedOffsetX + 1, marginTop + lineHeight + baseline
                    + marginBottom, shadowPaint);

            if (currentLine == lyricLines.length - 1) {
                textPaint.setShader(activeShader);
                canvas.drawText(nextText, currentOffsetX, baseline, textPaint);
                textPaint.setShader(inactiveShader);
                canvas.drawText(currentText, swappedOffsetX, marginTop + lineHeight + baseline, textPaint);
            } else {
                textPaint.setShader(inactiveShader);
                canvas.drawText(nextText, currentOffsetX, baseline, textPaint);
                canvas.drawText(currentText, swappedOffsetX, marginTop + lineHeight + baseline, textPaint);
            }
        }

        // 画当前歌词选中部分的字
        textPaint.setShader(activeShader);
        // Clips to the sung width of the current line's row and redraws it in activeShader, so
        // only the sung part changes colour. The clip lasts on this canvas, so this must remain
        // the final draw.
        if (currentLine % 2 == 0) {
            canvas.clipRect(currentOffsetX, 0, currentOffsetX + progressWidth, marginTop + lineHeight);
            canvas.drawText(currentText, currentOffsetX, baseline, textPaint);
        } else {
            canvas.clipRect(swappedOffsetX, lineHeight + marginTop, swappedOffsetX + progressWidth, 2
                    * lineHeight + marginTop + marginBottom);
            canvas.drawText(currentText, swappedOffsetX, marginTop + lineHeight + baseline, textPaint);
        }

    }

    private void invalidateView() {
        // postInvalidate schedules onDraw on the UI thread, whichever thread calls it.
        postInvalidate();
    }

    /**
     * Remaining time = totalDuration - currentPlayTime, floored at 0; e.g. 180000 and 60000 give
     * 120000 ms for DateUtil.formatTime.
     */
    private void drawTime(Canvas canvas) {
        long currentTime = currentPlayTime;
        long remainTime = totalDuration - currentTime;
        if (remainTime < 0) {
            remainTime = 0;
        }
        String timeStr = DateUtil.formatTime(remainTime);
        timePaint.setShader(upperShader);
        // At zero remaining time the text is blanked and stopRefresh ends the polling loop.
        if (remainTime <= 0) {
            timeStr = "";
            stopRefresh();
        }
        // The shadow sits 2 px below the main text (marginTop + marginBottom - 1 versus
        // marginTop); lowerShader is restored afterwards as the paint's resting shader.
        canvas.drawText(timeStr, 0, -1 + marginTop + marginBottom + lineHeight + baseline, timePaint);
        timePaint.setShader(lowerShader);
        canvas.drawText(timeStr, 0, marginTop + lineHeight + baseline, timePaint);
    }


    /**
     * A single poll of the loop. It acts only while RoomManager has both liveModel and accoModel.
     * It reads the music time, maps it to a line, and either repaints or updates the current line.
     * Any exception is caught, so the rescheduling below still happens.
     */
    private void updateLyric() {
        try {
            if (RoomManager.getInstance().liveModel != null && RoomManager.getInstance().accoModel != null) {
                currentPlayTime = videoManager.getMusicTime();

                InKeLog.logInfo("KTVLyricView", "run:currentPlayTime:" + currentPlayTime);

                // Logs only when the time lands exactly on a multiple of 30000 ms.
                if (currentPlayTime % (30 * 1000) == 0) {
                    InKeLog.logInfo("KTVLyricView", "isLiving:" + living + " time:" + currentPlayTime
                            + " ctime:" + System.currentTimeMillis());
                }
                // Outside (0, totalDuration), or with no model, both rows are cleared.
                if (currentPlayTime < totalDuration && lrcModel != null
                        && currentPlayTime > 0) {
                    // m is the lowest line index treated as started: 0 for DRC models and 1
                    // otherwise. Earlier indices only repaint.
                    int m = 1;
                    // 先获取用户当前播放到第几行歌词
                    if (lrcModel instanceof DRCModel) {
                        currentLine = lrcModel.getLine(currentPlayTime);
                        m = 0;
                    } else {
                        // Non-DRC models are queried with the time multiplied by 1000, the same
                        // scale as lrc_time.
                        currentLine = lrcModel.getLine(currentPlayTime * 1000L);
                    }
                    if (currentLine < m) {
                        invalidateView();
                    } else {
                        setCurrentIndex(currentLine, currentPlayTime);
                    }
                } else {
                    currentText = "";
                    nextText = "";
                    invalidateView();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reschedules the next poll after 100 ms with this view as obj; once stopped is set,
        // pending what-0 messages are removed.
        if (uiHandler != null && this != null && stopped == false) {
            uiHandler.sendMessageDelayed(
                    uiHandler.obtainMessage(0, this), 100);
        } else {
            InKeLog.logInfo("KTVLyricView", "run>>removeMessages stop run");
            uiHandler.removeMessages(0);
        }
    }

    /**
     * 设定当前歌词
     */
    private void setCurrentIndex(int index, long currentPlayTime) {
        // Shares lock with setInvaildate, so enabling or disabling cannot interleave with an
        // update.
        synchronized (lock) {
            if (invalidateEnabled) {
                try {
                    this.currentLine = index;
                    // 设置当前行歌词
                    if (currentLine == lyricLines.length - 1) {
                        currentText = lyricLines[currentLine];
                        nextText = lyricLines[currentLine - 1];
                    } else {
                        currentText = lyricLines[currentLine];
                        nextText = lyricLines[currentLine + 1];
                    }
                    // Empty lines become a dotted placeholder so that neither row is blank.
                    if (StringUtils.isEmpty(currentText)) {
                        currentText = "· · · · · ·";
                    }
                    if (StringUtils.isEmpty(nextText)) {
                        nextText = "· · · · · ·";
                    }
                    long textWidth = (long) textPaint.measureText(currentText);
                    if (ktvMode) {
                        if (lrcModel instanceof DRCModel) {
                            // getOffset is scaled so that 1000 covers the whole line: 250 on a 400
                            // px line gives 100 px.
                            progressWidth = (long) ((((DRCModel) lrcModel).getOffset(currentPlayTime,
                                    index, textPaint.getTextSize()) * 1.0f / 1000) * textWidth);
                        } else {
                            // Line duration is the gap to the next lrc_time entry, or
                            // totalDuration*1000 minus the start on the last line. For example,
                            // starts 10,000,000 and 14,000,000 at time 12000 give
                            // (12000-10000)/4000 = 0.5 of the width. A zero duration keeps the
                            // previous progressWidth.
                            long duration = 0;
                            if (currentLine == lyricLines.length - 1) {
                                duration = totalDuration * 1000 - lrcModel.lrc_time[index];
                            } else {
                                duration = lrcModel.lrc_time[index + 1]
                                        - lrcModel.lrc_time[index];
                            }
                            if (duration != 0) {
                                progressWidth = (long) (((currentPlayTime - lrcModel.lrc_time[index] / 1000)
                                        * 1.0f / (duration * 1.0f / 1000)) * textWidth);
                            }
                        }
                    } else {
                        progressWidth = textWidth;
                    }
                    invalidateView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the unsung and sung gradients. Each spans from y = 0 to marginTop + 2*lineHeight at
     * the lineHeight current when called, and MIRROR repeats it past that span.
     */
    private void setShader(int style) {

        shaderStyle = style;
        switch (shaderStyle) {
            case 1:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFF5EB3DC, 0xFF1F94F3, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFE3B734, 0xFFFBAA3B, Shader.TileMode.MIRROR);
                break;

            case 2:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFE3B734, 0xFFFBAA3B, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFF0CE1DD, 0xFF03D9D2, Shader.TileMode.MIRROR);
                break;

            case 3:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFF0F1F0, 0xFFC4C4C4, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFF5EB3DC, 0xFF1F94F3, Shader.TileMode.MIRROR);
                break;

            case 4:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFF5AF332, 0xFF47D61F, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFE3B734, 0xFFFBAA3B, Shader.TileMode.MIRROR);
                break;

            case 5:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFE447E3, 0xFFB845B4, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFE3B734, 0xFFFBAA3B, Shader.TileMode.MIRROR);
                break;

            // Styles 7 and 8 use identical stops, so they fill flat colours.
            case 7:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFFFFFFF, 0xFFFFFFFF, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFFF2BA0, 0xFFFF2BA0, Shader.TileMode.MIRROR);
                break;
            case 8:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFFFFFFF, 0xFFFFFFFF, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFF6DC6E8, 0xFF6DC6E8, Shader.TileMode.MIRROR);
                break;

            // Covers 0, 6 and any other unlisted style.
            case 0:
            default:
                inactiveShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFFFFFFF, 0xFFFFFFFF, Shader.TileMode.MIRROR);
                activeShader = new LinearGradient(0, 0, 0, marginTop + 2 * lineHeight,
                        0xFFFFF38B, 0xFFFDEE68, Shader.TileMode.MIRROR);
                break;

        }

        invalidateView();
    }

    /**
     * 设定字体大小
     *
     * @param size
     */
    private void setTextSize(int size) {

        // Design previews use 1.5x instead of density: 21 gives 31. At runtime, 21 at density 3.0
        // gives 63 px.
        if (isInEditMode()) {
            textSize = (int) (1.5f * size);
        } else {
            textSize = (int) (size * getResources().getDisplayMetrics().density);
        }

        textPaint.setTextSize(textSize);
        shadowPaint.setTextSize(textSize);
        // Time text is one dp smaller than the lyrics.
        timePaint.setTextSize(textSize - getResources().getDisplayMetrics().density);
        setShader(shaderStyle);

        // 度量
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // 获取行高
        lineHeight = (int) Math.ceil(fm.bottom - fm.top);
        baseline = (int) (lineHeight - fm.descent);
        // Height holds two lyric lines, the icon band and both margins.
        setHeight(2 * lineHeight + iconAreaHeight + marginTop + marginBottom);

        invalidateView();
    }

    public void stopRefresh() {
        // stopped halts the loop and makes onDraw clear; resetting key makes getLrcKey return 0.
        stopped = true;
        currentText = "";
        nextText = "";
        if (lrcModel != null) {
            lrcModel.key = 0;
        }
        invalidateView();
        InKeLog.logInfo("KTVLyricView", "stop refresh lyric ------------------------------->>>>");
    }

    public void setLrc(LRCModel lrc, long duration) {
        // The call is ignored, apart from a repaint, only when lrc is null, duration is 0 and the
        // room lacks liveModel or accoModel.
        if (lrc == null && duration == 0
                && (RoomManager.getInstance().liveModel == null || RoomManager.getInstance().accoModel == null)) {
            invalidateView();
        } else {
            InKeLog.logInfo("KTVLyricView", "lrc = " + lrc + " duration = " + duration);
            this.lrcModel = lrc;
            this.totalDuration = duration;
            // A null model clears the lines and texts and turns off the countdown.
            if (this.lrcModel == null) {
                this.lyricLines = null;
                showStartTip = false;
                currentText = "";
                nextText = "";
            } else {
                lyricLines = this.lrcModel.getAllStringLine();
                showStartTip = (this.lrcModel.getFristTime() >= 3000);
                InKeLog.logInfo("KTVLyricView", "first lryic:" + lyricLines[0] + " useStartTip:"
                        + showStartTip);
            }
            // A new handler and first poll are created only when the static field is null.
            if (uiHandler == null) {
                uiHandler = new Handler();
                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0, this),
                        100);
            }
        }
    }

    public void setVideoManager(VideoManager videoManager) {
        this.videoManager = videoManager;
    }

    public void startRefresh(boolean isLiving) {
        this.living = isLiving;

        // removeMessages(0, this) removes only this view's polls; removeMessages(0) removes all
        // what-0 messages, including other instances' polls on the shared handler. This keeps a
        // single loop running.
        if (uiHandler.hasMessages(0)) {
            uiHandler.removeMessages(0, this);
            uiHandler.removeMessages(0);
        }
        stopped = false;


        InKeLog.logInfo("KTVLyricView", "start refresh lyric------------------------------------>isLiving:"
                + isLiving);
        // The first poll comes after 80 ms; later polls follow every 100 ms from updateLyric.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0, KTVLyricView.this), 80);
    }

    public int getLrcKey() {
        // Returns 0 with no model, and also after stopRefresh resets the key.
        if (lrcModel == null) {
            return 0;
        }
        return lrcModel.key;
    }

    @Override
    public float getTextSize() {
        // Returns the pixel size computed in setTextSize rather than TextView's own value.
        return textSize;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending messages hold a reference to the view; removing them stops polls from reaching
        // it after detach.
        uiHandler.removeMessages(0, this);
        uiHandler.removeMessages(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        InKeLog.logInfo("KTVLyricView", "onDraw:");
        try {

            if (stopped) {
                Bitmap clearBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight() - iconAreaHeight,
                        Bitmap.Config.ARGB_8888);
                canvas.drawBitmap(clearBitmap, 0, iconAreaHeight, null);
                return;
            }
            float lyricWidth = getWidth();
            if (RoomManager.getInstance().liveModel == null || RoomManager.getInstance().accoModel == null) {
                return;
            }
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight() - iconAreaHeight,
                        Bitmap.Config.ARGB_8888);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            Canvas c = new Canvas(bitmap);
            drawTime(c);


            if (lrcModel != null) {
                if (ktvMode) {
                    drawStartTip(canvas);
                }
                drawLyric(c, lyricWidth);
            }

            canvas.drawBitmap(bitmap, 0, iconAreaHeight, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Starts the polling loop once the view is inflated from XML.
        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(0, this), 100);
    }

    public void setInvaildate(boolean enable) {
        synchronized (lock) {
            // Pauses or resumes setCurrentIndex updates.
            invalidateEnabled = enable;
        }
    }

    public void setKTVMode(boolean mode) {
        // Takes effect on the next poll and draw.
        ktvMode = mode;
    }
}
