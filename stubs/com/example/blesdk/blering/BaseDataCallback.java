package com.example.blesdk.blering;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the root of every callback handed to DHBleSdk.
public interface BaseDataCallback<T> {
}
