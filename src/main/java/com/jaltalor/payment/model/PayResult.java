package com.jaltalor.payment.model;

/** The answer to an order: the pay page to open and the cookies it needs. */
public class PayResult {
    public String url;
    public String cookies;
}
