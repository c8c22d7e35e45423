package com.jalravo.komplain;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.jalravo.R;

/**
 * Rows of HalamanChat: one stored message each, the "isi" column of the cursor shown in
 * R.id.message_text (which HalamanChat reads back on a tap).
 */
public class ChatCursorAdapter extends CursorAdapter {

    public ChatCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.chat_message_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.message_text)).setText(cursor.getString(cursor.getColumnIndexOrThrow("isi")));
    }
}
