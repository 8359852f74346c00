package com.ralmetro.fingerprint.service;

interface IRalmetroFingerprintSkinCallback {
    void onSkinDetected(int fingerId, float score, float lowThreshold, float highThreshold);
}
