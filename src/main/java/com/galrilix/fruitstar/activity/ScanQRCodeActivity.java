package com.galrilix.fruitstar.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫一扫: the zxing capture screen, started by HomeFragment through IntentIntegrator. The result
 * goes back to MainActivity.onActivityResult.
 */
public class ScanQRCodeActivity extends CaptureActivity {
}
