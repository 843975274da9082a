/*
 * Draws one day's schedule as bars over a rounded background. Each interval becomes a bar from its
 * start to its stop across the view's width, with its height set by its setpoint.
 * setValuesFromList converts a SchedulePointList into percentages of the day and height fractions,
 * and onDraw turns them into pixels. The pixel sizes are static and measured when a draw finds
 * maxHeight still 0, so every instance uses the size of the first view measured with a non-zero
 * height.
 */
package velvefen.sicc.device.boiler.plan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import velvefen.sicc.R;
import velvefen.sicc.device.boiler.plan.SchedulePoint;
import velvefen.sicc.device.boiler.plan.SchedulePointList;
import velvefen.sicc.ui.MainActivity;

public class PlanDayGraph extends View {
	static final String TAG = "PlanDayGraph";
	/**
	 * Static, so shared by all instances; set by initSizes.
	 */
	static RectF rectBackground;
	static int rectRound;
	
	/**
	 * Start and stop pairs in percent of the day, two entries per interval.
	 */
	float [] values = null;
	/**
	 * One height per interval as a fraction of maxHeight.
	 */
	float [] valuesHeight = null;
	static int width;
	static int maxHeight;
	/**
	 * Pixels per percent of the day.
	 */
	static float inc1;
	
	Paint mPaintBackground;
	Paint mPaintForeground;
	Paint mPaintBorder;
	
	static {
		rectRound = 1;
	}
	public PlanDayGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public PlanDayGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PlanDayGraph(Context context) {
        super(context);
        init(context, null, 0);
    }

    void init(Context context, AttributeSet attrs, int defStyle){
    	Log.d(TAG, "Init");
        // there initialization graphic view
    	mPaintBackground = new Paint();
    	mPaintBackground.setAntiAlias(true);
    	mPaintBackground.setStyle(Paint.Style.FILL);
    	mPaintBackground.setColor(MainActivity.instance.getResources().getColor(R.color.graph_background));

    	mPaintForeground = new Paint();
    	mPaintForeground.setAntiAlias(true);
    	mPaintForeground.setStyle(Paint.Style.FILL);
    	mPaintForeground.setColor(MainActivity.instance.getResources().getColor(R.color.graph_foreground));
    	
    	mPaintBorder = new Paint();
    	mPaintBorder.setStyle(Paint.Style.STROKE);
    	mPaintBorder.setColor(Color.BLACK);
    	mPaintBorder.setStrokeWidth(1);
    }
    
    /**
     * Heights are kept as a share of maxHeight, which stays 0 until some graph has been drawn, and
     * turned into pixels when drawn.
     */
    public void setValuesFromList(SchedulePointList list) {
    	values = new float[list.size() * 2];
    	valuesHeight = new float[list.size()];
    	
    	for(int i = 0; i < list.size(); i++) {
    		SchedulePoint point = list.get(i);
    		
    		// Example: start 360 and stop 1080 minutes become 25 and 75.
    		int pointStart = point.getTimeStart();
    		
    		int pointStop = point.getTimeStop();
    		
    		// Minutes of the day as percent of the day
    		this.values[i * 2] = pointStart * (100.0f / 1440.0f);
    		this.values[i * 2 + 1] = pointStop * (100.0f / 1440.0f);
    		
    		Log.d(TAG, "SP:" + point.getSetpoint());
    		
    		// Setpoint divided by 10 and then by 75, so setpoint 225 gives 0.3 of the view height.
    		valuesHeight[i] = (point.getSetpoint() / 10.0f) / 75.0f;
    		
    		Log.d(TAG, "Added " + values[i * 2] + "," + values[i * 2 + 1] + "," + valuesHeight[i]);
    	}
    			
    }

    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	// Sizes are measured on the first draw; if the view still has zero height then, they are
    	// measured again on the next draw.
    	if(maxHeight == 0)
    		initSizes();
    	
    	canvas.drawRoundRect(rectBackground, rectRound, rectRound, mPaintBackground);
    	
    	if(values != null && values.length >= 2) {
    		Log.d(TAG, "Draw with first element " + this.values[0] * inc1 + " " + this.values[1] * inc1);
    	} else {
    		Log.d(TAG, "Draw nothing");
    	}
    	// Draws no bars until a list has been set.
    	if(values != null && values.length > 1) {
    		drawValues(canvas);
    	}
    }
    void drawValues(Canvas canvas) {
    	for(int i = 0; i < values.length; i += 2) {
    		// Percent times inc1 gives the pixel x; with width 400, inc1 is 4, so 25 becomes x
    		// 100.
    		RectF rect = getRect(this.values[i] * inc1, 
    				this.values[i+1] * inc1, this.valuesHeight[i/2] * maxHeight);
    		canvas.drawRoundRect(rect, rectRound, rectRound, mPaintForeground);
    	}
    }
    RectF getRect(float left, float right, float height) {
    	// Bars grow up from the bottom edge: the top is maxHeight minus the bar height.
    	return new RectF(left, maxHeight - height, right,
    			maxHeight);
    }
    
    /**
     * Writes the static sizes that every instance draws with.
     */
    void initSizes() {
    	width = this.getWidth();
    	maxHeight = this.getHeight();

    	inc1 = (1.0f * width) / (100f);
    	
    	rectBackground = new RectF(0, 0, width, maxHeight);
    	Log.d(TAG, "Params:" + width + "," + maxHeight + "," + inc1);
    }
}
