/*
 * Fetches the hall classification settings from the server and keeps the user's chosen area at the
 * front of the returned area list. setStoredFlag starts the request; its handler reads the lock
 * state, the default choice and the area list, then either clears the saved choice preferences
 * (lock 1 or request error) or marks and moves the chosen area first. Each path posts an empty
 * TextHolder on the EventBus, so subscribers learn that the request finished. The lock state is
 * readable through getStoredInt, which returns 1 until a response changes it.
 */
package com.quavatro.ingkee.model.home;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavatro.ingkee.common.http.HttpGetter;
import com.quavatro.ingkee.common.http.HttpResponseHandlerImpl;
import com.quavatro.ingkee.common.http.RequestParams;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.config.ConfigUrl;
import com.quavatro.ingkee.entity.resource.HallHotAreaModel;
import com.quavatro.ingkee.v1.chat.holder.TextHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HallManager implements PreferenceStore {
    /**
     * Area zip last read from the CHOICE_AREA_ZIP preference, -1 when none is saved.
     */
    private int savedAreaZip;
    /**
     * Replaced by the parsed location array on each successful response, so the list is never
     * edited in place across requests.
     */
    private ArrayList<HallHotAreaModel> areaList;
    /**
     * Set from the argument of setStoredFlag before the request is sent.
     */
    private boolean forceRefresh;

    /**
     * When false, setStoredFlag builds and logs the request but never sends it.
     */
    private boolean requestEnabled = true;
    /**
     * Zip from the response's choice field, used when the saved zip is not in the list; 1 before
     * any response.
     */
    private int choiceDefault;
    /**
     * Lock value from the response; 1 before any response, and 1 in a response means the saved
     * choices are cleared.
     */
    private int lockState;

    private void applyChosenArea(ArrayList<HallHotAreaModel> areas) {

        // The -1 default can only match an area whose zip is -1, so a missing preference normally
        // falls through to the default choice.
        this.savedAreaZip = PrefsCache.getInstance().getInt("CHOICE_AREA_ZIP", -1);
        // Example: saved zip 21 with areas of zip 10, 21 and 35 moves 21 first; saved zip 99
        // instead moves choiceDefault first.
        if (containsZip(this.savedAreaZip, areas)) {
            moveChoiceFirst(this.savedAreaZip, areas);
        } else {
            moveChoiceFirst(this.choiceDefault, areas);
        }
    }

    /**
     * Linear scan by zip; an empty list returns false.
     */
    private boolean containsZip(int zip, ArrayList<HallHotAreaModel> areas) {
        for (HallHotAreaModel area : areas) {
            if (zip == area.zip) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes every preference whose key starts with one of the three prefixes, so the area name,
     * area zip and interest choices all reset together.
     */
    private void clearSavedChoices() {
        PrefsCache.getInstance().removeByPrefix("CHOICE_AREA_NAME");
        PrefsCache.getInstance().removeByPrefix("CHOICE_AREA_ZIP");
        PrefsCache.getInstance().removeByPrefix("CHOICE_SEX_ZIP");
    }

    public HallManager() {
        this.areaList = new ArrayList<HallHotAreaModel>();
        this.lockState = 1;
        this.choiceDefault = 1;
    }

    /**
     * Marks the area with the given zip as chosen and moves it to index 0, clearing the mark on
     * the others.
     */
    private void moveChoiceFirst(int zip, ArrayList<HallHotAreaModel> areas) {
        // Moving the match to the front shifts the items before it right by one, so the index
        // after i still holds the next unvisited item. Trace: [a, b, c] with b matching gives [b,
        // a, c] at i = 1, and i = 2 then visits c. If several areas share the zip, the last one
        // ends up first.
        for (int i = 0; i < areas.size(); i++) {
            if (zip == areas.get(i).zip) {
                areas.get(i).isChoice = true;
                HallHotAreaModel area = areas.get(i);
                areas.remove(i);
                areas.add(0, area);
            } else {
                areas.get(i).isChoice = false;
            }
        }
    }

    /**
     * Returns the lock value, 1 until a response sets it.
     */
    @Override
    public int getStoredInt() {
        return this.lockState;
    }

    /**
     * Reads straight from the shared preference cache with the caller's default.
     */
    @Override
    public String getStoredString(String key, String defautlValue) {
        return PrefsCache.getInstance().getString(key, defautlValue);
    }

    /**
     * Requests the classification index, filtered by the interest stored under CHOICE_SEX_ZIP (0
     * when unset), and updates the lock, default choice and area list asynchronously.
     */
    @Override
    public void setStoredFlag(boolean flag) {
        this.forceRefresh = flag;
        RequestParams params = new RequestParams(ConfigUrl.LIVE_CLASSIFYINDEX.getUrl());
        params.addParam("interest", PrefsCache.getInstance().getInt("CHOICE_SEX_ZIP", 0));
        params.setMethod(0);
        InKeLog.logInfo("HallManagerImpl", "" + params.getUrl());

        if (this.requestEnabled) {
            HttpGetter.get(params, new HttpResponseHandlerImpl() {
                @Override
                public void onResult(SuccessResp successResp) {
                    try {
                        JSONObject object = new JSONObject(successResp.getContent());
                        // getInt and getString throw JSONException when a field is absent; the
                        // catch then skips all later steps, so no event is posted for that
                        // response.
                        lockState = object.getInt("lock");
                        choiceDefault = object.getInt("choice");
                        String areaString = object.getString("location");
                        areaList = new Gson().fromJson(areaString, new TypeToken<ArrayList<HallHotAreaModel>>() {
                        }.getType());
                        // Lock 1 drops the saved choices and leaves the fresh area list unmarked
                        // and unordered.
                        if (1 == lockState) {
                            clearSavedChoices();
                            EventBus.getDefault().post(new TextHolder(""));
                            return;
                        }
                        // Both branches post the event before reordering, so subscribers reading
                        // the list straight away may still see the server order.
                        if (flag && lockState == 0) {
                            EventBus.getDefault().post(new TextHolder(""));
                            applyChosenArea(areaList);
                        } else {
                            EventBus.getDefault().post(new TextHolder(""));
                            applyChosenArea(areaList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ErrorResp errResp) {
                    // A failed request also clears the saved choices, the same as lock 1, and
                    // still posts the event.
                    clearSavedChoices();
                    EventBus.getDefault().post(new TextHolder(""));
                }
            });
        }
    }
}
