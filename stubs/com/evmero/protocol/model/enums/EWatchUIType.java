package com.evmero.protocol.model.enums;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum EWatchUIType { ROUND, RECT, RECT_JL_240_280, RECT_JL_240_284, ROUND_JL_360 }
