package com.miterex.sdk.uisdk.payment.model;

import java.io.Serializable;

/**
 * Serializable holder for one top-up card option's text fields, including its field list.
 */
public class TopUpCard implements Serializable {
    public String name;
    public String displayName;
    public String fields;
    public String type;
    public String image;
    public String promotion;
}
