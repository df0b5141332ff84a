// Stand-in for the Cocos2d-x JS bridge: records each script the game would run and logs it.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> scripts = new ArrayList<>();

    public static int evalString(String script) {
        synchronized (scripts) {
            scripts.add(script);
        }
        Log.i("Cocos2dxJSBridge", script);
        return 0;
    }
}
