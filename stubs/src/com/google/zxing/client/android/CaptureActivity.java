/*
 * Stand-in for ZXing Barcode Scanner's CaptureActivity under its old name (zxing-android-embedded 2.x, not served):
 * the served zxing-android-embedded 4.x scanner, which returns the scanned text in the SCAN_RESULT extra.
 */
package com.google.zxing.client.android;

public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
