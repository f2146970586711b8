/*
 * Stand-in for the game activity that the Godot engine owns: the activity that the plugins get
 * from getActivity(). It shows a plain surface in place of the engine's render view.
 */
package org.godotengine.godot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

public class GodotActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new View(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
