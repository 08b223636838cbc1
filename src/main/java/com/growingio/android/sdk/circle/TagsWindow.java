/*
 * A full-screen floating overlay that marks views matching configured element events. setTags
 * keeps the "elem" configs whose page equals the current domain, and addTag then filters them by
 * the current activity's page name and turns them into wildcard ActionNodes. A traversal of all
 * window views then lets TagsCallback add a highlight over each match. showHitElement sets
 * currentElement and switches the same traversal to single-element mode, and hide clears it again.
 * show attaches the window only once, with the type given earlier to setFloatType; later calls
 * only make it visible again.
 */
package com.growingio.android.sdk.circle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.WindowManager;

import com.growingio.android.sdk.collection.CoreManager;
import com.growingio.android.sdk.model.ActionListener;
import com.growingio.android.sdk.model.ActionNode;
import com.growingio.android.sdk.model.EventConfig;
import com.growingio.android.sdk.util.ViewTraverser;
import com.growingio.android.sdk.util.WindowHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TagsWindow extends FloatViewGroup {
    private int floatType;
    private ActionListener listener;
    /**
     * Counts the fade-in animations started since the last showHitElement; TagsCallback uses it to
     * stagger their start times.
     */
    int animationIndex;
    /**
     * When this is non-null, traversals highlight only this element instead of the tags.
     */
    ActionNode currentElement;
    List tags;

    public TagsWindow(Context context) {
        super(context);
        this.animationIndex = 0;
        this.listener = new TagsCallback(this);
        this.tags = new ArrayList();
    }

    public void addTag(EventConfig config) {
        Activity activity = CircleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            String pagePath = CoreManager.getInstance().getPageName(activity);
            // A tag with no page path applies on every page.
            if (config.filter.pagePath == null || config.filter.pagePath.equals(pagePath)) {
                ActionNode elem = new ActionNode();
                if (!TextUtils.isEmpty(config.filter.name)) {
                    elem.name = config.filter.name;
                }
                elem.hasIndex = !TextUtils.isEmpty(config.filter.index);
                // -2 marks a tag that matches any index
                if (elem.hasIndex) {
                    // Index text "3" gives index 3; text that is not a number, such as "abc",
                    // gives -2 while hasIndex stays true.
                    try {
                        elem.index = Integer.valueOf(config.filter.index);
                    } catch (NumberFormatException e) {
                        elem.index = -2;
                    }
                } else {
                    elem.index = -2;
                }
                elem.path = config.filter.path;
                this.tags.add(elem);
            }
        }
    }

    public void clearTags() {
        this.tags.clear();
        // Removing the children also drops the highlights drawn for the old tags.
        removeAllViews();
    }

    public void hide() {
        setVisibility(GONE);
        // Clearing this returns later traversals to tag mode.
        this.currentElement = null;
        removeAllViews();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public void setFloatType(int type) {
        this.floatType = type;
    }

    public void setTags(List events) {
        clearTags();
        if (events != null && events.size() != 0) {
            String pagePath = CoreManager.getInstance().getDomain();
            Iterator it = events.iterator();
            while (it.hasNext()) {
                EventConfig config = (EventConfig) it.next();
                if (config.eventType.equals("elem") && pagePath.equals(config.filter.page)) {
                    addTag(config);
                }
            }
            if (this.tags.size() > 0) {
                // The traversal runs only when at least one tag survives both filters.
                ViewTraverser.traverse(WindowHelper.getWindowViews(), this.listener);
            }
        }
    }

    public void show() {
        // Once attached, the window is only made visible again, so a type set later has no effect.
        if (getParent() != null) {
            setVisibility(VISIBLE);
            return;
        }
        // The layout covers the whole screen, using the size that ScreenInfo reports.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(ScreenInfo.getScreenWidth(), ScreenInfo.getScreenHeight(), this.floatType,  312, -3);
        layoutParams.gravity = 51;
        layoutParams.setTitle("TagsWindow:" + getContext().getPackageName());
        ((WindowManager) getContext().getApplicationContext().getSystemService("window")).addView(this, layoutParams);
    }

    public void showHitElement(ActionNode elem) {
        this.currentElement = elem;
        // Old overlays are removed first so only this element's highlights remain.
        removeAllViews();
        setVisibility(VISIBLE);
        // The reset makes the first new highlight fade in without delay.
        this.animationIndex = 0;
        ViewTraverser.traverse(WindowHelper.getWindowViews(), this.listener);
    }

}
