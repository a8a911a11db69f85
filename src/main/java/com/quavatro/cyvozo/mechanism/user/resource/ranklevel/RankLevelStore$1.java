package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import rx.functions.Action1;

class RankLevelStore$1 implements Action1<RankLevelModel> {
    RankLevelStore val$store;

    RankLevelStore$1(RankLevelStore store) {
        val$store = store;
    }

    @Override
    public void call(RankLevelModel levelData) {
        putLevel(levelData);
    }

    public void putLevel(RankLevelModel levelData) {
        // Writes go through the store's shared lock, so concurrent callbacks never put into the
        // map at the same time.
        synchronized (this.val$store.lock) {
            val$store.levels.put(levelData.level, levelData);
        }
    }
}
