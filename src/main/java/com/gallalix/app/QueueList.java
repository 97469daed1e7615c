/*
 * Lists outbox messages that are either scheduled or not sent, chosen once by whether the
 * launching intent carries an "unsent" extra. On every resume the list is re-queried from TexterDB
 * and bound through a QueueListAdapter; when the query has no rows, a one-line placeholder
 * ArrayAdapter is shown in its place. A long press opens a context menu whose actions read the
 * pressed row's schedule time and message. Edit and copy start NewMessage with these in a bundle,
 * and details shows them in a dialog. Delete asks for confirmation, then removes the schedule on a
 * background task that invalidates the schedule cache and re-queries the list.
 */
package com.gallalix.app;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.common.MessageUtils;
import com.gallalix.common.TexterConstants;
import com.gallalix.common.Utils;
import com.gallalix.data.TexterDB;
import com.gallalix.preferences.TexterPreferenceManager;

import java.util.Calendar;

public class QueueList extends ListActivity {

    private static final String LOG_TAG = "TexterQueueList";

    private static final int MENU_DELETE = 0;

    private static final int MENU_EDIT = 1;

    private static final int MENU_COPY = 2;

    private static final int MENU_VIEW_DETAILS = 3;

    private static final int MENU_NEW_SCHEDULE = 4;

    private static final int DELETE_SCHEDULE_TOKEN = 1901;

    private QueueListAdapter mListAdapter;

    private Context mContext;

    private long mSchedule;

    /**
     * Set only in onCreate; it selects which message status is queried and whether the edit item
     * is offered.
     */
    private boolean mUnsent = false;

    /**
     * Items are added only when the cursor adapter holds a cursor and a real row was pressed, so
     * the placeholder list, shown while the adapter holds no cursor, gets no menu.
     */
    private final View.OnCreateContextMenuListener mConvListOnCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            Cursor cursor = mListAdapter.getCursor();
            if (cursor != null) {
                menu.setHeaderTitle(R.string.menu_context_select_title);
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                if (info.position >= 0) {
                    // Unsent messages cannot be edited, only copied
                    if (!mUnsent)
                        menu.add(0, MENU_EDIT, 0, R.string.menu_context_edit);
                    menu.add(0, MENU_COPY, 0, R.string.menu_context_copy);
                    menu.add(0, MENU_DELETE, 0, R.string.menu_context_delete);
                    menu.add(0, MENU_VIEW_DETAILS, 0, R.string.menu_context_details);
                }
            }
        }
    };

    /**
     * Sole row of the placeholder list that replaces the cursor adapter when the query finds no
     * rows.
     */
    private String[] mStrings = {
        "No Schedule found. Please click menu to create new schedule"
    };

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept so the delete dialog, which is started from the context-menu callback, is built on
        // this activity.
        mContext = this;

        if (getIntent().hasExtra("unsent"))
            mUnsent = true;

        // The theme is set before setContentView because a theme only affects views inflated after
        // it is applied.
        if(TexterPreferenceManager.getInstance(this).isFree()) {
            this.setTheme(Utils.getTheme(this));
        } else {
            this.setTheme(R.style.Mattel);
        }
        // The custom-title feature must be requested before setContentView, and its layout
        // installed after, or the window rejects the request.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.queue_list_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.general_title);
        Utils.setTitle(this, (ViewGroup)getWindow().getDecorView(), "");

        ListView listview = getListView();
        listview.setOnCreateContextMenuListener(mConvListOnCreateContextMenuListener);

        // Starts with no cursor and is not attached yet; onResume's initListAdapter attaches
        // either this adapter or the placeholder.
        mListAdapter = new QueueListAdapter(this, null);

        setTitle(R.string.outbox_list_title);
    }

    /**
     * Re-queries on every resume and after each delete. With no rows, the placeholder text is
     * shown, the title stays as it was and the adapter holds no cursor.
     */
    private void initListAdapter() {
        Cursor cursor = null;
        if (!mUnsent)
            cursor = TexterDB.getInstance().getMessages(TexterDB.Schedule.STATUS_SCHEDULED);
        else
            cursor = TexterDB.getInstance().getMessages(TexterDB.Schedule.STATUS_NOT_SENT);
        // The activity manages only the adapter's current cursor; changeCursor closes the one it
        // replaces.
        stopManagingCursor(mListAdapter.getCursor());
        // For example, two scheduled rows attach the cursor adapter, while zero rows close the
        // cursor at once and leave the adapter without one.
        if (cursor.getCount() > 0) {
            setListAdapter(mListAdapter);
            // The activity manages the new cursor from here on, so it is deactivated and requeried
            // with the activity's lifecycle.
            startManagingCursor(cursor);
            mListAdapter.changeCursor(cursor);
            // Must follow changeCursor, because setTitleText reads the row count from the
            // adapter's cursor.
            setTitleText();
        } else {
            cursor.close();
            mListAdapter.changeCursor(null);
            setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                    mStrings));
        }
    }

    private void initEmptyAdapter() {
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mStrings));
    }

    /**
     * Picks one of four title strings from the list type and the row count. It needs the adapter
     * to hold a cursor, which initListAdapter ensures before calling it.
     */
    private void setTitleText() {
        TextView titleText = (TextView) ((ViewGroup) getWindow().getDecorView())
                .findViewById(R.id.txtGenDummy);
        if (mUnsent) {
            if (mListAdapter.getCursor().getCount() > 0) {
                titleText.setText(R.string.outbox_unsent_title);
            } else {
                titleText.setText(R.string.no_outbox_unsent_title);
            }
        } else {
            if (mListAdapter.getCursor().getCount() > 0) {
                titleText.setText(R.string.outbox_schedule_title);
            } else {
                titleText.setText(R.string.no_outbox_schedule_title);
            }
        }
    }

    /**
     * Tapping a row does nothing; all row actions go through the long-press context menu.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, MENU_NEW_SCHEDULE, 0, R.string.menu_create_schedule);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_NEW_SCHEDULE:
                // New schedules open NewMessage without the recipients, message and mode bundle
                // that edit and copy pass.
                Intent i = NewMessage.createIntent(this, 0L);
                startActivity(i);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // A null cursor means the placeholder list is showing, so there is no row to act on.
        Cursor cursor = mListAdapter.getCursor();
        if (cursor != null) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info != null) {
                // Moves the adapter's shared cursor to the pressed row, so the columns read below
                // belong to that row.
                cursor.moveToPosition(info.position);
            }
            // The schedule time serves as the schedule's key: recipients are looked up by it and
            // delete removes by it.
            long schedule = cursor.getLong(cursor.getColumnIndex("SCHEDULE_TIME"));
            String receipients = TexterDB.getInstance().getRecepientsBySchedule(schedule);
            String message = cursor.getString(cursor.getColumnIndex("MESSAGE"));

            switch (item.getItemId()) {
                case MENU_DELETE:
                    // Deletion is asynchronous; the list refreshes only after the background task
                    // finishes.
                    confirmDeleteThreadDialog(schedule, mContext);
                    break;
                case MENU_EDIT:
                case MENU_COPY:
                    Intent startSchedule = new Intent(this, NewMessage.class);
                    Bundle b = new Bundle();
                    b.putString("recepients", receipients);
                    b.putString("message", message);
                    b.putLong("schedule", schedule);
                    // An edit modifies the schedule, a copy makes a new one
                    if (item.getItemId() == MENU_EDIT)
                        b.putInt("mode", TexterConstants.NEW_MESSAGE_EDIT);
                    else
                        b.putInt("mode", TexterConstants.NEW_MESSAGE_COPY);

                    startSchedule.putExtras(b);
                    startActivity(startSchedule);
                    break;
                case MENU_VIEW_DETAILS:
                    showDetails(receipients, message, schedule);
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Builds three labelled sections (recipients, message, date), each label on its own line above
     * its value. The schedule's epoch milliseconds are turned into a Calendar and formatted by
     * MessageUtils.
     */
    private void showDetails(String recepients, String message, long schedule) {
        StringBuilder details = new StringBuilder();
        Resources res = getResources();

        details.append(res.getString(R.string.scheduled_details_to));
        details.append('\n');

        details.append(recepients);
        details.append('\n');

        details.append(res.getString(R.string.scheduled_details_message));
        details.append('\n');

        details.append(message);
        details.append('\n');

        details.append(res.getString(R.string.scheduled_details_on));
        details.append('\n');

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(schedule);
        String s = MessageUtils.getFormattedDateTime(c, this);

        details.append(s);

        // The OK button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(this).setTitle(R.string.message_details_title).setMessage(details)
                .setPositiveButton(android.R.string.ok, null).setCancelable(true).show();
    }

    /**
     * Build and show the dialog confirming deletion of the given schedule.
     */
    public void confirmDeleteThreadDialog(final Long scheduleId, Context context) {
        // Reuses the delete dialog layout with its own message text, and hides the layout's
        // checkbox so only the message shows.
        View contents = View.inflate(this, R.layout.delete_thread_dialog_view, null);
        TextView msg = ((TextView) contents.findViewById(R.id.message));
        msg.setText(R.string.delete_schedule_text);

        CheckBox checkbox = (CheckBox) contents.findViewById(R.id.delete_locked);
        checkbox.setVisibility(View.GONE);

        new AlertDialog.Builder(context).setTitle(R.string.confirm_dialog_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(true)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // A new task is created on every confirmation because an AsyncTask
                        // instance can be executed only once.
                        new DeleteScheduleHandler().execute(scheduleId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setView(contents).show();
    }

    @Override
    protected void onResume() {
        // Re-querying on every resume makes rows added or changed in NewMessage appear when the
        // user returns.
        initListAdapter();

        super.onResume();
    }

    /**
     * The deletion runs on a worker thread in doInBackground, while onPostExecute runs on the UI
     * thread, where the list can be rebuilt.
     */
    private final class DeleteScheduleHandler extends AsyncTask<Long, Void, Long> {
        /**
         * Perform required operation and return the result.
         */
        protected Long doInBackground(Long... scheduleId) {
            Log.v(LOG_TAG, "Deleting schedules : " + scheduleId[0]);
            TexterDB.getInstance().deleteScheduleByTime(scheduleId[0]);
            // The returned value is ignored by onPostExecute.
            return 0L;
        }

        protected void onPostExecute(Long result) {
            Log.v(LOG_TAG, "Delete complete");
            // The cache is invalidated before the re-query, so the rebuilt list and later
            // recipient lookups see the deletion.
            TexterDB.ScheduleCache.invalidate();
            initListAdapter();
        }
    }
}
