/*
 * Sends a delete key press from a background thread. delInputText posts a message to a worker
 * HandlerThread, starting that thread on the first call, and the handler injects the key through
 * Instrumentation. The enum's single INS value holds the thread and its handler. release drops
 * pending requests and stops the thread, so a later call starts a fresh one.
 */
package com.sytenia.yimi;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

public enum  BackgroundService {
    INS;

    private static final int DEL_INPUT_TEXT=101;

    private HandlerThread mHandlerThread;

    private Handler mSubThreadHandler;

    private void initHandlerThread(){
        mHandlerThread=new HandlerThread("handler_thread");
        mHandlerThread.start();
        Looper looper=mHandlerThread.getLooper();
        mSubThreadHandler=new Handler(looper){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==DEL_INPUT_TEXT){
                    doDelInputText();
                }
            }
        };
    }

    private void doDelInputText(){
        try {
            Instrumentation inst = new Instrumentation();
            // Instrumentation's synchronous key injection cannot run on the app's main thread,
            // which is why it runs on the worker; any failure is printed and swallowed.
            inst.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
        }catch (Exception e){e.printStackTrace();}
    }

    public void delInputText(){
        // A null thread means either the first call or a call after release; getLooper waits until
        // the new thread's looper is ready.
        if(mHandlerThread==null){
            initHandlerThread();
        }
        mSubThreadHandler.sendEmptyMessage(DEL_INPUT_TEXT);
    }

    public void release(){
        try {
            if(mSubThreadHandler!=null){
                mSubThreadHandler.removeMessages(DEL_INPUT_TEXT);
            }
            if(mHandlerThread!=null){
                mHandlerThread.quit();
                mHandlerThread=null;
            }
        }catch (Exception e){e.printStackTrace();}

    }
}
