/*
 * Application-wide store of state flags, an array of launch intents and a launch code, reachable
 * by any component through this Application object. Every field is plain data behind a getter and
 * setter with no logic. Values start false, null or 0 and last only as long as the process.
 */
package com.Obtador.Smart;

import android.app.Application;
import android.content.Intent;

public class startprogram extends Application {
	private boolean paused = false;
	private boolean loaded = false;
	private boolean enabled = false;
	private boolean visible = false;
	private boolean locked = false;
    private boolean configured = false;
    private boolean dirty = false;
    /**
     * Unlike the other flags it has no initializer, but as a boolean field it still starts false.
     */
    private boolean ready;

    public boolean isReady() {
        return ready;
    }

    private boolean pending=false;
    private boolean running = false;

    public boolean isConfigured() {
        return configured;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Stored and returned as the same array, so a caller that edits it changes what later
     * getLaunchIntents calls return.
     */
    private Intent[] launchIntents;

    public Intent[] getLaunchIntents() {
        return launchIntents;
    }

    /**
     * Stays 0 until setLaunchCode is called.
     */
    private int launchCode;

    public int getLaunchCode() {
        return launchCode;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setLaunchIntents(Intent[] launchIntents) {
        this.launchIntents = launchIntents;
    }

    public void setLaunchCode(int launchCode) {
        this.launchCode = launchCode;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
