/*
 * Empty abstract base for fragments; it adds nothing to the support Fragment.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.support.v4.app.Fragment;

public abstract class CyvoZoBaseFragment extends Fragment {

}
