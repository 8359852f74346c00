package com.ralmetro.fingerprint.proxy;

import com.ralmetro.fingerprint.proxy.IGFDaemonNotify;

interface IGFDaemon {
    void setNotify(IGFDaemonNotify notify);
    int testCmd(long devId, int cmdId, in byte[] param);
}
