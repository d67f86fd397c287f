package com.example.iaq.HTTP;

/**
 * HTTP access to the server. BluetoothFragment holds a field of this type; no member is called yet.
 */
public class HttpAPI {
}
