package com.jalravo.notifikasi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jalravo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older notification page (nothing in the tree starts it: it is opened with the message as "message"). */
@RunWith(RobolectricTestRunner.class)
public class DetailNotifikasiTest {

    @Test
    public void showsTheMessage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailNotifikasi.class).putExtra("message", "Server sedang perawatan");
        DetailNotifikasi page = Robolectric.buildActivity(DetailNotifikasi.class, open).setup().get();
        assertEquals("Server sedang perawatan", ((TextView) page.findViewById(R.id.tv)).getText().toString());
    }
}
