package com.jalravo.dialog;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;

import app.dialog.InfoDialog;
import resources.LayoutIds;
import resources.MenuIds;
import app.resources2.ResourceIds;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows an image loaded from the URL in the "imagebitmap" extra, with menu actions to save it to
 * the public Downloads folder or open it in a browser. Storage permissions are asked for on
 * creation with request code 1, and again with code 2 when the user taps download.
 * onRequestPermissionsResult tells the two apart, so only a grant under code 2 starts
 * downloadImage.
 */
public class Act_open_image extends AppCompatActivity {
    String imageUrl = "";

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                1);
    }

    private void requestDownloadPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                2);
    }

    /**
     * Queues the URL with the system download manager over Wi-Fi or mobile data, but not while
     * roaming. The file is named from the current time as month, day, year, hour, minute and
     * second digits plus ".jpg", so two saves in the same second share a name.
     */
    public void downloadImage() {
        DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(imageUrl);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        String tgl = new SimpleDateFormat("MMddyyyyHHmmss").format(new Date());

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Downloading")
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, tgl + ".jpg");

        mgr.enqueue(request);
        // The toast appears as soon as the request is queued, before any bytes arrive.
        Toast.makeText(getApplicationContext(), "Image Saved", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.openImage);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The extra holds the image URL, which feeds Glide, the download and the browser intent.
        imageUrl = getIntent().getStringExtra("imagebitmap");


        ImageView viewImage = (ImageView) findViewById(ResourceIds.openImageView);

        Glide.with(this)
                .load(imageUrl)
                .into(viewImage);


        // Asked for up front under code 1. A denial only shows a warning toast, and the screen
        // stays usable.
        requestStoragePermission();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.openImage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ResourceIds.downloadImage) {

            // The download waits for the permission answer and runs in onRequestPermissionsResult
            // under code 2.
            requestDownloadPermission();

        } else if (item.getItemId() == ResourceIds.openInBrowser) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageUrl));
            startActivity(browserIntent);
        } else {
            // Any other item, such as the home arrow, closes the screen.
            finish();

            return super.onOptionsItemSelected(item);
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {  // If request is cancelled, the result arrays are empty.
            // Only the first entry, the write permission, is checked. An empty array means the
            // dialog was cancelled.
            if ((grantResults.length <= 0)
                    || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(Act_open_image.this, "halaman ini membutuhkan beberapa akses permission", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 2) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                downloadImage();
            } else {
                Dialog d = new InfoDialog(
                        Act_open_image.this,
                        "Fitur ini membutuhkan beberapa akses permission ",
                        "Upss");
                d.requestWindowFeature(Window.FEATURE_NO_TITLE);
                d.show();
            }
        }
    }
}
