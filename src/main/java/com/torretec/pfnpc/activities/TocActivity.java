/*
 * Shows the table-of-contents menu of text buttons that start the CR list, the locations screen,
 * the encounter list, the about screen and a store search. Every button also gets this activity as
 * its touch listener.
 * Pressing one button sends the others flying away from it while they fade out, and releasing
 * fades them back in from whatever opacity they had reached. The screen size captured in onCreate
 * scales how far the buttons fly. The touch handler always returns false, so the click listeners
 * still fire.
 */
package com.torretec.pfnpc.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torretec.pfnpc.Const;
import com.torretec.pfnpc.EncounterPicker;
import com.torretec.pfnpc.R;

import java.util.ArrayList;
import java.util.List;

public class TocActivity extends SherlockFragmentActivity implements View.OnTouchListener{

    /**
     * Only buttons in this list take part in the touch animation. The list is filled in onCreate
     * before any touch can arrive.
     */
    private ArrayList<TextView> Buttons;
    
    
    /**
     * Width and height of the default display in pixels, read once in onCreate and used as the
     * flight distance along each axis.
     */
    private int[] window_size;
    
    private View.OnClickListener NpcCrListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myIntent = new Intent(TocActivity.this, NpcCrActivity.class);
            TocActivity.this.startActivity(myIntent);
        }
    };
    
    private View.OnClickListener NpcSettingListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myIntent = new Intent(TocActivity.this, NpcLocationsActivity.class);
            TocActivity.this.startActivity(myIntent);
        }
    };
    private View.OnClickListener EncounterListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            Intent myIntent = new Intent(TocActivity.this, EncounterPicker.class);
            TocActivity.this.startActivity(myIntent);
        }
        
    };
    private View.OnClickListener AboutListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent myIntent = new Intent(TocActivity.this, AboutActivity.class);
            TocActivity.this.startActivity(myIntent);
        }
    };
    private View.OnClickListener MarketListener = new View.OnClickListener() {
        public void onClick(View v) {
        	// The market scheme asks the installed store app to run a publisher search; with no
        	// store app the tap does nothing.
        	Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://search?q=pub:\"Sample Studio\""));
        	try {
        		TocActivity.this.startActivity(marketIntent);
        	} catch (ActivityNotFoundException e) {
        	}
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toc);

        TextView btn;
        Buttons = new ArrayList<TextView>();

        Display display = getWindowManager().getDefaultDisplay();
        window_size = new int[]{display.getWidth(), display.getHeight()};
        
        btn = (TextView)findViewById(R.id.npcbycr);
        btn.setOnClickListener(NpcCrListener);
        Buttons.add(btn);
        btn = (TextView)findViewById(R.id.npcbysetting);
        btn.setOnClickListener(NpcSettingListener);
        Buttons.add(btn);
        btn = (TextView)findViewById(R.id.encounters);
        btn.setOnClickListener(EncounterListener);
        Buttons.add(btn);
        btn = (TextView)findViewById(R.id.about);
        btn.setOnClickListener(AboutListener);
        Buttons.add(btn);
        
        btn = (TextView)findViewById(R.id.market);
        btn.setOnClickListener(MarketListener);
        Buttons.add(btn);
        // The touch listener is set only after all buttons are collected, so every onTouch loop
        // sees the full list.
        for(TextView button: Buttons)
        	button.setOnTouchListener(this);
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN ){
			Log.d(Const.TAG, "Action_Down on view " + v.getId());
			int [] location = new int[2];
        	// The pressed button's screen position is the point the other buttons move away from.
        	v.getLocationOnScreen(location);
			for(TextView button: Buttons){
				if(button.getId() != v.getId()){
					animateAway(button, location, window_size);
				}
			}

        	
        	// Returning false leaves the event unconsumed, so the view still handles the press and
        	// later performs its click.
        	return false;
		} else if (event.getAction() == MotionEvent.ACTION_UP ){
			for(TextView button: Buttons){
				if(button.getId() != v.getId()){
					// fade the other buttons back in from their current alpha
					AnimationSet a = (AnimationSet)button.getAnimation();
					List<Animation> anims = a.getAnimations();
					Transformation outTransformation = new Transformation();
					// Sampling the fade-out at the current time gives its present opacity, so the
					// fade-in starts from there instead of snapping to fully transparent or
					// opaque.
					anims.get(1).getTransformation(AnimationUtils.currentAnimationTimeMillis(), outTransformation);
					AlphaAnimation alpha = new AlphaAnimation(outTransformation.getAlpha(), 1);
					alpha.setDuration(500);
					button.startAnimation(alpha);
				}
			}
		}
		return false;
	}
	
	private void animateAway(View v, int [] from, int[] dist){
		int duration = 500;

		int [] location = new int[2];
    	v.getLocationOnScreen(location);
    	// The offset points from the pressed button to this one, so after normalizing it is a unit
    	// direction away from the press.
    	float [] offset = {(location[0] - from[0]), (location[1] - from[1])}; 
		offset = normalize(offset);

	    // The unit direction is scaled per axis by the screen size. For example, a button straight
	    // below the press gets direction (0, 1), and on a 480x800 display it moves 800 px down,
	    // enough to leave the screen.
	    TranslateAnimation translate=new TranslateAnimation( 0,
	    		offset[0]*dist[0], 0, offset[1]*dist[1]);
	    translate.setDuration(duration);
	    translate.setFillAfter(true);
	    translate.setInterpolator(new AccelerateInterpolator());
	    AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
	    fade.setDuration(duration);

	    // fillAfter on the set keeps the buttons at their final offset and fully faded once the
	    // 500 ms run ends, until a new animation replaces it.
	    AnimationSet anim = new AnimationSet(true);
	    anim.addAnimation(translate);
	    anim.addAnimation(fade);
	    anim.setFillAfter(true);
	    v.startAnimation(anim);
    }
    
    /**
     * Divides each component by the Euclidean length; for example, (3, 4) has length 5 and becomes
     * (0.6, 0.8).
     */
    protected float[] normalize(float[] vector) {
    	   double length = Math.sqrt(Math.pow(vector[0],2)+Math.pow(vector[1],2));
    	   return (new float[] {(float) (vector[0]/length),(float)( vector[1]/length)});
	}
}
