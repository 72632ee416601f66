/*
 * Marker type for action payloads: it adds nothing to Parcelable, so every payload must be
 * parcelable.
 */
package com.quabemex.bbs.controller.actions.data;

import android.os.Parcelable;

public interface ActionData extends Parcelable {

}
