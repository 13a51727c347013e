/*
 * Decides whether an image request may go ahead for a Context. It refuses only when the Context
 * is, or directly wraps, an Activity that is finishing or destroyed.
 */
package com.lanratra.ibraceletplus.aigoband.pictureselector;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ImageLoaderUtils {

    /**
     * 判断contxt是否Destroy
     */

    public static boolean assertValidRequest(Context context) {
        if (context instanceof Activity) {
            return !isDestroy((Activity) context);
        } else if (context instanceof ContextWrapper) {
            ContextWrapper contextWrapper = (ContextWrapper) context;
            // Only one level of wrapping is looked through, so an Activity wrapped more deeply is
            // not found.
            if (contextWrapper.getBaseContext() instanceof Activity) {
                Activity activity = (Activity) contextWrapper.getBaseContext();
                return !isDestroy(activity);
            }
        }
        // Contexts that lead to no Activity, such as the application context, always count as
        // valid.
        return true;
    }

    private static boolean isDestroy(Activity mActivity) {
        return mActivity == null
                || mActivity.isFinishing()
                || mActivity.isDestroyed();
    }
}
