package com.jalravo.barcode;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The scan screen the product pages hand to ScanOptions.setCaptureActivity: zxing-android-embedded's
 * capture screen, under its own name so the manifest can give it its own entry.
 */
public class CustomScannerActivity extends CaptureActivity {
}
