/*
 * Folder-dialog RecyclerView that fills the area from its first visible item downward with the
 * shelf-row tile before drawing its items. Each instance decodes its own tile and keeps its own
 * tileHeight. Overscroll is disabled reflectively in init(), which every constructor calls.
 */
package com.valrotec.ireader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.valrotec.R;

import java.lang.reflect.Method;

public class IReaderSubRecyclerView extends RecyclerView{

    public IReaderSubRecyclerView(Context context) {
        super(context);

        init(context);
    }

    public IReaderSubRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IReaderSubRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public static boolean drawTiles = false;

    private void init(Context context){
        try {
            // If the reflective call fails, the exception is printed and init() goes on to decode
            // the tile.
            Method method = getClass().getMethod("setOverScrollMode", int.class);
            if (method != null){
                method.invoke(this, RecyclerView.OVER_SCROLL_NEVER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        tileBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.shelf_row_tile);
        tileHeight = tileBitmap.getHeight();
        srcRect = new Rect();
        srcRect.top = 0;
        srcRect.left = 0;
        srcRect.bottom = tileHeight;
        srcRect.right = tileBitmap.getWidth();
        dstRect = new Rect();
        dstRect.left = 0;
    }

    /**
     * Instance field here, set from this view's own decoded tile.
     */
    private int tileHeight;
    private Bitmap tileBitmap;
    private Rect srcRect;
    private Rect dstRect;


    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = getChildCount();
        // Tiles start at the top of the first visible child, or at 0 when no child is laid out.
        ViewHolder holder = findViewHolderForAdapterPosition(((GridLayoutManager)getLayoutManager()).findFirstVisibleItemPosition());
        View childAt = holder == null ? null : holder.itemView;
        int height = childAt == null ? 0 : childAt.getTop();

        int width =getWidth();
        int canvasHeight = getHeight();
        dstRect.right = width;
        if (tileBitmap!= null){

            canvas.save();
            // The clip drops the part of the last row past the bottom: starting at 0 with tile 150
            // and height 400, rows go at 0, 150 and 300, and the last is cut at 400. The
            // save/restore pair keeps the clip from reaching the items.
            canvas.clipRect(0,height, width, canvasHeight);

            while (height < canvasHeight){
                dstRect.top = height;
                dstRect.bottom = height+tileHeight;
                canvas.drawBitmap(tileBitmap, srcRect, dstRect, null);
                height +=tileHeight;
            }

            canvas.restore();
        }
        // The items are drawn after the tiles, over them.
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
