package com.quavatro.ingkee.entity.live;

import java.io.Serializable;

/**
 * One share tip from the tips list: type picks the tip, title and content are its texts.
 */
public class TipsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String title;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "TipsModel [type=" + type + ", title=" + title + ", content=" + content + "]";
    }
}
