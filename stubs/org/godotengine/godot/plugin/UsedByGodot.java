/*
 * Stand-in for the Godot engine's org.godotengine.godot.plugin.UsedByGodot: marks the plugin
 * methods that the engine exposes to scripts.
 */
package org.godotengine.godot.plugin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface UsedByGodot {
}
