package com.quavatro.ingkee.v1.core.manager;

import com.quavatro.ingkee.InKeApplication;
import com.quavatro.ingkee.entity.resource.RankLevelModel;
import com.quavatro.ingkee.entity.resource.VerifiedModel;

/**
 * Level and verification icons: a level's icon is bundled as drawable rank_<level> where one
 * exists, otherwise it comes from the rank resources the server sends; verification icons come
 * from the verified resources.
 */
public class LevelManager {

    /**
     * The bundled icon for the level, or 0 when there is none.
     */
    public static int getDefaultExp(int level) {
        InKeApplication app = InKeApplication.getInstance();
        return app.getResources().getIdentifier("rank_" + level, "drawable", app.getPackageName());
    }

    /**
     * The server's icons for the level, or null while they are not loaded or the level is unknown.
     */
    public static RankLevelModel getRankLevel(int level) {
        ResourceManager rm = ResourceManager.getInstance();
        return rm.rankLevels == null ? null : rm.rankLevels.get(level);
    }

    public static VerifiedModel getVerifiedModel(int id) {
        ResourceManager rm = ResourceManager.getInstance();
        return rm.verifiedResources == null ? null : rm.verifiedResources.get(id);
    }

    /**
     * Makes sure the icon for a verification type seen in the room can be shown: when it is
     * missing the resources are loaded again.
     */
    public static void checkLevel(int verifiedId) {
        if (verifiedId != 0 && getVerifiedModel(verifiedId) == null) {
            ResourceManager.getInstance().ensureLoaded();
        }
    }
}
