/*
 * Inherits all behaviour of the barcode library's CaptureActivity unchanged.
 */
package com.zenlelor.trx;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityPortrait extends CaptureActivity {
}
