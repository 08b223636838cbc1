/*
 * Mutable bean for a publish-status log record, whose JSON form the class comment shows, including
 * a "t" type tag that has no field here. It holds bitrate, an encoder flag, optimal-node and
 * connection flags, server address, stream type, stream id and a timestamp, each behind a plain
 * getter and setter.
 */
package com.quavatro.ingkee.entity.log;

/**
 * template {
 * "t":"livepublishstatus",
 * "streamid":1492317764,
 * "encoder":1,
 * "bitrate":1000,
 * "optimal_status":1,
 * "connect":1,
 * "stream_type":"hbm",
 * }
 */
public class LivePublishStatusModel {
    private int bitrate;// 码率
    private int connect;// 是否连接到服务器
    private int encoder;// 多次编码量 1.是，2.否
    private int optimal_status;// 1:连接上最优节点
    private String server_ip;// 发布流的服务器IP
    private String stream_type;// 推流类型
    /**
     * Held as a long, unlike the String stream id in LivePublishErrorStatusModel.
     */
    private long streamid;// 生成的streamid
    /**
     * An int with no stated unit; it and server_ip are absent from the class comment's template.
     */
    private int timestamp;

    public int getBitrate() {
        return bitrate;
    }

    public int getConnect() {
        return connect;
    }

    public int getEncoder() {
        return encoder;
    }

    public int getOptimal_status() {
        return optimal_status;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public String getStream_type() {
        return stream_type;
    }

    public long getStreamid() {
        return streamid;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setConnect(int connect) {
        this.connect = connect;
    }

    public void setEncoder(int encoder) {
        this.encoder = encoder;
    }

    public void setOptimal_status(int optimal_status) {
        this.optimal_status = optimal_status;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public void setStream_type(String stream_type) {
        this.stream_type = stream_type;
    }

    public void setStreamid(long streamid) {
        this.streamid = streamid;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

}
