/*
 * Lazily loads the Roboto Light typeface from the app's assets under "fonts/". It caches the
 * typeface only through a weak reference, so the font can be collected when no view holds it and
 * is read from assets again on the next request.
 */
package com.quabemex.bbs.view.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.quabemex.bbs.integrate.logging.QuabemexLogger;

import java.lang.ref.WeakReference;

public class TypeFaceProvider {

    private static final QuabemexLogger sLogger = QuabemexLogger.getInstance();

    private static final String TAG = TypeFaceProvider.class.getSimpleName();

    private static final TypeFaceProvider sInstance = new TypeFaceProvider();

    private WeakReference<Typeface> mRobotoLightWR;

    public static TypeFaceProvider getInstance() {
        return sInstance;
    }

    public Typeface getRobotoLight(Context context) {
        // Loads again when nothing has been loaded yet, or when the garbage collector has cleared
        // the earlier typeface.
        if (mRobotoLightWR == null || mRobotoLightWR.get() == null) {
            mRobotoLightWR = createReferenceToAsset(context, "Roboto-Light.ttf");
        }
        return mRobotoLightWR.get();
    }

    private WeakReference<Typeface> createReferenceToAsset(Context context, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + assetPath);
        return new WeakReference<>(typeface);
    }
}
