/*
 * Shows stored text snippets from a QuickListDB cursor in a list and lets the user add, edit and
 * delete them. The options menu's add item reveals a text field and button, and a row's context
 * menu offers edit or delete. addNewItem and editItem set the shared editAction (and rowID for an
 * edit), and doProcess later reads them to insert or update the row before requerying the cursor
 * and hiding the field again. The typed text and editAction survive in the activity's preferences
 * across onPause and onCreate, while the selected list position goes through the instance-state
 * bundle.
 */
package com.gallalix.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.gallalix.common.TexterNotification;
import com.gallalix.data.QuickListDB;
import com.gallalix.data.TexterDB;

import java.util.ArrayList;

public class QuickList extends Activity {

	private static final int ACTION_NEW = 1;
	private static final int ACTION_EDIT = 2;
	private static final String ACTION_KEY = "STATE_KEY";
	private static final String TEXT_ENTRY_KEY = "TEXT_ENTRY_KEY";
	private static final String SELECTED_INDEX_KEY = "SELECTED_INDEX_KEY";
	/**
	 * Holds ACTION_NEW, ACTION_EDIT or 0 for no pending action; doProcess chooses between insert
	 * and update from it.
	 */
	private int editAction;

	static final private int ADD_NEW_TEXT = Menu.FIRST;
	static final private int REMOVE_TEXT = Menu.FIRST + 1;
	static final private int EDIT_TEXT = Menu.FIRST + 2;

	/**
	 * True while the edit field and button are shown; onPrepareOptionsMenu then turns the remove
	 * item into a cancel item.
	 */
	private boolean editVisible = false;
	private ListView myListView;
	private EditText myEditText;
	ImageButton addButton;
	private ArrayList<String> listItems;
	private QuickListAdapter listAdapter;
	QuickListDB dbAdapter;
	Cursor textCursor;
	/**
	 * The _id of the row being edited, set by editItem and reset to -1 by cancelAdd.
	 */
	private int rowID;

	 /**
     * Called with the activity is first created.
     */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features have to be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quick_text_list);

		myListView = (ListView) findViewById(R.id.quickListView);
		myEditText = (EditText) findViewById(R.id.quickEditText);
		addButton = (ImageButton) findViewById(R.id.quickAdd);
		listItems = new ArrayList<String>();

		addButton.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {
				doProcess();
			}
		});

		myEditText.setOnKeyListener(new View.OnKeyListener() {
			// Only a key-down on the D-pad centre saves the text; returning false for other keys
			// lets the field handle its normal typing.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the center button
				if ( (event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					// Process button click
					doProcess();
					return true;
				}
				return false;
			}
		});

		registerForContextMenu(myListView);

		// Runs after myEditText is looked up, because it writes the saved text into that field.
		restoreUIState();
		dbAdapter = new QuickListDB(TexterDB.getDB());
		textCursor = dbAdapter.getAllTextItemsCursor();
		// The activity takes over the cursor's lifecycle, so it is deactivated and requeried along
		// with the activity.
		startManagingCursor(textCursor);
		listAdapter = new QuickListAdapter(this, textCursor);
		myListView.setAdapter(listAdapter);
	}

	private void doProcess() {
		String newItem = null;
		// With editAction 0 neither branch runs, but the toast, reset and requery below still
		// happen.
		switch (editAction) {
			case ACTION_NEW :
				// Construct a new item
				newItem = myEditText.getText().toString();
				dbAdapter.insertText(newItem);
				break;
			case ACTION_EDIT :
				newItem = myEditText.getText().toString();
				dbAdapter.updateText(rowID, newItem);
				break;
		}
		TexterNotification.showToast(this, "Updated successfully");
		// Clears the pending action so a later save does not repeat the insert or update.
		editAction = 0;
		// Reset the text entry field
		myEditText.setText("");
		// Requerying the adapter's cursor reloads the rows, so the list shows the new or changed
		// text.
		listAdapter.getCursor().requery();
		cancelAdd();
	}
	
	/**
	 * Requeries the cursor and rebuilds listItems in reverse cursor order, since each text is
	 * inserted at index 0; rows A, B, C give the list C, B, A.
	 */
	private void updateArray() {
		textCursor.requery();
		listItems.clear();
		if (textCursor.moveToFirst()){
			do {
				listItems.add(0, textCursor.getString(textCursor.getColumnIndex("library_text")));
			} while (textCursor.moveToNext());
		} 
		listAdapter.notifyDataSetChanged();
	}

	private void restoreUIState() {
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		String text = settings.getString(TEXT_ENTRY_KEY, "");
		editAction = settings.getInt(ACTION_KEY, 0);
		myEditText.setText(text);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		outState.putInt(SELECTED_INDEX_KEY, myListView.getSelectedItemPosition());

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Defaults to -1 when the bundle is null or has no saved position.
		int pos = -1;
		if ((savedInstanceState != null) &&
				savedInstanceState.containsKey(SELECTED_INDEX_KEY)) {
			pos = savedInstanceState.getInt(SELECTED_INDEX_KEY, -1);
		}

		myListView.setSelection(pos);
	}

	protected void onPause() {
		super.onPause();

		// Persist the entered text and the current edit action
		// in the activity's preferences.
		SharedPreferences uiState = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor editor = uiState.edit();
		editor.putString(TEXT_ENTRY_KEY, myEditText.getText().toString());
		editor.putInt(ACTION_KEY, editAction);

		// commit writes synchronously, so the values are on disk before the activity may be
		// stopped; restoreUIState reads them back on the next onCreate.
		editor.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem itemAdd = menu.add(0, ADD_NEW_TEXT, Menu.NONE, R.string.add_new);
		MenuItem itemRem = menu.add(0, REMOVE_TEXT, Menu.NONE, R.string.delete);

		// Numeric shortcut first, then alphabetic: 0 or a adds, 1 or r removes.
		itemAdd.setShortcut('0', 'a');
		itemRem.setShortcut('1', 'r');

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		int idx = myListView.getSelectedItemPosition();
		String removeTitle = getString(editVisible ?
				R.string.cancel : R.string.delete);

		MenuItem removeItem = menu.findItem(REMOVE_TEXT);
		removeItem.setTitle(removeTitle);
		// Shown while editing (as cancel) or when a row is selected; with no selection idx is -1
		// and not editing, so the item is hidden.
		removeItem.setVisible(editVisible || idx > -1);

		return true;
	}
	
	@Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
		super.onCreateContextMenu(menu, v, menuInfo); 
		menu.setHeaderTitle(R.string.select_link_title);  

		menu.add(0, EDIT_TEXT, 0, R.string.edit);  
		menu.add(0, REMOVE_TEXT, 0, R.string.delete);  
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean result = true;
		// With a cursor-backed adapter the selected item id is the row's _id, which removeItem
		// uses as the database key.
		int index = (int) myListView.getSelectedItemId();
		
		switch (item.getItemId()) {
			case (ADD_NEW_TEXT): {
				addNewItem();
				break;
			}
			case(REMOVE_TEXT): {
				// While editing, the remove item acts as cancel and hides the field instead of
				// deleting.
				if (editVisible)
					cancelAdd();
				else removeItem(index);
				break;
			}
			default: {
				result = false;
			}
		}

		return result;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		boolean result = true;
		// Move the cursor to the row the context menu was opened for
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null) {
			// Moves the adapter's cursor to the long-pressed row so the _id and text read next
			// belong to that row.
			listAdapter.getCursor().moveToPosition(info.position);
		}
		int index = listAdapter.getCursor().getInt(listAdapter.getCursor().getColumnIndex("_id"));
		String text = listAdapter.getCursor().getString(listAdapter.getCursor().getColumnIndex("library_text"));
		switch (item.getItemId()) {
			case(REMOVE_TEXT): {
				removeItem(index);
				break;
			}
			case(EDIT_TEXT): {
				editItem(index,text);
				break;
			}
			default: {
				result = false;
			}
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void cancelAdd() {
		editVisible = false;
		// -1 marks that no row is being edited.
		rowID = -1;
		myEditText.setVisibility(View.GONE);
		addButton.setVisibility(View.GONE);
	}

	private void addNewItem() {
		editVisible = true;
		editAction = ACTION_NEW;
		myEditText.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		myEditText.requestFocus();
	}

	/**
	 * Deletes by the row's _id, then requeries so the row disappears from the list.
	 */
	private void removeItem(int index) {
		dbAdapter.removeText(index);
		listAdapter.getCursor().requery();
	}
	
	private void editItem(int index, String text) {
		editVisible = true;
		editAction = ACTION_EDIT;
		rowID = index;
		myEditText.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.VISIBLE);
		// Pre-fills the field with the current text so doProcess later saves the changed version
		// under rowID.
		myEditText.setText(text);
		myEditText.requestFocus();
	}
}
