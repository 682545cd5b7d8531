/*
 * Stand-in for the SmartBroker push client's pushed event (the vendor's client can't be had):
 * one message the broker pushes, as ERBAPIs hands it to its observers under key 1.
 */
package com.H2OSystech.SmartBrokerAPIs;

public class EventData {
    public byte[] flag;
    public byte[] data;
    public byte[] gubun;
    public byte[] key;
    public int len;
}
