/*
 * Stand-in for the Godot engine's org.godotengine.godot.plugin.SignalInfo: a signal's name and the
 * types of its arguments. Equal by name.
 */
package org.godotengine.godot.plugin;

import java.util.Arrays;

public final class SignalInfo {

    private final String name;
    private final Class<?>[] paramTypes;

    public SignalInfo(String signalName, Class<?>... paramTypes) {
        if (signalName == null || signalName.isEmpty()) {
            throw new IllegalArgumentException("Invalid signal name: " + signalName);
        }
        this.name = signalName;
        this.paramTypes = paramTypes == null ? new Class<?>[0] : paramTypes;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SignalInfo && ((SignalInfo) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name + Arrays.toString(paramTypes);
    }
}
