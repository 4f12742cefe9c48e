package com.valmero.prometronome.blackpixels;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valmero.android.prometronome.R;

/**
 * AutoFitable object for auto fit view machinism.
 */
public class BPAutoFitable {
	
	/**
	 * screen sizes
	 */
	private int mScreenWidth, mScreenHeight;
	
	/**
	 * canvas sizes
	 */
	private int mCanvasWidth,  mCanvasHeight;
	
	/**
	 * sources sizes
	 */
	private int mSourceWidth,  mSourceHeight;
	private float mSourceTextSize;
	private int mSourcePaddingLeft, mSourcePaddingBottom, mSourcePaddingRight, mSourcePaddingTop;
	private int mSourceMarginLeft, mSourceMarginBottom, mSourceMarginRight, mSourceMarginTop;
	private int mSourceDividerHeight;
	
	/**
	 * configure sizes
	 */
	private int mWidth, mHeight;
	private float mTextSize;
	private int mPaddingLeft, mPaddingBottom, mPaddingRight, mPaddingTop;
	private int mMarginLeft, mMarginBottom, mMarginRight, mMarginTop;
	private int mDividerHeight;
	
	/**
	 * scaled rate
	 */
	private float mScale;
	
	/**
	 * Reads the BlackPixels attributes and computes every scaled size once. All sizes use one
	 * factor: screen width over canvas width, or usable screen height over canvas height. Any part
	 * that is not a whole number makes parsing throw NumberFormatException.
	 */
	public BPAutoFitable(View view, AttributeSet attrs) {
		Resources res = view.getResources();
		int statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
		DisplayMetrics metrics = res.getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		// The usable height leaves out the status bar, so height-based scaling fits the area below
		// it.
		mScreenHeight = metrics.heightPixels - statusBarHeight;
		
		Context context = view.getContext();
		// The numeric indices below are positions in R.styleable.BlackPixels and must change
		// together with that array.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BlackPixels, 0, 0);
		// width spec: "value" or "value/canvas_width"
		String specString = typedArray.getString(13);
		String [] wSpecs;
		if (specString != null) {
			wSpecs = specString.split("/");
			mSourceWidth = Integer.parseInt(wSpecs[0]);
			// Width and height are read before the other specs, so a canvas given here wins over a
			// "w" or "h" postfix in a later spec.
			if (mCanvasWidth == 0 && wSpecs.length > 1) {
				mCanvasWidth = Integer.parseInt(wSpecs[1]);
			}
		}
		// height spec: "value" or "value/canvas_height"
		specString = typedArray.getString(1);
		String[] hSpecs;
		if (specString != null) {
			hSpecs = specString.split("/");
			mSourceHeight = Integer.parseInt(hSpecs[0]);
			if (mCanvasHeight == 0 && hSpecs.length > 1) {
				mCanvasHeight = Integer.parseInt(hSpecs[1]);
			}
		}
		
		// text size
		specString = typedArray.getString(12);
		mSourceTextSize = processSpecString(specString);
		
		// padding for all sides
		specString = typedArray.getString(7);
		mSourcePaddingLeft = mSourcePaddingBottom = mSourcePaddingRight = mSourcePaddingTop = processSpecString(specString);
		
		// padding top
		specString = typedArray.getString(11);
		if (specString != null) { mSourcePaddingTop = processSpecString(specString); }
		
		// padding right
		specString = typedArray.getString(10);
		if (specString != null) { mSourcePaddingRight = processSpecString(specString); }
		
		// padding bottom
		specString = typedArray.getString(8);
		if (specString != null) { mSourcePaddingBottom = processSpecString(specString); }
		
		// padding left
		specString = typedArray.getString(9);
		if (specString != null) { mSourcePaddingLeft = processSpecString(specString); }
		
		// margin for all sides
		specString = typedArray.getString(2);
		mSourceMarginLeft = mSourceMarginBottom = mSourceMarginRight = mSourceMarginTop = processSpecString(specString);
				
		// margin top
		specString = typedArray.getString(6);
		if (specString != null) { mSourceMarginTop = processSpecString(specString); }
		
		// margin right
		specString = typedArray.getString(5);
		if (specString != null) { mSourceMarginRight = processSpecString(specString); }
		
		// margin bottom
		specString = typedArray.getString(3);
		if (specString != null) { mSourceMarginBottom = processSpecString(specString); }
		
		// margin left
		specString = typedArray.getString(4);
		if (specString != null) { mSourceMarginLeft = processSpecString(specString); }
		
		// divider height
		specString = typedArray.getString(0);
		mSourceDividerHeight = processSpecString(specString);
		
		// Canvas width takes precedence over canvas height. For example, a screen width of 1080
		// with a canvas of 720 gives a scale of 1.5. With no canvas, the scale stays 0, every
		// configured size stays 0 and nothing is overridden.
		if (mCanvasWidth > 0) {
			mScale = mScreenWidth / (float)mCanvasWidth;
		} else if (mCanvasHeight > 0) {
			mScale = mScreenHeight / (float)mCanvasHeight;
		}
		
		if (mSourceWidth > 0) {
			// The cast truncates: a source of 101 at scale 1.5 gives 151, not 152. Only positive
			// source values are scaled; any other value leaves the configured size at 0.
			mWidth = (int)(mSourceWidth * mScale);
		}
		if (mSourceHeight > 0) {
			mHeight = (int)(mSourceHeight * mScale);
		}
		
		if (mSourceTextSize > 0) {
			// The text size is truncated to whole pixels here.
			mTextSize = (int)(mSourceTextSize * mScale);
		}
		
		if (mSourcePaddingTop > 0) {
			mPaddingTop = (int)(mSourcePaddingTop * mScale);
		}
		if (mSourcePaddingRight > 0) {
			mPaddingRight = (int)(mSourcePaddingRight * mScale);
		}
		if (mSourcePaddingBottom > 0) {
			mPaddingBottom = (int)(mSourcePaddingBottom * mScale);
		}
		if (mSourcePaddingLeft > 0) {
			mPaddingLeft = (int)(mSourcePaddingLeft * mScale);
		}
		
		if (mSourceMarginTop > 0) {
			mMarginTop = (int)(mSourceMarginTop * mScale);
		}
		if (mSourceMarginRight > 0) {
			mMarginRight = (int)(mSourceMarginRight * mScale);
		}
		if (mSourceMarginBottom > 0) {
			mMarginBottom = (int)(mSourceMarginBottom * mScale);
		}
		if (mSourceMarginLeft > 0) {
			mMarginLeft = (int)(mSourceMarginLeft * mScale);
		}
		
		if (mSourceDividerHeight > 0) {
			mDividerHeight = (int)(mSourceDividerHeight * mScale);
		}
		
		typedArray.recycle();
	}
	/**
	 * get configured width measureSpec if we need one or keep original.
	 * @param widthMeasureSpec original width MeasureSpec from parent.
	 * @return configured width measureSpec.
	 */
    public int getWidthMeasureSpec(int widthMeasureSpec) {
    	// Keeps the parent's mode and replaces only the size. A width of 0 means none was
    	// configured, so the parent's spec passes through unchanged.
    	if (mWidth> 0) {
    		int mode = View.MeasureSpec.getMode(widthMeasureSpec);
    		widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mWidth, mode);
    	}
    	return widthMeasureSpec;
    }
    /**
     * get configured height measureSpec if we need one or keep original.
     * @param heightMeasureSpec original height MeasureSpec from parent.
     * @return configured height measureSpec.
     */
    public int getHeightMeasureSpec(int heightMeasureSpec) {
    	if (mHeight > 0) {
			int mode = View.MeasureSpec.getMode(heightMeasureSpec);
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mHeight, mode);
    	}
    	return heightMeasureSpec;
    }
    /**
     * get configured text size.
     * @return configured text size.
     */
    public float getTextSize() {
    	return mTextSize;
    }
    
    /**
     * set new source padding for the configurable view and scale it.
     * @param left left padding value. Units are pixels.
     * @param top top padding value. Units are pixels. 
     * @param right right padding value. Units are pixels. 
     * @param bottom bottom padding value. Units are pixels. 
     */
	public void setPaddings(int left, int top, int right, int bottom) {
		mSourcePaddingLeft = left;
		mSourcePaddingTop = top;
		mSourcePaddingRight = right;
		mSourcePaddingBottom = bottom;
		// These values are scaled even when zero or negative. The view itself does not change
		// until configurePadding is called.
		mPaddingLeft = (int)(left * mScale);
		mPaddingTop = (int)(top * mScale);
		mPaddingRight = (int)(right * mScale);
		mPaddingBottom = (int)(bottom * mScale);
	}
	/**
	 * configure padding for view.
	 * @param view configurable view of padding needed
	 */
    public void configurePadding(View view) {
    	view.setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }
    /**
     * configure margins for view. View's layout params must be ViewGroup.MarginLayoutParams.
     * @param view configurable view of margins needed
     */
    public void configureMargins(View view) {
    	// Throws ClassCastException unless the params are MarginLayoutParams, and needs the view
    	// to have params already. Only the params change; the parent applies them on its next
    	// layout pass.
    	ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
    	margins.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
    }
	/**
	 * set source width for the configurable view.
	 * @param width source width.
	 */
	public void setSourceWidth(int width) {
		mSourceWidth = width;
		mWidth = (int)(mSourceWidth * mScale);
	}
	/**
	 * get source width for the configurable view.
	 * @return source width.
	 */
	public int getSourceWidth() {
		return mSourceWidth;
	}
	/**
	 * get configured view width. 
	 * @return configured view width.
	 */
	public int getWidth() {
		return mWidth;
	}
	/**
	 * get scaled value of source value. 
	 * @param value source value.
	 * @return scaled values.
	 */
	public int getScaledValue(int value) {
		// Truncates toward zero: 7 at scale 1.5 gives 10.
		return (int)(value * mScale);
	}
	/**
	 * get scaled value of source value. 
	 * @param value source value.
	 * @return scaled values.
	 */
	public float getScaledValue(float value) {
		return value * mScale;
	}
	/**
	 * config source text size of the view. 
	 * @param size source text size.
	 */
	public void setSourceTextSize(float size) {
		mSourceTextSize = size;
		mTextSize = mSourceTextSize * mScale;
	}
	/**
	 * configure text size for the view.
	 * @param view configurable view of text size needed. 
	 */
	public void configureTextSize(TextView view) {
		if (mTextSize > 0) {
			// Uses the pixel unit because the value is already scaled to pixels; the default sp
			// unit would apply the display density again.
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		}
	}
	/**
	 * configure divider height for list view
	 * @param listView the list view need configuration
	 */
	public void configureDividerHeight(ListView listView) {
		// A height of 0 keeps the divider height the ListView already has.
		if (mDividerHeight > 0) {
			listView.setDividerHeight(mDividerHeight);
		}
	}
    /**
     * process the spec string from xml attributes.
     * the string should be a plain value, or a string like "value/w&lt;canvas_width&gt;"
     * or "value/h&lt;canvas_height&gt;"; the canvas size is only taken if not set yet.
     * @param specString the attribute string, may be null.
     * @return the source value, or 0 if the string is null.
     */
	private int processSpecString(String specString) {
		// For example, "24/w720" returns 24 and sets the canvas width to 720 if none is set yet. A
		// postfix other than 'w' or 'h' is ignored. The part after "/" must not be empty, or
		// charAt throws.
		int value = 0;
		if (null != specString) {
			String[] field = specString.split("/");
			if (field.length > 1) {
				char postfix = field[1].charAt(0); 
				if ('w' == postfix && mCanvasWidth == 0) {
					mCanvasWidth = Integer.parseInt(field[1].substring(1));
				} else if ('h' == postfix && mCanvasHeight == 0) {
					mCanvasHeight = Integer.parseInt(field[1].substring(1));
				}
			}
			value = Integer.parseInt(field[0]);
		}
		return value;
	}
}
