package com.belvenor.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvenor.pay.Callback;
import com.belvenor.utils.ChannelCallback;

/** What a channel call answered; await() idles the main looper until it has. */
class Answer implements ChannelCallback, Callback {
    /**
     * Callbacks may set this from another thread while await polls it.
     */
    volatile boolean done;
    String result;
    /**
     * MIN_VALUE stands for "fail was never called".
     */
    int code = Integer.MIN_VALUE;
    String msg;

    @Override
    public void sucess(String result) {
        this.result = result;
        done = true;
    }

    @Override
    public void fail(int code, String errMsg) {
        this.code = code;
        this.msg = errMsg;
        done = true;
    }

    @Override
    public void getResylt(int state, String msg) {
        // State 0 is a success carrying msg as the result. Any other state becomes the fail code.
        if (state == 0) {
            sucess(msg);
        } else {
            fail(state, msg);
        }
    }

    @Override
    public void getResult(String json) {
        sucess(json);
    }

    /** Runs a channel call and returns its data; fails the test when the server refused it. */
    static String call(java.util.function.Consumer<Answer> call) throws InterruptedException {
        // The call must deliver its answer to the given Answer, or ok fails after the deadline.
        Answer a = new Answer();
        call.accept(a);
        return a.ok();
    }

    Answer await() throws InterruptedException {
        // Waits up to 10 s. Idling runs callbacks posted to the main looper, and the sleep lets
        // network threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("no answer", done);
        return this;
    }

    /** The server answered this call (sucess); its data. */
    String ok() throws InterruptedException {
        await();
        // A null result means the call failed, or succeeded with null data.
        assertTrue("refused: " + code + " " + msg, result != null);
        return result;
    }
}
