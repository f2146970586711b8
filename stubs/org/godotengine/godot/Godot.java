/*
 * Stand-in for the Godot engine (org.godotengine.godot.Godot), which cannot run here: it holds the
 * game activity and the render thread's queue. Emitted signals are queued as the engine queues them
 * and handed to the registered listener when the host runs the render thread.
 */
package org.godotengine.godot;

import android.app.Activity;

import java.util.concurrent.ConcurrentLinkedQueue;

public class Godot {

    /** Receives each signal that a plugin emits, on the render thread. */
    public interface SignalListener {
        void onSignal(String pluginName, String signalName, Object[] args);
    }

    private final Activity activity;
    private final ConcurrentLinkedQueue<Runnable> renderQueue = new ConcurrentLinkedQueue<>();
    private SignalListener signalListener;

    public Godot(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setSignalListener(SignalListener listener) {
        this.signalListener = listener;
    }

    public SignalListener getSignalListener() {
        return signalListener;
    }

    public void runOnRenderThread(Runnable action) {
        renderQueue.add(action);
    }

    /** One frame of the render thread: runs what was queued. */
    public void runRenderThread() {
        Runnable action;
        while ((action = renderQueue.poll()) != null) {
            action.run();
        }
    }
}
