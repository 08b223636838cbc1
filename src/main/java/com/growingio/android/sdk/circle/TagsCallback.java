/*
 * Receives each view node from a window traversal and overlays a HighlightView on nodes that match
 * the TagsWindow's tags. In hit mode, when the window has a current element, only that element
 * matches, and its highlights fade in one after another.
 */
package com.growingio.android.sdk.circle;

import android.graphics.Rect;
import android.view.animation.AlphaAnimation;

import com.growingio.android.sdk.model.ActionListener;
import com.growingio.android.sdk.model.ActionNode;
import com.growingio.android.sdk.util.FileUtils;
import com.growingio.android.sdk.util.ResourceHelper;

import java.util.List;

class TagsCallback extends ActionListener {
    final TagsWindow owner;

    TagsCallback(TagsWindow tagsWindow) {
        this.owner = tagsWindow;
    }

    // A null name or an index of -2 in the tag matches any value
    boolean isSameElement(ActionNode node, ActionNode element) {
        return FileUtils.pathEquals(node.path, element.path) && (node.name == null || node.name.equals(element.name)) && (node.index == -2 || node.index == element.index);
    }

    @Override
    public void handleAction(ActionNode node) {
        if (this.owner.currentElement != null) {
            if (isSameElement(owner.currentElement, node)) {
                showHighlight(node);
            }
        } else {
            // The loop does not stop at the first match, so a node that matches two tags gets two
            // overlays.
            for (ActionNode elem : (List<ActionNode>) this.owner.tags) {
                if (isSameElement(elem, node)) {
                    showHighlight(node);
                }
            }
        }
    }

    /**
     * The bounds come from the node's view plus its offset, so the overlay lines up with the view
     * on screen.
     */
    void showHighlight(ActionNode node) {
        String res;
        HighlightView view = new HighlightView(this.owner.getContext());
        if (this.owner.currentElement != null) {
            res = "growing_hit_view_bg";
        } else {
            res = "growing_tags_mask_bg";
        }
        view.setBackgroundDrawable(ResourceHelper.getDrawable(res));
        this.owner.addView(view);
        Rect rect = new Rect();
        FileUtils.getViewRect(node.view, rect, node.offset);
        view.updateRect(rect);
        if (this.owner.currentElement != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(150);
            // Each faded highlight waits 30 ms longer than the one before: the first starts at
            // once and the third after 60 ms.
            alphaAnimation.setStartOffset(30 * this.owner.animationIndex++);
            view.startAnimation(alphaAnimation);
        }
    }
}
