/*
 * Menu dialog that fills up to five fixed slots of a vertical or horizontal layout, each with an
 * icon, a label and a click listener, then places its window by gravity and offset. showSelection
 * must run before hideItem or showItem, because those check their index against the stored item
 * list. showSelection does not display the dialog, so the caller still has to show it.
 */
package com.gardatra.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmevia.ui.R;

import java.util.List;

/**
 *PopupWindow 的模拟，这个类适合多功能的menu，每次点击后显示多个选项，可以自定义选项图标链接跟文字
 */

public class SelectionDialog extends Dialog {
	
	private Context context = null;
	//Menu菜单的每一项
	private LinearLayout[] itemLayouts = new LinearLayout[5];
	private ImageView[] itemIcons = new ImageView[5];
	private TextView[] itemLabels = new TextView[5];
	private List<SelectionItem> items;
	
	/**
	 * Slot i of the layout is found through layoutIds[i], iconIds[i] and labelIds[i], so the three
	 * tables must stay in step with five entries each.
	 */
	private int[] layoutIds = new int[]
	      {
			R.id.selection_1,
			R.id.selection_2,
			R.id.selection_3,
			R.id.selection_4,
			R.id.selection_5,
	      };
	private int[] iconIds = new int[]
	      {
			R.id.imageView1,
			R.id.imageView2,
			R.id.imageView3,
			R.id.imageView4,
			R.id.imageView5,
	      };
	private int[] labelIds = new int[]
	      {
			R.id.textView1,
			R.id.textView2,
			R.id.textView3,
			R.id.textView4,
			R.id.textView5,
	      };
	private Window window = null;
	
	public SelectionDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	/**
	 * The list may hold at most five items, since a sixth would index past the slot arrays. Slots
	 * past the list's size keep the visibility the layout gives them. setContentView runs first so
	 * that the lookups find the newly inflated views.
	 */
	public void showSelection(List<SelectionItem> items, boolean isVertical, int position, int offx, int offy)
	{
		this.items = items;
		if(isVertical)
		{
			setContentView(R.layout.gardatra_add_selection_dialog_vertical);
		}
		else
		{
			setContentView(R.layout.gardatra_add_selection_dialog_horizontal);
		}
		for(int i = 0;i < this.items.size();i++)
		{
			itemLayouts[i] = (LinearLayout)getWindow().findViewById(layoutIds[i]);
			itemLayouts[i].setVisibility(View.VISIBLE);
			itemLayouts[i].setOnClickListener(this.items.get(i).getListener());
			
			itemIcons[i] = (ImageView)getWindow().findViewById(iconIds[i]);
			itemIcons[i].setImageResource(this.items.get(i).getIconRes());
			
			itemLabels[i] = (TextView)getWindow().findViewById(labelIds[i]);
			itemLabels[i].setText(this.items.get(i).getText());
			
		}
		
		setPosition(position, offx, offy);
		
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Positions outside the current item list are ignored.
	 */
	public void hideItem(int pos)
	{
		if(pos >= 0 && pos < this.items.size())
		{
			this.itemLayouts[pos].setVisibility(View.GONE);
		}
	}
	
	public void showItem(int pos)
	{
		if(pos >= 0 && pos < this.items.size())
		{
			this.itemLayouts[pos].setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * pos is a Gravity value, and x and y are offsets measured from that gravity edge.
	 */
	public void setPosition(int pos, int offx, int offy)
	{
		window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = pos;
		
		wl.y = offy;
		wl.x = offx;
		
        window.setAttributes(wl);
        
	}
	
	/**
	 * Non-static inner class, so instances must be created through a dialog instance.
	 */
	public class SelectionItem
	{
		private int iconRes;
		private View.OnClickListener listener;
		private String text;
		
		public SelectionItem(int iconRes, String text, View.OnClickListener listener)
		{
			this.iconRes = iconRes;
			this.listener = listener;
			this.text = text;
		}
		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public View.OnClickListener getListener() {
			return listener;
		}

		public void setListener(View.OnClickListener listener) {
			this.listener = listener;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
