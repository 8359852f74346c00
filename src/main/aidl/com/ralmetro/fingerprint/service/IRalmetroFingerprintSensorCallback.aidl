package com.ralmetro.fingerprint.service;

interface IRalmetroFingerprintSensorCallback {
    void onSensorControlCmd(int controlType, in byte[] data);
}
