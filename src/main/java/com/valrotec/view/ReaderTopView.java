/*
 * Draws the reader's top strip in one of two layouts chosen by configure's mode. Mode 1 shows the
 * book name at the left and the chapter title right-aligned before contentLeft. Any other mode
 * shows a percentage of reading progress near contentLeft and a battery line at the left. Callers
 * set the data with setName, setChapter, setProgress, setBattery and setTextColor, then
 * invalidate; onDraw reads those fields on every pass. initPaint also writes the static
 * titleOffset and lineSpacing, so each new instance overwrites the shared values using its own
 * context.
 */
package com.valrotec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valrotec.data.model.Book;
import com.valrotec.util.ChineseConverter;
import com.valrotec.util.DeviceUtil;
import com.valrotec.util.Logger;

import java.text.DecimalFormat;

public class ReaderTopView extends View {

	public static int lineSpacing;
	public static int titleOffset;
	private Paint paint;
	private String name,title,progressText;
	private int contentLeft,contentTop,baseline,horizontalPadding,nameMaxWidth,mode;
	private int textSize;
	private float titleTextSize;
	private float battery;
	private float progress;
	private Context context;
	private int styleFlag = 100;
	private int textColor = 0xFF000000;
	public ReaderTopView(Context context,AttributeSet attrs){
		super(context,attrs);
		this.context = context;
		initPaint();
	}
	public ReaderTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}
	private void drawProgress(Canvas canvas){
		DecimalFormat decimalFormat = new DecimalFormat("#0.0");
		// "#0.0" keeps one decimal, so a progress of 0.4567 becomes "45.7%".
		progressText = decimalFormat.format( progress * 100 ) + "%";
		int progressWidth = (int) paint.measureText(progressText);
		// contentLeft acts as a right edge here: the text ends 10 px before it.
		canvas.drawText(progressText, this.contentLeft - progressWidth - 10, this.baseline, paint);
	}
	private void drawBattery(Canvas canvas){

		// The battery fraction is truncated to a whole percent, so 0.876 shows as 87.
		String batteryText = "电量" + (int)(battery*100) + "%";

		if(styleFlag == 101){
			batteryText = ChineseConverter.toTraditional(batteryText);
		}
		canvas.drawText(batteryText, 10, this.baseline, paint);
	}
	private void initPaint(){
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.LEFT);
		
		this.titleTextSize = DeviceUtil.spToPx(context,12);
		paint.setTextSize(this.textSize);
		paint.setColor(textColor);
		titleOffset = (int)DeviceUtil.spToPx(context,20);
		lineSpacing = (int)DeviceUtil.spToPx(context, 7);
		
	}
	private void drawName(Canvas canvas){
		Logger.debug("ReaderTopView", "drawName()");
		float[] widths = new float[1];
		
		if(name != null){
			if(styleFlag == 101){
				name = ChineseConverter.toTraditional(name);
			}else{
				name = ChineseConverter.toSimplified(name);
			}
			// breakText counts how many characters fit in two thirds of nameMaxWidth. With
			// contentLeft 1080 and margin 30, that is 1020 * 2 / 3 = 680 px. Before configure
			// runs, the width is 0 and nothing is drawn.
			int len = paint.breakText(name, true, this.nameMaxWidth*2/3, widths);
			canvas.drawText(name.substring(0, len), 0,this.titleOffset, paint);
		}
	}
	private void drawTitle(Canvas canvas){
		Logger.debug("ReaderTopView","drawTitle");
		float[] widths = new float[1];
		if(title != null){
			// The title may take at most half of contentLeft. It is drawn at the same titleOffset
			// height as the name, right-aligned to end 10 px before contentLeft.
			int len = paint.breakText(title, true, this.contentLeft/2, widths)	;
			try{
				String finalTitle = title.substring(0,len);
				if(styleFlag == 101){
					finalTitle = ChineseConverter.toTraditional(finalTitle);
				}
				canvas.drawText(finalTitle, this.contentLeft - (int)paint.measureText(finalTitle) - 10, this.titleOffset, paint);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	public float getTitleOffset(){
		return this.titleOffset;
	}
	public void setBattery(float b){
		this.battery = b;
	}
	public void setTextColor(int color){
		this.textColor = color;
	}
	public void configure(Context context,int contentLeft,int contentTop, int textSize,int margin,int baseline,int mode){
		this.context = context;
		this.textSize = textSize;

		this.contentLeft = contentLeft;
		this.contentTop = contentTop;
		this.horizontalPadding = margin;
		// The name limit is the content width minus the padding on both sides. It is only
		// recomputed here, so configure must run before a mode-1 draw.
		this.nameMaxWidth = this.contentLeft - this.horizontalPadding * 2;
		this.baseline = baseline;
		
		this.mode = mode;
	}
	public void setChapter(Book chapter){
		this.title = chapter.getChapterName();
	}
	public void setName(String name){
		this.name = name;
	}
	public float getLineSpacing(){
		return this.lineSpacing;
	}
	public void setProgress(float p){
		this.progress = p;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Size and colour are reapplied on every draw, so a new setTextColor shows up on the next
		// invalidate.
		paint.setTextSize(this.titleTextSize);
		paint.setColor(textColor);

		if(mode == 1){
			drawName(canvas);
			drawTitle(canvas);
		}else{
			drawProgress(canvas);
			drawBattery(canvas);
		}
	}
	
}
