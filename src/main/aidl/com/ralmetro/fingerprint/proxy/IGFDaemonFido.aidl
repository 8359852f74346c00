package com.ralmetro.fingerprint.proxy;

interface IGFDaemonFido {
    int authenticateFido(long devId, in byte[] aaid, in byte[] finalChallenge);
    int stopAuthenticateFido(long devId);
    int isIdValid(long devId, int fingerId);
    int[] getIdList(long devId);
    int invokeFidoCommand(in byte[] command, out byte[] result);
}
