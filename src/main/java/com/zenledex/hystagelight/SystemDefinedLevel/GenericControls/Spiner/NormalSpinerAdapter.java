/*
 * Fixes the generic spinner adapter base to String items; the constructor only forwards the
 * context.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
    public NormalSpinerAdapter(Context context) {
        super(context);
    }
}
