/*
 * Shows one NPC: its name and CR as text, and a stat-block page loaded from the app's assets into
 * a WebView. The NPC id comes first from fragment arguments, then from saved state, then from the
 * activity's intent extras, and later from NpcSelectedEvent through loadNpc; each path ends in
 * fillData. Links in the page are intercepted: spell links become a spellbook URI and other links
 * a web address. The result is launched as a view intent, or offered in a dialog when nothing can
 * handle it. Layouts without title views put the name in the action bar instead.
 */
package com.torretec.pfnpc.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.altalin.logutil.LogUtil;
import com.torretec.pfnpc.Const;
import com.torretec.pfnpc.DbAdapter;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.SpellbookAlertFragment;
import com.torretec.pfnpc.activities.MainActivity;
import com.torretec.pfnpc.events.NpcSelectedEvent;
import com.torretec.pfnpc.events.PanelClosedEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NpcViewFragment extends SherlockFragment {
	
	private static final LogUtil log = new LogUtil(NpcViewFragment.class.getSimpleName());
	
	/**
	 * -1 means no NPC is chosen; onActivityCreated calls fillData only for another value.
	 */
	public long 	NPCID = -1;
	private DbAdapter mDbHelper;
	private String 	NPC;
	private String	crtext;
	private TextView titleView;
	private TextView crView;
	private WebView webView;
	private View splashView;
	
	public static String ARGUMENT_POP_ON_SAVE = "POPS";
	
	public static NpcViewFragment getInstance(long npc) {
		NpcViewFragment fragment = new NpcViewFragment();
		Bundle args = new Bundle();
		args.putLong("npc", npc);
		fragment.setArguments(args);
		return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if ((getArguments() != null) && getArguments().containsKey("npc")) {
    			NPCID = getArguments().getLong("npc");
    	}
    }
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.npcview, container, false);
		webView = (WebView) v.findViewById(R.id.npcView);
		titleView = (TextView) v.findViewById(R.id.title);
		crView = (TextView) v.findViewById(R.id.cr);
		splashView = v.findViewById(R.id.cleric);
		return v;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
        super.onActivityCreated(savedInstanceState);
        
        mDbHelper = new DbAdapter(getActivity());
        mDbHelper.open();
        
        if (savedInstanceState != null) {
			// Runs after onCreate, so a saved id replaces the argument; a saved -1 falls through
			// to the intent extras.
			NPCID = savedInstanceState.getLong("npc");	
			log.d("npc restored=" + NPCID);
        }
        if (NPCID != -1) {
        	fillData();
        } else {
    		Intent intent = getActivity().getIntent();
    		Bundle extras = intent.getExtras();
    		if (extras != null && extras.containsKey("com.torretec.pfnpc.NpcId")) {
    			NPCID = extras.getLong("com.torretec.pfnpc.NpcId");
    			if (Const.DEBUG) Log.d(Const.TAG, "NpcViewFragment received id " + NPCID);
    			fillData();
    		}
        }

    }

    @Override
    public void onResume() {
    	super.onResume();
    	EventBus.getDefault().register(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putLong("npc", NPCID);	
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// A fragment destroyed while detached never reached onActivityCreated to open it.
    	if (mDbHelper != null) mDbHelper.close();
    }
    
    WebViewClient webClient = new WebViewClient() {
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)  {

        	Log.i(Const.TAG, "managing url " + url);
        	// Web fallback: the file scheme is swapped for the online rules prefix, so a spell
        	// link keeps its path under that site.
        	String weburl = url.replace("file://", "http://paizo.com/pathfinderRPG/prd");
        	
        		if (url.indexOf("/spells/") > 0) {
            		String newurl = url.replace("file:///spells", "com.torretec.spellbookpf:/");
	    			Log.d(Const.TAG, "url: " + newurl);
	    			// The spell name is the anchor after ".html#". For example, "bull-s-strength"
	    			// becomes "bull's strength", and "cure-light-wounds-mass" becomes "cure light
	    			// wounds mass", then ", mass" through the table below.
	    			String spell = newurl.substring(newurl.indexOf(".html#") + 6, newurl.length());
	    			Log.i(Const.TAG, "spell " + spell);
	    			spell = spell.replace("-s-", "'s ").replace("-", " ");
	    			String[][] substitutions = {
	    					{"heroes feast", "heroes' feast"},
	    					{"remove blindness deafness", "remove blindness++deafness"},
	    					{" greater", ", greater"},
	    					{" mass", ", mass"},
	    			};
	    			for (String[] sub: substitutions) {
	    				spell = spell.replace(sub[0], sub[1]);
	    			}
	    			newurl = "com.torretec.spellbookpf://" + spell;
	    			
	    			// this spell is opened as a web page instead
	    			if (newurl.indexOf("blindness deafness") > -1)
	    				newurl = weburl;
	    			
	    			Log.d(Const.TAG, "url: " + newurl);
	    			url = newurl;
	    			
	    		} else {
	    			url = weburl;
	    		}
        	
        	
	    	Log.d(Const.TAG, "clicked url: " + url);
	    	
	    	final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	
	    	// Asks the package manager whether any activity handles the intent before starting it,
	    	// so a missing handler shows the dialog instead of a launch.
	    	List<ResolveInfo> list = view.getContext().getPackageManager().queryIntentActivities(viewIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    	if (list.size() > 0) {
	    		view.getContext().startActivity(viewIntent);
	    	} else {
		    	showDialog(weburl);
	    	}
	    	
	    	// Returning true stops the WebView from loading the link itself, whichever branch was
	    	// taken.
	    	return true;
        }

    };
    
    public void onEvent(NpcSelectedEvent event) {
    	loadNpc(event.npc);
    }
    
    public void onEvent(PanelClosedEvent event) {
    	// Only in action-bar mode and once an NPC is loaded, the title is applied again after the
    	// list pane closes.
    	if (titleView == null && NPC != null)
    		((MainActivity) getActivity()).setActionBarTitle(NPC, crtext);
    }
    
    void showDialog(String weburl) {
        // Create an instance of the dialog fragment and show it
        DialogFragment newFragment = SpellbookAlertFragment.newInstance(weburl);
        newFragment.show(getFragmentManager(), "dialog");
    }

    private void fillData() {
    	
    	// The long id is narrowed to int for the database calls.
    	NPC = mDbHelper.getNpcName((int) NPCID);
        // Strips everything but ASCII letters and digits to form the asset name, so "Cult Leader"
        // loads "CultLeader.html".
        String refTitle = NPC.replaceAll("[^a-zA-Z0-9]", "");
        
        double CR = mDbHelper.getNpcCr((int) NPCID);
        // The cast truncates, so 0.5 first gives "CR 0" and is replaced below. Exact matches on
        // 0.3 and 0.5 pick the fraction labels, and 2.0 stays "CR 2".
        crtext = String.format("CR %d", (int) CR);
        if (CR == 0.3)
        	crtext = "CR 1/3";
        else if (CR == 0.5)
        	crtext = "CR 1/2";
        if (titleView != null) {
	        titleView.setText(NPC);
	        crView.setText(crtext);
        } else {
        	((MainActivity) getActivity()).setActionBarTitle(NPC, crtext);
        }
        
        webView.loadUrl("file:///android_asset/" + refTitle + ".html");
        webView.setWebViewClient(webClient);
        
        // The splash view is hidden once an NPC is shown and is never made visible again here.
        splashView.setVisibility(View.GONE);
    }

	public void loadNpc(long id) {
		NPCID = id;
    	// Before the fragment is added, only the id is stored; onActivityCreated then loads it
    	// unless saved state replaces it.
    	if (isAdded()) fillData();
	}

}
