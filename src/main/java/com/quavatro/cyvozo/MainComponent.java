/*
 * Sets up sharing in the no-argument onCreate, which ComponentRunner.create runs whether or not
 * consent is stored.
 */
package com.quavatro.cyvozo;

import com.wellara.core.annotation.InkeComponent;
import com.wellara.share.ShareManager;

/**
 * The common layer's component: sets up sharing, whose results are logged through ShareManager.
 */
@InkeComponent
public class MainComponent implements ComponentLifecycle {
    @Override
    public void onCreate() {
        ShareManager.init(null);
    }
}
