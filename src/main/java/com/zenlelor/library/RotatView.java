/*
 * Draws a ring and a pointer whose angle is the progress times a full turn. A touch sets the
 * progress from the angle of the touch point around the centre, redraws, and reports the value to
 * the listener. setProgress called from code only redraws. When disabled, the view draws grey and
 * ignores touches.
 */
package com.zenlelor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A dial: a circle and a pointer at the progress, 0..1 clockwise from the top. Turned by touch.
 */
public class RotatView extends View {
  public interface OnRotateChangedListener {
    void onRotateChange(float percent);
  }

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private double progress;
  private OnRotateChangedListener listener;

  public RotatView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.STROKE);
  }

  public void setOnRotateChangedListener(OnRotateChangedListener l) {
    listener = l;
  }

  /**
   * Sets and redraws, without telling the listener.
   */
  public void setProgress(double progress) {
    this.progress = progress;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f;
    float cy = getHeight() / 2f;
    float r = Math.min(cx, cy) * 0.8f;
    paint.setColor(isEnabled() ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
    paint.setStrokeWidth(r / 8);
    canvas.drawCircle(cx, cy, r, paint);
    double angle = progress * 2 * Math.PI;
    canvas.drawLine(cx, cy, cx + (float) (r * Math.sin(angle)), cy - (float) (r * Math.cos(angle)),
        paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    // atan2(dx, -dy) measures clockwise from straight up: a touch right of centre gives pi/2, so
    // progress 0.25; negative angles on the left are shifted into 0..2pi, so progress stays below
    // 1.
    double angle = Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY());
    setProgress((angle < 0 ? angle + 2 * Math.PI : angle) / (2 * Math.PI));
    if (listener != null) {
      listener.onRotateChange((float) progress);
    }
    return true;
  }
}
