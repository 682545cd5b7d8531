/*
 * Stand-in for the SmartBroker push client's call options (the vendor's client can't be had):
 * flag bits the caller sets and the reply timeout in seconds.
 */
package com.H2OSystech.SmartBrokerAPIs;

public class Flag {
    public long flag;
    public int timeOut;
}
