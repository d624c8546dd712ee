/*
 * A three-panel container that splits its area into two columns. Children 0 and 1 stack in the
 * left column, and child 2 fills the right column's full height. onMeasure and onLayout work out
 * the same panel sizes from the same margin and spacing. Any child past index 2 is measured but
 * never placed.
 */
package com.torretec.pfnpc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.altalin.logutil.LogUtil;
import com.torretec.pfnpc.R;

public class ThreePanelLayout extends ViewGroup {

    //---------------------------//
    // Variables

    private static final LogUtil log = new LogUtil(ThreePanelLayout.class.getSimpleName());

    /**
     * Pixels per dp, used only to turn the 8 dp outer margin into pixels.
     */
    private float density;
    private int margin;
    private int spacing;

    public ThreePanelLayout(Context context, AttributeSet attrs) { super(context, attrs); _setup(); }
    public ThreePanelLayout(Context context) { super(context); _setup(); }

    //---------------------------//
    // Initialization

    private void _setup(){

        log.d("setup");

        density = getResources().getDisplayMetrics().density;
        // For example, density 2 gives a 16 px margin.
        margin = (int)(8 * density);
        spacing = (int) getResources().getDimension(R.dimen.spacing);

    }

    //---------------------------//
    // Functions

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {


        // Takes the spec sizes as its own size, whatever the spec mode is.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        log.d("onMeasure " + w + "," + h);

        // Example: w=1000, h=600, margin=16, spacing=20. Then small=(600-32-20)/2=274, large=568
        // and panelWidth=(1000-32-20)/2=474. Integer division drops an odd pixel at the bottom or
        // right.
        final int smallPanelHeight = (h - (margin * 2) - spacing) / 2;
        final int largePanelHeight = (h - (margin * 2));
        final int panelWidth = (w - (margin *2) - spacing) / 2;

        log.d("onMeasure panelWidth=" + panelWidth);

        int count = getChildCount();
        // Declared outside the loop, so a child past index 2 is measured with the last height spec
        // set, which is the large one.
        int panelHeightSpec = 0;

        for(int i = 0; i < count; i++){

            View child = getChildAt(i);

            switch(i){

                case 0:
                case 1:
                    // window 0,1 are shrunk down to 1/2 height w/ 8dp margins and half the spacing between them
                    panelHeightSpec = MeasureSpec.makeMeasureSpec(smallPanelHeight, MeasureSpec.EXACTLY);
                    break;
                case 2:
                    // window 2 is shrunk down to its height w/ 8dp margins
                    panelHeightSpec = MeasureSpec.makeMeasureSpec(largePanelHeight, MeasureSpec.EXACTLY);
                    break;

            }

            // every window is half the width - margins - spacing between them
            int panelWidthSpec = MeasureSpec.makeMeasureSpec(panelWidth, MeasureSpec.EXACTLY);

            measureChild(child, panelWidthSpec, panelHeightSpec);

        }

        this.setMeasuredDimension(w, h);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        log.d("onLayout " + l + "," + t + "," +r + "," + b);

        int h = (b - t);
        int w = (r - l);

        // Sizes are worked out again from the final bounds, in case they differ from the measured
        // size.
        final int smallPanelHeight = (h - (margin * 2) - spacing) / 2;
        final int largePanelHeight = (h - (margin * 2));
        final int panelWidth = (w - (margin *2) - spacing) / 2;

        log.d("onLayout panelWidth=" + panelWidth);

        int count = getChildCount();

        for(int i = 0; i < count; i++){

            View child = getChildAt(i);

            switch(i){

                case 0:
                    // window 0 is half width, top half height
                    child.layout(margin,margin, margin + panelWidth, margin + smallPanelHeight);
                    break;
                case 1:
                    // window 1 is half width, bottom half height
                    child.layout(margin, margin + smallPanelHeight + spacing, margin + panelWidth, margin + (smallPanelHeight * 2) + spacing);
                    break;
                case 2:
                    // window 2 is half width full height
                    child.layout(margin + panelWidth + spacing, margin, margin + (panelWidth * 2) + spacing, margin + largePanelHeight);
                    break;

            }

        }

    }

}
