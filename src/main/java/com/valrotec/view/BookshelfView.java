/*
 * Grid view that paints a shelf bitmap, repeated down the view, behind its items, starting at the
 * first visible child's top so the shelves scroll with the books. Construction turns off
 * over-scroll through reflection and decodes the tile bitmap once. Each draw paints the tiles
 * first and then lets the grid draw its children over them. The back key closes the bookshelf
 * fragment's panel while it is open and otherwise goes through normal handling.
 */
package com.valrotec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.valrotec.R;
import com.valrotec.fragment.BookShelfFragment;

import java.lang.reflect.Method;

public class BookshelfView extends GridView {

	public static boolean enabled = true;
	private Bitmap tile;
	private int tileHeight;
	private Rect srcRect, dstRect;

	public BookshelfView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTile(context);
	}

	public BookshelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTile(context);
	}

	public BookshelfView(Context context) {
		super(context);
		initTile(context);
	}

	private void initTile(Context context) {
		try {
			// If the method is missing, getMethod throws and the exception is only printed,
			// leaving the default over-scroll mode.
			Method method = this.getClass().getMethod("setOverScrollMode", int.class);
			if (method != null) {
				method.invoke(this, View.OVER_SCROLL_NEVER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		tile = BitmapFactory
				.decodeResource(getResources(), R.drawable.personal_system_book_bookshelf);
		// srcRect spans the whole bitmap, and dstRect.left stays 0 while its right edge is set to
		// the view width on each draw, so each tile is stretched across the full width but keeps
		// its own height.
		tileHeight = tile.getHeight();
		// 填充整个View的绘制区域
		srcRect = new Rect();
		srcRect.top = 0;
		srcRect.left = 0;
		srcRect.bottom = tileHeight;
		srcRect.right = tile.getWidth();
		dstRect = new Rect();
		dstRect.left = 0;
	}

	public void setBookAdapter(BaseAdapter adapter) {
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int startTop = 0;
		if (getChildCount() > 0) {
			// Once the grid has scrolled, the first child's top can be negative, so tiles begin
			// above the view and stay lined up with the rows; e.g. top -30 with tileHeight 200
			// draws tiles at -30, 170, 370 and so on until the view height.
			startTop = getChildAt(0).getTop();
		}

		int width = getWidth();
		int height = getHeight();

		dstRect.right = width;

		if (tile != null) {
			canvas.save();
			// Clipping from startTop keeps the tiles out of any space above the first row.
			canvas.clipRect(0, startTop, width, height);
			for (int y = startTop; y < height; y += tileHeight) {
				dstRect.top = y;
				dstRect.bottom = y + tileHeight;
				canvas.drawBitmap(tile, srcRect, dstRect, null);
			}
			canvas.restore();
		}

		// Drawing children after the tiles keeps the books on top of the shelves.
		super.dispatchDraw(canvas);
	}

	/**
	 * 当书架面板打开时返回键隐藏书架面板
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK)
		{
			BookShelfFragment fragment = BookShelfFragment.getInstance();
			// Back is consumed only while the panel is open; otherwise the grid handles it as
			// usual.
			if(fragment != null && fragment.isPanelOpen())
			{
				fragment.closePanel();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
