package com.evmero.protocol.model.datas;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public enum SportOpCode { START, PAUSE, RESUME, STOP, REPORT }
