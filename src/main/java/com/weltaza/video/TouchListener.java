/*
 * Forwards the end of each touch to the editor listener: on ACTION_UP it calls onTouchUp, and
 * returning false leaves the event for other handlers.
 */
package com.weltaza.video;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {

  EditorListener target;

  public TouchListener(EditorListener target) {
    this.target = target;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    final int action = motionEvent.getAction() & MotionEvent.ACTION_MASK;
    switch (action) {
      case MotionEvent.ACTION_UP:
        target.onTouchUp();
      case MotionEvent.ACTION_DOWN:
    }
    return false;
  }
}
