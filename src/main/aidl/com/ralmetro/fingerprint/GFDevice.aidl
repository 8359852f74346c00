package com.ralmetro.fingerprint;

parcelable GFDevice;
