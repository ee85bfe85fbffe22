/*
 * Draws one book tile on a shelf: a frame bitmap, the book's cover, a dimming overlay with a
 * wrapped mode label when the book has a page limit, and an unread-count badge. initBitmaps fills
 * the shared static bitmaps and badgeOffset. It must run before any instance is built, because the
 * constructor's initRects reads them. The static size getters derive tile, spacing and shelf
 * measures from the same bitmaps. onMeasure then reports that fixed size, so every tile is the
 * same size.
 */
package com.valrotec.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.anarchy.classify.util.DebugLog;
import com.valrotec.R;
import com.valrotec.application.MyApplication;
import com.valrotec.data.book.BookInfo;
import com.valrotec.data.book.CmBook;
import com.valrotec.data.book.EmptyBookInfo;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.ScreenUtil;

import java.util.Vector;

public class BookView extends AppCompatImageView {
    /**
     * Shared by every BookView and set only through initBitmaps, so changing them affects all
     * tiles at their next draw.
     */
    private static Bitmap blankBitmap;
    private static int badgeOffset;
    private static Bitmap shelfBitmap;
    private static Bitmap coverBitmap;
    private static Bitmap badgeBitmap;
    private static Bitmap shadowBitmap;
    private static Bitmap badgeLargeBitmap;
    private static Bitmap spineBitmap;
    /**
     * Evaluated when the class loads, so MyApplication.instance must already exist by then.
     */
    public static int padding = ScreenUtil.dpToPx(MyApplication.instance, 7.0F);

    private BookInfo book;

    private Paint paint;
    private RectF badgeRect;
    private RectF textRect;

    private RectF bookRect;
    private RectF coverRect;

    private float badgeTextSize = DeviceUtil.spToPx(getContext(), 12.0F);

    public BookView(Context context) {
        this(context, null);
    }

    public BookView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public static int getSpacing(int num) {
        // Integer share of the leftover screen width, with num + 1 gaps around num covers. For
        // example, a 1080px screen with 200px covers and num 4 gives (1080 - 800) / 5 = 56. The
        // result goes negative once the covers are wider than the screen.
        return (ScreenUtil.getScreenWidth(MyApplication.instance) - getCoverWidth() * num - getBaseOffset()) / (num + 1);
    }

    public static void initBitmaps(
            Bitmap coverBitmap,
            Bitmap shelfBitmap,
            Bitmap blankBitmap,
            Bitmap spineBitmap,
            Bitmap shadowBitmap,
            Bitmap badgeBitmap, Bitmap badgeLargeBitmap) {
        BookView.blankBitmap = blankBitmap;
        BookView.shelfBitmap = shelfBitmap;
        BookView.badgeLargeBitmap = badgeLargeBitmap;
        BookView.spineBitmap = spineBitmap;
        BookView.badgeBitmap = badgeBitmap;
        BookView.coverBitmap = coverBitmap;
        BookView.shadowBitmap = shadowBitmap;

        // The small badge overhangs by half its width and the large one by a quarter, so the
        // margin is the larger of the two. Widths of 40 and 96 give max(20, 24) = 24.
        int smallBadgeOffset = badgeBitmap.getWidth() / 2;
        int largeBadgeOffset = badgeLargeBitmap.getWidth() / 4;
        badgeOffset = largeBadgeOffset > smallBadgeOffset ? largeBadgeOffset : smallBadgeOffset;
    }

    /**
     * Splits str into pieces that each fit rect's width using breakText, then gives each line an
     * equal slice of rect's height. Each line is drawn at its slice's centre; with the CENTER
     * alignment set in initPaint, x is the line's midpoint and y its baseline. An empty string
     * draws nothing.
     */
    private void drawWrappedText(Canvas canvas, Paint paint, String str, RectF rect) {
        Vector<String> vector = new Vector<String>();
        while (str.length() > 0) {
            int i = paint.breakText(str, true, rect.width(), null);
            vector.add(str.substring(0, i));
            str = str.substring(i);
        }
        int i = vector.size();
        if (i > 0) {
            RectF[] rectFArr = new RectF[i];
            // Three lines in a 60px-high rect give 20px rows, with baselines at top + 10, + 30 and
            // + 50.
            float f = rect.height() / i;
            for (int j = 0; j < i; j++) {
                rectFArr[j] = new RectF(rect.left, rect.top + j * f, rect.right,
                        rect.top + (j + 1) * f);
                String s = vector.get(j);
                canvas.drawText(s, rectFArr[j].centerX(), rectFArr[j].centerY(), paint);
            }
        }
    }

    public static int getCoverWidth() {
        // The cover plus badgeOffset on both sides, so a badge overhanging either edge stays
        // inside the view.
        return coverBitmap.getWidth() + badgeOffset * 2;
    }

    public static int getViewHeight() {
        // badgeOffset sits above the cover for the badge, and padding sits below it.
        return coverBitmap.getHeight() + badgeOffset + padding;
    }

    public static int getBitmapHeight() {
        return coverBitmap.getHeight();
    }

    public static int getBitmapWidth() {
        return coverBitmap.getWidth();
    }

    public static int getBadgeOffset() {
        return badgeOffset;
    }

    public static int getShelfGap() {
        // The vertical space a shelf row leaves beyond one tile.
        return getShelfHeight() - getViewHeight();
    }

    public static int getBorderWidth() {
        return padding;
    }

    public static int getShelfHeight() {
        return shelfBitmap.getHeight();
    }

    public static int getBaseOffset() {
        return 0;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        initRects();
    }

    /**
     * With the view height at cover + badgeOffset + padding, the bottom lands at cover +
     * badgeOffset and the top at badgeOffset. The cover is therefore inset by badgeOffset on both
     * the top and the left.
     */
    private void initRects() {
        bookRect = new RectF();
        bookRect.left = getBadgeOffset();
        bookRect.right = getBadgeOffset() + coverBitmap.getWidth();
        bookRect.bottom = BookView.getViewHeight() - BookView.getBorderWidth();
        bookRect.top = bookRect.bottom - coverBitmap.getHeight();

        textRect = new RectF(bookRect);
        // The mode label uses only the lower half of the cover.
        textRect.top += bookRect.height() / 2;

        coverRect = new RectF();

        coverRect.top = bookRect.top;
        coverRect.left = bookRect.left;
        coverRect.right = bookRect.right;
        coverRect.bottom = bookRect.bottom;

        badgeRect = new RectF();
    }

    public BookInfo getBook() {
        return this.book;
    }

    public void setBook(BookInfo book) {
        this.book = book;
    }

    public RectF getCoverRect() {
        return this.coverRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // setBook must have been called before the first draw, because book is dereferenced here.
        DebugLog.log("BookView this = " + this + " book.getName() = " + book.getTitle());

        if (book instanceof EmptyBookInfo) {
            canvas.drawBitmap(blankBitmap, null, bookRect, null);
        } else {
            Bitmap cover = book.getCover();
            canvas.drawBitmap(coverBitmap, null, bookRect, null);

            if (cover != null) {
                canvas.drawBitmap(cover, null, coverRect, null);
            }

            // Every non-empty book reaching here is cast to CmBook, so it must be one.
            int mode = ((CmBook) book).getPageLimit();
            if (mode != 0) { // draw overlay
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x80000000);
                // This half-transparent black covers the whole cover. A strip between 11.333sp and
                // 4.667sp above the bottom is then painted near-opaque black and overpainted
                // yellow over the same bounds.
                canvas.drawRect(bookRect.left, bookRect.top, bookRect.right, bookRect.bottom, paint);

                paint.setColor(0xF0000000);
                canvas.drawRect(bookRect.left, bookRect.bottom - DeviceUtil.spToPx(getContext(), 11.333f), bookRect.right, bookRect.bottom - DeviceUtil.spToPx(this.getContext(), 4.667f), paint);

                paint.setColor(0xFFFFD500);
                canvas.drawRect(bookRect.left, bookRect.bottom - DeviceUtil.spToPx(getContext(), 11.333f), bookRect.left + (bookRect.right - bookRect.left), bookRect.bottom - DeviceUtil.spToPx(this.getContext(), 4.667f), paint);

                paint.setColor(0xFFFFFFFF);
                paint.setTextSize(DeviceUtil.spToPx(getContext(), 10f));

                // A page limit of 1 or 4 selects its own label; any other non-zero value shows the
                // normal label.
                int textRes = R.string.book_mode_normal;
                switch (mode) {
                    case 1:
                        textRes = R.string.book_mode_volume_upfront;
                        // This schedules another draw 300ms later, so the tile keeps redrawing
                        // while the limit stays 1.
                        postInvalidateDelayed(300);
                        break;
                    case 4:
                        textRes = R.string.book_mode_nopaging;
                        break;
                }

                String text = getContext().getString(textRes);
                drawWrappedText(canvas, paint, text, textRect);
            }


            if (book instanceof CmBook) {
                int unreadCount = ((CmBook) book).getPageCount();
                if (unreadCount > 0) {
                    // Counts above 99 show "99+" on the wider badge.
                    String text = unreadCount <= 99 ? String.valueOf(unreadCount) : "99+";

                    // badge sits on the top right corner of the cover
                    float x;
                    if (unreadCount > 99) {
                        // A quarter of the large badge overhangs the cover's right edge, and the
                        // badge is centred vertically on the cover's top edge. With a width of 96,
                        // the left edge is at right - 72, leaving a 24px overhang.
                        badgeRect.left = coverRect.right - badgeLargeBitmap.getWidth() * 3 / 4;
                        badgeRect.bottom = coverRect.top + badgeLargeBitmap.getHeight() * 1 / 2;
                        badgeRect.right = badgeRect.left + badgeLargeBitmap.getWidth();
                        badgeRect.top = badgeRect.bottom - badgeLargeBitmap.getHeight();

                        canvas.drawBitmap(badgeLargeBitmap, null, badgeRect, null);

                        // With CENTER alignment this is the text midpoint: the badge centre,
                        // nudged left by 1.5 × the paint's horizontal text scale.
                        x = badgeRect.left + badgeRect.width() * 2 / 4 - paint.getTextScaleX() * 3 / 2;

                    } else {
                        // The small badge is centred on the cover's top-right corner, so its
                        // centre x is coverRect.right, the value used for the text below.
                        badgeRect.left = coverRect.right - badgeBitmap.getWidth() / 2;
                        badgeRect.bottom = coverRect.top + badgeBitmap.getHeight() / 2;
                        badgeRect.right = badgeRect.left + badgeBitmap.getWidth();
                        badgeRect.top = badgeRect.bottom - badgeBitmap.getHeight();

                        canvas.drawBitmap(badgeBitmap, null, badgeRect, null);
                        x = coverRect.right;
                    }

                    paint.setColor(0xFFFFFFFF);
                    paint.setTextSize(badgeTextSize);

                    // Baseline that roughly centres the glyphs: the badge bottom, less half the
                    // spare height and half the descent.
                    float y = badgeRect.bottom - (badgeRect.height() - badgeTextSize) / 2 - paint.descent() / 2;
                    canvas.drawText(text, x, y, paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored; the size comes only from the shared bitmaps.
        setMeasuredDimension(getCoverWidth(), getViewHeight());
    }
}
