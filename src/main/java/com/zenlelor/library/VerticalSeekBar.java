package com.zenlelor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched vertically, top = max. Tells its FromUserListener while a drag lasts.
 */
public class VerticalSeekBar extends SeekBar {
  public interface FromUserListener {
    void fromUser(boolean fromUser);
  }

  private OnSeekBarChangeListener changeListener;
  private FromUserListener fromUserListener;

  public VerticalSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setFromUserListener(FromUserListener l) {
    fromUserListener = l;
  }

  @Override
  public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
    changeListener = l;
    super.setOnSeekBarChangeListener(l);
  }

  // The horizontal SeekBar inside works on the swapped sizes and is drawn turned by -90 degrees.
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(h, w, oldh, oldw);
  }

  @Override
  protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(heightMeasureSpec, widthMeasureSpec);
    setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    canvas.rotate(-90);
    canvas.translate(-getHeight(), 0);
    super.onDraw(canvas);
  }

  @Override
  public synchronized void setProgress(int progress) {
    super.setProgress(progress);
    // Places the thumb again on the swapped sizes.
    onSizeChanged(getWidth(), getHeight(), 0, 0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      return false;
    }
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (fromUserListener != null) {
        fromUserListener.fromUser(true);
      }
      if (changeListener != null) {
        changeListener.onStartTrackingTouch(this);
      }
      break;
    case MotionEvent.ACTION_MOVE:
      setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
      break;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // The listener saves only while the flag is still set.
      if (changeListener != null) {
        changeListener.onStopTrackingTouch(this);
      }
      if (fromUserListener != null) {
        fromUserListener.fromUser(false);
      }
      break;
    }
    return true;
  }
}
