/*
 * Shows a block of text in a centred dialog sized like ScanImageDialog, at 90% of the width and
 * 80% of the height from AppHelper's helpers. showText loads the layout, sizes and fills the text
 * view, sizes and dims the window, then shows the dialog, and any touch closes it.
 */
package com.gardatra.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solmevia.ui.R;
import com.gardatra.base.AppHelper;

/** 点击查看文字 */
public class ScanTextDialog extends Dialog{
  private Context context = null;

  private TextView textView = null;
  private Window window = null;

  public ScanTextDialog(Context context) {
    super(context, R.style.scanImageDialog);// 创建样式
    this.context = context;
  }

  public void showText(String mit) {
    // The layout is set on every call, so each showText call starts from a newly inflated text
    // view.
    setContentView(R.layout.gardatra_scan_text_dialog);// 导入布局
    textView = (TextView) getWindow().findViewById(R.id.gardatra_scan_textview);
    // 设置宽高
    FrameLayout.LayoutParams dpv = (FrameLayout.LayoutParams) textView.getLayoutParams();
    dpv.width = (int) (AppHelper.calcWidthMinus(this.context, 0) * 0.9f);
    dpv.height = (int) (AppHelper.calcHeightMinus(this.context, 0) * 0.8f);

    textView.setLayoutParams(dpv);
    textView.setText(mit);
    applyWindowLayout();
    setCanceledOnTouchOutside(true);
    show();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Unlike ScanImageDialog there is no delay guard, so the first touch after showing closes the
    // dialog.
    dismiss();
    // dispatchTouchEvent方法返回ture，会导致dialog内的视图无法收到onfocus事件和监听onclick事件
    return true;
  }

  /** 设置窗体位置 */
  public void applyWindowLayout() {
    // 设置窗体的宽度，高度
    window = getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();
    // 对其设定
    lp.gravity = Gravity.CENTER;
    lp.width = (int) (AppHelper.calcWidthMinus(this.context, 0) * 0.9f);
    lp.height = (int) (AppHelper.calcHeightMinus(this.context, 0) * 0.8f);
    // Sets how strongly the content behind the window is darkened, on the 0 to 1 scale of
    // dimAmount.
    lp.dimAmount = 0.8f;

    window.setAttributes(lp);
  }
}
