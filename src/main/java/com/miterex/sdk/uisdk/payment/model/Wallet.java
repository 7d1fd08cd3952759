package com.miterex.sdk.uisdk.payment.model;

import java.io.Serializable;

/**
 * Serializable holder for one wallet option's name, type and image.
 */
public class Wallet  implements Serializable {
    public String name;
    public String displayName;
    public String type;
    public String image;
}
