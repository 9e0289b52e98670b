/*
 * Implements EngineBridge by forwarding every call straight to the matching static method of
 * EngineJNILib with the same arguments. It adds no state, checks or threading of its own, so each
 * call runs on the caller's thread.
 */
package com.belvavik.application;

import android.content.res.AssetManager;

/**
 * Delegates engine calls to EngineJNILib.
 */
public class EngineJNIWrapper implements EngineBridge {
    
    @Override
	public void reset() {
    	EngineJNILib.reset();
    }
    
    @Override
    public void setOrientation(int orientation) {
        EngineJNILib.setOrientation(orientation);
    }
    
    @Override
    public void queueMotionEvent(int action, float x, float y, float force, int pointerId) {
        // Events go through one at a time; nothing is buffered or filtered on this side before
        // EngineJNILib.queueMotionEvent.
        EngineJNILib.queueMotionEvent(action, x, y, force, pointerId);
    }
    
    @Override
    public void resize(int width, int height) {
        EngineJNILib.resize(width, height);
    }
    
    @Override
    public void queueKeyEvent(int keyCode, int action, int unicodeChar) {
        EngineJNILib.queueKeyEvent(keyCode, action, unicodeChar);
    }
    
    @Override
    public void idle(boolean surfaceAvailable) {
        EngineJNILib.idle(surfaceAvailable);
    }
    
    @Override
    public boolean init(EngineJNIActivity activity, EngineJNIGLThread glThread, 
            AssetManager assets, String internalDataPath, String obbPath) {
        // The data path and OBB path are passed in their declared order, and EngineJNILib's
        // boolean result is returned unchanged.
        return EngineJNILib.init(activity, glThread, assets, internalDataPath, obbPath);
    }
    
    @Override
    public void run() {
        EngineJNILib.run();
    }
    
    @Override
    public void setInputEnabled(boolean enabled) {
        EngineJNILib.setInputEnabled(enabled);
    }
    
    @Override
    public void done() {
        EngineJNILib.done();
    }
    
    @Override
    public void setPause(boolean pause) {
        EngineJNILib.setPause(pause);
    }
    
    @Override
    public void invalidateGraphicsDeviceObjects() {
        EngineJNILib.invalidateGraphicsDeviceObjects();
    }
    
    @Override
    public void setActive(boolean active) {
        EngineJNILib.setActive(active);
    }
}
