package com.jalravo;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The older main screen's drawer item "tools" (MainActivity2) opens this screen. Nothing in the tree tells what it
 * held, so it is the plainest screen that opens: its title, and up to go back.
 */
public class Tools extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("Tools");
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}
}
