package com.ralmetro.fingerprint.service;

interface IRalmetroFingerprintPreviewCallback {
    void onPreviewControlCmd(int controlType, in byte[] data);
}
