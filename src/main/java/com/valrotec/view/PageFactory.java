/*
 * Lays out one chapter of text as reader pages and draws them on an Android Canvas. The chapter is
 * kept as a byte buffer, and two byte offsets track the page: pageOffset where the shown page
 * starts, and readPos just past its last laid-out byte. buildPage wraps paragraphs forward from
 * readPos, and buildPrevPage walks backwards from pageOffset to find where the previous page
 * begins; nextPage, prePage, refreshPage and hasNextPage move these offsets and rebuild the line
 * lists. draw and drawPage then paint the background, the optional chapter title, the body lines
 * and the header and footer with one shared Paint, setting and restoring its size, colour, bold
 * and alignment around each step. Callers get the single instance through create, load a chapter
 * with loadBook, then page and draw; readNextLine walks the shown page's paragraphs, and its
 * cursor tints the matching lines.
 */
package com.valrotec.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.valrotec.R;
import com.valrotec.data.StoragePaths;
import com.valrotec.data.model.Book;
import com.valrotec.util.ChineseConverter;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.FileUtil;
import com.valrotec.util.Logger;
import com.valrotec.util.PrefUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Vector;

/**
 * The theme and typesetting codes below are compared against values passed in or read from
 * preferences; an unknown code falls to the default branch of each switch.
 */
public class PageFactory {
	private static final int THEME_DAY = 0;
	private static final int THEME_NIGHT = 1;
	private static final int THEME_PARCHMENT = 2;
	private static final int THEME_EYE = 3;
	private static final int THEME_REMINISCENCE = 4;
	private static final int THEME_GIRL = 5;
	private static final int THEME_BLUE = 6;
	private static final int THEME_PURPLE = 7;
	private static final int THEME_REFINEMENT = 8;

	private static final int TYPESETTING_LARGE = 0;
	private static final int TYPESETTING_SPECIAL = 1;
	private static final int TYPESETTING_SMALL = 2;
	private static final int TYPESETTING_NORMAL = 3;
	private static final int TYPESETTING_CUSTOM = 4;

	/**
	 * When convertMode equals this code, body text, titles, the book name and the battery label go
	 * through ChineseConverter before drawing; any other value draws them unchanged.
	 */
	private static final int FONT_CONVERT_TW = 101;

	/**
	 * Shared instance: create fills it once, and release clears it so the next create builds a new
	 * one with fresh arguments.
	 */
	private static PageFactory instance = null;

	private String bookId;
	private String currentContent;
	private String chapterName;
	private int theme = 0;
	private Bitmap authorImage;
	/**
	 * Byte range of the paragraph chosen by readNextLine; drawLines tints entries whose position
	 * falls in [pageStart, pageEnd). The initial -1 selects nothing, and readNextLine relies on
	 * resetPageMarks having set both to 0, which it reads as 'start at pageOffset'.
	 */
	private int pageEnd = -1;
	private int pageStart = -1;
	private String bookName;
	private String chapterTitle;
	private String progressText;

	private Context context;
	
	private float batteryLevel = -1;
    /**
     * Byte offset just past the last byte laid out on the built page; buildPage advances it, and
     * callers that build speculatively save and restore it.
     */
    private int readPos = 0;
	/**
	 * Byte offset where the shown page starts; 0 means the chapter's first page, which reserves
	 * room for the chapter title.
	 */
	private int pageOffset = 0;
	private ByteBuffer textBuffer = null;
	private int textLength = 0;
	private Paint paint;
	private Bitmap backgroundImage = null;
	/**
	 * Entries of the shown page, and of the following page that hasNextPage prebuilds for
	 * drawPage.
	 */
	private Vector<PageEntry> pageLines = new Vector<PageEntry>();
	private Vector<PageEntry> nextPageLines = new Vector<PageEntry>();

	private int width;
	private int height;
	private float tipTextSize = 12.0f;
	private int textSize = 32;
	private int textColor = Color.BLACK;
	private int marginLeft = 25;
	private int marginTop = 30;
	private float footerMargin = 5;
	private float headerMargin = 5;
	private int lineSpacing = 12;
	private int paragraphSpacing = 16;
	/**
	 * Area left for body text after margins, header and footer. buildPage and drawLine wrap
	 * against these values, so every setter that changes a margin or the size recomputes them.
	 */
	private float contentWidth;
	private float contentHeight;
	private int titleMargin = 32;
	private boolean hideTitle = false;
	private boolean nightMode;
	private boolean isFirstPage, isLastPage;

	private int convertMode = 100;

	private int avatarWidth;
	private int avatarHeight;

	private boolean showHeader;
	private boolean showProgress;

	public static PageFactory getInstance() {
		return instance;
	}

	/**
	 * The arguments apply only on the first call; while an instance exists they are ignored and
	 * that instance is returned.
	 */
	public static PageFactory create(Context context, int width, int height, int textSize,
			int lineSpacing, int paragrahSpacing, int titleMargin, int marginLeft,
			int marginTop, int theme, String typeface, int convertMode) {
		if (instance == null) {
			instance = new PageFactory(context, width, height, textSize,
					lineSpacing, paragrahSpacing, titleMargin, marginLeft, marginTop, theme,
					typeface, convertMode);
		}
		return instance;
	}

	private PageFactory(Context context, int width, int height, int textSize, int lineSpacing, int paragraphSpacing,
			int titleMargin, int marginLeft, int marginTop, int theme, String typeface, int convertMode) {
		this.context = context;
		this.pageLines.clear();
		this.textBuffer = null;
		this.textLength = 0;
		this.pageOffset = 0;
		this.readPos = 0;
		this.width = width;
		this.height = height;
		this.lineSpacing = lineSpacing;
		this.paragraphSpacing = paragraphSpacing;
		this.titleMargin = titleMargin;
		this.marginLeft = marginLeft;
		this.marginTop = marginTop;
		this.convertMode = convertMode;
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setTypeface(typeface);

		paint.setTextAlign(Paint.Align.LEFT);
		this.textSize = textSize;

		// nightMode is still false here, so the theme text colour and background image are always
		// loaded.
		setTheme(theme);

		// Header and footer margins are set before setLayoutStyle because it recomputes
		// contentHeight from them.
		headerMargin = DeviceUtil.spToPx(context, 20);
		footerMargin = DeviceUtil.spToPx(context, 7);
		tipTextSize = DeviceUtil.spToPx(context, 12);

		// 设置排版布局
		int layoutStyle = PrefUtils.getInt(context, "layoutStyle", TYPESETTING_NORMAL);

		// A stored preset overrides the margin and spacing arguments; only TYPESETTING_CUSTOM
		// keeps the values passed in.
		if (layoutStyle != TYPESETTING_CUSTOM) {
			setLayoutStyle(layoutStyle);
		}

		paint.setTextSize(this.textSize);
		paint.setColor(this.textColor);

		// For example, width 1080 and marginLeft 24 leave 1032 px per line.
		contentWidth = this.width - this.marginLeft * 2;
		contentHeight = this.height - this.marginTop * 2 - footerMargin - headerMargin;
	}

	/**
	 * The avatar's top is fixed at 150 px, and drawCover uses that same offset to centre the
	 * author text beside it.
	 */
	private void drawAuthorImage(Canvas canvas, Bitmap avatar) {
		if (canvas != null && avatar != null) {
			canvas.drawBitmap(avatar, marginLeft, 150, null);
		}
	}

	/**
	 * Lines with room to spare are drawn as they are; lines that nearly fill the width are
	 * justified character by character so the right edge lines up.
	 */
	private void drawLine(Canvas canvas, String line, float x, float y, boolean isSelected) {
		int selectedTextColor = context.getResources().getColor(R.color.selected_text_color);

		Logger.debug("linesss", "line is : " + line);

		// One sample character's width is kept as slack, so a paragraph's short last line is not
		// stretched.
		if ((paint.measureText("阿") + paint.measureText(line)) <= contentWidth) {

			// This marker line is centred across the whole view and is never tinted.
			if (TextUtils.equals(line, "- 作者有话说 -")) {
				paint.getFontMetricsInt();
				canvas.drawText(line, width / 2 - paint.measureText(line) / 2, y, paint);
			} else if (TextUtils.equals(line, "-----")) {
				while (x <= contentWidth) {
					canvas.drawText("-", 0, 1, x, y, paint);
					x += paint.measureText("-");
				}
			} else {
				int oldTextColor = paint.getColor();
				if (isSelected) {
					paint.setColor(selectedTextColor);
				}
				canvas.drawText(line, x, y, paint);
				paint.setColor(oldTextColor);
			}
		} else {
			// Half-width characters keep their measured widths, and their total is collected in
			// lastX.
			char[] chars = new char[1];
			float lastX = 0;
			int i = 0;
			int halfWidthCount = 0;
			float charWidths[]= new float[line.length()];
			for (i = 0; i < line.length(); i++) {
				chars[0] = line.charAt(i);
				if (isHalfWidth(chars[0])) {
					charWidths[i] = paint.measureText(chars, 0, 1);
					lastX += charWidths[i];
					halfWidthCount++;
				}
			}

			// remaining width is spread evenly over the full-width characters
			int extCount = line.length() - halfWidthCount;
			// Example: contentWidth 300, with half-width characters totalling 20 px and 8 other
			// characters, gives deltaX = 280 / 8 = 35 px each. When there are no other characters,
			// deltaX stays 0.
			float deltaX = 0;
			if (extCount > 0)
				deltaX = (contentWidth - lastX) / extCount;

			for (i = 0, lastX = 0; i < line.length(); i++) {
				chars[0] = line.charAt(i);
				// The colour is saved and restored for each character so the selection tint does
				// not leak into later drawing.
				int oldTextColor = paint.getColor();
				if (isSelected)
					paint.setColor(selectedTextColor);
				canvas.drawText(chars, 0, 1, x, y, paint);
				paint.setColor(oldTextColor);
				if (isHalfWidth(chars[0])) {
					x += charWidths[i];
				} else
					x += deltaX;
			}
		}
	}

	/**
	 * Draws a page's entries below the header. As side effects it rebuilds chapterName and
	 * currentContent from those entries.
	 */
	private void drawLines(Canvas canvas, Vector<PageEntry> lines) {
		chapterName = "";

		if (lines.size() > 0) {
			PageEntry line;
			boolean isSelectedLine;
			float y = headerMargin + marginTop;
			currentContent = "";

			for (Iterator<PageEntry> iterator = lines.iterator(); iterator.hasNext();) {
				line = iterator.next();

				// chapterName takes the first 15 characters of the first entry whose text is not
				// empty.
				if (TextUtils.isEmpty(chapterName)) {
					int textWidth = 15;
					String str = line.text;
					if (str != null && str.length() > textWidth) {
						str = str.substring(0, textWidth);
					}
					chapterName = str;
				}
				// Whole paragraphs are tinted: position is the byte offset where the entry's
				// paragraph read began, compared with readNextLine's range.
				isSelectedLine = (pageStart <= line.position && line.position < pageEnd);

				// currentContent collects the text before any conversion.
				currentContent += line.text;

				String temp = null;
				if (convertMode == FONT_CONVERT_TW) {
					temp = ChineseConverter.convert(line.text);
				} else
					temp = line.text;

				// Entry y is relative to the body top, so the header margin and top margin are
				// added here.
				drawLine(canvas, temp, marginLeft, line.y + y, isSelectedLine);
			}

			Logger.debug("PageFactory", "currentPageContent is: " + currentContent);
		}
	}

	/**
	 * Callers set the tip text size before calling this and restore the body colour and size
	 * afterwards.
	 */
	private void drawHeaderAndFooter(Canvas canvas, boolean isBuildCover) {
		if (showHeader) {
			drawName(canvas);
			drawTitle(canvas);
		}
		if (showProgress) {
			drawProgress(canvas, isBuildCover);
			drawBattery(canvas);
		}
	}

	/**
	 * Characters counted here keep their measured width in justified lines: every code below 127,
	 * the listed space, a fixed code range, and the two curly double quotes.
	 */
	private boolean isHalfWidth(char ch) {
		return (ch < 127 || ch == '　' || (ch >= 0xFEE0 && ch < 0xFF5F) || 
				ch == '\u201C' || ch == '\u201D');
	}

	/**
	 * Produces a 50 sp square bitmap in which the scaled image shows only inside a circle: the
	 * circle is drawn first, then SRC_IN keeps source pixels only where the circle has alpha. It
	 * also records the avatar size that drawCover uses to place text.
	 */
	private Bitmap makeRound(Bitmap bitmap) {
		int diameter = (int) DeviceUtil.spToPx(context, 50);

		avatarWidth = diameter;
		avatarHeight = diameter;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		Bitmap bmResult = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_4444);  
        Canvas canvasRound = new Canvas(bmResult);  
        canvasRound.drawCircle(diameter/2, diameter/2, diameter/2, paint);  
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));  
         
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, diameter, diameter, true);
        canvasRound.drawBitmap(scaledBitmap, 0, 0, paint);
        
		return bmResult;
	}

	private void drawProgress(Canvas canvas, boolean isBuildCover) {
		// readPos marks the end of the laid-out page, so readPos 1500 of textLength 6000 shows
		// '25.0%'.
		float percentage = (float) (readPos * 1.0 / textLength);
		DecimalFormat df = new DecimalFormat("#0.0");

		// Cover pages always show 100%.
		if (isBuildCover) {
			progressText = "100%";
		} else {
			progressText = df.format(percentage * 100) + "%";
		}

		int progressWidth = (int) paint.measureText(progressText);
		canvas.drawText(progressText, width - progressWidth - 10, height - footerMargin, paint);
	}

	/**
	 * Night mode takes priority over every theme. The night, purple and blue themes use flat
	 * colours; the rest draw the theme bitmap, or white when there is none.
	 */
	private void drawBackground(Canvas canvas) {
		if (nightMode) {
			canvas.drawColor(context.getResources().getColor(R.color.sdk_color_night_bg));
		} else {
			Logger.debug("PageFactory", "drawBackground()");

			switch (theme) {
			case THEME_NIGHT:
				canvas.drawColor(Color.rgb(0, 0, 0));
				break;
			case THEME_PURPLE:
				canvas.drawColor(Color.rgb(222, 210, 230));
				break;
			case THEME_BLUE:
				canvas.drawColor(Color.rgb(57, 101, 140));
				break;
			default:
				if (backgroundImage == null) {
					canvas.drawColor(Color.WHITE);
					break;
				}
				if (theme == THEME_EYE) {
					// tile the background image over the view
					int w = backgroundImage.getWidth();
					int h = backgroundImage.getHeight();
					// Ceiling division gives enough tiles to cover the edge: width 1080 with a 200
					// px tile gives 6 columns.
					int x = (width + w - 1) / w;
					int y = (height + h - 1) / h;
					for (int i = 0; i < x; ++i) {
						for (int j = 0; j < y; j++) {
							canvas.drawBitmap(backgroundImage, i * w, j * h, null);
						}
					}
				} else {
					/* 按照view的大小缩放背景 */
					Rect rect = new Rect(0, 0, width, height);
					canvas.drawBitmap(backgroundImage, null, rect, null);
				}
				break;
			}
		}
	}

	private void drawTitle(Canvas canvas) {
		Logger.debug("PageFactory", "drawTitle");

		if (chapterTitle != null) {
			float[] widths = new float[1];
			// The header title is cut to what fits in half the view width and is right-aligned 10
			// px from the edge.
			int titleCount = paint.breakText(chapterTitle, true, width / 2, widths);
			String titleText = null;
			// An exception while drawing is printed and the title is skipped.
			try {
				titleText = chapterTitle.substring(0, titleCount);

				if (convertMode == FONT_CONVERT_TW) {
					titleText = ChineseConverter.convert(titleText);
				}

				canvas.drawText(titleText, width - (int) paint.measureText(titleText) - 10, headerMargin, paint);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void drawBattery(Canvas canvas) {
		// batteryLevel is a fraction, so 0.57 becomes '电量57%'.
		String batteryLevel = "电量" + (int)(this.batteryLevel * 100) + "%";
		if (convertMode == FONT_CONVERT_TW) {
			batteryLevel = ChineseConverter.convert(batteryLevel);
		} 
		canvas.drawText(batteryLevel, 10, height - footerMargin, paint);
	}

	private void drawName(Canvas canvas) {
		Logger.debug("PageFactory", "drawName()");
		if (bookName != null) {
			float[] widths = new float[1];
			// The converted text is stored back into bookName.
			if (convertMode == FONT_CONVERT_TW) {
				bookName = ChineseConverter.convert(bookName);
			}
			// The name is cut to two thirds of the content width and drawn from the left edge at
			// the header baseline.
			int nameCount = paint.breakText(bookName, true, 2 * contentWidth / 3, widths);

			String shownName = bookName.substring(0, nameCount);

			canvas.drawText(shownName, 0, headerMargin, paint);
		}
	}

	/**
	 * Returns the offset just after the next '\n' at or after start, stopping at readPos if no
	 * break comes first. It returns -1 when start is already at or past readPos, which ends
	 * readNextLine. For example, with "ab\ncd" laid out and readPos 5, start 0 returns 3.
	 */
	private int nextLineStart(int start) {
        if (start < readPos) {
            while (start < readPos && textBuffer.get(start++) != '\n');

            return start;
        }

        return -1;
	}

	public static void release() {
		instance = null;
	}

	/**
	 * Height that buildPage and buildPrevPage reserve for the centred bold title: titleMargin,
	 * plus lineHeight and lineSpacing for each wrapped title line, plus titleMargin minus one
	 * lineSpacing. With margin 42, spacing 20, line height 40 and a title 1.5 widths long, that is
	 * 42 + 2 × 60 + 22 = 184. The Paint is switched to the title style only while measuring.
	 */
	private int computeTitleHeight() {
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int titleLineHeight = (int) fm.top;
		int titleLineBottom = (int) fm.bottom;
		int lineHeight = titleLineBottom - titleLineHeight;

		int h = 0;
		h += titleMargin;
		for (int i = 1; i <= Math.ceil(paint.measureText(chapterTitle) / contentWidth); i++) {
			h += lineSpacing + lineHeight;
		}
		h += titleMargin - lineSpacing;
		paint.setFakeBoldText(false);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(textSize);

		return h;
	}
	
	/**
	 * An unknown theme code gives black.
	 */
	private int getThemeTextColor() {
		int color = 0;
		switch (theme) {
		case THEME_DAY:
			color = Color.rgb(65, 56, 49);
			break;
		case THEME_NIGHT:
			color = Color.rgb(68, 68, 68);
			break;
		case THEME_PARCHMENT:
			color = Color.rgb(76, 56, 49);
			break;
		case THEME_EYE:
			color = Color.rgb(51, 67, 77);
			break;
		case THEME_REFINEMENT:
			color = Color.rgb(47, 35, 16);
			break;
		case THEME_REMINISCENCE:
			color = Color.rgb(208, 180, 150);
			break;
		case THEME_PURPLE:
			color = Color.rgb(61, 60, 66);
			break;
		case THEME_GIRL:
			color = Color.rgb(145, 75, 104);
			break;
		case THEME_BLUE:
			color = Color.rgb(220, 230, 238);
			break;
		default:
			color = Color.BLACK;
			break;
		}
		
		return color;
	}

	public void setBatteryLevel(float level) {
		batteryLevel = level;
	}

	/**
	 * Only the content area is recomputed; the built page keeps its lines until the next build.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		this.contentWidth = this.width - marginLeft * 2;
		this.contentHeight = this.height - marginTop * 2 - footerMargin - headerMargin;
	}

	public void setBackgroundImage(Bitmap bitmap) {
		backgroundImage = bitmap;
	}

	/**
	 * Builds the current page on first use, then draws the title (first page only), the body lines
	 * and the header and footer.
	 */
	public void draw(Canvas canvas) {
		drawBackground(canvas);
		if (pageLines.size() == 0) {
			this.pageLines = buildPage();
		}
		if (pageLines.size() > 0) {
			try {
				float y = headerMargin + marginTop;

				// The title shows only on the chapter's first page, matching the room buildPage
				// reserves when pageOffset is 0.
				if (!hideTitle && (chapterTitle != null) && (pageOffset == 0)) {
					paint.setFakeBoldText(true);
					paint.setTextAlign(Paint.Align.CENTER);
					paint.setTextSize(textSize);
					Paint.FontMetrics fm = paint.getFontMetrics();
					int titleLineHeight = (int) fm.top;
					int titleLineBottom = (int) fm.bottom;
					int lineHeight = titleLineBottom - titleLineHeight;

					// fm.top is negative, so subtracting it moves the baseline down by the title's
					// ascent.
					y += titleMargin - titleLineHeight;
					int lineCount = 0;
					float[] widths = new float[1];
					int titleCount = paint.breakText(chapterTitle, true, contentWidth, widths);
					Logger.debug("PageFactory", "titleCount: " + titleCount);

					String titleText = chapterTitle.substring(0, titleCount);
					canvas.drawText(titleText, width / 2, y, paint);

					// Further title lines continue from titleCount while the title's total width
					// needs more lines; each line is centred at width / 2.
					for (int i = lineCount + 1; i < paint.measureText(chapterTitle) / contentWidth; i++) {
						y += (lineHeight + lineSpacing);

						titleText = chapterTitle.substring(titleCount, chapterTitle.length());
						int lineChars = paint.breakText(titleText, true, contentWidth, widths);
						canvas.drawText(titleText.substring(0, lineChars), width / 2, y, paint);
						titleCount += lineChars;
					}
				}

				// The body style is restored before drawing lines, since the title branch changed
				// bold, alignment and size.
				paint.setFakeBoldText(false);
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setTextSize(textSize);

				drawLines(canvas, pageLines);
				paint.setTextSize(tipTextSize);
				drawHeaderAndFooter(canvas, false);

				paint.setColor(textColor);
				paint.setTextSize(textSize);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets the page to the chapter start and encodes the chapter with the platform default
	 * charset, so every offset in this class is a byte offset. When the content is null, the
	 * previous buffer and length stay.
	 */
	public void loadBook(Book book) {
		pageLines.clear();
		readPos = 0;
		pageOffset = 0;

		String strSentence = book.getChapterContent();
		bookId = book.getBid();
		chapterTitle = book.getChapterName();

		if (strSentence != null) {
			byte[] bts = strSentence.getBytes();
			textBuffer = ByteBuffer.wrap(bts);
			textLength = bts.length;
			Logger.debug("addBook", "m_mbBufLen is :" + textLength);
		}

		Logger.debug("PageFactory", "title:" + chapterTitle);
		// An empty title keeps computeTitleHeight and drawTitle from measuring null.
		if (chapterTitle == null)
			chapterTitle = "";
	}

	/**
	 * Draws a cover page: the background, the round author image from the book's folder if
	 * present, the header and footer forced to 100%, then the author name beside the avatar and
	 * the author's note wrapped below it. The text part runs only while an author image is held.
	 */
	public void drawCover(Book book, Canvas canvas) {
		isFirstPage = isLastPage = false;
		pageLines.clear();
		drawBackground(canvas);

		// draw author image
		String path = StoragePaths.APP_DIR + File.separator + bookId + File.separator + "author.img";
		File imageFile = new File(path);
		if (imageFile.exists()) {
			authorImage = BitmapFactory.decodeFile(path);
			if (authorImage != null) // null for a corrupt or partly written file, which is not drawn
				authorImage = makeRound(authorImage);
			drawAuthorImage(canvas, authorImage);
		}

		if (book == null)
			return;

		try {
			// draw header and footer
			paint.setTextSize(tipTextSize);
			chapterTitle = book.getChapterName();
			drawHeaderAndFooter(canvas, true);

			paint.setColor(textColor);
			paint.setTextSize(textSize);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// draw description
		String strAuthorName = book.getAuthorSay();
		String strBookName = book.getAuthorName();

		Paint.FontMetrics fm = paint.getFontMetrics();
		int metricsTop = (int) fm.ascent;
		int metricsBottom = (int) fm.descent;
		int lineHeight = metricsBottom - metricsTop;

		int y = 0;
		if (authorImage != null) {
			// Centres one text line on the avatar, whose top is at 150. For example, avatarHeight
			// 150, lineHeight 40 and descent 10 give a baseline of 95 + 150 - 10 = 235.
			y = (avatarHeight + lineHeight) / 2 + 150 - metricsBottom;
			
			if (strBookName != null && !TextUtils.isEmpty(strBookName.trim())) {
				int x = 0;
				currentContent = strBookName;

				// The name starts 25 px to the right of the avatar.
				x = marginLeft + avatarWidth + 25;
				
				if (convertMode == FONT_CONVERT_TW)
					strBookName = ChineseConverter.convert(strBookName);
				canvas.drawText(strBookName, x, y, paint);
			}

			if (strAuthorName != null && !TextUtils.isEmpty(strAuthorName.trim())) {
				currentContent = strAuthorName;

				String temp = strAuthorName;
				if (convertMode == FONT_CONVERT_TW)
					temp = ChineseConverter.convert(strAuthorName);

				int x = marginLeft;
				int lineY = lineHeight / 2 + y;
				// Wrapping stops when the text runs out or the next line would pass contentHeight
				// - y - lineHeight.
				while (temp.length() > 0 && lineY + lineHeight <= contentHeight - y - lineHeight) {
					try {
						int index = paint.breakText(temp, true, contentWidth, null);
						String line = temp.substring(0, index);
						lineY += lineSpacing + lineHeight;
						drawLine(canvas, line, x, lineY, false);
						temp = temp.substring(index);
					} catch (Exception e) {						
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	/**
	 * Returns the paragraph that ends at end. It scans back for a '\n' other than the one at end -
	 * 1 and starts just after it, or at 0 if none is found. For "ab\ncd\n" with end 6 it returns
	 * "cd\n"; end 0 gives an empty array.
	 */
	protected byte[] readPrevLine(int end) {
		int begin;
		for (begin = end - 1; begin > 0; begin--) {
			if (textBuffer.get(begin) == '\n')
				if (begin != (end - 1)) {
					begin++;
					break;
				}
		}

		if (begin < 0) {
			begin = 0;
		}

		byte[] bs = new byte[end - begin];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = textBuffer.get(begin + i);
		}

		return bs;
	}

	/**
	 * Lays out lines from readPos until the next line would pass contentHeight or the text ends,
	 * and advances readPos past what it placed. Each entry gets its baseline y and the byte offset
	 * where its paragraph read began.
	 */
	protected Vector<PageEntry> buildPage() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		int metricsTop = (int) fm.top;
		int metricsBottom = (int) fm.bottom;
		int lineHeight = metricsBottom - metricsTop;

		Vector<PageEntry> lines = new Vector<PageEntry>();
		int y = 0;
		// The chapter's first page starts below the reserved title block.
		if (!hideTitle && pageOffset == 0 && chapterTitle != null) {
			y += computeTitleHeight() + marginTop;
		}

		while (y + lineHeight <= contentHeight && readPos < textLength) {
			
			int newPos = readPos;
			byte[] bytes = readLine(readPos);
			readPos += bytes.length;
			String line = new String(bytes);
			String paragraph = "";

			// The break is removed for layout but remembered, so text that does not fit can be
			// pushed back together with it.
			if (line.indexOf("\r\n") != -1) {
				paragraph = "\r\n";
				line = line.replaceAll("\r\n", "");
			} else if (line.indexOf("\n") != -1) {
				paragraph = "\n";
				line = line.replaceAll("\n", "");
			}

			/* 针对空行的处理 */
			if (line.length() == 0) {
				// A blank paragraph still takes one line's height, so empty lines show as gaps.
				PageEntry entry = new PageEntry(this, line, y - metricsTop, newPos);
				y += lineSpacing + lineHeight;
				lines.add(entry);
			}

			while (line.length() > 0 && (y + lineHeight <= contentHeight)) {
				try {
					// breakText gives how many characters fit in contentWidth; the rest loops on
					// to the next line.
					int index = paint.breakText(line, true, contentWidth, null);
					PageEntry entry = new PageEntry(this, line.substring(0, index), y - metricsTop, newPos);
					y += lineSpacing + lineHeight;
					lines.add(entry);
					line = line.substring(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Text that did not fit is returned to readPos along with its break, so the next page
			// resumes mid-paragraph. If only 'abcd' of 'abcdef\n' fits, readPos moves back 3 bytes
			// to 'e'.
			if (line.length() != 0)
				readPos -= (line + paragraph).getBytes().length;
			
			// Between paragraphs the gap becomes paragraphSpacing instead of the lineSpacing
			// already added after the last line.
			y += paragraphSpacing - lineSpacing;
		}

		return lines;
	}

	/**
	 * Draws the prebuilt next page, building it first if needed. readPos is saved and restored
	 * around that build so the current page position does not move.
	 */
	public void drawPage(Canvas canvas) {
		try {
			drawBackground(canvas);

			if (nextPageLines.size() == 0) {
				int oldReadPos = readPos;
				nextPageLines = buildPage();
				readPos = oldReadPos;
			}
			drawLines(canvas, nextPageLines);
			paint.setTextSize(tipTextSize);
			drawHeaderAndFooter(canvas, false);

			paint.setColor(textColor);
			paint.setTextSize(textSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the font file when the path names a file, and the default typeface otherwise; a font
	 * that fails to load also falls back to the default.
	 */
	public void setTypeface(String filePath) {
		Typeface typeface;
		try {
			if (FileUtil.isFile(filePath)) {
				typeface = Typeface.createFromFile(filePath);
				paint.setTypeface(typeface);
			} else {
				paint.setTypeface(null);
			}
		} catch (Exception e) {
			paint.setTypeface(null);
		}
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	/**
	 * Returns bytes from begin through the next '\n' inclusive, or to the end of the text, but at
	 * most 8193 bytes and the rest of a character cut there.
	 */
	protected byte[] readLine(int begin) {
        int end = begin;
        while (end < textLength)
        {
            if ((textBuffer.get(end++)) == '\n' || (end > begin + 8192 && (end >= textLength || (textBuffer.get(end) & 0xC0) != 0x80)))
                break;
        }

        byte[] bs = new byte[end - begin];
        for (int i = 0; i < bs.length; i++)	{
            bs[i] = textBuffer.get(begin + i);
        }

        return bs;
	}

	/**
	 * Moves pageOffset back from the current page start to where the previous page must begin. It
	 * reads whole paragraphs backwards and wraps each to count its height, until the page is full
	 * or the chapter start is reached. It then drops lines from the top until the rest fits, and
	 * prePage lays out forward from the new pageOffset.
	 */
	protected void buildPrevPage() {
		Paint.FontMetrics fm = paint.getFontMetrics();
		int metricsTop = (int) fm.top;
		int metricsBottom = (int) fm.bottom;
		int lineHeight = metricsBottom - metricsTop;

		if (pageOffset < 0)
			pageOffset = 0;
		int totalHeight = 0;
		Vector<String> lines = new Vector<String>();
		Vector<String> temp = null;

		// Paragraph gaps are added only between paragraphs, mirroring buildPage.
		while (totalHeight + lineHeight <= contentHeight && pageOffset > 0) {
			if (lines.size() != 0) {
				totalHeight += (paragraphSpacing - lineSpacing);

				if (totalHeight > contentHeight)
					break;
			}

			temp = new Vector<String>();
			byte[] bytes = readPrevLine(pageOffset);
			String line = new String(bytes);
			pageOffset -= bytes.length;
			line = line.replaceAll("\r\n", "");
			line = line.replaceAll("\n", "");
			// lineBreak holds the trailing '\n' or '\r\n' removed above.
			String lineBreak = new String(bytes).substring(line.length());

			if (line.length() == 0) {
				temp.add(line);
				totalHeight += lineSpacing + lineHeight;
			}

			while (line.length() > 0) {
				try {
					int index = paint.breakText(line, true, contentWidth, null);
					temp.add(line.substring(0, index));
					totalHeight += lineSpacing + lineHeight;
					line = line.substring(index);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// the paragraph's last line keeps the line break, so dropping it steps over the break too
			temp.set(temp.size() - 1, temp.lastElement() + lineBreak);
			lines.addAll(0, temp);

			// Reaching the chapter start means the previous page is the first one, so it must also
			// fit the title.
			if (!hideTitle && pageOffset == 0) {
				totalHeight += (computeTitleHeight() + marginTop);
			}
		}

		// Each dropped top line adds its bytes back to pageOffset; while pageOffset is still 0,
		// the title height is taken off as well.
		while (totalHeight - lineSpacing > contentHeight) {
			try {
				if (!hideTitle && pageOffset == 0)
					totalHeight -= computeTitleHeight();
				pageOffset += (lines.get(0)).getBytes().length;
				lines.remove(0);
				totalHeight -= lineSpacing + lineHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves both offsets to a byte position so the next build starts there; a point past the end
	 * goes back to the chapter start. The shown lines are not rebuilt here.
	 */
	public void seekTo(int point) {
		if (point > textLength) {
			pageOffset = 0;
			readPos = 0;
		} else {
			pageOffset = point;
			readPos = point;
		}
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setNightMode(boolean newValue) {
		this.nightMode = newValue;
	}

	/**
	 * At the chapter start this only sets isFirstPage. Otherwise it finds the previous page's
	 * start and lays that page out, leaving readPos at its end.
	 */
	public void prePage()	{
		Logger.debug("PageFactory", "prePage()");
		if (pageOffset <= 0) {
			pageOffset = 0;
			isFirstPage = true;
		} else {
			isFirstPage = false;
			pageLines.clear();
			buildPrevPage();
			readPos = pageOffset;
			pageLines = buildPage();
		}
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		paint.setColor(this.textColor);
	}

	/**
	 * Re-lays out the current page from its start, for example after a change of size, spacing or
	 * font.
	 */
	public void refreshPage() {
		pageLines.clear();
		readPos = pageOffset;
		pageLines = buildPage();
	}

	/**
	 * In night mode the colour and background stay as they were, and drawBackground paints the
	 * night colour.
	 */
	public void setTheme(int theme) {
		this.theme = theme;

		if (!nightMode) {
			setTextColor(getThemeTextColor());
			setBackgroundImage(getThemeBitmap());
		}
	}

	/**
	 * Advances while text remains, with the old page's end becoming the new start. It returns
	 * false and sets isLastPage when readPos has already reached the end.
	 */
	public boolean nextPage() {
		boolean hasNextPage = false;
		try {
			if (readPos >= textLength) {
				isLastPage = true;
			} else {
				isLastPage = false;
				pageLines.clear();
				pageOffset = readPos;
				pageLines = buildPage();
				hasNextPage = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasNextPage;
	}

	/**
	 * Layout is not redone here; refreshPage does that.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		paint.setTextSize(this.textSize);
	}

	/*
	 * 是否有下一页
	 */
	public boolean hasNextPage() {
		if (readPos >= textLength)
			return false;
		nextPageLines.clear();
		int oldReadPos = readPos;
		pageOffset++;
		nextPageLines = buildPage();
		pageOffset--;
		readPos = oldReadPos;
		return true;
	}

	/**
	 * Only contentWidth follows this change; contentHeight is unaffected.
	 */
	public void setMarginLeft(int marginLeft) {
		this.marginLeft = marginLeft;
		this.contentWidth = this.width - marginLeft * 2;
	}

	public String getCurrentContent() {
		return currentContent;
	}

	public void setConvertMode(int convertMode) {
		this.convertMode = convertMode;
	}

	public void setLineSpacing(int lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public boolean isAtFirstPage() {
		return isFirstPage;
	}

	public void setParagraphSpacing(int paragraphSpacing) {
		this.paragraphSpacing = paragraphSpacing;
	}

	public boolean isAtLastPage() {
		return isLastPage;
	}

	public int getPageOffset() {
		return pageOffset;
	}

	public void setMarginTop(int marginTop) {
		this.marginTop = marginTop;
		this.contentHeight = this.height - marginTop * 2 - footerMargin - headerMargin;
	}

	public int getTextLength() {
		return textLength;
	}

	/**
	 * Presets are given in sp and converted to pixels. TYPESETTING_CUSTOM and unknown codes change
	 * nothing but still recompute the content area.
	 */
	public void setLayoutStyle(int style) {
		switch (style) {
		case TYPESETTING_LARGE:
			marginLeft = (int) DeviceUtil.spToPx(context, 26);
			lineSpacing = (int) DeviceUtil.spToPx(context, 19);
			marginTop = (int) DeviceUtil.spToPx(context, 15);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 23);
			titleMargin = (int) DeviceUtil.spToPx(context, 40);
			break;
		case TYPESETTING_NORMAL:
			marginLeft = (int) DeviceUtil.spToPx(context, 24);
			lineSpacing = (int) DeviceUtil.spToPx(context, 20);
			marginTop = (int) DeviceUtil.spToPx(context, 15);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 24);
			titleMargin = (int) DeviceUtil.spToPx(context, 42);
			break;
		case TYPESETTING_SMALL:
			marginLeft = (int) DeviceUtil.spToPx(context, 20);
			lineSpacing = (int) DeviceUtil.spToPx(context, 15);
			marginTop = (int) DeviceUtil.spToPx(context, 12);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 19);
			titleMargin = (int) DeviceUtil.spToPx(context, 33);
			break;
		case TYPESETTING_SPECIAL:
			marginLeft = (int) DeviceUtil.spToPx(context, 14);
			lineSpacing = (int) DeviceUtil.spToPx(context, 10);
			marginTop = (int) DeviceUtil.spToPx(context, 8);
			paragraphSpacing = (int) DeviceUtil.spToPx(context, 14);
			titleMargin = (int) DeviceUtil.spToPx(context, 26);
			break;
		}

		contentWidth = width - marginLeft * 2;
		contentHeight = height - marginTop * 2 - footerMargin - headerMargin;
	}

	/**
	 * Themes without their own image, including night, purple and blue, get the parchment image;
	 * drawBackground paints flat colours for those three instead.
	 */
	public Bitmap getThemeBitmap() {	
		Bitmap bitmap = null;
		Resources res = context.getResources();
		
		switch (theme) {
		case THEME_EYE:
			bitmap = BitmapFactory.decodeResource(res, R.drawable.page_eye);
			break;
		case THEME_DAY:
			bitmap = BitmapFactory.decodeResource(res, R.drawable.page_day);
			break;
		case THEME_PARCHMENT:
			bitmap = BitmapFactory.decodeResource(res, R.drawable.page_parchment);
			break;
		case THEME_REMINISCENCE:
			bitmap = BitmapFactory.decodeResource(res, R.drawable.page_reminiscence);
			break;
		case THEME_GIRL:
			bitmap = BitmapFactory.decodeResource(res, R.drawable.page_girl);
			break;
		case THEME_REFINEMENT:
			bitmap = BitmapFactory.decodeResource(res, R.drawable.page_elegant);
			break;
		default:
			bitmap = BitmapFactory.decodeResource(res, R.drawable.page_parchment);
			break;
		}

		return bitmap;
	}

	public int getTextSize() {
		return textSize;
	}

	public int getMarginLeft() {
		return marginLeft;
	}

	public int getLineSpacing() {
		return lineSpacing;
	}

	public int getParagraphSpacing() {
		return paragraphSpacing;
	}

	public int getMarginTop() {
		return marginTop;
	}

	/**
	 * An unknown theme code gives null.
	 */
	public String getThemeName() {
		String theme;

		switch (this.theme) {
		case THEME_DAY:
			theme = "day";
			break;
		case THEME_PARCHMENT:
			theme = "parchment";
			break;
		case THEME_NIGHT:
			theme = "night";
			break;
		case THEME_EYE:
			theme = "eye";
			break;
		case THEME_REMINISCENCE:
			theme = "reminiscence";
			break;
		case THEME_GIRL:
			theme = "girl";
			break;
		case THEME_PURPLE:
			theme = "purple";
			break;
		case THEME_BLUE:
			theme = "blue";
			break;
		case THEME_REFINEMENT:
			theme = "refinement";
			break;
		default:
			theme = null;
			break;
		}

		return theme;
	}

	/**
	 * Zero marks make the next readNextLine start from the first paragraph of the shown page.
	 */
	public void resetPageMarks() {
		pageEnd = pageStart = 0;
	}

	/**
	 * Steps a cursor through the paragraphs of the shown page, from pageOffset to readPos, and
	 * returns each one with spaces removed, skipping paragraphs that become empty. pageStart and
	 * pageEnd hold the returned paragraph's range, which drawLines tints. It returns null once the
	 * cursor reaches readPos.
	 */
	public String readNextLine() {
        // There is nothing to read when the page is empty or the previous paragraph already ended
        // at readPos.
        if (readPos > pageOffset && pageEnd < readPos)
        {
            if (pageStart == 0)
                pageStart = pageOffset;
            
            if (pageEnd == 0) 
            	pageEnd = pageOffset;
            
            while (true)
            {
                pageStart = pageEnd;
                pageEnd = nextLineStart(pageStart);
                if (pageEnd == -1)
                    return null;
                else
                {
                    byte[] bs = new byte[pageEnd - pageStart];
                    for (int i = pageStart; i < pageEnd; i++)
                    {
                        bs[i - pageStart] = textBuffer.get(i);
                    }

                    String text = new String(bs);
                    // Both ASCII spaces and a further three-byte sequence are removed, so a
                    // paragraph made only of spacing counts as empty and is skipped.
                    text = text.replaceAll(" ", "");
                    text = text.replaceAll(new String(new byte[] { -29, -128, -128 }), "");

                    if (text.length() == 0)
                        continue;

                    return text;
                }
            }
        }

        return null;
    }
}
