/*
 * Serializable upgrade-table row linking a level number to a gold and a blue logo address.
 */
package com.quavatro.ingkee.entity.resource;

import java.io.Serializable;

public class RankLevelModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public int level; // 等级
    public String glk; // 金色Logo地址
    public String blk; // 蓝色Logo地址

    @Override
    public String toString() {
        return "RankLevelModel [level=" + level + "" + glk + "" + blk + "]";
    }

}
