/*
 * Emoji picker panel. Once the base class supplies the layout, initViews finds the pager and
 * indicator and posts loadEmojis. loadEmojis splits the emoji table into pages of columnCount *
 * rowCount - 1 emojis. Each page pads the empty slots with nulls and ends with a delete cell, so
 * delete always sits at the last grid position. Taps go to EmojiSelectListener or
 * EmojiDeleteListener, and the static helpers insertEmoji and deleteChar apply them to an
 * EditText. Both listeners are dropped on detach.
 */
package com.quavatro.ingkee.v1.chat.ui.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewLinear;
import com.quavatro.ingkee.v1.ui.widget.emoji.EmojiIndicatorView;
import com.quavatro.ingkee.v1.ui.widget.emoji.data.EmojiTable;
import com.quavatro.ingkee.v1.ui.widget.emoji.model.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天表情选择界面
 */
public class EmojiconView extends CustomBaseViewLinear {
    private EmojiDeleteListener deleteListener;
    private EmojiSelectListener emojiListener;
    /**
     * 表情有多少列
     */
    private int columnCount = 7;
    /**
     * 表情有多少排，影响分页加载的表情数量
     */
    private int rowCount = 3;
    /**
     * Rebuilt by initViewPager and handed to the pager adapter, which shows these views directly.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    private List<Emojicon> emojis;

    private ViewPager viewPager;
    /**
     * 表情翻页的指示条
     */
    private EmojiIndicatorView indicator;

    public EmojiconView(Context context) {
        super(context);
    }
    /**
     * 每一个表情页面
     * 
     * @param page
     *            第几页
     * @param data
     *            总共的表情
     * @return 表情页面的布局
     */
    @SuppressLint("InflateParams")
    private View createPage(int page, List<Emojicon> data) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_emoji_page_grid, null);
        GridView gridView = (GridView) view.findViewById(R.id.chart_face_gv);
        List<Emojicon> page_data = new ArrayList<Emojicon>();
        // With 7 × 3 cells, each page holds 20 emojis. Page 2 of a 45-emoji table has start 40 and
        // end min(60, 45) = 45, so it gets 5 emojis.
        int start = (columnCount * rowCount - 1) * page;
        int end = (columnCount * rowCount - 1) * (page + 1) > data.size() ? data.size() : (columnCount * rowCount - 1)
                * (page + 1);
        page_data.addAll(data.subList(start, end));
        // Pads to 20 entries, so the delete cell added next always lands at index 20. In the
        // example, 15 nulls are added.
        if (page_data.size() < columnCount * rowCount - 1) {// 填充空位
            for (int i = page_data.size(); i < columnCount * rowCount - 1; i++) {
                page_data.add(null);
            }
        }
        // isDelete设为true则只显示删除按钮
        Emojicon emojicon = new Emojicon();
        emojicon.isDelete = true;
        page_data.add(emojicon);
        gridView.setAdapter(new EmojiconAdapter(page_data, context));
        gridView.setNumColumns(columnCount);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Index 20, the cell after the 20 emoji slots, is the delete button.
                if (position == columnCount * rowCount - 1) {// 最后一个为删除按钮
                    if (deleteListener != null) {
                        deleteListener.onDeleteClick();
                    }
                    return;
                }
                if (emojiListener != null) {
                    // Padding cells hold null and are passed on as null; insertEmoji ignores a
                    // null emoji.
                    emojiListener.onEmojiSelected((Emojicon) parent.getItemAtPosition(position));
                }
            }
        });
        return gridView;
    }

    /**
     * 自定义每一页表情的显示
     */
    @SuppressLint("InflateParams")
     class EmojiconAdapter extends BaseAdapter {

        class ViewHolder {
            TextView iconView;
            ImageView deleteView;// 按钮
        }

        private List<Emojicon> emojis;
        private Context context;

        public EmojiconAdapter(List<Emojicon> data, Context context) {
            emojis = data;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Always columnCount * rowCount entries (21) for pages built by createPage.
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.chat_emojicon_item, null);
                holder.iconView = (TextView) convertView.findViewById(R.id.emojicon_icon);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.emojicon_delete);
                convertView.setTag(holder);
            } else {
                // Reuses the holder stored in the tag when the grid recycles a cell.
                holder = (ViewHolder) convertView.getTag();
            }
            Emojicon emojicon = emojis.get(position);
            // Padding cells get no binding and are returned as they are.
            if (emojicon == null) {// 填充的空位
                return convertView;
            }
            if (emojicon.isDelete == false) {// 普通表情
                holder.deleteView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(emojicon.getEmoji());
            } else {// isDelete is true
                holder.deleteView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * 删除EditeView上的一个字符
     * 
     * @param edit
     *            EditText控件
     */
    public static void deleteChar(EditText edit) {
        // Sends only a key-down DEL event, which the EditText handles like a soft-keyboard
        // backspace.
        edit.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
    }

    /**
     * 将表情插入到编辑框
     * 
     * @param edit
     *            EditText控件
     * @param emojicon
     *            要插入的表情
     */
    public static void insertEmoji(EditText edit, Emojicon emojicon) {
        if (edit == null || emojicon == null) {
            return;
        }
        // Both values are negative when the field has no selection or cursor; the emoji is then
        // appended.
        int start = edit.getSelectionStart();
        int end = edit.getSelectionEnd();
        if (start < 0) {// 插入到最后
            edit.append(emojicon.getEmoji());
        } else {// 替换
            // Replaces the selected range with the emoji, or inserts it at the cursor when start
            // equals end. min and max handle a selection made backwards.
            edit.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0,
                    emojicon.getEmoji().length());
        }
    }

    private void initViewPager(List<Emojicon> data) {
        InKeLog.logInfo("EmojiconView", "initViewPager");
        // Indicator dots are added before the pages are built, one per page.
        updateIndicator(data);
        pageViews.clear();
        for (int i = 0; i < getPageCount(data); i++) {
            pageViews.add(createPage(i, data));
        }
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(pageViews);
        viewPager.setAdapter(emojiPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the first page shown after setAdapter.
            int lastPosition = 0;

            @Override
            public void onPageSelected(int arg0) {
                // Moves the highlight from the previous page's dot to the new one.
                indicator.switchIndicator(lastPosition, arg0);
                lastPosition = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void loadEmojis() {
        // Arrays.asList gives a fixed-size list backed by the table array.
        emojis = Arrays.asList(EmojiTable.emojicons);
        initViewPager(emojis);
    }

    /**
     * 更新指示条
     * 
     * @param data
     *            总共的表情
     */
    private void updateIndicator(List<Emojicon> data) {
        indicator.addIndicators(getPageCount(data));
    }

    /**
     * 获取表情分页的数量
     * 
     * @param data
     *            总共的表情
     * @return 分页的数量
     */
    private int getPageCount(List<Emojicon> data) {
        int dataSize = data.size();
        InKeLog.logInfo("EmojiconView", "getPagerCount:count:" + dataSize);
        // Rounds up: 45 emojis give 45 / 20 = 2 with a remainder, so 3 pages; 40 give exactly 2;
        // an empty table gives 0.
        if (dataSize % (columnCount * rowCount - 1) == 0) {
            return (dataSize / (columnCount * rowCount - 1));
        }
        return (dataSize / (columnCount * rowCount - 1)) + 1;
    }

    class EmojiPagerAdapter extends PagerAdapter {

        private List<View> pages;

        public EmojiPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            // The page view itself serves as the key, which isViewFromObject compares by identity.
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * 找到关联的控件
     */
    @Override
    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.face_viewPager);
        indicator = (EmojiIndicatorView) findViewById(R.id.face_indicator);
        // Loading is deferred to a posted runnable, so it runs after initViews returns; viewPager
        // and indicator are already set by then.
        post(new Runnable() {
            @Override
            public void run() {
                loadEmojis();
            }
        });
    }

    /**
     * 设置删除表情事件
     * 
     * @param deleteListener
     *            　删除表情事件
     */
    public void setDeleteListener(EmojiDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * 设置选择表情事件
     * 
     * @param emojiListener
     *            选择表情事件
     */
    public void setEmojiListener(EmojiSelectListener emojiListener) {
        this.emojiListener = emojiListener;
    }

    /**
     * 删除表情点击事件
     */
    public interface EmojiDeleteListener {
        void onDeleteClick();
    }

    /**
     * 选择某个表情事件
     */
    public interface EmojiSelectListener {
        void onEmojiSelected(Emojicon emojicon);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_emojicon;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared on detach so the panel no longer holds or calls the host's callbacks.
        deleteListener = null;
        emojiListener = null;
    }
}
