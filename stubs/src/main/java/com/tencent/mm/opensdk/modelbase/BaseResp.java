// Stand-in for the WeChat open SDK: an answer WeChat sends back to the app.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
    }

    public abstract int getType();

    /** Writes the answer into the extras of the Intent WeChat sends back (WeChat's side, played by tests). */
    public void toBundle(Bundle bundle) {
        bundle.putInt(WXKeys.COMMAND_TYPE, getType());
        bundle.putInt(WXKeys.ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(WXKeys.ERR_CODE, ErrCode.ERR_COMM);
    }
}
