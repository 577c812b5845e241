/*
 * Write-result callback handed to BLE writes by the application; both handlers are empty, so write
 * outcomes are not acted on.
 */
package com.tordadex.fantasy;

import ble.exception.BleException;

import callback.DataCallback;

class WriteCallback extends DataCallback {
    final MyApplication application;

    WriteCallback(MyApplication application) {
        this.application = application;
    }

    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {

    }

    @Override
    public void onWriteFailure(BleException exception) {

    }
}
