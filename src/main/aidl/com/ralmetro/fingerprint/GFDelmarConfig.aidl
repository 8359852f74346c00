package com.ralmetro.fingerprint;

parcelable GFDelmarConfig;
