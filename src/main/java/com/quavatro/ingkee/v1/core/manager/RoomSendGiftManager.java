/*
 * Keeps the gift panel state of a live room: the last raw list, the filtered list, a lookup by id
 * and the chosen gift. setGifts filters the incoming list, carries the selection over and rebuilds
 * the lookup. buildGiftPages splits a list into pages of eight for the pager. sendChosenGift
 * checks the send interval set in RoomManager, then sends through RoomManager. setChosenGift walks
 * the filtered list, so setGifts has to run first. Subclasses can override the page view class,
 * the filtering and the single send.
 */
package com.quavatro.ingkee.v1.core.manager;

import android.util.SparseArray;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.NetworkUtil;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.resource.GiftModel;
import com.quavatro.ingkee.ui.base.ViewParam;
import com.quavatro.ingkee.v1.core.analytics.ServiceLogProxy;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.gift.PageAdapter;
import com.quavatro.ingkee.v1.ui.view.room.RoomGiftPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//use for live
public class RoomSendGiftManager {

    /**
     * Survives setGifts, so the selection stays the same when the list refreshes; clear resets it.
     */
    public GiftModel chosenGift = null;

    /**
     * Built from the filtered list by id; when ids repeat, the later gift wins.
     */
    public SparseArray<GiftModel> giftMap = null;

    private ArrayList<GiftModel> giftList;

    /**
     * The raw list passed to setGifts, before filtering, which isGiftListChanged compares by
     * reference.
     */
    private ArrayList<GiftModel> lastGifts = null;

    /**
     * Time in milliseconds of the last send attempt that passed the interval check.
     */
    private long lastSendTime = 0;

    public RoomSendGiftManager() {
        chosenGift = null;
        giftMap = null;
        lastSendTime = 0;
    }

    /**
     * 报送点击礼物.
     * @param chosen
     */
    private void reportGiftSelected(GiftModel chosen){
        if(chosen == null){
            return;
        }

        // This local map shadows the giftMap field; it only carries the analytics values.
        Map<String, String> giftMap = new HashMap<String, String>();
        giftMap.put("conn", NetworkUtil.getNetworkType());
        giftMap.put("gift_id" ,"giftid_" + chosen.id);
        ServiceLogProxy.trackEventWithParams(InKeApplication.getInstance(), "live", "liveSelectGift", giftMap);

    }

    /**
     * A null list still gives an empty, non-null map.
     */
    private void buildGiftMap(ArrayList<GiftModel> gifts) {
        giftMap = new SparseArray<GiftModel>();
        if (gifts != null) {
            for (GiftModel gift : gifts) {
                giftMap.put(gift.id, gift);
            }
        }
    }

    protected Class<? extends RoomGiftPageView> getPageViewClass() {
        return RoomGiftPageView.class;
    }

    protected ArrayList<GiftModel> filterGifts(ArrayList<GiftModel> giftList) {
        return AppUtils.filterGifts(giftList);
    }

    /**
     * Sends with combo 1, while the other gift types send with combo 0.
     */
    protected void sendGiftOnce(GiftModel model) {
        sendGift(model, 1, 1);
    }

    public void sendGift(GiftModel model, int amount, int combo) {
        InKeLog.logInfo("RoomSendGiftManager", "sendGift:model:" + model + "count:" + amount + "seq:" + combo);
        RoomManager.getInstance().sendGift(model, amount, combo);
    }

    /**
     * giftList and the chosen gift must both be set. Gifts with the same id as the chosen one get
     * isSelected true, and all others false.
     */
    public void setChosenGift(GiftModel chosen) {
        chosenGift = chosen;
        InKeLog.logInfo("RoomSendGiftManager", "setChosenGift:chosenGift:" + chosenGift);
        for(GiftModel model : giftList){
            if(model.id == chosenGift.id){
                model.isSelected = true;
            } else {
                model.isSelected = false;
            }
        }
    }

    public void setGifts(ArrayList<GiftModel> newGifts) {

        lastGifts = newGifts;

        // lastGifts keeps the raw list, while selection, the id map and getGifts use the filtered
        // result.
        ArrayList<GiftModel> filtered = filterGifts(newGifts);
        //礼物过滤后，需要重新判断哪一个被选中，否则选中礼物的状态会丢失
        if(chosenGift!=null){
            for(GiftModel model : filtered){
                if(model.id == chosenGift.id){
                    model.isSelected = true;
                } else {
                    model.isSelected = false;
                }
            }
        }
        giftList = filtered;
        buildGiftMap(giftList);
    }

    public void clear() {
        chosenGift = null;
        giftList = null;
        giftMap = null;
    }

    public boolean isGiftListChanged(ArrayList<GiftModel> list) {
        // Compares identity, not content. Passing the same list object returns false, while a new
        // list with equal contents, or no stored list, returns true.
        if(lastGifts == null ||lastGifts != list ) {
            return true ;
        }
        return false ;
    }

    public ArrayList<GiftModel> getGifts() {
        InKeLog.logInfo("RoomSendGiftManager", "getData:mGifts:" + giftList);
        return giftList;
    }

    public ArrayList<PageAdapter.PageEntry> buildGiftPages(ArrayList<GiftModel> gifts) {

        ArrayList<PageAdapter.PageEntry> giftPages;

        if (AppUtils.isListEmpty(gifts)) {
            InKeLog.logInfo("RoomSendGiftManager", "getGiftPages:数据为空");
            return new ArrayList<PageAdapter.PageEntry>();
        }

        giftPages = new ArrayList<PageAdapter.PageEntry>();
        // Eight gifts fill one page.
        final int ONEPAGE_GIFTS = 8;

        //礼物总数
        int giftsSize = gifts.size();
        //页面数目
        int pagesSize = 0;
        // Rounds up. 16 gifts give 2 pages, and 17 give 16/8 + 1 = 3.
        if ((giftsSize % ONEPAGE_GIFTS) == 0) {
            pagesSize = giftsSize / ONEPAGE_GIFTS;
        } else {
            pagesSize = giftsSize / ONEPAGE_GIFTS + 1;
        }

        InKeLog.logInfo("RoomSendGiftManager", "getGiftPages:giftsSize:" + giftsSize + "pagesSize:" + pagesSize);
        //构造每一页GiftModel对象的Array
        for (int pageIndex = 0; pageIndex < pagesSize; pageIndex++) {

            ArrayList<GiftModel> subGifts = new ArrayList<GiftModel>();
            //构造每一页下面的GiftModel对象
            for (int indexOfOnePage = 0; indexOfOnePage < ONEPAGE_GIFTS; indexOfOnePage++) {
                int indexOfGiftsList = indexOfOnePage + pageIndex * ONEPAGE_GIFTS;
                if (indexOfGiftsList < giftsSize) {
                    subGifts.add(gifts.get(indexOfGiftsList));
                } else {
                    // Pads with null so that every page has exactly eight entries; with 17 gifts
                    // the third page holds one gift and seven nulls.
                    subGifts.add(null);
                }
            }
            ViewParam vp = new ViewParam();
            vp.data = subGifts;
            PageAdapter.PageEntry pe = new PageAdapter.PageEntry(getPageViewClass(), vp);
            giftPages.add(pe);
        }

        InKeLog.logInfo("RoomSendGiftManager", "getGiftPages:giftPages.size:" + giftPages.size());

        return giftPages;
    }

    public void sendChosenGift() {
        InKeLog.logInfo("RoomSendGiftManager", "发送:chosenGift:" + chosenGift);

        long now = System.currentTimeMillis() ;
        // Example: with giftIntervalSec 2, a second tap within 2000 ms is refused with a toast.
        if(now - lastSendTime < 1000 * RoomManager.getInstance().giftIntervalSec) {
            ToastHelper.show(StringUtils.getString(R.string.room_live_sendgifttoofast)) ;
            return ;
        }
        // Updated before the null check, so a tap with no chosen gift still starts a new interval.
        lastSendTime = now   ;

        if (null == chosenGift) {
            return;
        }

        reportGiftSelected(chosenGift);

        // Types 0, 2 and 3 send one gift with combo 0, and type 1 goes through sendGiftOnce. Any
        // other type sends nothing, even though the selection was already reported.
        switch (chosenGift.type) {

            case 0:
                sendGift(chosenGift, 1, 0);
                break;
            case 1:
                sendGiftOnce(chosenGift);
                break;
            case 2:
                sendGift(chosenGift, 1, 0);
                break;
            case 3:
                sendGift(chosenGift, 1, 0);
                break;
            default:
                break;
        }
    }

}
