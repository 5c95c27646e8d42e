// Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): no GL view and no Lua
// state; work meant for the GL thread runs on the activity's thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
