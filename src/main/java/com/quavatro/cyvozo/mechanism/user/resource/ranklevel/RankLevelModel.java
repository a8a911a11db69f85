/*
 * A resource model whose level number is the key it is stored under.
 */
package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;

/**
 * One rank level's resource.
 */
public class RankLevelModel extends BaseModel {
    public int level;
}
