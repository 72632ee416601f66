/*
 * Presenter with no behaviour of its own, bound to a plain BBSActivity.
 */
package com.quabemex.bbs.presenters;

import com.quabemex.bbs.activity.BBSActivity;

public class EmptyPresenter extends ActivityPresenter<BBSActivity> {
}
