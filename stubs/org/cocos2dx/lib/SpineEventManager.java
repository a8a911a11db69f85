// Stand-in for the Cocos2dx Spine extension's SpineEventManager (a native renderer SDK): hands an
// event to the Cocos2dx view that runs. Event 1 (path, head entities) plays a Spine bundle, event 3
// stops it.
package org.cocos2dx.lib;

import java.util.List;

public class SpineEventManager {
    private static final SpineEventManager INSTANCE = new SpineEventManager();

    private volatile Cocos2dxView view;

    public static SpineEventManager ins() {
        return INSTANCE;
    }

    void attach(Cocos2dxView view) {
        this.view = view;
    }

    void detach(Cocos2dxView view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    @SuppressWarnings("unchecked")
    public void postEvent(int event, Object... args) {
        Cocos2dxView current = view;
        if (current != null && event == 1) {
            current.play((String) args[0], (List<SpineHeadEntity>) args[1]);
        }
    }
}
