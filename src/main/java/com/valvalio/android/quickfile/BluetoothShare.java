package com.valvalio.android.quickfile;

import android.net.Uri;

/**
 * The system Bluetooth OPP share table, where a row {uri, destination, direction, timestamp}
 * asks the Bluetooth app to push a file to a device.
 */
public class BluetoothShare {

	public static final Uri CONTENT_URI = Uri.parse("content://com.android.bluetooth.opp/btopp");
}
