/*
 * A collapsible header-and-text row. It inflates its layout into itself, then shows or hides the
 * dialogue text from a single expanded flag. It rotates the expand icon only when toggled by
 * toggleExpanded.
 */
package com.torretec.pfnpc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretec.pfnpc.R;

/**
 * The two constructors run the same inflate and animation setup. The programmatic one also fills
 * in the text and the starting expanded state.
 */
public class AboutView extends RelativeLayout {

    private TextView mTitle;
    private TextView mDialogue;
    /**
     * Mirrors the dialogue's visibility: true means VISIBLE and false means GONE. Every setter
     * keeps the two in step.
     */
    private boolean expanded;

    // expand/collapse button
    ImageView mExpand;
    /**
     * Rotates the icon 0 to 90 degrees about its own centre over 300 ms. setFillAfter keeps the
     * icon at its end angle after the animation finishes.
     */
    Animation expandAnimation;
    /**
     * Ends at 0 degrees with fill-after, so the icon comes back to its resting angle after a
     * collapse.
     */
    Animation collapseAnimation;

    //---------------------------//
    // Constructor
    public AboutView(Context context, String title, String dialogue, boolean expanded) {
        super(context);

        // inflate layout
        View.inflate(context, R.layout.about_view, this);

        // find and set up title label and dialogue label
        mTitle = findViewById(R.id.title);
        mTitle.setText(title);
        mDialogue = findViewById(R.id.content);
        mDialogue.setText(dialogue);
        // GONE rather than INVISIBLE, so a collapsed row takes no space in its parent.
        mDialogue.setVisibility(expanded ? VISIBLE : GONE);
        this.expanded = expanded;

        // set up animation icon
        this.expandAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.expandAnimation.setDuration(300);
        this.expandAnimation.setFillAfter(true);
        this.collapseAnimation = new RotateAnimation(450, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.collapseAnimation.setDuration(300);
        this.collapseAnimation.setFillAfter(true);
        mExpand = findViewById(R.id.expand);

    }

    // layout inflater constructor
    public AboutView(Context context, AttributeSet attrs) {
        // When inflated from XML, expanded starts false whatever the layout's own visibility for
        // the content view is.
        super(context, attrs);

        // inflate layout
        View.inflate(context, R.layout.about_view, this);

        // find and set up title label and dialogue label
        mTitle = findViewById(R.id.title);
        mDialogue = findViewById(R.id.content);

        // set up animation icon
        this.expandAnimation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.expandAnimation.setDuration(300);
        this.expandAnimation.setFillAfter(true);
        this.collapseAnimation = new RotateAnimation(450, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.collapseAnimation.setDuration(300);
        this.collapseAnimation.setFillAfter(true);
        mExpand = findViewById(R.id.expand);

    }

    //---------------------------//
    // Setters

    public void setTitle(String title){
        mTitle.setText(title);
    }

    public void setDialogue(String words){
        mDialogue.setText(words);
    }

    /**
     * Changes only the text visibility. The icon keeps whatever angle its last animation left it
     * at.
     */
    public void setExpanded(boolean expanded){
        this.expanded = expanded;
        mDialogue.setVisibility(expanded ? VISIBLE : GONE);
    }

    public void toggleExpanded(){
        expanded = !expanded;
        // Reuses setExpanded so the flag and the visibility change together, then picks the
        // animation from the new state.
        setExpanded(expanded);

        // toggle arrow direction
        if(expanded){
            mExpand.startAnimation(expandAnimation);
        } else {
            mExpand.startAnimation(collapseAnimation);
        }


    }
}
