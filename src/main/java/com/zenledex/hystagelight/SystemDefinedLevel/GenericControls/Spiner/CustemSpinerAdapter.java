/*
 * Fixes the generic spinner adapter base to CustemObject items; the constructor only forwards the
 * context.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Spiner;

import android.content.Context;

public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject> {
    public CustemSpinerAdapter(Context context) {
        super(context);
    }
}
