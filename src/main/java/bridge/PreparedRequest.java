package bridge;

import android.content.Context;
import android.net.Uri;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** A request ready for sendReq, with the shared file WeChat is granted to read, if any. */
public final class PreparedRequest {

    public final BaseReq req;
    public final Uri uri;

    public PreparedRequest(BaseReq req, Uri uri) {
        this.req = req;
        this.uri = uri;
    }

    // The kinds made here (launch, mini) hold no file. A shared file and its grant would stay until
    // the module's cache sweep, since WeChat may still read it after its response.
    public void release(Context context) {
    }
}
