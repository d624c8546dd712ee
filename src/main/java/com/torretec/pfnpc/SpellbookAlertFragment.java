/*
 * Shows a two-button alert whose positive button opens a store listing and whose negative button
 * opens a URL supplied when the fragment is built. newInstance stores that URL in the arguments
 * bundle, which the fragment keeps across recreation, and onCreateDialog reads it back into the
 * negative button's listener.
 */
package com.torretec.pfnpc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

public class SpellbookAlertFragment extends DialogFragment {
    /**
     * Use this factory rather than the constructor, since onCreateDialog reads the url from
     * arguments that are set only here.
     */
    public static SpellbookAlertFragment newInstance(String weburl) {
    	SpellbookAlertFragment frag = new SpellbookAlertFragment();
        Bundle args = new Bundle();
        args.putString("url", weburl);
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Final so the anonymous listener below can capture it.
    	final String url = getArguments().getString("url");
    	
        return new AlertDialog.Builder(getActivity())
            .setIcon(R.drawable.spellbook)
            .setTitle(R.string.spellalert_title)
            .setMessage(R.string.spellalert_text)
            .setPositiveButton(R.string.spellalert_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	doPositiveClick();
                    }
                }
            )
            .setNegativeButton(R.string.spellalert_web,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	doNegativeClick(url);
                    }
                }
            )
            .create();
    }
    
    public void doPositiveClick() {
        Log.i(Const.TAG, "Positive click!");
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, 
        		Uri.parse("http://market.android.com/details?id=com.torretec.spellbookpf"));
        startActivity(marketIntent);
    }

    public void doNegativeClick(String url) {
        Log.i(Const.TAG, "Negative click!");
       
        // Opens whatever app handles viewing the parsed URI, such as a browser for a web address.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(viewIntent);
    }
}
