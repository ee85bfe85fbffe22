/*
 * Lays out and draws chapter text for a vertically scrolling reader. openBookWithMode wraps a
 * chapter's text as bytes, and openBook calls layoutText once per page; each call reads lines with
 * readLineBytes, breaks them to the text width and stores TextLine records with view y,
 * chapter-relative y and paragraph byte offset. Pages of up to two chapters sit in pages, top to
 * bottom, with loadedBookIds kept in the same order. onDraw stores the canvas and draws the
 * current page and the one after it, while gotoPosition, locateBufferAtY, locatePageNumber and
 * locateScrollY convert between scroll y, page index and byte offset. The hosting context must be
 * a ReaderActivity, and one shared instance lives until releaseInstance.
 */
package com.valrotec.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valrotec.R;
import com.valrotec.activity.ReaderActivity;
import com.valrotec.data.model.Book;
import com.valrotec.util.ChineseConverter;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.FileUtil;
import com.valrotec.util.Logger;
import com.valrotec.util.PrefUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Holds layout state across calls: cursorY and cursorYEnd carry on from one layoutText call to the
 * next, and textPaint's bold and alignment are switched by setTitleStyle before each measure or
 * draw.
 */
public class InternalSelectionView extends View {
	private Context context;
	private int width;
	private int height;
	private LinearLayout container;
	private Canvas canvas;
	private ByteBuffer buffer;
    /**
     * Shared view returned by getInstance; releaseInstance drops it so the next getInstance builds
     * a fresh one.
     */
    private static InternalSelectionView instance = null;
    private String title;
    private int scrollOffsetNow;
    private boolean autoFlip;
    private String bookId;
    private String currentText;
    
	/**
	 * The arguments are used only when no instance exists yet; later calls return the existing
	 * view with its old settings, which resetView can replace.
	 */
	public static InternalSelectionView getInstance(Context context, int witdh, int height, int textSize, int lineSpacing, int paragraphSpacing, int titleSpacing, int horizontalMargin, int verticalMargin, int theme, String font, int textLang) {
		if (instance == null) {
			instance = new InternalSelectionView(context, witdh, height, textSize, lineSpacing, paragraphSpacing, titleSpacing, horizontalMargin, verticalMargin, theme, font, textLang);
		}
		return instance;
	}

	private Paint paint = new Paint();
	private Rect rect = new Rect();
	private int rowCount = 5;
	private int focusedLine = 0;
	private String text = null;
	private boolean scrollPending = false;
	private int scrollDistance = -1;
	/**
	 * Only 101 has an effect: drawLines then passes each body line through ChineseConverter before
	 * drawing, while currentText keeps the unconverted text.
	 */
	private int textMode = 100;  //101 = text is converted before drawing
	
	/**
	 * ASCII below 0x7F, U+3000, the range U+FEE0 to U+FF5E and the two curly double quotes keep
	 * their measured width when drawTextLine spreads a long line; every other char gets an equal
	 * share of what is left.
	 */
	private boolean isFixedWidthChar(char c) {
	    return c < '\u007F' || c == '\u3000' || (c >= '\uFEE0' && c < '\uFF5F') || c == '\u201c' || c == '\u201d';
	}
	
	//A line wider than the text area is drawn char by char: fixed-width chars keep their width,
	//the others share the remaining space
	private void drawTextLine(Canvas canvas, String line, float x, float y, boolean selected) {
		// The fit test adds one ideographic character's width as slack, so a line is spread char
		// by char as soon as it comes within one such width of textWidth.
		int selColor = context.getResources().getColor(R.color.selected_text_color);
		if (textPaint.measureText("阿") + textPaint.measureText(line) <= textWidth) {
			int currentColor = textPaint.getColor();
			if (selected) textPaint.setColor(selColor);
			canvas.drawText(line, x, y, textPaint);
			textPaint.setColor(currentColor);
		} else {
			// widths is filled only for fixed-width chars, in line order, and read back in the
			// same order through pos, so the two loops must visit chars identically.
			float[] widths = new float[line.length()];
		    char[] cArray = new char[1];
		    float widthSum = 0;
		    int len = 0;
		    for (int j = 0; j < line.length(); j++) {
		    	cArray[0] = line.charAt(j);
		    	if (isFixedWidthChar(cArray[0])) {
		    		widths[len] = textPaint.measureText(cArray, 0, 1);
		    		widthSum += widths[len];
		    		len++;
		    	}
		    }
		    // Example: textWidth 300, a 10-char line with 2 fixed chars measuring 60 in total
		    // gives delta (300 - 60) / 8 = 30 per other char; a line of only fixed chars gets 0.
		    float delta = (line.length() - len > 0) ? (textWidth - widthSum) / (line.length() - len) : 0f;
		    int pos = 0;
		    for (int j = 0; j < line.length(); j++) {
		    	cArray[0] = line.charAt(j);
		    	// The colour is saved and restored around each char so the selection colour does
		    	// not carry into later text.
		    	int currentColor = textPaint.getColor();
	    		if (isFixedWidthChar(cArray[0])) {
	    			if (selected) textPaint.setColor(selColor);
	    			canvas.drawText(cArray, 0, 1, x, y, textPaint);
	    			textPaint.setColor(currentColor);
	    			x += widths[pos++];
	    		} else {
	    			if (selected) textPaint.setColor(selColor);
	    			canvas.drawText(cArray, 0, 1, x, y, textPaint);
	    			textPaint.setColor(currentColor);
	    			x += delta;	
	    		}
		    }
		}
	}


	/**
	 * Draws page currentPage and page currentPage + 1 from pages, skipping an index past the end,
	 * which covers a viewport that straddles two page slots.
	 */
	private void drawContent(Canvas canvas, Vector<Vector<TextLine>> content) {
		for (int i = 0; i <= 1; i++) {
			Logger.debug("InternalSelectionView", "drawContent: currentPageNumber = " + currentPage);
			if (currentPage + i < pages.size()) {
				drawLines(canvas, pages.get(currentPage + i));
			}
		}
	}
	
	/**
	 * Lines are drawn at their stored baseline y; titles are centred on width / 2 in bold, body
	 * lines start at horizontalMargin.
	 */
	private void drawLines(Canvas canvas, Vector<TextLine> contentText) {
		if (contentText.size() > 0) {
			float y = footerHeight + verticalMargin;
			// Reset per page, so after drawContent it holds the body text of the last page drawn.
			currentText = "";
            for (TextLine c:contentText) {
                if (c.isTitle) {
                    setTitleStyle("Title");
                    this.canvas.drawText(c.text, width / 2, c.y, textPaint);
                } else {
                	setTitleStyle("Article");
                	// A line counts as selected when its paragraph offset lies in [selectionStart,
                	// bufferEnd); with both at their initial -1 no offset from 0 up matches.
                	boolean selected = (selectionStart <= c.offset && c.offset < bufferEnd) ? true : false;
                	currentText += c.text;
                	String s = textMode == 101 ? ChineseConverter.convert(c.text) : c.text;
                	drawTextLine(canvas, s, horizontalMargin, c.y, selected);
                }
            } 
		}
	}	
	
	/**
	 * Only clears the static reference; the old view keeps whatever state it had.
	 */
	public static void releaseInstance() {
		instance = null;
	}
	
	/**
	 * Casts context to Activity and to ReaderActivity, so it must be a ReaderActivity. setSpacing
	 * runs first and setLayoutStyle then overrides the margin and spacings, which is why textWidth
	 * and contentHeight are computed last.
	 */
	private InternalSelectionView(Context context, int witdh, int height, int textSize, int lineSpacing, int paragraphSpacing, int titleSpacing, int horizontalMargin, int verticalMargin, int theme, String font, int textLang) {
		super(context);
	    this.context = context;
		((Activity) this.context).getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// Without this a plain View may skip onDraw, and nothing would be drawn.
		setWillNotDraw(false);
		currentLines.clear();
		buffer = null;
		bufferLength = 0;
		scrollOffset = 0;
		scrollOffsetNow = 0;
	    this.width = witdh;
	    this.height = height;
	    this.textSize = textSize;
	    setSpacing(lineSpacing, paragraphSpacing, titleSpacing, horizontalMargin, verticalMargin);
	    this.textMode = textLang;
	    textPaint.setTextAlign(Paint.Align.LEFT);
	    textPaint.setTextSize(this.textSize);    
	    textPaint.setColor(textColor);
	    setFont(font);
	    setTheme(theme);
        container = ((ReaderActivity) this.context).getContentLayout();
	    footerHeight = DeviceUtil.spToPx(context, 20);
        headerHeight = DeviceUtil.spToPx(context, 7);
        
        // Preference default is 3; style 4 keeps the spacing passed in rather than a preset.
        int layoutStyle = PrefUtils.getInt(context, "layoutStyle", 3);
        if (layoutStyle != 4) {
        	setLayoutStyle(layoutStyle);
        }
        // Example: width 1080 and horizontalMargin 60 give textWidth 960; contentHeight subtracts
        // both vertical margins plus header and footer from height.
        textWidth = this.width - this.horizontalMargin*2;
        contentHeight = this.height - this.verticalMargin*2 - headerHeight - footerHeight;
	}
	
	/**
	 * Inflation constructor: runs only init, so the layout fields keep their declared defaults and
	 * container stays unset.
	 */
	public InternalSelectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	/**
	 * Stores a scroll that onLayout applies once to the enclosing scroll view and then clears.
	 */
	public void setScrollBy(boolean flag, int dist) {
		Logger.debug("InternalSelectionView", "setScrollByParams: distance = " + dist);
		scrollPending = flag;
        scrollDistance = dist;
	}
	
	private void init() {
		setFocusable(true);
		paint.setAntiAlias(true);
		paint.setTextSize(10);
		paint.setColor(0xffffffff);
	}
	
	/**
	 * Splits the padded area into rowCount equal rows; with height 500, no padding and rowCount 5,
	 * index 2 spans 200 to 300.
	 */
	public void fillRowRect(Rect rect, int index) {
		int rowHeight = getRowHeight();
		int rowTop = getPaddingTop() + rowHeight * index;
		rect.set(
				getPaddingLeft(),
				rowTop,
				getWidth() - getPaddingRight(),
				rowTop + rowHeight
		);
	}
	
	private int getRowHeight() {
		// Integer division; with 503 pixels and 5 rows each row is 100 and the 3 extra pixels fall
		// below the last row.
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / rowCount;
	}	
	
	public void setCustomTheme(boolean flag) {
		customTheme = flag;
	}
	
    private Bitmap backgroundBitmap = null;
    private boolean customTheme;

	/**
	 * Paints the container rather than this view: customTheme forces the night colour, themes 1, 6
	 * and 7 use fixed colours, and any other id uses backgroundBitmap, or white when it is null.
	 */
	private void applyBackground() {
		if (customTheme) {
			container.setBackgroundColor(context.getResources().getColor(R.color.sdk_color_night_bg));
		} else {
			switch (themeId) {
			case 1:
				container.setBackgroundColor(Color.rgb(0, 0, 0));
				break;
			case 6:
				container.setBackgroundColor(Color.rgb(57, 101, 140));
				break;
			case 7:
				container.setBackgroundColor(Color.rgb(222, 210, 230));
				break;
			default:
				if (backgroundBitmap == null) {
					container.setBackgroundColor(0xffffffff);
				} else {
					container.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
				}
			}
		}
	}

    private int themeId = 0;
    /**
     * bufferEnd and selectionStart bound the selected range of paragraph offsets used by
     * drawLines.
     */
    private int bufferEnd = -1;
    private int selectionStart = -1;
    /**
     * Byte count of buffer; readLineBytes and layoutText stop at this limit.
     */
    private int bufferLength = 0;
    private int scrollOffset = 0;
    
	/**
	 * Returns bytes from bufferStart up to and including the next '\n' byte. A chunk with no break
	 * is cut at 8193 bytes, or after the rest of a character cut there. Example: "ab\ncd" read from
	 * 0 returns "ab\n", 3 bytes. A start at or past bufferLength returns an empty array.
	 */
	protected byte[] readLineBytes(int bufferStart) {
		// Ends as the exclusive end of the returned chunk; it is advanced before each test, so a
		// '\n' at index is included.
		int indexOfFirstLineBreak = bufferStart;
		while (indexOfFirstLineBreak < bufferLength) {
			int index = indexOfFirstLineBreak ++;
			// A byte of the form 10xxxxxx ((b & 0xC0) == 0x80) continues a UTF-8 character, so the
			// split waits until the next byte starts a character or the buffer ends.
			if (buffer.get(index) == 10 || ((index + 1) > bufferStart + 8192
					&& (indexOfFirstLineBreak >= bufferLength || (buffer.get(indexOfFirstLineBreak) & 0xC0) != 0x80))) {    //Split at 8k, between characters
				break;
			}
		}
		// Copied out byte by byte with absolute get, so the buffer position is left unchanged.
		byte[] lineBytes = new byte[indexOfFirstLineBreak - bufferStart];
		for (int i = 0; i < lineBytes.length; i++) {
			lineBytes[i] = buffer.get(bufferStart + i);
		}
		return lineBytes;
	}
	
	/**
	 * Colours the text with getBackgroundColor's per-theme value and decodes the theme bitmap only
	 * without a custom theme; themeDirty makes the next drawPages reapply the container
	 * background.
	 */
	public void setTheme(int themeId) {
		this.themeId = themeId;
		if (!customTheme) {
			setTextColor(getBackgroundColor());
			setBackgroundBitmap(getThemeBitmap());  //init background bitmap
		}
		themeDirty = true;
	}
        
	public void applyThemeToReader() {
		((ReaderActivity) context).getTopView().setTextColor(getBackgroundColor());
		((ReaderActivity) context).getBottomView().setTextColor(getBackgroundColor());
	}
	
	/**
	 * Decodes a new bitmap on each call; ids without their own picture, including 1, 6 and 7, get
	 * the parchment picture, which applyBackground does not use for those three.
	 */
	public Bitmap getThemeBitmap() {
		Resources res = context.getResources();
		switch (themeId) {
		case 0:
		    return BitmapFactory.decodeResource(res, R.drawable.page_day);
		case 2:
		    return BitmapFactory.decodeResource(res, R.drawable.page_parchment);
		case 3:
		    return BitmapFactory.decodeResource(res, R.drawable.page_eye);
		case 4:
		    return BitmapFactory.decodeResource(res, R.drawable.page_reminiscence);
		case 5:
		    return BitmapFactory.decodeResource(res, R.drawable.page_girl);
		case 8:
		    return BitmapFactory.decodeResource(res, R.drawable.page_elegant);
		default:
			return BitmapFactory.decodeResource(res, R.drawable.page_parchment);
		}
	}
	
	/**
	 * Returns null for any id outside 0 to 8.
	 */
	public String getThemeName() {
	    String theme = null;
	    switch (themeId) {
	    case 0: 
		    theme = "day";
		    break;
	    case 1: 
		    theme = "night";
		    break;
	    case 2:
		    theme = "parchment";
		    break;
		case 3:
			theme = "eye";
			break;
		case 4:
			theme = "reminiscence";
			break;
		case 5:
			theme = "girl";
			break;
		case 6:
			theme = "blue";
			break;
		case 7:
			theme = "purple";
			break;
		case 8:
			theme = "refinement";
			break;
	    }
	    return theme;		
	}
	
	/**
	 * Per-theme colour that setTheme and applyThemeToReader use for text; ids outside 0 to 8 stay
	 * black.
	 */
	private int getBackgroundColor() {
		int color = Color.BLACK;
		switch (themeId) {
	    case 0: 
		    color = Color.rgb(65, 56, 49);
		    break;
	    case 1: 
		    color = Color.rgb(68, 68, 68);
		    break;
	    case 2: 
		    color = Color.rgb(76, 56, 49);
		    break;
	    case 3: 
		    color = Color.rgb(51, 67, 77);
	    	break;
	    case 4: 
		    color = Color.rgb(208, 180, 150);
		    break;
	    case 5: 
		    color = Color.rgb(145, 75, 104);
		    break;
	    case 6: 
		    color = Color.rgb(220, 230, 238);
		    break;
	    case 7: 
		    color = Color.rgb(61, 60, 66);
		    break;	
	    case 8: 
		    color = Color.rgb(47, 35, 16);
		    break;	
		}
		return color;
	}
	private Vector<TextLine> currentLines = new Vector<TextLine> ();
	private Vector<TextLine> pendingLines = new Vector<TextLine> ();
	
	/**
	 * Set text size
	 * @param size
	 */
	public void setTextSize(int size) {
		// Pages already laid out keep their line breaks and positions; only later layoutText calls
		// measure with the new size.
		textSize = size;
		textPaint.setTextSize(textSize);
	}
	
	public int getTextSize() {
		return textSize;
	}
	
	public void setTextColor(int c) {
		textColor = c;
		textPaint.setColor(textColor);
	}
	
	private float defaultTitleSize = 12f;  
	private int textSize = 32;                              //text size
	private int textColor = Color.BLACK;                    //text color
    private int horizontalMargin = 25;                      //horizontal margin
    private int verticalMargin = 30;                   		//vertical margin
    /**
     * Footer and header heights are set in sp-derived pixels by the constructor and resetView; the
     * values here hold only until then.
     */
    private float footerHeight = 5f;						//footer height
    private float headerHeight = 5f;                      	//header height
    private int lineSpacing = 12;                            //line space
    private int paragraphSpacing = 16;                       //paragraph space
    private int titleSpacing = 32;                           //title space
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Width available to one line, width minus both horizontal margins; breakText in layoutText
     * measures against it.
     */
    private float textWidth;
    /**
     * Height of one page of text; page n may place lines only while they end at or above (n + 1) *
     * contentHeight.
     */
    private float contentHeight;
	
    /**
     * Does not recompute textWidth or contentHeight; setLayoutStyle and the constructor do that
     * afterwards.
     */
    public void setSpacing(int lineSpace, int paraSpace, int titieSpace, int horMargin, int verMargin) {
    	lineSpacing = lineSpace;
    	paragraphSpacing = paraSpace;
    	titleSpacing = titieSpace;
    	horizontalMargin = horMargin;
    	verticalMargin = verMargin;
    }
    
    /**
     * Changes the shared textPaint, so layoutText and drawLines call it before each title or body
     * measure or draw; any style but "Title" (any case) gives the body style.
     */
    public void setTitleStyle(String style) {
    	if ("Title".equalsIgnoreCase(style)) {
        	textPaint.setFakeBoldText(true);
        	textPaint.setTextAlign(Paint.Align.CENTER);
        } else {
        	textPaint.setFakeBoldText(false);
        	textPaint.setTextAlign(Paint.Align.LEFT);
        }  	
    }
	
	/**
	 * An unknown style leaves the margin and spacings as they are but still recomputes textWidth
	 * and contentHeight; verticalMargin is never changed here.
	 */
	public void setLayoutStyle(int style) {
		switch (style) {
		case 0:
			horizontalMargin = (int) DeviceUtil.spToPx(context, 26);
			lineSpacing = (int) DeviceUtil.spToPx(context, 19);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 23);
			titleSpacing = (int) DeviceUtil.spToPx(context, 40);
			break;
		case 1:
			horizontalMargin = (int) DeviceUtil.spToPx(context, 14);
			lineSpacing = (int) DeviceUtil.spToPx(context, 10);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 14);
			titleSpacing = (int) DeviceUtil.spToPx(context, 26);
			break;
		case 2:
			horizontalMargin = (int) DeviceUtil.spToPx(context, 20);
			lineSpacing = (int) DeviceUtil.spToPx(context, 15);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 19);
			titleSpacing = (int) DeviceUtil.spToPx(context, 33);
			break;
		case 3:
			horizontalMargin = (int) DeviceUtil.spToPx(context, 24);
			lineSpacing = (int) DeviceUtil.spToPx(context, 20);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 24);
			titleSpacing = (int) DeviceUtil.spToPx(context, 42);
			break;
		}
		textWidth = this.width - horizontalMargin*2;
		contentHeight = this.height - verticalMargin*2 - headerHeight - footerHeight;
	}
	
	public void setBackgroundBitmap(Bitmap bitmap) { 
		backgroundBitmap = bitmap; 
	}
	
	public void setCurrentPage(int page) {
		currentPage = page;
	}
	
	/**
	 * pages lists laid-out pages top to bottom, each a non-empty list of lines; newPages collects
	 * the pages of one openBook call before they are merged in.
	 */
	private boolean dirty = false;
	private Vector<Vector<TextLine>> pages = new Vector<Vector<TextLine>> ();
	private Vector<Vector<TextLine>> newPages = new Vector<Vector<TextLine>> ();
	
	@Override
	public void getFocusedRect(Rect r) {
		// The focused rectangle is the row of focusedLine as computed by fillRowRect.
		fillRowRect(r, focusedLine);
	}
	
	private int currentPage = 0;
	private Vector<Integer> savedOffsets = new Vector<Integer> ();

	/**
	 * Y of the first line of the last paragraph on a page
	 * @param index
	 * @return
	 */
	public int getPageBottomY(int index) {
		// Walks back from the last line while lines share its paragraph offset; with offsets [0,
		// 0, 40, 40, 40] the loop stops at index 1 and returns the y of index 2, and a
		// single-paragraph page returns its first line's y.
		Vector<TextLine> page = pages.get(index);
		int last = page.lastElement().offset;
		for (int i = page.size() - 1; i >= 0; i --) {
			if (page.get(i).offset != last) {
				return page.get(i + 1).y;
			}
		}
		return page.firstElement().y;
	}
	
    /**
	 * Maps the index of each line that starts a new paragraph to that paragraph's buffer offset
	 */
	public HashMap<Integer, Integer> numberOfOffsets(Vector<TextLine> lines) {
		// Example: line offsets [0, 0, 40, 90, 90] give {0=0, 2=40, 3=90}. An empty list fails on
		// get(0).
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer> ();
		int b = lines.get(0).offset;
		result.put(0, b);
		for (int i = 1; i < lines.size(); i ++) {
			if (lines.get(i).offset != b) {
				b = lines.get(i).offset;
				result.put(i, b);
			}
		}
		return result;
	}
	
	public int locateScrollY(int pageIndex, int paraStartIndex) {
		// Works only with one chapter loaded. Keys are sorted because HashMap order is not; the
		// first paragraph whose offset exceeds paraStartIndex selects the paragraph before it, and
		// adding the negative font top turns its baseline into the line's top.
		if (loadedBookIds.size() == 1) {
			Vector<TextLine> targetPage = pages.get(pageIndex);
			HashMap<Integer, Integer> offsets = numberOfOffsets(targetPage);
			Object [] keys = offsets.keySet().toArray();
			Arrays.sort(keys);
			List<Object> keyList = Arrays.asList(keys);
			
			for (int i = 1; i < keyList.size(); i ++) {
				if (offsets.get(keyList.get(i)) > paraStartIndex) {
					Logger.debug("InternalSelectionView", "locateScrollYWithinPage: content1 = " + targetPage.get((Integer)keyList.get(i-1)).text);
					return (int) (targetPage.get((Integer)keyList.get(i-1)).y + textPaint.getFontMetrics().top);
				}
			}
			return (int) (getPageBottomY(pageIndex) + textPaint.getFontMetrics().top);
		}
	    Logger.debug("InternalSelectionView", "error in locateScrollYWithinPage");
		return 0;
	}
	
	public int locatePageNumber(String bookId, int headOfParagraph) {
		int pageNumber = 0;
		// With one chapter, page i matches when its head offset is at or below headOfParagraph and
		// the next head's offset is above it; no match means the last page.
		if (loadedBookIds.size() == 1) {
			for (int i = 0; i < pages.size() - 1; i ++) {
				if (getPageHead(i).offset <= headOfParagraph 
				&&  getPageHead(i+1).offset > headOfParagraph) { 
					return i;
				}
			} 
			return pages.size() - 1;
		} else if (loadedBookIds.size() == 2) {
			// With two books, j counts only pages of the given bookId, so the result is a page
			// index within that book. A page followed by the other book's page is that book's last.
			int j = 0;
			for (int i = 0; i < pages.size() - 1; i ++) {
				if (!getPageHead(i).bookId.equals(bookId)) continue;
				if (getPageHead(i).offset <= headOfParagraph 
				&&  (getPageHead(i+1).offset > headOfParagraph || !getPageHead(i+1).bookId.equals(bookId))) { 
					return j;
				}
				j ++;
			} 
			pageNumber = j;
		} else {
		    Logger.debug("InternalSelectionView", "error in locatPageNumerWithBufBegins");
		}
		return pageNumber;
	}
	
	/**
	 * Sets the start y for the next layout to the bottom of the current page slots, page count
	 * times pageLineHeight.
	 */
	public void updateScrollY() {
		setStartY(getPageCount() * pageLineHeight);
	}
	
	public void setLineHeight(int lineHeight) {
		pageLineHeight = lineHeight;
	}
	
	private boolean reverseFlag;
	
	public void setReverseFlag(boolean flag) {
		reverseFlag = flag;
	}
	
	public int gotoPosition(int top, int distance) {
		// Example: top 2500 with pageLineHeight 1000 gives page 2; pageLineHeight 0 throws
		// ArithmeticException.
		int tempPageNumber = top / pageLineHeight;
        Logger.debug("InternalSelectionView", " tempNewPageNumber = " + tempPageNumber);
        // getPageNumber counts the top chapter's pages, so isCurrentPage matches the first page of
        // the second chapter and isSecondPage the page after it; a drop in chapterY while
        // scrolling forward, or a rise while scrolling back, marks a chapter boundary and makes
        // the activity move chapters.
        if (tempPageNumber != currentPage) {
	        if (getPages().size() - 1 > tempPageNumber && getPages().size() - 1 > currentPage) {
	        	if (getPageHead(tempPageNumber).chapterY < getPageHead(currentPage).chapterY && distance > 0 && isCurrentPage(tempPageNumber)) {
	        		((ReaderActivity)context).moveNextChapterVerticalScroll();
	        	} else if (getPageHead(tempPageNumber).chapterY > getPageHead(currentPage).chapterY && distance < 0 && isSecondPage(tempPageNumber) 
	        		&& Math.abs(distance) != ((ReaderActivity)context).getVerticalSelection() * pageLineHeight) {
	        		((ReaderActivity)context).movePrevChapterVerticalScroll();
	        	}
	        }
	        // Redraws only when the page index changes; currentPage is updated either way.
	        invalidate();
        }
		currentPage = tempPageNumber;
		return currentPage;
	}
	
	private boolean isCurrentPage(int pageNumber) {
		return getPageNumber() == pageNumber;
	}
	
	private boolean isSecondPage(int pageNumber) {
		return getPageNumber() + 1 == pageNumber;
	}
	
	/**
	 * Searches the current page and the next one for the first line whose bottom (baseline plus
	 * font bottom) lies below y and returns its paragraph offset. Without a match on the current
	 * page, page currentPage + 1 must exist.
	 */
	public int locateBufferAtY(int y) {
		int i = 0;
		Vector<TextLine> pageContent = new Vector<TextLine> ();
		while (i <= 1) {
			pageContent = pages.get(currentPage + i);
			if (pageContent.get(0).y + textPaint.getFontMetrics().bottom > y) {
				// A title on the next page belongs to another chapter's start, so the current
				// page's first offset is returned instead.
				if (i == 1 && pageContent.get(0).isTitle) {
					Logger.debug("InternalSelectionView", "scrollYToBufBegin: content0 = " + pages.get(currentPage).firstElement().text);
					return pages.get(currentPage).firstElement().offset; 
				} else {
					Logger.debug("InternalSelectionView", "scrollYToBufBegin: content1 = " + pageContent.firstElement().text);
					return pageContent.firstElement().offset;
				}
			}
			for (int j = 0; j < pageContent.size() - 1; j ++) {				
				if (pageContent.get(j).y + textPaint.getFontMetrics().bottom <= y 
				         &&  pageContent.get(j+1).y + textPaint.getFontMetrics().bottom > y) {
					Logger.debug("InternalSelectionView", "scrollYToBufBegin: content2 = " + pageContent.get(j+1).text);
					return pageContent.get(j+1).offset; 
				}
			}
			if (pageContent.lastElement().y + textPaint.getFontMetrics().bottom > y) {
				Logger.debug("InternalSelectionView", "scrollYToBufBegin: content3 = " + pageContent.lastElement().text);
				return pageContent.lastElement().offset; 
			}
			
			i ++;
		}
		// No line lies below y in either page, so the last line of the next page is used.
		Logger.debug("InternalSelectionView", "scrollYToBufBegin: content4 = " + pageContent.lastElement().text);
		return pageContent.lastElement().offset;
	}
	
	public void setScrollOffset(int offset) {
		// An offset past the end of the text resets both scroll offsets to 0.
		if (offset > bufferLength) {
			scrollOffset = 0;
			scrollOffsetNow = 0;
		} else {
			scrollOffset = offset;
			scrollOffsetNow = offset;
		}
	}
	
	public void shiftPageOffsets(String bookId, int offset) {
		// Moves only the view y of each line on pages whose first line has bookId; chapterY stays
		// as laid out.
		for (int i = 0; i < pages.size(); i ++) {
			if (pages.get(i).get(0).bookId.equals(bookId)) {
				for (int j = 0; j < pages.get(i).size(); j ++) {
					pages.get(i).get(j).y = pages.get(i).get(j).y + offset;
				}
			}
		}
	}
	
	public void openBookWithMode(Book book, int mode) {
		// A chapter id already in loadedBookIds is skipped, though currentLines and both scroll
		// offsets are still reset; only mode 1 records currentBook.
		currentLines.clear();
		scrollOffsetNow = 0;
		scrollOffset = 0;
		if (book != null) {
			if (mode == 1) {
				currentBook = book;
			}
			if (!loadedBookIds.contains(book.getCid())) {
				String val = book.getChapterContent();
				title = book.getChapterName();
				bookId = book.getCid();
				// With null content, buffer and bufferLength keep their earlier values.
				if (val != null) {
					// getBytes uses the platform default charset, UTF-8 on Android, which the
					// continuation-byte test in readLineBytes relies on.
					byte [] bytes = val.getBytes();
					buffer = ByteBuffer.wrap(bytes);
					bufferLength = bytes.length;
				}
				title = title != null ? title : "";
				openMode = mode;
				openBook(book);
			}
		}
	}
	
	/**
	 * Height of one page slot in scroll coordinates; gotoPosition and getLayoutHeight divide or
	 * multiply by it.
	 */
	private int pageLineHeight;
	
	public Vector<Vector<TextLine>> getPages() {
		return pages;
	}
	
	public TextLine getPageHead(int pageNumber) {
		// An out-of-range index returns a blank line whose text and bookId are null and whose
		// numbers are 0.
		if (pages.size() > pageNumber) {
			return pages.get(pageNumber).get(0);
		} else {
			return new TextLine(this);
		}
	}
	
	private int openMode;
	
	private Book currentBook;
	
	/**
	 * cursorY is the top of the next line in view coordinates; cursorYEnd is the same but counted
	 * from the chapter start, reset to 0 by openBook.
	 */
	private int cursorY;
	
	private int cursorYEnd;
	
	/**
	 * Clears pages and chapter ids together, so later openBookWithMode calls may lay the same
	 * chapters out again.
	 */
	public void clearPages() {
		pages.clear();
		loadedBookIds.clear();
	}
	
	protected int layoutText(int start, int pageNumber, String currentBookId) {
		// textHeight spans ascent to descent and decides whether a line fits; textBottom spans top
		// to bottom and is the step between lines.
		int textAscent = (int) textPaint.getFontMetrics().ascent, textHeight = (int) textPaint.getFontMetrics().descent - textAscent;
		int textTop = (int) textPaint.getFontMetrics().top, textBottom = (int) textPaint.getFontMetrics().bottom - textTop;
        int startAtTop = start;
		Vector<TextLine> element = new Vector<TextLine> ();
		// Only a call starting at byte 0 places the chapter title, so a chapter's first page
		// begins with it.
		if (startAtTop == 0) { //first page
			setTitleStyle("Title");
			int textTempAscent = (int) textPaint.getFontMetrics().top, textTempBottom = (int) textPaint.getFontMetrics().bottom;
			int textTempHeight = textTempBottom - textTempAscent;
			textPaint.setTextSize(textSize);
			float ms = 0 + titleSpacing;
			int count = textPaint.breakText(title, true, textWidth, null);
			cursorY += ms;
			cursorYEnd += ms;
			// Stored y is cursorY minus the negative font top, the baseline below the line's top;
			// title lines carry offset 0.
			element.add(new TextLine(this, title.substring(0, count), cursorY - textTempAscent, 0, cursorYEnd - textTempAscent, currentBookId, true));
			// One extra title line per full textWidth: a title 2.5 widths wide runs i = 1 and 2,
			// giving three lines in all.
			for (int i = 1; i < textPaint.measureText(title) / textWidth; i ++) {
				ms += textTempBottom - textTempAscent + lineSpacing;
				String m0 = title.substring(count, title.length());
				int sum = textPaint.breakText(m0, true, textWidth, null);
				cursorY += textTempBottom - textTempAscent + lineSpacing;
				cursorYEnd += textTempBottom - textTempAscent + lineSpacing;
				element.add(new TextLine(this, m0.substring(0, sum), cursorY - textTempAscent, 0, cursorYEnd - textTempAscent, currentBookId, true));
				count += sum;
			}
			// After the title comes titleSpacing plus one title line height before the body.
			cursorY += titleSpacing + textTempHeight;
			cursorYEnd += titleSpacing + textTempHeight;	
			setTitleStyle("Article");
		}
        boolean flag = false;
        // Keeps reading paragraphs while one more line fits above this page's bottom and bytes
        // remain.
        while (cursorY + textHeight <= (pageNumber + 1) * contentHeight
        		&& startAtTop < bufferLength) {
			byte[] readLengthLine = readLineBytes(startAtTop);
			int current = startAtTop;
			startAtTop += readLengthLine.length;
			String s0 = new String(readLengthLine);
			String m = "";
			//Split \r\n \n
			if (s0.indexOf("\r\n") != -1) {
				s0 = s0.replaceAll("\r\n", "");
				m = "\r\n";
			} else if (s0.indexOf("\n") != -1) {
				s0 = s0.replaceAll("\n", "");
				m = "\n";
			}
			// An empty line still takes one line step and keeps its byte offset, so blank lines
			// show as vertical space.
			if (s0.length() == 0) {
                TextLine testLine = new TextLine(this, s0, cursorY - textTop, current, cursorYEnd - textTop, currentBookId, false);
				cursorY += lineSpacing + textBottom;
				cursorYEnd += lineSpacing + textBottom;
				element.add(testLine);
			}
			while (s0.length() > 0) {
                // Page full in mid-paragraph: flag stops the paragraph spacing below, and the
                // outer loop condition fails next.
                if (cursorY + textHeight > (pageNumber + 1) * contentHeight) {
                	flag = true;
                	break;
                }
                try {
	                // breakText gives how many chars fit in textWidth; each line stores current,
	                // the offset where this read began, not its own offset.
	                int nc = textPaint.breakText(s0, true, textWidth, null);
	                TextLine testLineC = new TextLine(this, s0.substring(0, nc), cursorY - textTop, current, cursorYEnd - textTop, currentBookId, false);
	                cursorY += lineSpacing + textBottom;
	                cursorYEnd += lineSpacing + textBottom;
	                element.add(testLineC);
	                s0 = s0.substring(nc, s0.length());
                } catch (Exception e) {
                	e.printStackTrace();
                }
			}
            
			//the part of the paragraph that did not fit is laid out again on the next page
			if (s0.length() != 0) {
				// Example: a 300-byte paragraph plus "\n" moves startAtTop 301 bytes on; if 90
				// bytes did not fit, it moves back 91, so the next page starts with the remainder.
				startAtTop = startAtTop - (s0 + m).getBytes().length;
			}
			if (!flag) {
		        // After a whole paragraph the gap grows from lineSpacing to paragraphSpacing.
		        cursorY += paragraphSpacing - lineSpacing;
		        cursorYEnd += paragraphSpacing - lineSpacing;
			}
		}
        // Pages with no lines are not kept, so every page in pages has a first line.
        if (element.size() > 0) {
        	newPages.add(element);
        }
		return startAtTop;
	}
    
    private Vector<Integer> unusedOffsets = new Vector<Integer> ();
    
    /**
     * Buffer offset at which each laid out page starts
     */
    private Vector<Integer> bufferOffsets = new Vector<Integer> ();

	private boolean themeDirty = false;
    
	/**
	 * Lays out the book's text into pages and adds them above (mode 0) or below the loaded pages
	 * @param book book instance
	 */
	public void openBook(Book book) {
		// Each layoutText call fills one page and returns where the next starts, so the loops run
		// until the whole buffer is laid out; the page index raises the allowed bottom by
		// contentHeight each time.
		Logger.debug("InternalSelectionView", "openbook: cid = " + book.getCid() + " flag = " + openMode);
		Integer currentTailPos = 0;
		bufferOffsets.add(currentTailPos);
		cursorYEnd = 0;
		newPages.clear();
		String currentBookId = book.getCid();
		// Mode 0 and mode 2 start at startY and mode 1 at 0; mode 2 numbers pages after those
		// already loaded, and any other mode lays out nothing but still records the id.
		switch (openMode) {
		case 0: {
			 cursorY = startY;
			 int index = 0;
			 while (currentTailPos < bufferLength) {
				 currentTailPos = Integer.parseInt(layoutText(currentTailPos, 0 + index, currentBookId) + "");
				 bufferOffsets.add(currentTailPos);
				 index += 1;
			 }
			 break;
		}
		case 1: {
			cursorY = 0;
			int index2 = 0;
			 while (currentTailPos < bufferLength) {
				 currentTailPos = Integer.parseInt(layoutText(currentTailPos, 0 + index2, currentBookId) + "");
				 bufferOffsets.add(currentTailPos);
				 index2 += 1;
			 }
			 break;
		}
		case 2: {
			int pageNumber = getPageCount();
			cursorY = startY;
			int index3 = 0;
			 while (currentTailPos < bufferLength) {
				 currentTailPos = Integer.parseInt(layoutText(currentTailPos, pageNumber + index3, currentBookId) + "");
				 bufferOffsets.add(currentTailPos);
				 index3 += 1;
			 }
			 break;
		}
		default:
			break;
		}
		// The last recorded offset is bufferLength, where no page begins.
		bufferOffsets.remove(bufferOffsets.size() - 1);
		// Mode 0 puts the new pages and id above the loaded ones, other modes below, keeping pages
		// and loadedBookIds in the same order.
		if (openMode == 0) {
		    pages.addAll(0, newPages);
		} else {
			pages.addAll(newPages);
		}
		if (openMode == 0) {
	        loadedBookIds.add(0, book.getCid());
		} else {
			loadedBookIds.add(book.getCid());
		}
		bufferOffsets.clear();
	}
	
	public boolean isBookLoaded(String bookId) {
        return loadedBookIds.contains(bookId);
	}
	
	private Vector<String> loadedBookIds = new Vector<String> ();
	
	public int getPageNumber() {
		// Pages of the top chapter, which is also the index of the second chapter's first page; 0
		// with nothing loaded.
		return pages.size() > 0 ? countPagesOfBook(pages.get(0).get(0).bookId) : 0;
	}
	
	public int getPageCount() {
		return pages.size();
	}
    
    /**
     * Count the pages that belong to the given id
     * @return number of pages
     */
    public int countPagesOfBook(String cid) {
    	// Compares each page's first-line bookId, so the count is correct only if a page never
    	// mixes chapters.
    	int count = pages.size();
    	int counter = 0;
    	for (int i = 0; i < count; i ++) {
    		if (pages.get(i).get(0).bookId.equals(cid)) {
    			counter ++;
    		}
    	}
    	return counter;
    }
    
    public int removePagesFromEdge(String cid, String edge) {
    	// Removes pages of cid from one end until another id is met; the loop runs at most the
    	// original page count, so emptying pages stops without error. Any other edge removes
    	// nothing.
    	int count = pages.size();
    	int counter = 0;
    	for (int i = 0; i < count; i ++) {
            if ("top".equalsIgnoreCase(edge)) {
            	if (pages.get(0).get(0).bookId.equals(cid)) {
    			    counter ++;
    			    pages.remove(0);
    	    	} else {
    	    		break;
    	    	}
    		} else if ("bottom".equalsIgnoreCase(edge)) {
    			if (pages.lastElement().get(0).bookId.equals(cid)) {
	    			counter ++;
	    			pages.remove(pages.size() - 1);
    			} else {
    				break;
    			}
    		}
    	}
    	return counter;
    }
    
    public int getLastPageIndex() {
    	// Returns the number of pages of the bottom chapter, not a position in pages.
    	return countPagesOfBook(pages.get(pages.size() - 1).get(0).bookId);
    }
    
    public int dropTopPage() {
    	// Only with two chapters loaded: removes the top chapter's pages and id and returns the
    	// page count removed, or -1 otherwise.
    	if (loadedBookIds.size() == 2) {
    		int result = removePagesFromEdge(pages.get(0).get(0).bookId, "top");
    		loadedBookIds.remove(loadedBookIds.firstElement());
    		return result;
    	}
    	return -1;
	}
    
    public int dropBottomPage() {
    	// The bottom chapter's id is read from the last page before anything is removed; without
    	// two chapters the result is 0.
    	if (loadedBookIds.size() == 2) {
    		String cid = pages.lastElement().get(0).bookId;
    		loadedBookIds.remove(loadedBookIds.lastElement());
		    return removePagesFromEdge(cid, "bottom");
    	}
    	return 0;
    }
    
    public boolean isPageFull(int pageNumber) {
    	// True when the first line's view y equals its chapter y, as when it was laid out with
    	// cursorY and cursorYEnd level and not moved by shiftPageOffsets.
    	return (getPageHead(pageNumber).y == getPageHead(pageNumber).chapterY);
    }
    
    public void setAutoFlip(boolean auto) {
    	autoFlip = auto;
    }
    
    /**
     * First cursorY for layouts in modes 0 and 2, set by setStartY or updateScrollY.
     */
    private int startY;
    
    public void setStartY(int y) {
    	startY = y;
    }
    
    /**
     * Draw on canvas
     */
    public void drawPages() {
        // Needs the canvas stored by onDraw. The background is applied once per theme change, and
        // drawing exceptions are printed instead of thrown.
        try {
        	if (themeDirty) {
        		applyBackground();
    			themeDirty = false;
        	}
    		drawContent(canvas, pages);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    public int getLayoutHeight() {
    	// Example: 3 pages with pageLineHeight 1000 give 3000.
    	int h = getPageCount() * pageLineHeight;
    	Logger.debug("InternalSelectionView", "getLayoutHeight = " + h);
    	return h;
    }
    
    /**
     * Applies new settings to the shared view without laying out pages again; the fresh Paint
     * drops the old typeface and bold state before setFont and setTheme run.
     */
    public void resetView(Context context, int witdh, int height, int textSize, int lineSpacing, int paragraphSpacing, int titleSpacing, int horizontalMargin, int verticalMargin, int theme, String font, int textLang) {
    	this.context = context;
    	this.width = witdh;
	    this.height = height;
	    this.textSize = textSize;
	    setSpacing(lineSpacing, paragraphSpacing, titleSpacing, horizontalMargin, verticalMargin);
	    this.textMode = textLang;
	    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    textPaint.setTextAlign(Paint.Align.LEFT);
	    textPaint.setTextSize(this.textSize);    
	    textPaint.setColor(textColor);
	    setFont(font);
	    setTheme(theme);
        container = ((ReaderActivity) this.context).getContentLayout();
	    footerHeight = DeviceUtil.spToPx(context, 20);
        headerHeight = DeviceUtil.spToPx(context, 7);
        
        int layoutStyle = PrefUtils.getInt(context, "layoutStyle", 3);
        if (layoutStyle != 4) {
        	setLayoutStyle(layoutStyle);
        }
        textWidth = this.width - this.horizontalMargin*2;
        contentHeight = this.height - this.verticalMargin*2 - headerHeight - footerHeight;
    }
    
	public void setFont(String font) {
		// A path to an existing file loads that typeface; a load failure or any other value falls
		// back to the default typeface.
		if (FileUtil.isFile(font)) {
            try {
				Typeface typeface = Typeface.createFromFile(font);
				textPaint.setTypeface(typeface);
			} catch (Exception e) {
				textPaint.setTypeface(null);
			}
		} else {
			textPaint.setTypeface(null);
		}
	}
    
	/**
	 * A pending scroll goes to the grandparent, which must be a ReaderContentScrollView under a
	 * LinearLayout parent, before the normal layout runs.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		 if (scrollPending) {
	            Logger.debug("InternalSelectionView", "scrollBy: " + scrollDistance);
	            ((ReaderContentScrollView) ((LinearLayout) this.getParent()).getParent()).scrollBy(0, scrollDistance);
	            scrollPending = false;
	     }
		 super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * The canvas is kept in a field because drawLines draws titles through it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		this.canvas = canvas;
		drawPages();
	}
	
	/**
	 * Falls back to View's string when text is null.
	 */
	@Override
	public String toString() {
		return (text != null) ? text : super.toString();
	}

	/**
	 * Number of laid out lines over all pages.
	 */
	public int getLineCount() {
		int count = 0;
		for (Vector<TextLine> page : pages) {
			count += page.size();
		}
		return count;
	}

	/**
	 * One laid out line: its text, its baseline y in the view, the buffer offset of its paragraph,
	 * its y counted from the start of its chapter, the id of the chapter it belongs to, and whether
	 * it is a title line.
	 */
	static class TextLine {
		final InternalSelectionView owner;
		String text;
		/**
		 * Not final: shiftPageOffsets moves it when pages above change height.
		 */
		int y;
		/**
		 * Byte offset in the chapter where the read that produced this line began; lines of one
		 * paragraph share it.
		 */
		int offset;
		int chapterY;
		String bookId;
		boolean isTitle;

		/**
		 * Blank line for getPageHead's out-of-range case: text and bookId stay null and the
		 * numbers 0.
		 */
		TextLine(InternalSelectionView owner) {
			this.owner = owner;
		}

		TextLine(InternalSelectionView owner, String text, int y, int offset, int chapterY, String bookId, boolean isTitle) {
			this.owner = owner;
			this.text = text;
			this.y = y;
			this.offset = offset;
			this.chapterY = chapterY;
			this.bookId = bookId;
			this.isTitle = isTitle;
		}
	}
}
