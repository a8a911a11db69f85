/*
 * Hands the video engine a new texture filter on each create() and keeps the last value of every
 * capture, beauty, face-shaping, picture-sending, mute and room setting. Each setter stores its
 * value and, when a filter is live, forwards it at once. create() replays the stored values into
 * the new filter, and destroy() drops the reference so later setters only cache. Beauty, face,
 * capture and SenseTime values are guarded by the shared lock, while mute, picture, facing,
 * four-video and room fields are written without it.
 */
package com.quavatro.meelivevideo.zego;

import com.quavatro.meelivevideo.zego.util.ZegoLog;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;
import com.zego.zegoliveroom.ZegoLiveRoom;

import sensetime.SenseTimeImpl;

/**
 * 美颜工厂类。
 */
public class VideoFilterFactoryDemo extends ZegoVideoFilterFactory {

    /**
     * Room replayed into each new filter; null until setZegoLiveRoom is called, and create() then
     * skips the room and mirror calls.
     */
    private ZegoLiveRoom stroreZegoRoom = null;
    private int mode = 1;

    /**
     * Filter from the latest create(); null before the first create() and after destroy(), which
     * is when setters only cache.
     */
    private VideoFilterGlTexture2dDemo mFilter = null;
    private boolean isAudioMute = false;
    private boolean isSendPic = false;
    private String picPath = null;
    private String picPathHL = null;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    private int mFormat = 0;
    private int mFacing = 0;
    private int mOrientation = 0;

    private SenseTimeImpl mSenseTime = null;
    private boolean mEnBeauty = false;
    private float mSkin = 0.0f;
    private float mSmooth = 0.0f;
    private float mWhiten = 0.0f;
    private float mLargeEye = 0.0f;
    private float mShrinkFace = 0.0f;
    private float mShrinkJaw = 0.0f;
    private boolean isFourVideo = false;

    @Override
    public ZegoVideoFilter create() {

        // Each create() builds a new filter, and the last values set are replayed into it below.
        mFilter = new VideoFilterGlTexture2dDemo();
        mFilter.setCaptureParams(mScreenWidth, mScreenHeight, mFormat, mFacing, mOrientation);

        if (stroreZegoRoom != null) {
            mFilter.setZegoLiveRoom(stroreZegoRoom);
        }

        mFilter.setIsPublishAudioMute(isAudioMute);
        // With picture sending on, preview mirroring is turned off on the room, but only when a
        // room is already known.
        if (isSendPic) {
            mFilter.setSendPic(isSendPic, picPath, picPathHL);
            if (stroreZegoRoom != null) {
                stroreZegoRoom.enablePreviewMirror(false);
            }
        }

        // 应用在过滤器创建前缓存的参数
        synchronized (lock) {
            mFilter.enableBeauty(mEnBeauty);
            mFilter.setFourVideo(isFourVideo);
            // Width starts at 0, so 0 here means setCaptureParams has not run and this repeat call
            // is skipped.
            if (mScreenWidth != 0) {
                mFilter.setCaptureParams(mScreenWidth, mScreenHeight, mFormat, mFacing, mOrientation);
            }
            if (mSenseTime != null) {
                mFilter.setmSenseTime(mSenseTime);
            }
            // The call is skipped when all three values are 0.0, their start values, so the new
            // filter keeps its own defaults; e.g. after setBeautyParams(0, 0, 0) nothing is
            // forwarded.
            if (mSkin != 0.0f || mSmooth != 0.0f || mWhiten != 0.0f) {
                mFilter.setBeautyParams(mSkin, mSmooth, mWhiten);
            }
            if (mLargeEye != 0.0f || mShrinkFace != 0.0f || mShrinkJaw != 0.0f) {
                mFilter.setFaceParams(mLargeEye, mShrinkFace, mShrinkJaw);
            }
        }

        return mFilter;
    }

    /**
     * The argument is not checked, so whatever filter is held is dropped, even if a different one
     * was passed.
     */
    @Override
    public void destroy(ZegoVideoFilter filter) {
        // Clearing the reference leaves the setters only caching their values until the next
        // create().
        mFilter = null;
    }

    /**
     * 设置推流音频静音状态
     * 
     * @param mute
     */
    public void setAudioMute(boolean mute) {
        isAudioMute = mute;
        if (mFilter != null) {
            mFilter.setIsPublishAudioMute(isAudioMute);
        }
    }

    /**
     * 推流发图片
     * 
     * @param isSend
     * @param picPath
     * @param HLpicPath
     */
    public void setSendPicture(boolean isSend, String picPath, String HLpicPath) {
        // Paths are cached even when sending is off, but create() only passes them on while
        // isSendPic is true.
        isSendPic = isSend;
        this.picPath = picPath;
        this.picPathHL = HLpicPath;
        if (mFilter != null) {
            mFilter.setSendPic(isSendPic, this.picPath, this.picPathHL);
        }
    }

    public void enableBeauty(boolean enable) {
        synchronized (lock) {
            mEnBeauty = enable;
            if (mFilter != null) {
                mFilter.enableBeauty(enable);
            }
        }
    }

    /**
     * 设置美颜参数。
     * 
     * @param skin
     * @param smooth
     * @param whiten
     */
    public void setBeautyParams(float skin, float smooth, float whiten) {
        // Values are cached also while a filter is live, so a later create() gets them.
        synchronized (lock) {
            if (mFilter != null) {
                mFilter.setBeautyParams(skin, smooth, whiten);
            }
            mSkin = skin;
            mSmooth = smooth;
            mWhiten = whiten;
        }
    }

    public void setSenseTime(SenseTimeImpl impl) {
        synchronized (lock) {
            if (mFilter != null) {
                mFilter.setmSenseTime(impl);
            }
            mSenseTime = impl;
        }

    }

    /**
     * 设置美型参数
     * 
     * @param bigEyes
     * @param shrinkIntensity
     * @param shrinkCheek
     */
    public void setFaceParams(float bigEyes, float shrinkIntensity, float shrinkCheek) {
        synchronized (lock) {
            if (mFilter != null) {
                mFilter.setFaceParams(bigEyes, shrinkIntensity, shrinkCheek);
            }
            mLargeEye = bigEyes;
            mShrinkFace = shrinkIntensity;
            mShrinkJaw = shrinkCheek;
        }

    }

    /**
     * 设置推流图像的尺寸，旋转角度
     * 
     * @param width
     * @param height
     * @param degree
     */
    public void setCaptureParams(int width, int height, int format, int frontCamera, int degree) {
        synchronized (lock) {
            if (mFilter != null) {
                mFilter.setCaptureParams(width, height, format, frontCamera, degree);
            }
            mScreenWidth = width;
            mScreenHeight = height;
            mFormat = format;
            mFacing = frontCamera;
            mOrientation = degree;
        }
    }

    /**
     * Facing and orientation are cached before the null check, so a later create() uses them even
     * when this call only logs.
     */
    public void switchFacing(int facing, int orientation) {
        mFacing = facing;
        mOrientation = orientation;
        if (mFilter == null) {
            ZegoLog.e("tmk,switchFacing mFilter is null!");
            return;
        }
        mFilter.switchFacing(facing, orientation);
    }

    /**
     * Written without the lock, yet create() reads isFourVideo inside it.
     */
    public void setFourVideo(boolean mIsFourVideo) {
        if (mFilter != null) {
            mFilter.setFourVideo(mIsFourVideo);
        }
        isFourVideo = mIsFourVideo;
    }
    /**
     * 设置room。
     * 
     * @param room
     */
    public void setZegoLiveRoom(ZegoLiveRoom room) {
        stroreZegoRoom = room;
        if (mFilter != null) {
            mFilter.setZegoLiveRoom(room);
        }
    }

    /**
     * 释放GL资源。
     */
    public void releaseGL() {
        // Releases GL only on a live filter; cached settings stay for the next create().
        if (mFilter != null) {
            mFilter.releaseGL();
        }

    }
    /**
     * Field initializers run before any method can be called, so the lock is non-null in every
     * synchronized block despite being declared last.
     */
    private Object lock = new Object();
 
}
