package com.quavatro.cyvozo.common.widget;

/**
 * Parameters handed to a CyvoZoBaseView when ViewFactory creates it.
 */
public class ViewParam {
}
