package com.quavatro.ingkee.model.verify;

import com.quavatro.ingkee.model.config.ConfigService;

/**
 * Asks GET_APP_CONFIG whether the verify row of the profile editor is switched on.
 */
public class InkeVerifySwitchRequest {

    public interface VerifySwitchCallback extends ConfigService.VerifySwitchCallback {
    }

    /**
     * The callback gets the switch model, or onFailure when the request fails.
     */
    public static void searchNickName(VerifySwitchCallback callback) {
        ConfigService.fetchVerifySwitch(callback);
    }
}
