package com.torretec.pfnpc;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torretec.pfnpc.fragments.NpcViewFragment;

/**
 * Shows one NPC; NpcViewFragment reads the id from the "com.torretec.pfnpc.NpcId" extra.
 */
public class NpcView extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new NpcViewFragment()).commit();
		}
	}
}
