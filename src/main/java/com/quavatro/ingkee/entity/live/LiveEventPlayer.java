/*
 * Replays timed chat, like, gift and system-message events from a text resource at a URL, in step
 * with a ReferenceClock. start() launches a worker thread that downloads the resource in blocks of
 * lines, each line becoming a raw event with a time in seconds and a JSON body. On the main
 * looper, parseRawEvents builds one typed LiveEvent at a time and posts it delayed until its time;
 * delivering it triggers the next, and scheduling a block's last event asks the worker for another
 * block. pause, resume, seekTo and stop steer this through the main handler's queue and three
 * flags.
 */
package com.quavatro.ingkee.entity.live;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.room.ServerGiftModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.data.heart.PublicMessageParser;
import com.quavatro.ingkee.v1.ui.view.room.bean.HeartColor;
import com.quavatro.meelivevideo.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// region class LiveEventPlayer
@SuppressLint("NewApi")
public class LiveEventPlayer {

    /**
     * liveEvent类型
     */
    public enum EventType {
        PubChat, //评论
        FirstPraise, //第一次点赞
        Praise, //点赞
        SendGift, // 送礼
        SysMsg; // 系统消息

        EventType() {
        }
    }

    /**
     * liveEvent基类
     */
    // region class LiveEvent
    public class LiveEvent {
        /**
         * Set by each subclass constructor, so a listener can tell from it which subclass it
         * received; it is also logged when the event is scheduled.
         */
        EventType eventType;
    }

    // region class PubChatEvent
    public class PubChatEvent extends LiveEvent {
        /**
         * Read with optInt, so a message without "to" leaves it 0.
         */
        public int toUserId;
        public UserModel fromUser;
        public String content;

        public PubChatEvent() {
            super();
            eventType = EventType.PubChat;
        }

    }
    //endregion


    // region class PraiseEvent
    public class PraiseEvent extends LiveEvent {
        /**
         * Number of identical consecutive lines readOneBlock merged into this like, at least 1.
         */
        public int repeatCount;
        public HeartColor color;

        public PraiseEvent() {
            super();
            eventType = EventType.Praise;
        }
    }
    // endregion

    // region class FirstPraiseEvent
    public class FirstPraiseEvent extends LiveEvent {
        public HeartColor color;
        public UserModel fromUser;

        public FirstPraiseEvent() {
            super();
            eventType = EventType.FirstPraise;
        }
    }
    // endregion

    // region class SendGiftEvent
    public class SendGiftEvent extends LiveEvent {
        /**
         * Taken from the parsed gift's repeat value, or 1 when parseGift returns null.
         */
        public int repeatCount;
        public int receiverId;
        public UserModel fromUser;
        public ServerGiftModel giftModel;
        public String content;

        public SendGiftEvent() {
            super();
            eventType = EventType.SendGift;
        }
    }
    // endregion

    // region class SysMsgEvent
    public class SysMsgEvent extends LiveEvent {
        public String content;

        public SysMsgEvent() {
            super();
            eventType = EventType.SysMsg;
        }
    }
    // endregion
    // endregion LiveEvent

    // region interface LiveEventListener
    public interface LiveEventListener {
        /**
         * Called on the main thread, one event at a time, and only while running() holds at
         * delivery.
         */
        void onEvent(LiveEvent liveEvent);
    }

    // endregion Listener
    public interface ReferenceClock {
        /**
         * Subtracted directly from event pts in parseRawEvents, so it must report the same unit,
         * seconds.
         */
        int getCurTime();
    }

    private class RawEvent {
        /**
         * Event time minus mStartPts, clamped at 0; seconds, since seekTo scales it by
         * SECOND_TO_MS.
         */
        int pts;
        /**
         * Text after the closing bracket, parsed later as a JSON object.
         */
        String eventDesc;
        /**
         * How many identical consecutive lines this entry stands for; starts at 1.
         */
        int repeatCount;
    }

    /**
     * Runs on the main looper: delivers events, drives parsing and finishes the worker's shutdown.
     */
    private Handler mMainHandler;

    private static final String TAG = "LiveEventPlayer";

    /**
     * Null before start() and after the quit completes; started() tests it.
     */
    private Handler mWorkerHandler;
    private HandlerThread mHandlerThread;
    /**
     * True from stop() until MSG_POST_QUIT_WORKER has torn the worker down, so started() already
     * reports false while the worker is still closing.
     */
    private boolean mQuitWorkerPending;
    /**
     * Codes 1 to 4 are posted to the worker's MyHandler.
     */
    private static final int MSG_CONNECT_TO_SERVER = 1;
    private static final int MSG_CLOSE_CONNECTION = 2;
    private static final int MSG_READ_ONE_BLOCK = 3;
    private static final int MSG_PRE_QUIT_WORKER = 4;

    /**
     * Codes from 100 are posted to mMainHandler.
     */
    private static final int MSG_SEND_LIVE_EVENT = 100;
    private static final int MSG_PARSE_RAW_EVENTS = 101;
    private static final int MSG_POST_QUIT_WORKER = 102;

    private static final int SECOND_TO_MS = 1000;

    private String mBuzUrl;
    private LiveEventListener mEventListener;
    private ReferenceClock mClock;

    /**
     * Content length of the HTTP response; only checked to be positive before reading starts.
     */
    private int mFileSize;
    private HttpURLConnection mConnection;

    private BufferedReader mBufferedReader;

    /**
     * Current block of raw events; replaced whole by readOneBlock and read by parseRawEvents and
     * seekTo, all under this object's lock.
     */
    private List<RawEvent> mRawEventList = new ArrayList<RawEvent>();

    /**
     * 51200 characters of line text per block; the line that passes the limit is still kept.
     */
    private static final int MAX_BLOCK_SIZE = 1024 * 50;
    /**
     * Next raw event to parse; set to size() + 1 once the next block has been requested, and back
     * to 0 when a non-empty block arrives.
     */
    private int mRawEventIndex;

    /**
     * True while a MSG_SEND_LIVE_EVENT is queued; parseRawEvents does nothing while it is set, so
     * at most one event is scheduled at a time.
     */
    private boolean mReqParsePending = false;
    private boolean mPaused;
    /**
     * Header timestamp subtracted from each event's pts; 0 until a "start time:" line with a
     * parsable timestamp is read, and it affects only lines read after that.
     */
    private int mStartPts;

    /**
     * Only stores its arguments and builds the main handler; nothing is fetched or delivered until
     * start().
     */
    public LiveEventPlayer(String buzUrl, int fileLength, LiveEventListener eventListener,
                           ReferenceClock clock) {
        mQuitWorkerPending = false;
        mPaused = false;
        mBuzUrl = buzUrl;
        mEventListener = eventListener;
        mClock = clock;

        InKeLog.logInfo(TAG, "record playback chat resource:" + buzUrl);
        // region mMainHandler
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    // Delivery is checked against running() again, since a stop or pause may have
                    // come after the event was posted.
                    case MSG_SEND_LIVE_EVENT:
                        if (running()) {
                            LiveEvent liveEvent = (LiveEvent) msg.obj;
                            mEventListener.onEvent(liveEvent);
                        }
                        // Cleared before parseRawEvents runs, which returns at once while it is
                        // set; this keeps the one-event-at-a-time chain moving.
                        mReqParsePending = false;
                        // falls through to parse the next raw event
                    case MSG_PARSE_RAW_EVENTS:
                        if (running()) {
                            try {
                                parseRawEvents();
                            } catch(AssertionError e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Second half of stop(): the worker has closed its connection and cleared its
                    // queue, so the thread is quit and the fields nulled here on the main thread,
                    // where started() reads them.
                    case MSG_POST_QUIT_WORKER:
                        mHandlerThread.quit();
                        mHandlerThread = null;
                        mWorkerHandler = null;
                        mQuitWorkerPending = false;
                        break;
                }
            }
        };
        // endregion
    }

    /**
     * Turns one line into a RawEvent, or null for empty lines, the header and anything not shaped
     * "[pts]body". With mStartPts 1000, "[1012]{...}" gives pts 12 and body "{...}"; a pts below
     * the start time gives 0.
     */
    private RawEvent parseInputLine(String line) {
        //去除行首尾空白
        line = line.trim();
        if (line.isEmpty()) {
            return null;
        }
        int lineLen = line.length();
        int i = 0;
        char c = line.charAt(i++);
        if (c != '[') {
            if (line.startsWith("start time:")) {
                int idx = line.indexOf("timestamp:");
                if (idx != -1) {
                    idx += "timestamp:".length();
                    try {
                        // parseInt takes everything after the key, so a space or trailing text
                        // makes it fail and mStartPts keeps its old value.
                        mStartPts = Integer.parseInt(line.substring(idx));
                        Log.i(TAG, "start ts: " + mStartPts);
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }
        StringBuilder sb = new StringBuilder();
        while (i < lineLen) {
            c = line.charAt(i++);
            if (c == ']') {
                break;
            }
            sb.append(c);
        }

        // Reached when no ']' was found or ']' is the last character, so an event needs a
        // non-empty body.
        if (i == lineLen) {
            return null;
        }

        int pts = 0;
        if (c == ']') {
            try {
                // An empty or non-numeric bracket, such as "[]" or "[ab]", drops the line.
                pts = Integer.parseInt(sb.toString());
            } catch (Exception e) {
                return null;
            }
            Log.i(TAG, "event pts: " + pts);
            pts = pts - mStartPts;
            if (pts < 0) {
                pts = 0;
            }
        }

        RawEvent rawEvent = new RawEvent();
        rawEvent.pts = pts;
        rawEvent.eventDesc = line.substring(i);
        rawEvent.repeatCount = 1;

        return rawEvent;
    }

    /**
     * Sets mReqParsePending before posting, so parsing halts until this message is handled or
     * removed.
     */
    private void sendEventAfterDelay(final LiveEvent liveEvent, int msDelay) {

        Log.i(TAG, "will send event " + liveEvent.eventType + " after " + msDelay);

        mReqParsePending = true;
        Message message = mMainHandler.obtainMessage(MSG_SEND_LIVE_EVENT);
        message.obj = liveEvent;
        mMainHandler.sendMessageDelayed(message, msDelay);
    }

    /**
     * Drops the reader along with the connection; readOneBlock builds a reader only when
     * mBufferedReader is null.
     */
    public void closeConnection() {
        if (mConnection != null) {
            mConnection.disconnect();
            mConnection = null;
            mBufferedReader = null;
        }
    }

    /**
     * Runs on the worker. Only a 200 response with a positive Content-Length keeps the connection
     * and queues the first MSG_READ_ONE_BLOCK; any other code, an unknown length of -1 or an
     * exception leaves nothing queued, so no events are delivered.
     */
    public void connectToServer(int rangeStart) {
        try {
            URL mURL = new URL(mBuzUrl);

            HttpURLConnection con = (HttpURLConnection) mURL.openConnection();

            con.setConnectTimeout(3000);
            con.setReadTimeout(3000);
            con.setRequestMethod("GET");
            // Asks for the body uncompressed; with a compressed response HttpURLConnection can
            // report the length as -1, which the check below would reject.
            con.setRequestProperty("Accept-Encoding", "identity");

            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Connection", "Keep-Alive");

            con.connect();

            int retCode = con.getResponseCode();

            Log.i(TAG, "http response code: " + retCode);

            if (HttpURLConnection.HTTP_OK == retCode) {
                mFileSize = con.getContentLength();

                Log.i(TAG, "file length: " + mFileSize);
                if (mFileSize > 0) {
                    mConnection = con;
                    mBufferedReader = null;
                    mWorkerHandler.sendEmptyMessage(MSG_READ_ONE_BLOCK);
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper, from MSG_PARSE_RAW_EVENTS or right after a delivery. Walks raw
     * events from mRawEventIndex until one yields a LiveEvent, schedules that one and stops;
     * unparsable JSON, an unknown tp and a gift message without a gift object are passed over.
     */
    public synchronized void parseRawEvents() {
        if (!mReqParsePending) {

            while (mRawEventIndex < mRawEventList.size()) {
                RawEvent rawEvent = null;
                try {
                    rawEvent = mRawEventList.get(mRawEventIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                if (rawEvent != null) {
                    JSONObject o = null;
                    try {
                        o = new JSONObject(rawEvent.eventDesc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // skip the malformed event
                        ++mRawEventIndex;
                        continue;
                    }
                    // optString gives "" for a missing key, which matches no type below, so such a
                    // message is skipped.
                    String tp = o.optString("tp");
                    if (tp != null) {
                        // A pub message carrying a gift object is handled as a gift, not as chat.
                        if (tp.equals("pub") && o.optJSONObject("gift") != null) {
                            tp = "gift";
                        }
                        LiveEvent liveEvent = null;
                        if (tp.equals("pub")) {
                            liveEvent = new PubChatEvent();
                            JSONObject fromJ = o.optJSONObject("from");
                            if (fromJ != null) {
                                ((PubChatEvent) liveEvent).fromUser = PublicMessageParser.parseUser(fromJ);
                            }
                            ((PubChatEvent) liveEvent).content = o.optString("c");
                            ((PubChatEvent) liveEvent).toUserId = o.optInt("to");
                        } else if (tp.equals("like")) {
                            // sys 1 marks the first like and carries the sender; other likes carry
                            // the merged repeat count instead.
                            int isSys = o.optInt("sys");
                            if (isSys == 1) {
                                liveEvent = new FirstPraiseEvent();
                                ((FirstPraiseEvent) liveEvent).color = PublicMessageParser.parseHeartColor(o
                                        .optJSONArray("cl"));
                                JSONObject fromJ = o.optJSONObject("from");
                                if (fromJ != null) {
                                    ((FirstPraiseEvent) liveEvent).fromUser = PublicMessageParser.parseUser(fromJ);
                                }
                            } else {
                                liveEvent = new PraiseEvent();
                                ((PraiseEvent) liveEvent).color = PublicMessageParser.parseHeartColor(o
                                        .optJSONArray("cl"));
                                ((PraiseEvent) liveEvent).repeatCount = rawEvent.repeatCount;
                            }
                        } else if (tp.equals("gift")) {
                            liveEvent = new SendGiftEvent();
                            ((SendGiftEvent) liveEvent).content = o.optString("c");
                            ((SendGiftEvent) liveEvent).receiverId = o.optInt("rcv");
                            JSONObject fromJ = o.optJSONObject("from");
                            if (fromJ != null) {
                                ((SendGiftEvent) liveEvent).fromUser = PublicMessageParser.parseUser(fromJ);
                            }
                            JSONObject giftJ = o.optJSONObject("gift");
                            if (giftJ != null) {
                                ((SendGiftEvent) liveEvent).giftModel = PublicMessageParser.parseGift(giftJ);
                                if (((SendGiftEvent) liveEvent).giftModel != null) {
                                    ((SendGiftEvent) liveEvent).repeatCount = ((SendGiftEvent) liveEvent).giftModel.repeat;
                                } else {
                                    ((SendGiftEvent) liveEvent).repeatCount = 1;
                                }
                            } else {
                                // gift event without gift data is skipped
                                liveEvent = null;
                            }
                        } else if (tp.equals("sys")) {
                            liveEvent = new SysMsgEvent();
                            ((SysMsgEvent) liveEvent).content = o.optString("c");
                        }

                        if (liveEvent != null) {
                            // The clock is read in the same seconds as pts: pts 12 with the clock
                            // at 10 posts after 2000 ms; an event already due is posted with delay
                            // 0.
                            int pts = rawEvent.pts - mClock.getCurTime();
                            if (pts < 0) {
                                pts = 0;
                            }
                            sendEventAfterDelay(liveEvent, pts * 1000);
                            // Advanced here because the break skips the increment at the end of
                            // the loop body.
                            ++mRawEventIndex;
                            break;
                        }
                    }
                }
                // Reached for null entries and for messages that produced no event.
                ++mRawEventIndex;
            }

            // Requested as soon as the last event is scheduled, not when it is delivered. The index
            // then moves past the end, so later calls before the new block arrives ask no more.
            if (mRawEventIndex == mRawEventList.size()) {
                mWorkerHandler.sendEmptyMessage(MSG_READ_ONE_BLOCK);
                ++mRawEventIndex;
            }
        }
    }

    public void pause() {
        // Drops the queued event and any parse request; resume restarts parsing from
        // mRawEventIndex. A pending quit of the worker stays queued.
        mMainHandler.removeMessages(MSG_SEND_LIVE_EVENT);
        mMainHandler.removeMessages(MSG_PARSE_RAW_EVENTS);
        mReqParsePending = false;
        // running() now turns false, so a block that arrives while paused resets the index to 0
        // but is not parsed until resume.
        mPaused = true;
    }

    public boolean paused() {
        return mPaused;
    }

    /**
     * Runs on the worker. Reads lines until the stream ends or more than MAX_BLOCK_SIZE characters
     * have been counted, then swaps the block in; at end of stream the block is empty, nothing is
     * posted and playback ends after the events already scheduled.
     */
    public void readOneBlock() {
        try {
            if (mBufferedReader == null) {
                mBufferedReader = new BufferedReader(new InputStreamReader(
                        mConnection.getInputStream()));
            }

            // Filled apart and swapped in under the lock, so the main thread never sees half a block.
            List<RawEvent> block = new ArrayList<RawEvent>();

            int totalBytes = 0;
            String prevLine = null;
            String line = null;
            while ((line = mBufferedReader.readLine()) != null) {
                // A line equal to the last line that made an event only raises that event's
                // repeatCount and does not count toward the size; lines that give no event in
                // between do not reset prevLine, and as it is local, repeats across two blocks are
                // not merged.
                if (prevLine != null && prevLine.equals(line)) {
                    RawEvent rawEvent = block.get(block.size()-1);
                    rawEvent.repeatCount++;
                    Log.i(TAG, "increase repeat count, now: " + block.get(block.size() - 1).repeatCount);
                    continue;
                }
                RawEvent rawEvent = parseInputLine(line);
                if (rawEvent != null) {
                    block.add(rawEvent);
                    prevLine = line;
                }
                // Counts characters of the untrimmed line without its line break, including header
                // and dropped lines.
                totalBytes += line.length();
                if (MAX_BLOCK_SIZE < totalBytes) {
                    break;
                }
            }

            // The index reset and parse request happen under the lock with the swap, so parsing
            // never applies the old index to the new list.
            synchronized (this) {
                mRawEventList = block;
                if (!mRawEventList.isEmpty()) {
                    mRawEventIndex = 0;
                    mMainHandler.sendEmptyMessage(MSG_PARSE_RAW_EVENTS);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void resume() {
        // Handled later on the main looper, after mPaused is cleared when resume runs on the main
        // thread, so running() holds by then.
        mMainHandler.sendEmptyMessage(MSG_PARSE_RAW_EVENTS);
        mPaused = false;
    }

    public boolean running() {
        if (started() && !paused()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Searches only the loaded block for the first event with pts (in seconds) at or after msec.
     * If none qualifies, nothing is posted and the index and paused state stay as they were;
     * queued events are dropped either way, but not a pending quit of the worker.
     */
    public synchronized void seekTo(int msec) {
        mMainHandler.removeMessages(MSG_SEND_LIVE_EVENT);
        mMainHandler.removeMessages(MSG_PARSE_RAW_EVENTS);
        mReqParsePending = false;
        int len = mRawEventList.size();
        for (int i = 0; i < len; ++i) {
            RawEvent rawEvent = mRawEventList.get(i);
            // pts is in seconds: with events at 3 s and 5 s, seekTo(4500) picks the one at 5 s,
            // since 5000 is at least 4500.
            if (msec <= rawEvent.pts * SECOND_TO_MS) {
                mRawEventIndex = i;
                mPaused = false;
                mMainHandler.sendEmptyMessage(MSG_PARSE_RAW_EVENTS);
                break;
            }
        }
    }

    /**
     * Creates the worker thread and its handler, then queues the connect on it, so connecting,
     * reading and closing all run on that thread.
     */
    public void start() {
        mHandlerThread = new HandlerThread("LiveEventPlayer worker thread");
        mHandlerThread.start();
        mWorkerHandler = new MyHandler(mHandlerThread.getLooper());
        mWorkerHandler.sendEmptyMessage(MSG_CONNECT_TO_SERVER);
    }

    public boolean started() {
        if (mWorkerHandler != null && !mQuitWorkerPending) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Two-step shutdown: main-thread messages are dropped at once, the worker closes its
     * connection and clears its queue on MSG_PRE_QUIT_WORKER, then MSG_POST_QUIT_WORKER quits the
     * thread from the main handler; a read already queued or running finishes first.
     */
    public void stop() {
        if (!started()) {
            return;
        }
        // Removes any delayed event and parse request; the quit message posted later by the worker
        // is not affected.
        mMainHandler.removeCallbacksAndMessages(null);
        mReqParsePending = false;
        mQuitWorkerPending = true;
        mWorkerHandler.sendEmptyMessage(MSG_PRE_QUIT_WORKER);
        mPaused = false;
    }

    /**
     * Worker-thread handler; the connect, read and close calls it makes run off the main thread.
     */
    private class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "MyHandler message: " + msg.what);

            switch (msg.what) {
                case MSG_CONNECT_TO_SERVER:
                    // sendEmptyMessage leaves arg1 at 0.
                    int rangeStart = msg.arg1;
                    connectToServer(rangeStart);
                    break;

                case MSG_CLOSE_CONNECTION:
                    closeConnection();
                    break;

                case MSG_READ_ONE_BLOCK:
                    readOneBlock();
                    break;

                case MSG_PRE_QUIT_WORKER:
                    closeConnection();
                    // Drops connects or reads still queued, so none runs on the closed connection
                    // before the thread quits.
                    removeCallbacksAndMessages(null);
                    mMainHandler.sendEmptyMessage(MSG_POST_QUIT_WORKER);
                    break;
            }
        }
    }
}
// endregion
