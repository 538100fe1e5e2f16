/*
 * The result of RequestFactory.create. req is ready to send, and uri is the image's provider URI,
 * which stays null for launch and mini. release takes a Context and does nothing, for the reason
 * its comment gives.
 */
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

    // A shared image's file and its grant stay until the module's cache sweep, since WeChat may
    // still read it after its response; launch and mini hold no file.
    public void release(Context context) {
    }
}
