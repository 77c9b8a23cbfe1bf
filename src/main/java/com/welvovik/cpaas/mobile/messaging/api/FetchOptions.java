/*
 * Holds optional criteria for a message fetch (new-only flag, last message time, max count); each
 * setter returns this for chaining, and fields never set keep Java defaults false and 0.
 */
package com.welvovik.cpaas.mobile.messaging.api;

public class FetchOptions {

   private boolean isNew;
   private long lastMessageTime;
   private int max;

   public boolean isNew() { return isNew; }

   public FetchOptions isNew(boolean isNew) {
      this.isNew = isNew;
      return this;
   }

   public long getLastMessageTime() { return lastMessageTime; }

   public FetchOptions lastMessageTime(long lastMessageTime) {
      this.lastMessageTime = lastMessageTime;
      return this;
   }

   public int getMax() { return max; }

   public FetchOptions max(int max) {
      this.max = max;
      return this;
   }

}
