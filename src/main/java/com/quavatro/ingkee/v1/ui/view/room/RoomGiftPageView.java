/*
 * Shows one page of gifts in a grid, built from an ArrayList passed as the view param's data.
 * While attached to a window, it listens for MessageCenter message 2095 and redraws the grid each
 * time one arrives. Attaching registers the listener and detaching removes it. onAttachedToWindow
 * also reports to CommonAspect through an AspectJ join point, whose static part is built once when
 * the class loads.
 */
package com.quavatro.ingkee.v1.ui.view.room;

import android.app.Activity;
import android.content.Context;
import android.widget.GridView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.aspect.CommonAspect;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.message.MessageListener;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.ui.base.IngKeeBaseView;
import com.quavatro.ingkee.v1.ui.view.room.adapter.RoomGiftPageAdapter;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class RoomGiftPageView extends IngKeeBaseView {
    private static JoinPoint.StaticPart onAttachedPointcut;
    private RoomGiftPageAdapter adapter;
    /**
     * Ignores the message fields and only asks the adapter set in onShow to redraw.
     */
    private MessageListener dataChangedListener = new MessageListener() {

        @Override
        public void handleMessage(int operateType, int arg1, int arg2, Object dataobj) {
            InKeLog.logInfo("RoomGiftPageView", "dataChangedListener:handleMessage");
            adapter.notifyDataSetChanged();
        }
    };
    private GridView giftGrid;

    static {
        initPointcuts();
    }

    public RoomGiftPageView(Context context) {
        super(context);
    }

    private void registerListener() {
        MessageCenter.getInstance().addListener(2095, this.dataChangedListener);
    }

    private void unregisterListener() {
        MessageCenter.getInstance().removeListener(2095, this.dataChangedListener);
    }

    @Override
    public void onShow() {
        super.onShow();
        InKeLog.logInfo("RoomGiftPageView", "init");
        setContentView(R.layout.room_gift_page);
        this.giftGrid = (GridView) findViewById(R.id.grid_gifts);
        this.adapter = createAdapter();
        this.giftGrid.setAdapter(this.adapter);
        // The data must be a non-null ArrayList: the cast throws ClassCastException for any other
        // type, and the size log needs a non-null value.
        ArrayList dataList = (ArrayList) getViewParam().data;
        InKeLog.logInfo("RoomGiftPageView", "refresh:dataList.size:" + dataList.size());
        this.adapter.setItems(dataList);
    }

    @Override
    public void onLoadFinished() {
        super.onLoadFinished();
    }

    protected RoomGiftPageAdapter createAdapter() {
        return new RoomGiftPageAdapter((Activity) getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        // A fresh join point on each call ties this object to the static part made in
        // initPointcuts.
        JoinPoint makeJP = Factory.makeJP(onAttachedPointcut, this, this);
        try {
            super.onAttachedToWindow();
            InKeLog.logInfo("RoomGiftPageView", "onAttachedToWindow");
            registerListener();
        } finally {
            // Placed in finally so the aspect hears of every attach, even if the super call or the
            // registration throws.
            CommonAspect.aspectOf().onAttachWindow(makeJP);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        InKeLog.logInfo("RoomGiftPageView", "onDetachedFromWindow");
        unregisterListener();
    }

    private static void initPointcuts() {
        Factory factory = new Factory("RoomGiftPageView.java", RoomGiftPageView.class);
        // Describes onAttachedToWindow as a method-execution join point of this class, returning
        // void and taking no parameters.
        onAttachedPointcut = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onAttachedToWindow", "com.quavatro.ingkee.v1.ui.view.room.RoomGiftPageView", "", "", "", "void"), 49);
    }
}
