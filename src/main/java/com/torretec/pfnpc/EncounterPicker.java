/*
 * Activity whose whole content is the encounter list fragment, added only once.
 */
package com.torretec.pfnpc;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torretec.pfnpc.fragments.EncounterListFragment;

/**
 * Shows the encounter list.
 */
public class EncounterPicker extends SherlockFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skipped on recreation, when the fragment manager restores the existing list instead.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new EncounterListFragment()).commit();
		}
	}
}
