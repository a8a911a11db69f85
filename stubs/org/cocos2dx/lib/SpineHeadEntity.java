// Stand-in for the Cocos2dx Spine extension's SpineHeadEntity (a native renderer SDK): an image
// that takes the place of a bone's attachment in a Spine animation.
package org.cocos2dx.lib;

import android.graphics.Bitmap;

public class SpineHeadEntity {
    public String boneName;
    public String spineName;
    public Bitmap bitmap;
}
