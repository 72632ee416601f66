/*
 * Callbacks through which an activity forwards its results and new intents to an object that waits
 * on them.
 */
package com.quabemex.bbs.controller.error;

import android.content.Intent;

public interface ActivityListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent intent);
}
