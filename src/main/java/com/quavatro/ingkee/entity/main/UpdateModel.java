/*
 * Response model for an upgrade check: Gson maps the JSON "upgrade" object onto the nested Upgrade
 * holder with its md5, version, url, desc and mode.
 */
package com.quavatro.ingkee.entity.main;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.entity.BaseModel;

import java.io.Serializable;

public class UpdateModel extends BaseModel {

    /**
     * Gson skips static fields by default, so this value is shared by every instance and is never
     * read from a response.
     */
    public static String downNum;

    @SerializedName("upgrade")
    public Upgrade upgrade = new Upgrade();

    public class Upgrade implements Serializable {

        @SerializedName("md5")
        public String md5;
        @SerializedName("version")
        public String version;
        @SerializedName("url")
        public String url;
        @SerializedName("desc")
        public String desc;
        @SerializedName("mode")
        public int mode;
    }
}
