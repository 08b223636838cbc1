/*
 * Supplies ResourceManager with the tag resources' asset names, a local directory under
 * AppConfig3.resRootDir and a config URL with the session key appended, through one shared
 * instance.
 */
package com.quavatro.ingkee.model.resource;

import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.config.AppConfig3;
import com.quavatro.ingkee.config.ConfigUrl;

import java.io.File;

public class TagResourceManager extends ResourceManager {
    private TagResourceManager() {}

    private static class InstanceHolder {
        private final static TagResourceManager INSTANCE = new TagResourceManager();
    }

    private static TagResourceManager instance = null;

    /**
     * instance stays null within this class, so each call returns the holder's instance, created
     * once when InstanceHolder is first initialised.
     */
    public static TagResourceManager getInstance() {
        if (instance == null) {
            return InstanceHolder.INSTANCE;
        } else {
            return instance;
        }
    }

    @Override
    protected String getZipFileName() {
        return "tag_res.zip";
    }

    @Override
    protected String getConfigFileName() {
        return "config/tag_res_config.json";
    }

    @Override
    protected String getResFileDir() {
        // The value already ends in a separator and getResFilePath adds another, giving paths such
        // as tag//a.png; the canonical path check in isInsideDir resolves the double separator.
        return AppConfig3.resRootDir + "tag" + File.separator;
    }

    @Override
    protected String getConfigUrl() {
        return AppUtils.appendSessionKey(ConfigUrl.TAG_RESOURCE.getUrl());
    }
    
}
