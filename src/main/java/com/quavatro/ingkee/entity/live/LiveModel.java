package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;

/**
 * One live room (or replay record) as the server sends it; Gson fills the fields by name. It is
 * Serializable through BaseModel, because it is put into bundles and cached hall lists.
 */
public class LiveModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    public String id = "";  //直播id
    public UserModel creator;
    public String name;
    public String city;
    public String image;    //封面url
    public int slot;
    public int multi;   //是否是多人直播
    public int online_users;    //在线人数
    public int status;  //直播状态
    public String stream_addr; //拉流地址
    public int optimal;
    public int room_id;
    public String publish_addr; //推流地址
    public String share_addr;   //分享的url
    public int top;
    public int pub; //是否公开
    public int pic;
    public int pub_stat;
    /**
     * A color resource id for the row's divider when the cover is missing; set by the hall lists.
     */
    public int nopic_line_color = R.color.live_item_nopic_line1;
    public String rec;
    public String record_url;
    public String buz_url;
    public int record_seconds;
    public String create_time;  //unix seconds
    public int group;
    public String distance;
    public int position;
    public int tag_id;
    /**
     * 1 when the stream is landscape and the room turns it in portrait mode.
     */
    public int rotate;

    @Override
    public String toString() {
        return "LiveModel [id=" + id + ", name=" + name + ", city=" + city + ", slot=" + slot
                + ", stream_addr=" + stream_addr + ", publish_addr=" + publish_addr
                + ", share_addr=" + share_addr + ", pub_stat=" + pub_stat + ", creator=" + creator + "]";
    }
}
