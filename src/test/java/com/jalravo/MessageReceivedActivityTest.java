/*
 * Tests that MessageReceivedActivity shows its pesan extra in the result view, even when the
 * message is empty, and finishes on a back key press.
 */
package com.jalravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessageReceivedActivityTest {

    private ActivityController<MessageReceivedActivity> start(String pesan) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageReceivedActivity.class);
        intent.putExtra("pesan", pesan);
        // setup() runs the activity through to resumed, so the view already holds the text.
        return Robolectric.buildActivity(MessageReceivedActivity.class, intent).setup();
    }

    @Test
    public void showsTheMessageAndBackClosesIt() {
        MessageReceivedActivity activity = start("Transaksi sukses").get();
        assertEquals("Transaksi sukses", ((TextView) activity.findViewById(R.id.result)).getText().toString());

        // onKeyDown is called directly, with no dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyMessageLeavesTheTextEmpty() {
        MessageReceivedActivity activity = start("").get();
        // An empty message gives an empty text, with no placeholder.
        assertEquals("", ((TextView) activity.findViewById(R.id.result)).getText().toString());
    }
}
