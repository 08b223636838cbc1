/*
 * A ViewPager that installs its own page-change listener in the constructor. While the user drags,
 * it infers the drag direction from changes in the pixel offset. When the pager starts settling,
 * it reports that direction to the PageChangeListener callback and then clears both flags. Page
 * selections are forwarded as onPageSelected2. Callbacks are skipped while pageListener is null.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ContactsViewPager extends ViewPager {

    private boolean moveLeft = false; // 页面滑动时的左右移动
    private boolean moveRight = false; // 页面滑动时的左右移动

    private boolean dragging = false;// 是否正在拖动
    /**
     * Starts at -1, so the first drag callback with a zero or positive offset counts as moving
     * left.
     */
    private int lastOffset = -1;// 滑动偏移

    private PageChangeListener pageListener = null; // 回调

    /**
     * 移动页面时的状态监听器
     */
    public interface PageChangeListener {
        void onPageSelected2(int position);

        /**
         * @param moveLeft
         *            是否左;
         * @param moveRight
         *            是否右;
         */
        void onScrollDirection(boolean moveLeft, boolean moveRight);
    }


    public OnPageChangeListener pageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

            // 通过获取页面的拖动状态,来判断页面的滑动方向
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                // dragging is true only in the DRAGGING state; idle and settling both clear it.
                dragging = true;
            } else {
                dragging = false;
            }

            // Direction is reported once, when the finger lifts and the pager begins settling,
            // then reset for the next gesture.
            if (state == ViewPager.SCROLL_STATE_SETTLING) {
                if (pageListener != null) {
                    pageListener.onScrollDirection(moveLeft, moveRight);
                }
                moveLeft = moveRight = false;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (dragging) {
                // A shrinking offset counts as moving right, for example 120 then 100 pixels; a
                // growing one counts as moving left.
                if (lastOffset > positionOffsetPixels) {//向右移动
                    moveRight = true;
                    moveLeft = false;
                } else if (lastOffset < positionOffsetPixels) {//向左移动
                    moveRight = false;
                    moveLeft = true;
                } else if (lastOffset == positionOffsetPixels) {
                    moveRight = moveLeft = false;
                }
            }

            // Updated on every callback, even when not dragging, so the comparison at the start of
            // the next drag uses a fresh value.
            lastOffset = positionOffsetPixels;


        }

        @Override
        public void onPageSelected(int position) {
            if (pageListener != null) {
                pageListener.onPageSelected2(position);
            }
        }
    };


    public ContactsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindPageListener();
    }

    private void bindPageListener() {
        // ViewPager holds one such listener, so any later setOnPageChangeListener call by a caller
        // replaces this tracking.
        setOnPageChangeListener(pageChangeListener);
    }

    public boolean getMoveLeft() {
        return moveLeft;
    }

    public boolean getMoveRight() {
        return moveRight;
    }
}
