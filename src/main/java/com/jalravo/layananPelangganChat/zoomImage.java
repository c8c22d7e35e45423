/*
 * Shows one image loaded with Glide from the string in the "imagebitmap" extra, with an up arrow
 * that leads back.
 */
package com.jalravo.layananPelangganChat;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import androidx.appcompat.app.AppCompatActivity;

import resources.LayoutRes;
import app.resources2.ResourceIds;

public class zoomImage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.zoomImage);
        setTitle("Image");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ImageView imageView = findViewById(ResourceIds.zoomImageView);
        String gambar = getIntent().getStringExtra("imagebitmap");
        Glide.with(zoomImage.this).load(gambar).into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, goes back before the item is passed to the
        // superclass.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
