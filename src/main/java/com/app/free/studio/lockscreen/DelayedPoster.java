/*
 * Runs a Runnable 30 ms later by wrapping it in a message that goes to one static handler;
 * handleMessage unwraps the message and runs it.
 */
package com.app.free.studio.lockscreen;

import android.os.Handler;
import android.os.Message;

/**
 * Runs a posted Runnable on the handler after a short delay.
 */
public final class DelayedPoster {
    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread that first
     * loads this class, and every posted runnable runs on that thread.
     */
    private static final Handler handler = new MessageHandler();

    private static final int MESSAGE_POST_ACTION = 1000;

    public static void postDelayed(Runnable r) {
        Message msg = new Message();
        msg.what = MESSAGE_POST_ACTION;
        msg.obj = r;
        handler.sendMessageDelayed(msg, 30);
    }

    static final class MessageHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_POST_ACTION: {
                    Runnable r = (Runnable) msg.obj;
                    // A message whose obj is null is skipped rather than causing a failure.
                    if (r != null) {
                        r.run();
                    }
                }
            }
        }
    }
}
