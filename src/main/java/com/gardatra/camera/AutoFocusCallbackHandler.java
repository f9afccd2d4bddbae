/*
 * Passes a camera auto-focus result to a Handler as a message whose obj is the success flag, sent
 * after 1500 ms. The handler is used once and then cleared, so setHandler must be called before
 * each focus request. A callback that arrives with no handler is logged and dropped.
 */
package com.gardatra.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusCallbackHandler.class.getSimpleName();

  private static final long AUTO_FOCUS_DELAY_MS = 1500L;

  private Handler handler;
  private int messageWhat;

  void setHandler(Handler handler, int messageWhat) {
    this.handler = handler;
    this.messageWhat = messageWhat;
  }

  @Override
  public void onAutoFocus(boolean success, Camera camera) {
    if (handler != null) {
      Message message = handler.obtainMessage(messageWhat, success);
      handler.sendMessageDelayed(message, AUTO_FOCUS_DELAY_MS);
      handler = null;
    } else {
      Log.d(TAG, "Got auto-focus callback, but no handler for it");
    }
  }

}
