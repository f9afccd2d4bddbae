/*
 * Shows an image enlarged in a centred dialog, 90% of the width and 80% of the height given by
 * AppHelper's size helpers. showImage displays the bitmap cached for the url if imageCache has
 * one. Otherwise it shows the given bitmap at once and has ImageLoader load the url into the same
 * view. Any touch after the first 500 ms closes the dialog. showImage ignores calls while the
 * dialog is showing or within 700 ms of the last show or touch-dismiss, so a quick tap that closes
 * the dialog cannot reopen it at once.
 */
package com.gardatra.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;
import com.gardatra.base.BitmapFileCache;
import com.gardatra.image.ImageLoader;

/** 点击查看大图 */
public class ScanImageDialog extends Dialog{
  private Context context = null;
  /**
   * Time of the last show or touch-dismiss, from which both showImage and dispatchTouchEvent
   * measure their delays.
   */
  private long lastShowTime = 0;
  private BitmapFileCache imageCache = new BitmapFileCache();

  private ScanImageView imageView = null;
  private Window window = null;

  public ScanImageDialog(Context context) {
    super(context, R.style.scanImageDialog);// 创建样式

    this.context = context;
    setContentView(R.layout.gardatra_scan_image_dialog);// 导入布局

    imageView = (ScanImageView) getWindow().findViewById(R.id.gardatra_scan_imageview);
    // 设置宽高
    FrameLayout.LayoutParams dpv = (FrameLayout.LayoutParams) imageView.getLayoutParams();
    // Example: if calcWidthMinus returns 1080 and calcHeightMinus returns 1920, the view is 972 by
    // 1536 pixels, and applyWindowLayout gives the window the same size.
    dpv.width = (int) (AppHelper.calcWidthMinus(this.context, 0) * 0.9f);
    dpv.height = (int) (AppHelper.calcHeightMinus(this.context, 0) * 0.8f);

    imageView.setLayoutParams(dpv);
    window = getWindow();
  }

  /**
   * Sets the bitmap and sizes the window before show(), so the dialog opens at its final size.
   */
  private void showBitmap(Bitmap bitmap) {
    imageView.setBitmap(bitmap, true);
    applyWindowLayout();
    setCanceledOnTouchOutside(true);
    // 弹出dialog
    show();
  }

  /**
   * Bitmap图片
   * url图片的地址
   */
  public void showImage(Bitmap bitmap, final String url) {
    // 正在显示或距上次弹出不足700毫秒，则不弹窗
    long nowTime = System.currentTimeMillis();
    if (isShowing() || (nowTime - lastShowTime) < 700) {
      return;
    }

    // Recorded before showing, so dispatchTouchEvent ignores touches for the next 500 ms.
    lastShowTime = nowTime;

    // 先看图片是否已经缓存
    Bitmap cacheBitmap = imageCache.getBitmap(url);
    if (cacheBitmap == null) {
      // The given bitmap is shown at once, then ImageLoader loads the url into the same view using
      // imageCache, the cache checked above.
      showBitmap(bitmap);
      // 不存在，则去加载
      ImageLoader.getInstance().display(url, imageView, null, imageCache);
    }
    else {
      showBitmap(cacheBitmap);
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // The 500 ms guard stops a touch that arrives right after opening from closing the dialog
    // straight away.
    long currentTime = System.currentTimeMillis();
    // 点击dialog后销毁
    if (isShowing() && currentTime - lastShowTime > 500) {
      dismiss();
      // Updating lastShowTime here makes showImage refuse to reopen the dialog for 700 ms after
      // this dismiss.
      lastShowTime = currentTime;
    }
    // dispatchTouchEvent方法返回ture，会导致dialog内的视图无法收到onfocus事件和监听onclick事件
    return true;
  }

  /** 设置窗体位置 */
  private void applyWindowLayout() {
    // 设置窗体的宽度，高度
    WindowManager.LayoutParams lp = window.getAttributes();
    // 对其设定
    lp.gravity = Gravity.CENTER;
    // Uses the same 90% and 80% fractions as the constructor, so the window matches the size given
    // to the image view.
    lp.width = (int) (AppHelper.calcWidthMinus(this.context, 0) * 0.9f);
    lp.height = (int) (AppHelper.calcHeightMinus(this.context, 0) * 0.8f);

    window.setAttributes(lp);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Runs when the dialog leaves the window, so imageCache.finalize() is called after each close,
    // whether by touch or by cancel.
    imageCache.finalize();
  }
}
