/*
 * Package-private bundle of state for one icon view placed through a WindowManager. It holds the
 * view's layout params, coordinates, offsets and drag and drop indices, plus the app identity and
 * launch Intent. Callers read and write the fields directly.
 */
package com.Obtador.Smart;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ImageView;

class FloatingSticker {
    WindowManager.LayoutParams layoutParams;
    Intent intent;
    WindowManager windowManager;
    ImageView imageView;
    float x, y;
    /**
     * The -1 defaults on dragIndex and dropIndex are always overwritten by the constructor, so -1
     * holds only when a caller passes it.
     */
    int offsetX, offsetY, dragIndex = -1, dropIndex = -1;
    String name;
    String packageName;
    String activityName;
    int kind;
    long createdTime;

    /**
     * Copies every argument into the field of the same name without any checks.
     */
    FloatingSticker(ImageView imageView, WindowManager.LayoutParams layoutParams, WindowManager windowManager,
                           float x, float y, int offsetX, int offsetY, int dragIndex, int dropIndex,
                           String name, String packageName, String activityName,
                           Intent intent, long createdTime, int kind) {
        this.imageView = imageView;
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        this.x = x;
        this.y = y;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.dragIndex = dragIndex;
        this.dropIndex = dropIndex;
        this.name = name;
        this.packageName = packageName;
        this.activityName = activityName;
        this.intent = intent;
        this.createdTime = createdTime;
        this.kind = kind;
    }
}
