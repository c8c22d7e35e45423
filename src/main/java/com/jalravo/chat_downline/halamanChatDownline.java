/*
 * Shows the stored messages of one downline as a bottom-anchored chat list. onCreate reads the
 * downline code, opens the database helper and calls loadMessages. That method queries
 * tblchatdownline for rows whose pengirim equals the code and swaps in a fresh ChatCursorAdapter.
 * The adapter, cursor, list, code and helper are static, so the last screen created owns them.
 * Cursors are closed only when they still belong to this screen's list.
 */
package com.jalravo.chat_downline;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalravo.R;
import com.jalravo.db.DownlineDbHelper;
import com.jalravo.komplain.ChatCursorAdapter;

/**
 * Messages received from one downline (extra "kd", its code; "nama" its name), as
 * komplain.Message_Receiver stores them in tblchatdownline. Like komplain.HalamanChat, the list
 * state is static so the receiver can refresh the open screen.
 */
public class halamanChatDownline extends AppCompatActivity {

    public static ChatCursorAdapter messageAdapter;
    public static Cursor messageCursor;
    public static ListView messageList;
    public static String contactId;
    public static DownlineDbHelper downlineDbHelper;

    public void loadMessages() {
        // The old cursor is remembered only if the list still shows the static adapter. If another
        // instance replaced the statics, that instance's cursor is not closed from here.
        Cursor previousCursor = (messageList.getAdapter() == messageAdapter) ? messageCursor : null;
        SQLiteDatabase database = downlineDbHelper.getReadableDatabase();
        String[] columns = {BaseColumns._ID, "isi", "pengirim"};
        messageCursor = database.query("tblchatdownline", columns, "pengirim=? ", new String[]{contactId}, null, null, null);
        messageAdapter = new ChatCursorAdapter(this, messageCursor);
        messageList.setAdapter(messageAdapter);
        // The old cursor is closed only after the new adapter is set, so the list never points at
        // a closed cursor.
        if (previousCursor != null && previousCursor != messageCursor) {
            previousCursor.close();
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed only when the statics still refer to this screen's list and
        // adapter. If a newer instance has taken them over, its cursor stays open.
        if (messageList == findViewById(R.id.msgListView) && messageList.getAdapter() == messageAdapter
                && messageCursor != null) {
            messageCursor.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "kd" extra is required. It is trimmed because the query compares it exactly with
        // pengirim.
        contactId = getIntent().getExtras().getString("kd").trim();
        setTitle(getIntent().getExtras().getString("nama"));
        messageList = (ListView) findViewById(R.id.msgListView);
        // Together with stack-from-bottom, this keeps the newest message in view at the bottom as
        // rows arrive.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        messageList.setStackFromBottom(true);
        downlineDbHelper = new DownlineDbHelper(getApplicationContext());
        loadMessages();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Up arrow, simply goes back.
        onBackPressed();
        return true;
    }
}
