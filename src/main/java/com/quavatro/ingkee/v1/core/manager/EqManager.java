/*
 * Holds four audio settings for the video engine: music gain, voice gain, music tone and a voice
 * environment index. Each change is applied to the VideoManager at once, and all four values are
 * persisted as one JSON string in preferences under "SDJ_EQ". The constructor loads that string
 * and pushes the stored or default values to the engine, so the manager passed in must be
 * non-null.
 */
package com.quavatro.ingkee.v1.core.manager;

import com.quavatro.ingkee.common.util.PrefsCache;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.meelivevideo.Log;
import com.quavatro.meelivevideo.VideoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class EqManager {

    private VideoManager videoManager;

    /**
     * These defaults (50, 50, 4, 0) match the fallbacks in loadConfig. They stay in place if the
     * saved JSON cannot be parsed.
     */
    private int musicGain = 50;
    private int voiceGain = 50;

    private int musicTone = 4;
    private int voiceEnvironment = 0;

    public int getMusicGain() {
        return musicGain;
    }

    /**
     * Every setter follows the same order: store the field, apply it to the engine, then rewrite
     * all four values. No range checks are made.
     */
    public void setMusicGain(int musicGain) {
        this.musicGain = musicGain;
        videoManager.setMusicGain(musicGain);
        saveConfig();
    }

    public int getVoiceGain() {
        return voiceGain;
    }

    public void setVoiceGain(int voiceGain) {
        this.voiceGain = voiceGain;
        videoManager.setVoiceGain(voiceGain);
        saveConfig();
    }

    public int getMusicTone() {
        return musicTone;
    }

    public void setMusicTone(int musicTone) {
        this.musicTone = musicTone;
        videoManager.setMusicTone(musicTone);
        saveConfig();
    }

    public int getVoiceEnvironment() {
        return voiceEnvironment;
    }

    public void setVoiceEnvironment(int voiceEnvironment) {
        this.voiceEnvironment = voiceEnvironment;
        // Maps the UI index to the engine's preset value; for example, index 2 sends 8 and index 5
        // sends 10. An index outside 0–6 sends nothing to the engine but is still stored and
        // saved.
        switch (voiceEnvironment) {
            case 0:
                videoManager.setVoiceEnvironment(0);
                break;
            case 1:
                videoManager.setVoiceEnvironment(6);
                break;
            case 2:
                videoManager.setVoiceEnvironment(8);
                break;
            case 3:
                videoManager.setVoiceEnvironment(5);
                break;
            case 4:
                videoManager.setVoiceEnvironment(7);
                break;
            case 5:
                videoManager.setVoiceEnvironment(10);
                break;
            case 6:
                videoManager.setVoiceEnvironment(9);
                break;
            default:
                break;
        }
        saveConfig();
    }

    public EqManager(VideoManager manager) {
        videoManager = manager;
        loadConfig();
    }

    public void loadConfig() {
        // An empty string means nothing was saved or clearConfig ran, and that case resets all
        // four fields to defaults.
        String string = PrefsCache.getInstance().getString("SDJ_EQ", "");//默认为空
        Log.i("EqManager", "config: "+string);
        if (!StringUtils.isEmpty(string)) {
            JSONObject ob;
            try {
                ob = new JSONObject(string);
                // optInt falls back per key, so an object missing, say, "env" still loads the
                // other three values.
                musicGain = ob.optInt("music_gain", 50);
                voiceGain = ob.optInt("voice_gain", 50);
                musicTone = ob.optInt("tone_gain", 4);
                voiceEnvironment = ob.optInt("env", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            musicGain = 50;
            voiceGain = 50;
            voiceEnvironment = 0;
            musicTone = 4;
        }
        videoManager.setMusicGain(musicGain);
        videoManager.setVoiceGain(voiceGain);
        videoManager.setMusicTone(musicTone);
        videoManager.setVoiceEnvironment(voiceEnvironment);
    }

    public void saveConfig() {
        // A failed put is ignored, and whatever keys were added are still written.
        JSONObject ob = new JSONObject();

        try {
            ob.put("music_gain", musicGain);
            ob.put("voice_gain", voiceGain);
            // musicTone is stored under "tone_gain", the same key loadConfig reads it back from.
            ob.put("tone_gain", musicTone);
            ob.put("env", voiceEnvironment);
        } catch (Exception e) {
        }
        PrefsCache.getInstance().putString("SDJ_EQ", ob.toString());
        PrefsCache.getInstance().commitEdits();
    }


    public void clearConfig() {
        // Only the stored string is blanked. The fields and the engine keep their current values,
        // and any later setter writes the full config back.
        PrefsCache.getInstance().putString("SDJ_EQ", "");
        PrefsCache.getInstance().commitEdits();
    }
}
