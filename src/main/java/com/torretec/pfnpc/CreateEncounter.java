/*
 * Runs one screen for adding, renaming or deleting an encounter row, and picks its mode from
 * whether the launching intent carries an encounter id. With no id, only Create and Cancel show,
 * and Create inserts the typed title. With an id, the title is preloaded and Edit or Delete act on
 * that row. The DbAdapter opened in onCreate stays open for the listeners and is closed in
 * onDestroy, and every button path ends by setting a result and finishing so the caller can
 * refresh.
 */
package com.torretec.pfnpc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CreateEncounter extends Activity {
	private EditText title;
	/**
	 * Row id of the encounter being edited; it stays 0 in create mode, where the listeners that
	 * read it are hidden.
	 */
	private int id;
	DbAdapter mDbHelper;
	private Cursor mEncounterCursor;
	    
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.manage_encounter);
	 
	    mDbHelper = new DbAdapter(this);
	    mDbHelper.open();
	    
	    title = (EditText) findViewById(R.id.editTextTitle);
	    
	    Button cancelButton = (Button) findViewById(R.id.cancel);
	    cancelButton.setOnClickListener(cancelListener);
	    
	    Button create = (Button) findViewById(R.id.create);
		create.setOnClickListener(createListener);
	    
		Button edit = (Button) findViewById(R.id.edit);
		edit.setOnClickListener(editListener);
		
		Button delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(deleteListener);
	    
		Bundle bundle = getIntent().getExtras();
		if((bundle == null) || (!bundle.containsKey("com.torretec.pfnpc.id"))) {
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.GONE);
		} else {
			id = bundle.getInt("com.torretec.pfnpc.id");
			Log.d(Const.TAG, "Received Encounter: " + id);
			
			// Get the encounter we selected
			mEncounterCursor = mDbHelper.fetchEncounter(id);
			
			// fetchEncounter has already moved the cursor to its first row, so it is read directly
			// and closed at once because only the title is needed.
			title.setText(mEncounterCursor.getString(
					mEncounterCursor.getColumnIndex(DbAdapter.KEY_NAME)));
			mEncounterCursor.close();
			
			create.setVisibility(View.GONE);
			TextView greeting = (TextView) findViewById(R.id.greeting);
			greeting.setText(R.string.editEncounter);
		}
		
	}
	
	@Override
	public void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}
	 
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// RESULT_CANCELED lets the calling list skip reloading its cursor.
			setResult(RESULT_CANCELED, null);
			finish();
		}
	};
	 
	private View.OnClickListener createListener = new View.OnClickListener() {
		 public void onClick(View v) {
			 String titleText = title.getText().toString();
			 mDbHelper.addEncounter(titleText);
			 setResult(RESULT_OK, null);
			 finish();
		 }
	};
	 
	private View.OnClickListener editListener = new View.OnClickListener() {
		public void onClick(View v) {
			String titleText = title.getText().toString();
			mDbHelper.updateEncounter(titleText, id);
			setResult(RESULT_OK, null);
			finish();
		}
	};
	 
	private View.OnClickListener deleteListener = new View.OnClickListener() {
		public void onClick(View v) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(CreateEncounter.this);
			builder.setMessage("Delete Encounter? This action can not be undone.")
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                // The dialog's own id parameter shadows the field, so the encounter id
			                // is reached through CreateEncounter.this.
			                mDbHelper.deleteEncounter(CreateEncounter.this.id);
					        setResult(RESULT_OK, null);
							finish();
			           }
			       })
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			builder.show();
		}
	};
	    
}
