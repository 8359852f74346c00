package com.ralmetro.fingerprint;

parcelable GFConfig;
