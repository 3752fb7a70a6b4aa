package com.mivorio.dev712252.app757005;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {

	public ExtendedWebView(Context context) {
		super(context);
	}
	
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Checks whether the content can still scroll horizontally in the given direction.
	 * @param direction positive for rightwards, negative for leftwards
	 * @return true if scrolling in that direction is possible
	 */
    public final boolean canScrollHorizontallyInDirection(int direction) {
    	boolean result = false;

    	int scrollX   = computeHorizontalScrollOffset();
    	int scrollEnd = computeHorizontalScrollRange() - computeHorizontalScrollExtent();

    	// An end of 0 means the content fits the viewport, so neither direction can scroll.
    	if(scrollEnd != 0) {
    		// Direction 0 is treated as rightwards. Rightwards stops one pixel short: with range
    		// 1000 and extent 400 the end is 600, so offset 599 already gives false.
    		if(direction < 0) {
    			// going leftwards
    			result = (scrollX > 0);
    		} else {
    			// rightwards
    			result = (scrollX < --scrollEnd);
    		}
    	}
    	return result;
    }
}
