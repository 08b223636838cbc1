package com.quavatro.ingkee.ui.base;

import android.os.Bundle;

/**
 * What a page view receives from its host (AppUtils.createView sets it before onShow). Each
 * host fills only the fields its page reads.
 */
public class ViewParam {
    /** The page's main object: a uid, a user, a model, a keyword... */
    public Object data;
    /** A page kind, such as "type_fans" or a topic type. */
    public String type;
    public String title;
    public Bundle extras;
    /** A number for the page: a tab index, an amount. */
    public int index;
    /** The page the user came from, for the page-view log. */
    public String road_ids;
    /** A chat page's peer type (1 for a user). */
    public int peerType;
    /** A page flag, such as "opened from a private chat". */
    public boolean shift;

    /** Sets data and returns this, for one-line page parameters. */
    public ViewParam setData(Object data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "ViewParam{data=" + data + ", type=" + type + ", title=" + title + ", extras=" + extras
                + ", index=" + index + ", road_ids=" + road_ids + ", peerType=" + peerType + ", shift=" + shift + "}";
    }
}
