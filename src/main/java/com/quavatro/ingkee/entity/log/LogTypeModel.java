/*
 * Public-field description of a log type, its realtime flag and its URL, all set together by the
 * constructor.
 */
package com.quavatro.ingkee.entity.log;

public class LogTypeModel {

    public String type;
    public int realtime;// 1 表示实时处理，0表示不是实时处理
    public String url;
    
    public LogTypeModel(String type, int realtime, String url) {
       this.realtime = realtime;
       this.type = type;
       this.url = url;
    }
    /**
     * Only the exact value 1 counts as realtime; 0 and every other value return false.
     */
    public boolean isRealtime(){
        if(realtime == 1){
            return true;
        }else{
            return false;
        }
    }

}
