package com.quavatro.meelivevideo;

import java.io.Serializable;

/**
 * Camera and codec settings the server picks for this device's CPU (GET_SDK_MULTIMEDIA_INFO):
 * {"dm_error":0,"info":{"preview_size":1,"color_format":0,"beauty_flag":1,"hw_encoder_flag":1,"hw_decoder_flag":0}}.
 * Codes are those of AdaptFeature (PREVIEW_SIZE_*, COLOR_FORMATE_*); flags are 0 or 1.
 */
public class ServerAdaptParams implements Serializable {
    private int dm_error;
    private CpuInfo info;

    public int getDm_error() {
        return dm_error;
    }

    public CpuInfo getInfo() {
        return info;
    }

    public static class CpuInfo implements Serializable {
        private int preview_size;
        private int color_format;
        private int beauty_flag;
        private int hw_encoder_flag;
        private int hw_decoder_flag;

        public int getPreview_size() {
            return preview_size;
        }

        public int getColor_format() {
            return color_format;
        }

        public int getBeauty_flag() {
            return beauty_flag;
        }

        public int getHw_encoder_flag() {
            return hw_encoder_flag;
        }

        public int getHw_decoder_flag() {
            return hw_decoder_flag;
        }
    }
}
