package com.sytenia.yimi;

import com.quavatro.cyvozo.ComponentLifecycle;
import com.wellara.core.annotation.InkeComponent;

/**
 * The app's core component; it has no hook of its own.
 */
@InkeComponent
public class CoreComponent implements ComponentLifecycle {
}
