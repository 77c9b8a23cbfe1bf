package com.welvovik.cpaas.mobile.messaging.api;

import com.welvovik.cpaas.mobile.utilities.exception.MobileError;

/**
* Callback class for immediate fetching a Conversation object of a specific destination:
*/
public interface FetchConversationCallback {

   /**
    * onSuccess is invoked upon a successful fetch operation
    * @param result The fetched conversation
    */
   void onSuccess(Conversation result);

   /**
    * onFail is invoked on any error.
    * @param error The error details
    */
   void onFail(MobileError error);
}
