/*
 * String constants naming call event types, plus KEY_EVENT_TYPE, the key under which such a type
 * is stored; the private constructor prevents instances.
 */
package com.welvovik.cpaas.mobile.call;

public final class EventType {
  public static final String RINGING = "Ringing";
  public static final String SESSION_ENDED = "SessionEnded";
  public static final String CANCELLED = "Cancelled";
  public static final String TRANSFER_FAILED = "TransferFailed";
  public static final String TRANSFER_COMPLETED = "TransferCompleted";
  public static final String KEY_EVENT_TYPE = "eventType";

  private EventType() {
  }
}
