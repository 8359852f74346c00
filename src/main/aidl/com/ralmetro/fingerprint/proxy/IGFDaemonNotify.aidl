package com.ralmetro.fingerprint.proxy;

oneway interface IGFDaemonNotify {
    void onDaemonMessage(long devId, int msgType, int param, in byte[] data);
}
