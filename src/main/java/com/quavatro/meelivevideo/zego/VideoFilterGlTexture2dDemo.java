/*
 * Filters a video stream frame by frame on GL 2D textures. onProcessCallback either replaces the
 * camera texture with a still picture, or passes it through a rotation, SenseTime beauty and
 * face-shaping step and a copy into a drawer texture; the result goes on to the client. A
 * highlight picture is overlaid while the capture sound level is above 10. Setters called from
 * other threads only store values and raise flags, which the next frame applies. allocateAndStart
 * must run before frames arrive, and stopAndDeAllocate releases the GL objects and the client.
 */
package com.quavatro.meelivevideo.zego;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;

import com.quavatro.meelivevideo.YUVTools;
import com.quavatro.inke.neptune.NEFramebuffer;
import com.quavatro.inke.neptune.NEGLProgram;
import com.serenegiant.glutils.GLDrawer2D;
import com.serenegiant.glutils.GLHelper;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoliveroom.ZegoLiveRoom;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sensetime.SenseTimeImpl;
import sensetime.ContextHandle;
import sensetime.FrameProcessor;
import sensetime.FrameParams;
import sensetime.FrameSource;
import sensetime.glutils.TextureRotate;

public class VideoFilterGlTexture2dDemo extends ZegoVideoFilter {
	private Client mClient = null;

	private int mTextureId = 0;
	private int mFrameBufferId = 0;
	/**
	 * A 4x4 identity matrix, so the final drawToTex copies the processed texture without moving or
	 * scaling it.
	 */
	private float[] transformationMatrix = new float[] { 1.0f, 0.0f, 0.0f,
			0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f,
			0.0f, 1.0f };
	protected ZegoLiveRoom mCurZegoLiveRoom = null;

	private int mWidth = 0;
	private int mHeight = 0;

	private boolean mIsSendPic = false;
	/**
	 * -1 means no picture texture is loaded; stopAndDeAllocate deletes only ids other than -1.
	 */
	private int sendPicTexId = -1;
	private int sendHLPicTexId = -1;
	private GLDrawer2D mDrawer = null;
	/**
	 * mTexMatrix crops the still picture to the frame's aspect ratio, while mTexHLMatrix is only
	 * ever reset to identity.
	 */
	private final float[] mTexMatrix = new float[16];
	private final float[] mTexHLMatrix = new float[16];
	private String mSendPicPath;
	/**
	 * Compared by reference with mSendPicPath, so the picture reloads only when a different String
	 * object is set; it is cleared on stop so the picture reloads after a restart.
	 */
	private String mPreSendPicPath;
	private String mSendHLPicPath;

	/**
	 * Single thread that runs the sound-level polling loop started by setSendPic.
	 */
	private ExecutorService mThreadPool = Executors
			.newSingleThreadExecutor();
	private float mCurAudioLevel = 0.0f;
	/**
	 * Volatile because the filter thread writes it and the polling loop reads it; true while that
	 * loop should keep running.
	 */
	private volatile boolean needRefreshAudioLevel = false;
	private boolean isPublishAudioMute = false;

	/**
	 * Four quad corners in clip space, each paired with the TEXCOORD entry at the same index, so
	 * the whole texture covers the whole target.
	 */
	private static final float[] VERTICES = { 1.0f, 1.0f, -1.0f, 1.0f, 1.0f,
			-1.0f, -1.0f, -1.0f, };
	private static final float[] TEXCOORD = { 1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
			0.0f, 0.0f, 0.0f, };

	public void setIsPublishAudioMute(boolean isMute) {
		isPublishAudioMute = isMute;
	}

	public void setZegoLiveRoom(ZegoLiveRoom zegoRoom) {
		mCurZegoLiveRoom = zegoRoom;
	}

	/**
	 * Starts the polling loop only if one is not already running, even when isSendPic is false.
	 * The loop samples the capture sound level every 300 ms until stopAndDeAllocate clears the
	 * flag, so it may run up to one more sleep after that.
	 */
	public void setSendPic(boolean isSendPic, String picPath, String hlPicPath) {
		mSendPicPath = picPath;
		mIsSendPic = isSendPic;
		mSendHLPicPath = hlPicPath;

		if (!needRefreshAudioLevel) {
			needRefreshAudioLevel = true;
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					while (needRefreshAudioLevel) {
						if (mCurZegoLiveRoom != null) {
							mCurAudioLevel = mCurZegoLiveRoom
									.getCaptureSoundLevel();
						}
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Log.e("ljc", "a level thread out");
				}
			});
		}
	}

	/**
	 * Frames arrive as textures through onProcessCallback, so the buffer and surface entry points
	 * below return nothing useful and do no work.
	 */
	@Override
	protected ByteBuffer getInputBuffer(int bufferIndex) {
		return null;
	}

	@Override
	protected SurfaceTexture getSurfaceTexture() {
		return null;
	}

	@Override
	protected int supportBufferType() {
		return 32;
	}

	/**
	 * Creates the shared framebuffer that readPixels uses, only if none exists; it survives stop
	 * and restart until releaseGL. The GL calls need the filter's GL context to be current.
	 */
	@Override
	protected void allocateAndStart(Client client) {
		Log.e("ljc", "allocateAndStart in tex2d");
		mClient = client;
		mHeight = 0;
		mWidth = 0;
		if (mFrameBuffers == null) {
			mFrameBuffers = new int[1];
			GLES20.glGenFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
			NEGLProgram.glCheckError("glGenFramebuffers");
			Log.e("ljc", "mFrameBuffers[0]=" + mFrameBuffers[0]);
		}
	}

	@Override
	protected int dequeueInputBuffer(int width, int height, int bufferType) {
		return 0;
	}

	@Override
	protected void queueInputBuffer(int bufferIndex, int width, int height,
			int stride, long timestamp_100n) {
	}

	/**
	 * Requires an earlier allocateAndStart, because mClient is dereferenced without a check.
	 * Setting isFirstRender makes the next camera frame rebuild the rotation, beauty setup and
	 * readback buffer.
	 */
	@Override
	protected void stopAndDeAllocate() {
		needRefreshAudioLevel = false;
		Log.e("ljc", "stopAndDeAllocate in tex2d");
		if (mTextureId != 0) {
			GLES20.glDeleteTextures(1, new int[] { mTextureId }, 0);
			mTextureId = 0;
		}
		if (mFrameBufferId != 0) {
			GLES20.glDeleteFramebuffers(1, new int[] { mFrameBufferId }, 0);
			mFrameBufferId = 0;
		}
		if (mDrawer != null) {
			mDrawer.release();
			mDrawer = null;
		}
		if (sendPicTexId != -1) {
			GLHelper.deleteTex(sendPicTexId);
			sendPicTexId = -1;
		}
		if (sendHLPicTexId != -1) {
			GLHelper.deleteTex(sendHLPicTexId);
			sendHLPicTexId = -1;
		}
		mClient.destroy();
		mClient = null;
		mPreSendPicPath = null;
		isFirstRender = true;
	}

	//美颜相关
	private SenseTimeImpl mSenseTime;
	private FrameProcessor mSenseTimeServer;
	private boolean isBeautyInitOk;
	private TextureRotate textureRotate;
    /**
     * A single framebuffer id, bound only while readPixels copies a texture out.
     */
    protected int[] mFrameBuffers = null;
    private ByteBuffer buffer;
	/**
	 * Set by setmSenseTime, switchFacing and stopAndDeAllocate; the next non-picture frame then
	 * runs the setup block and clears it.
	 */
	private boolean isFirstRender = true;
	private int mOrientation;
	private int mFormat = ImageFormat.YV12;
	private int mScreenHeight;
	private int mScreenWidth;
	/**
	 * onProcessCallback treats only 1 as the front camera, while initBeauty treats any non-zero
	 * value as front.
	 */
	private int mFacing = 1;
	private FrameSource mShaderMagic = new FrameSource();
	private float mCurSkin = 0.0F;
	private float mCurSmooth = 0.0F;
	private float mCurWhiten = 0.0F;
	private float mCurLargeEye = 0.0F;
	private float mCurShrinkFace = 0.0F;
	private float mCurShrinkJaw = 0.0F;
	private boolean mEnBeauty = false;
	/**
	 * Dirty flags read by setBeautyIntoSenseTime; each is cleared only once its values have been
	 * pushed.
	 */
	private boolean mCurBeautyChanged = false;
	private boolean mCurFaceChanged = false;
	private boolean mIsFourVideo = false;

	private ContextHandle mSTRenderCallback =  new ContextHandle(){

		@Override
		public void onStRenderClosed() {

		}

		@Override
		public void onStRenderOpened() {

		}
	};

	public void setmSenseTime(SenseTimeImpl senseTime) {
		Log.e("ljc", "setmSenseTime");
		isFirstRender = true;
		mSenseTime = senseTime;
		mSenseTimeServer = senseTime.getFrameProcessor();

	}

	/**
	 * Does not set isFirstRender, so the new values are used at the next re-initialisation. format
	 * is only logged, and mFormat stays YV12.
	 */
	public void setCaptureParams(int screenWidth, int screenHeight,
								 int format, int facing, int orientation) {
		Log.e("ljc", "setCaptureParams:screenWidth=" + screenWidth + ",screenHeight=" +
				screenHeight + ",format=" + format + ",facing=" + facing + ",orientation=" + orientation);
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
		mFacing = facing;
		mOrientation = orientation;


	}

	/**
	 * Forces re-initialisation so that TextureRotate is rebuilt with the flip for the new camera.
	 */
	public void switchFacing(int facing, int orientation) {
		Log.e("ljc", "switchFacing:facing=" + facing + ",orientation=" + orientation);
		mFacing = facing;
		mOrientation = orientation;
		isFirstRender = true;
	}

	/**
	 * Attaches, sizes and orients the frame source before it configures the processor. The GL
	 * context and isBeautyInitOk are set only on API levels above 18. It returns false only when
	 * no SenseTime instance was given, and its caller ignores the result. Because mFormat is YV12,
	 * not NV21, initFrameSize gets true as its first argument.
	 */
	private boolean initBeauty(int width, int height) {
		Log.e("ljc", "initBeauty:width=" + width + ",height=" + height);
		if (mSenseTime == null) {
			Log.e("ljc", "initBeauty fail!");
			return false;
		}

		//设置SenseTime
		if (mSenseTimeServer == null) {
			mSenseTimeServer = mSenseTime.getFrameProcessor();
		}

		FrameParams param = new FrameParams(width, height, mFormat, mOrientation, mScreenWidth, mScreenHeight);
		param.frontCamera = mFacing != 0;
		if (mSenseTime != null) {
			mSenseTime.setFrameSource(mShaderMagic);
		}
		mShaderMagic.initFrameSize(mFormat != ImageFormat.NV21, width, height, mScreenWidth, mScreenHeight);
		mShaderMagic.setOrientation(mOrientation, false);
		if (mSenseTimeServer != null) {
			mSenseTimeServer.setContextHandle(mSTRenderCallback);
			mSenseTimeServer.initParams(param);
			mSenseTimeServer.initCommonContext(null);
			mSenseTimeServer.setHumanDetectEnabled(true);
		}

		if (Build.VERSION.SDK_INT > 18 && mSenseTimeServer != null) {
			mSenseTimeServer.initGlContext(null);
			isBeautyInitOk = mSenseTimeServer.isEffectReady();
			Log.e("ljc", "isBeautyInitOk=" + isBeautyInitOk);
		}

		mSenseTime.getParamListener();

		return true;
	}

	/**
	 * Marks both groups dirty, so the next frame sends either the stored values or zeros for all
	 * six parameters.
	 */
	public void enableBeauty(boolean enBeauty) {
		mEnBeauty = enBeauty;
		mCurBeautyChanged = true;
		mCurFaceChanged = true;

	}

	public void setBeautyParams(float skin, float smooth, float whiten) {
		Log.e("ljc",
				"setBeautyParams:skin" + skin + ",smooth=" + smooth
						+ ",whiten=" + whiten);
		mCurSkin = skin;
		mCurSmooth = smooth;
		mCurWhiten = whiten;
		mCurBeautyChanged = true;
	}

	public void setFaceParams(float largeEye, float shrinkFace, float shrinkJaw) {
		Log.e("ljc",
				"setFaceParams:largeEye" + largeEye + ",ShrinkFace=" + shrinkFace
						+ ",ShrinkJaw=" + shrinkJaw);
		mCurLargeEye = largeEye;
		mCurShrinkFace = shrinkFace;
		mCurShrinkJaw = shrinkJaw;
		mCurFaceChanged = true;
	}

	/**
	 * When the listener is missing the flags stay set, so the change is retried on the next frame.
	 * For example, after enableBeauty(false), indices 0 to 5 each receive 0.0.
	 */
	private void setBeautyIntoSenseTime() {
		// params 0..2: skin, smooth, whiten; 3..5: large eye, shrink face, shrink jaw
		if (mCurBeautyChanged && mSenseTime != null && mSenseTime.getParamListener() != null) {
			mCurBeautyChanged = false;
			mSenseTime.getParamListener().setParamFloat(0, mEnBeauty ? mCurSkin : 0.0F);
			mSenseTime.getParamListener().setParamFloat(1, mEnBeauty ? mCurSmooth : 0.0F);
			mSenseTime.getParamListener().setParamFloat(2, mEnBeauty ? mCurWhiten : 0.0F);
		}


		if (mCurFaceChanged && mSenseTime != null && mSenseTime.getParamListener() != null) {
			mCurFaceChanged = false;
			Log.e("ljc", "setFaceParams:mCurLargeEye=" + mCurLargeEye + ",mCurShrinkFace=" + mCurShrinkFace + ",mCurShrinkJaw=" + mCurShrinkJaw );
			mSenseTime.getParamListener().setParamFloat(3, mEnBeauty ? mCurLargeEye : 0.0F);
			mSenseTime.getParamListener().setParamFloat(4, mEnBeauty ? mCurShrinkFace : 0.0F);
			mSenseTime.getParamListener().setParamFloat(5, mEnBeauty ? mCurShrinkJaw : 0.0F);
		}

	}

	/**
	 * In four-video mode the highlight overlay is drawn only once a highlight texture has loaded.
	 */
	public void setFourVideo(boolean isFour) {
		Log.e("ljc", "setFourVideo isFour=" + isFour);
		mIsFourVideo = isFour;
	}

	/**
	 * Attaches the texture to the shared framebuffer, reads RGBA bytes starting at the bottom-left
	 * corner, then detaches it and restores framebuffer 0. buffer must hold at least
	 * width*height*4 bytes.
	 */
	private void readPixels(int fbo_texture_id, ByteBuffer buffer, int width, int height) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.mFrameBuffers[0]);

		NEGLProgram.glCheckError("glBindFramebuffer");
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, fbo_texture_id, 0);
		NEGLProgram.glCheckError("glFramebufferTexture2D");

		GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, buffer);
		NEGLProgram.glCheckError("glReadPixels");

		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
				GLES20.GL_COLOR_ATTACHMENT0,
				GLES20.GL_TEXTURE_2D, 0, 0);
		NEGLProgram.glCheckError("glFramebufferTexture2D0");

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		NEGLProgram.glCheckError("glBindFramebuffer0");
	}

	/**
	 * After this, allocateAndStart creates a new shared framebuffer.
	 */
	public void releaseGL() {
		Log.e("ljc", "releaseGL");
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            NEGLProgram.glCheckError("glDeleteFramebuffers2");
            mFrameBuffers = null;
        }
	}

	@Override
	protected void onProcessCallback(int textureId, int width, int height,
									 long timestamp_100n) {

		if (mIsSendPic) {
			if (mSendPicPath != null && mSendPicPath != mPreSendPicPath) {
				mPreSendPicPath = mSendPicPath;

				if (mDrawer == null) {
					mDrawer = new GLDrawer2D(VERTICES, TEXCOORD, false);
					mDrawer.initRenderTex(width, height);
				}

				int[] picInfo = GLHelper.loadTextureFromPNG(null, mSendPicPath,
						null);
				if (picInfo != null) {
					sendPicTexId = picInfo[0];
					Log.e("ljc", "pic w:" + picInfo[1] + " h:" + picInfo[2]
							+ " tex w:" + width + " h:" + height);

					Matrix.setIdentityM(mTexMatrix, 0);
					Matrix.setIdentityM(mTexHLMatrix, 0);
					// Example: a 720x1280 frame with a 1080x1080 picture gives picScaleW =
					// 720*1080/1280 = 607. That is below 1080, so picShift = (1080-607)/2/1080 ≈
					// 0.219 and picScale ≈ 0.562, a centred horizontal crop. Equal widths leave
					// the matrix at identity.
					int picScaleW = width * picInfo[2] / height;
					if (picScaleW < picInfo[1]) {
						float picShift = (picInfo[1] - picScaleW) / 2.0f
								/ picInfo[1];
						float picScale = (float) picScaleW / (float) picInfo[1];
						Log.e("ljc", "disX:" + picShift + " scaleX:"
								+ picScale);

						Matrix.scaleM(mTexMatrix, 0, picScale, 1.0f, 0.0f);
						Matrix.translateM(mTexMatrix, 0, picShift, 0.0f, 0.0f);
					} else if (picScaleW > picInfo[1]) {
						float picScale = (float) picInfo[1]
								/ (float) picScaleW;
						int picScaleH = (int) (picInfo[2] / picScale);
						float picShift = (picScaleH - picInfo[2]) / 2.0f
								/ picScaleH;

						Matrix.scaleM(mTexMatrix, 0, picScale, picScale, 0.0f);
						Matrix.translateM(mTexMatrix, 0, 0.0f, picShift, 0.0f);
					}
				}

				// The highlight texture reloads only when the main picture path changes.
				if (mSendHLPicPath != null) {
					int[] pic = GLHelper.loadTextureFromPNG(null,
							mSendHLPicPath, null);
					if (pic != null) {
						sendHLPicTexId = pic[0];
					}
				}
			}

			// Draws the picture, then the highlight on top while publishing audio is unmuted and
			// the polled level is above 10. Outside four-video mode this happens even when
			// sendHLPicTexId is still -1.
			if (mDrawer != null) {
				textureId = mDrawer.drawToTex(sendPicTexId, mTexMatrix, 0,
						width, height, 0);
				if (mCurZegoLiveRoom != null
						&& !isPublishAudioMute && mCurAudioLevel > 10.0f) {
					if (!mIsFourVideo || sendHLPicTexId != -1) {
						textureId = mDrawer.drawToTex(sendHLPicTexId,
								mTexHLMatrix, 0, width, height, 0);
					}
				}
			}
		} else {
			if (isFirstRender) {
				Log.e("ljc", "isFirstRender");
				isFirstRender = false;
				if (textureRotate != null && textureRotate.isInit()) {
					textureRotate.release();
					textureRotate = null;
				}
				if (textureRotate == null) {
					textureRotate = new TextureRotate();
				}

				// Front and rear differ only in the second flip flag given to TextureRotate.
				if (mFacing == 1) { // 前置
					textureRotate.init(width, height, false, false, true);
				} else { // 后置
					textureRotate.init(width, height, false, true, true);
				}
				initBeauty(width, height);

				if (buffer != null) {
					buffer = null;
				}

				// Sized for a full RGBA readback of one frame, e.g. 720*1280*4 = 3,686,400 bytes.
				buffer = ByteBuffer.allocate(width * height * 4);

				if (mDrawer == null) {
					mDrawer = new GLDrawer2D(VERTICES, TEXCOORD, false);
					mDrawer.initRenderTex(width, height);
				}

				// Deletes the old output texture and framebuffer so that the next beauty frame
				// recreates them at the current size.
				if (mTextureId != 0) {
					GLES20.glDeleteTextures(1, new int[] { mTextureId }, 0);
					mTextureId = 0;
				}
				if (mFrameBufferId != 0) {
					GLES20.glDeleteFramebuffers(1, new int[] { mFrameBufferId }, 0);
					mFrameBufferId = 0;
				}
				Log.e("ljc", "isBeautyInitOK:" + (mSenseTimeServer != null && mSenseTimeServer.isEffectReady()));
			}

			setBeautyIntoSenseTime();
			// Beauty runs only when it is enabled, at least one of the six values is non-zero and
			// the effect is ready. Otherwise the camera texture goes on unchanged.
			if (mEnBeauty && (mEnBeauty && (mCurSkin != 0.0f || mCurSmooth != 0.0f || mCurWhiten != 0.0f
					|| mCurLargeEye != 0.0f || mCurShrinkFace != 0.0f || mCurShrinkJaw != 0.0f)
					&& mSenseTimeServer != null && mSenseTimeServer.isEffectReady())) {

				int rotTex = textureRotate.render(textureId, mOrientation);
				// Face shaping needs both the texture and YUV420 bytes. For 720x1280 that is
				// 720*1280*3/2 = 1,382,400 bytes, converted from the RGBA readback.
				if (mCurLargeEye != 0.0f || mCurShrinkFace != 0.0f || mCurShrinkJaw != 0.0f) {
					// face shaping needs the frame as YUV data
					buffer.clear();
					readPixels(rotTex, buffer, width, height);
					byte[] frameDatas = new byte[buffer.capacity()];
					buffer.clear();
					buffer.get(frameDatas, 0, frameDatas.length);
					byte[] yuvDatas = new byte[width * height * 3 / 2];
					YUVTools.ARGBToYUV420(frameDatas, yuvDatas, width, height);
                    textureId = mSenseTimeServer.processFrameWithFlag(yuvDatas, rotTex, false);
					textureId = mShaderMagic.drawFrame(textureId, false);
				} else {
					textureId = mSenseTimeServer.processInt(rotTex);
					textureId = mShaderMagic.drawFrame(textureId, false);

				}
				// The first beauty frame creates an owned texture on unit 1 and its framebuffer.
				// Later frames bind that framebuffer, so glClear clears whichever one is bound.
				if (mTextureId == 0) {
					GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
					mTextureId = NEFramebuffer.createTexture(GLES20.GL_TEXTURE_2D, width, height)[0];
					GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
							0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
					NEGLProgram.glCheckError("glTexImage2D");
					mFrameBufferId = NEFramebuffer.createFrameBuffer(mTextureId)[0];
					NEGLProgram.glCheckError("generateFrameBuffer");
				} else {
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBufferId);
					NEGLProgram.glCheckError("glBindFramebuffer");
				}

				GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

				if (mDrawer != null) {
					textureId = mDrawer.drawToTex(textureId, transformationMatrix, 0 , width, height, 0);
					NEGLProgram.glCheckError("drawToTex");
				}

			}
		}

		// Runs on every path, so the client always receives the texture with premultiplied-alpha
		// blending enabled.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mClient.onProcessCallback(textureId, width, height, timestamp_100n);
	}
}
