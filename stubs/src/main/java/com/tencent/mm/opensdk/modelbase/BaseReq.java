// Stand-in for the WeChat open SDK: a request sent to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public abstract int getType();

    /** Writes the request into the extras of the Intent sent to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(WXKeys.COMMAND_TYPE, getType());
    }
}
