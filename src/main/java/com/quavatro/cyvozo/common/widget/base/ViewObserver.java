/*
 * Empty interface with no methods; CyvoZoBaseView holds an anonymous instance of it.
 */
package com.quavatro.cyvozo.common.widget.base;

public interface ViewObserver {
}
