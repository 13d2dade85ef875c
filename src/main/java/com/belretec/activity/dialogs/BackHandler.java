package com.belretec.activity.dialogs;

/**
 * Implemented by components that may consume a back press before their host handles it.
 */
public interface BackHandler
{
   /**
    * Handle the back button on the device has been touched.
    *
    * @return True if back button handled here (operation complete), or false to pass handling up to the proper
    * authority.
    */
   boolean onBackPressed();
}
