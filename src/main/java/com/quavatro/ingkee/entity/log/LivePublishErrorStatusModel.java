/*
 * Mutable bean that carries the parameters for a publish-error statistics record: client and
 * server addresses, stream id, a key name, a connection parameter, ping, upload rate and an
 * optimal-node status. Each field is read and written only through its own getter and setter, with
 * no validation or derived values.
 */
package com.quavatro.ingkee.entity.log;

/**
 * 异常统计 所需参数
 */
public class LivePublishErrorStatusModel {

    private String client_ip;// 客户端IP
    private String keyname;
    /**
     * Per the trailing note, 1 means the client reached the optimal node and 2 that it connected
     * on its own; an unset field stays 0, which neither code uses.
     */
    private int optimal_status;// 最优节点统计：1.客户端达到最优节点，2.客户端自行连接到
    private String param;// 连接参数
    private int ping;// ping值
    private int rate;// 上行码率
    private String server_ip;// 服务器IP
    /**
     * Stored as a String here, while LivePublishStatusModel keeps its stream id as a long.
     */
    private String streamid;// 流ID

    public String getClient_ip() {
        return client_ip;
    }

    public String getKeyname() {
        return keyname;
    }

    public int getOptimal_status() {
        return optimal_status;
    }

    public String getParam() {
        return param;
    }

    public int getPing() {
        return ping;
    }

    public int getRate() {
        return rate;
    }

    public String getServer_ip() {
        return server_ip;
    }

    public String getStreamid() {
        return streamid;
    }

    public void setClient_ip(String client_ip) {
        this.client_ip = client_ip;
    }

    public void setKeyname(String keyname) {
        this.keyname = keyname;
    }

    public void setOptimal_status(int optimal_status) {
        this.optimal_status = optimal_status;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setServer_ip(String server_ip) {
        this.server_ip = server_ip;
    }

    public void setStreamid(String streamid) {
        this.streamid = streamid;
    }

}
