package com.example.earlylanguage.camerascan;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫描二维码界面, the library's capture screen.
 */
public class MipcaActivityCapture extends CaptureActivity {
}
