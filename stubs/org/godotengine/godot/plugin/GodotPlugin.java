/*
 * Stand-in for the Godot engine's org.godotengine.godot.plugin.GodotPlugin: the base class of an
 * Android plugin. emitSignal checks the signal and its arguments as the engine does (a mismatch is
 * logged and the signal dropped) and queues it to the render thread.
 */
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.util.Log;

import org.godotengine.godot.Godot;

import java.util.Collections;
import java.util.Set;

/**
 * A signal that is not registered, or whose arguments differ in count or type, is only logged and
 * dropped here, while Godot's own class rethrows that error in debug builds.
 */
public abstract class GodotPlugin {

    private static final String TAG = "GodotPlugin";

    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    protected void emitSignal(String signalName, Object... signalArgs) {
        SignalInfo signal = null;
        for (SignalInfo info : getPluginSignals()) {
            if (info.getName().equals(signalName)) {
                signal = info;
            }
        }
        if (signal == null) {
            Log.w(TAG, "Signal " + signalName + " is not registered by " + getPluginName());
            return;
        }
        Class<?>[] types = signal.getParamTypes();
        Object[] args = signalArgs == null ? new Object[0] : signalArgs;
        if (types.length != args.length) {
            Log.w(TAG, "Wrong argument count for signal " + signalName + ": " + args.length + " instead of " + types.length);
            return;
        }
        for (int i = 0; i < types.length; i++) {
            if (!types[i].isInstance(args[i])) {
                Log.w(TAG, "Invalid type for argument #" + i + " of signal " + signalName + ": expected " + types[i].getName());
                return;
            }
        }
        String pluginName = getPluginName();
        godot.runOnRenderThread(() -> {
            Godot.SignalListener listener = godot.getSignalListener();
            if (listener != null) {
                listener.onSignal(pluginName, signalName, args);
            }
        });
    }
}
