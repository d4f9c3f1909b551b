// Stand-in for the Cocos game template's AppActivity (the engine's activity): a plain Activity,
// so the game's DHAppActivity runs without the engine.
package com.cocos.game;

import android.app.Activity;

public class AppActivity extends Activity {
}
