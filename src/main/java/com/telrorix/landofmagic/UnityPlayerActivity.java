/*
 * Inherits all of MainActivity's behaviour unchanged, under another class name.
 */
package com.telrorix.landofmagic;

public class UnityPlayerActivity extends MainActivity {

}
