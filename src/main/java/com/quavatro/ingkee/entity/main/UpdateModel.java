package com.quavatro.ingkee.entity.main;

import com.google.gson.a.c;
import com.quavatro.ingkee.entity.BaseModel;

import java.io.Serializable;

public class UpdateModel extends BaseModel {

    /**
     * Static, so one value is shared across all instances.
     */
    public static String downNum;

    /**
     * Starts non-null, holding an empty Upgrade until it is replaced.
     */
    @c(a = "upgrade")
    public Upgrade upgrade = new Upgrade();

    public class Upgrade implements Serializable {

        @c(a = "md5")
        public String md5;
        @c(a = "version")
        public String version;
        @c(a = "url")
        public String url;
        @c(a = "desc")
        public String desc;
        @c(a = "mode")
        public int mode;
    }
}
