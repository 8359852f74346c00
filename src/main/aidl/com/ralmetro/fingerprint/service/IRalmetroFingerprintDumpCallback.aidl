package com.ralmetro.fingerprint.service;

interface IRalmetroFingerprintDumpCallback {
    void onDump(int parserType, int dumpId, in byte[] data);
}
