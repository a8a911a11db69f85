/*
 * Acts as an RxJava action that stores each level model it receives in the store's map, keyed by
 * its level number, so a later model with the same level replaces the earlier one.
 */
package com.quavatro.cyvozo.mechanism.user.resource.ranklevel;

import rx.functions.Action1;

class PutLevelAction implements Action1<RankLevelModel> {
    RankLevelStore store;

    PutLevelAction(RankLevelStore store) {
        this.store = store;
    }

    @Override
    public void call(RankLevelModel levelData) {
        putLevel(levelData);
    }

    public void putLevel(RankLevelModel levelData) {
        // Writes go through the store's shared lock, so concurrent callbacks never put into the
        // map at the same time.
        synchronized (this.store.lock) {
            store.levels.put(levelData.level, levelData);
        }
    }
}
