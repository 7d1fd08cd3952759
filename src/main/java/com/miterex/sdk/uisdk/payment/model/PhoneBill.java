package com.miterex.sdk.uisdk.payment.model;

import java.io.Serializable;

/**
 * Serializable holder for one phone-bill option, passed between fragments in Bundles.
 */
public class PhoneBill implements Serializable{
    public String name;
    public String displayName;
    public String type;
    public String image;
    public String promotion;
}
