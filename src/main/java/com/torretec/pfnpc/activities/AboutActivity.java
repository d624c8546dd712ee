/*
 * Builds the About screen from three collapsible AboutView sections, each filled with a title and
 * body string resource and opened or closed by a tap on the section itself. Only the description
 * starts expanded, and the action bar home button returns to the table of contents.
 */
package com.torretec.pfnpc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.widgets.AboutView;

public class AboutActivity extends SherlockFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        // setupAboutView collapses every section it builds, so the description is expanded
        // afterwards through the returned view to override that default.
        setupAboutView(R.id.description, R.string.aboutTextTitle, R.string.aboutText).setExpanded(true);
        setupAboutView(R.id.versions, R.string.aboutVersionsTitle, R.string.aboutVersions );
        setupAboutView(R.id.license, R.string.aboutLicenseTitle, R.string.aboutLicense );
		getSupportActionBar().setSubtitle(R.string.aboutBlurb);
        
    }
    
    /**
     * The first id locates the AboutView in the inflated layout, and the second and third are
     * string resources for its title and body. The view is returned so callers can adjust it
     * further.
     */
    private AboutView setupAboutView(int viewId, int titleId, int textId){
    	AboutView about = (AboutView) findViewById(viewId);
    	about.setTitle(getString(titleId));
    	about.setDialogue(getString(textId));
    	about.setExpanded(false);
    	// The listener captures this same view, so a tap anywhere on the section toggles only that
    	// section.
    	about.setOnClickListener(getAboutListener(about));
    	return about;
    }
    
    View.OnClickListener getClickListener(final TextView targetView){
    	return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switchVisibility(targetView);
			}			
    	};
    }
    
    View.OnClickListener getAboutListener(final AboutView targetView){
    	return new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				targetView.toggleExpanded();
			}

    	};
    }
    
    protected void switchVisibility(TextView v){
    	if (v.getVisibility() == View.GONE)
    		v.setVisibility(View.VISIBLE);
    	else
    		v.setVisibility(View.GONE);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            Intent intent = new Intent(this, TocActivity.class);
            // CLEAR_TOP finishes any activities stacked above an existing table-of-contents
            // instance instead of pushing another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
}
