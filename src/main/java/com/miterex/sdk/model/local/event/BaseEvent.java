/*
 * Common base for event objects; every concrete subclass must return one integer type code.
 */
package com.miterex.sdk.model.local.event;

public abstract class BaseEvent {

	public abstract int getEventType();
}
