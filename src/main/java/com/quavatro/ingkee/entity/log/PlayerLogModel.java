/*
 * Mutable bean holding one player log entry. It covers the playback parameter, bitrate, video
 * width and height, proxy server, stream type, connection state, and buffer event type and value.
 * It also holds the play address, a domain, an id, a status, an optimize flag, and start and
 * finish values. Every field is private behind a plain getter and setter with no validation or
 * derivation, so callers fill in whichever fields apply to the event being logged.
 */
package com.quavatro.ingkee.entity.log;

/**
 * parameter =>     播放参数
 *  bitrate =>  播放码率
 *  height =>   播放视频高度
 *  width =>    播放视频宽度
 *  server =>   代理服务器ip
 *  stream_type =>  推流类型
 *  conn =>播放状    0: 未连接 1:  已连接 
 *  buf_t =>        Buffer状态 1：start 2：end 4：collapse
 *  buf_d =>        Buffer值  Buff上报时上传
 *  ip =>      播放地址
 **/
public class PlayerLogModel {

    private int bitrate;
    /**
     * Per the class comment, this is filled only when a buffer event is reported; otherwise it
     * keeps the default 0.
     */
    private int buf_d;
    /**
     * Per the class comment, 1 marks buffering start, 2 its end and 4 a collapse; the setter
     * stores any int unchecked.
     */
    private int buf_t;
    /**
     * Per the class comment, 0 means not connected and 1 connected.
     */
    private int conn;
    private String domain;
    /**
     * The start and finish values are longs with no stated unit, and nothing here checks that
     * finish comes after start.
     */
    private long finish;
    private int height;
    private String id;
    private String ip;
    /**
     * Because this is a boolean, its accessor is isOptimize rather than getOptimize, the form
     * bean-style tools expect for boolean properties.
     */
    private boolean optimize;
    private String parameter;
    private String server;
    private long start;
    private int status;
    private String stream_type;
    private int width;

    public int getBitrate() {
        return bitrate;
    }

    public int getBuf_d() {
        return buf_d;
    }

    public int getBuf_t() {
        return buf_t;
    }

    public int getConn() {
        return conn;
    }

    public String getDomain() {
        return domain;
    }

    public long getFinish() {
        return finish;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getParameter() {
        return parameter;
    }

    public String getServer() {
        return server;
    }

    public long getStart() {
        return start;
    }

    public int getStatus() {
        return status;
    }

    public String getStream_type() {
        return stream_type;
    }

    public int getWidth() {
        return width;
    }
    public boolean isOptimize() {
        return optimize;
    }
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setBuf_d(int buf_d) {
        this.buf_d = buf_d;
    }

    public void setBuf_t(int buf_t) {
        this.buf_t = buf_t;
    }

    public void setConn(int conn) {
        this.conn = conn;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setFinish(long finish) {
        this.finish = finish;
    } 

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
