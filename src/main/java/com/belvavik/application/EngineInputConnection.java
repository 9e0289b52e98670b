/*
 * Input connection for the GL view that sends a DEL key press and release to the view before
 * letting the base class apply the deletion to its own text buffer.
 */
package com.belvavik.application;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

class EngineInputConnection extends BaseInputConnection {
    /**
     * Both events are built once and reused for every deletion.
     */
    private final KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    private final KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
    final EngineGLSurfaceView glView;

    EngineInputConnection(EngineGLSurfaceView glView, View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        this.glView = glView;
    }

    // Forward soft keyboard deletions to the view as DEL key presses
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // One DEL pair is sent whatever beforeLength and afterLength are, so deleting three
        // characters at once reaches the engine as a single backspace.
        glView.onKeyDown(KeyEvent.KEYCODE_DEL, keyDownEvent);
        glView.onKeyUp(KeyEvent.KEYCODE_DEL, keyUpEvent);

        return super.deleteSurroundingText(beforeLength, afterLength);
    }
}
