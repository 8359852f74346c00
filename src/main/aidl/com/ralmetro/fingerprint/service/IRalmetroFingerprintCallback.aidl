package com.ralmetro.fingerprint.service;

interface IRalmetroFingerprintCallback {
    void onEnrollResult(int fingerId, int remaining);
    void onAcquired(int acquiredInfo);
    void onAuthenticationSucceeded(int fingerId);
    void onAuthenticationFailed();
    void onError(int error);
    void onRemoved(int fingerId);
    void onEnumerationResult(int fingerId, int remaining);
    void onTestCmd(int type, int cmdId, in byte[] result);
    void onAuthenticateFido(int fingerId, in byte[] signature);
}
