/*
 * Abstract base for one drawing step on a Canvas, holding a start point, a stop point, a color and
 * a size. The constructor puts the stop point on the start point. Subclasses supply onDraw and
 * onMove, while onStart does nothing and isSequentialAction answers false unless overridden.
 */
package com.norratec.zxzmteacher.doodle.action;

import android.graphics.Canvas;
import android.graphics.Color;

public abstract class Action {
    protected float startX, startY;     // start point of this action
    protected float stopX, stopY;       // stop point of this action
    protected int color = Color.BLACK, size;     // color of this action


    Action(float posX, float posY, int color, int size) {
        this.startX = posX;
        this.startY = posY;
        this.stopX = posX;
        this.stopY = posY;
        this.color = color;
        this.size = size;
    }

    public boolean isSequentialAction() {
        return false;
    }

    public abstract void onDraw(Canvas canvas);

    public abstract void onMove(float x, float y);

    public void onStart(Canvas canvas) {

    }
}
