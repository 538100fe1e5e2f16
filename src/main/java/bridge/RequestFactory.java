package bridge;

import android.util.Base64;

import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the request of a send from its JSON input. Kinds: "launch" opens a mini program
 * {userName, path?}; "mini" shares a mini program card {userName, path?, webpageUrl, title?,
 * description?, thumb (base64 image)}. Any other kind or key, or a value out of its limits, is
 * INPUT_INVALID. The id is the request's transaction, which WeChat's response carries back.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    public static PreparedRequest create(ReactApplicationContext context, JSONObject input, String id) throws JSONException {
        String kind = input.getString("kind");
        BaseReq req;
        if ("launch".equals(kind)) {
            keys(input, "kind", "userName", "path");
            WXLaunchMiniProgram.Req launch = new WXLaunchMiniProgram.Req();
            launch.userName = field(input, "userName", 64, true);
            launch.path = field(input, "path", 1024, false);
            req = launch;
        } else if ("mini".equals(kind)) {
            keys(input, "kind", "userName", "path", "webpageUrl", "title", "description", "thumb");
            WXMiniProgramObject mini = new WXMiniProgramObject();
            mini.userName = field(input, "userName", 64, true);
            mini.path = field(input, "path", 1024, false);
            mini.webpageUrl = field(input, "webpageUrl", 10240, true);
            WXMediaMessage message = new WXMediaMessage(mini);
            message.title = field(input, "title", 512, false);
            message.description = field(input, "description", 1024, false);
            try {
                message.thumbData = Base64.decode(field(input, "thumb", 65536, true), Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("INPUT_INVALID");
            }
            // WeChat takes a mini program card's thumbnail up to 128 KiB.
            if (message.thumbData.length == 0 || message.thumbData.length > 131072) {
                throw new IllegalArgumentException("INPUT_INVALID");
            }
            SendMessageToWX.Req send = new SendMessageToWX.Req();
            send.message = message;
            send.scene = SendMessageToWX.Req.WXSceneSession;
            req = send;
        } else {
            throw new IllegalArgumentException("INPUT_INVALID");
        }
        req.transaction = id;
        return new PreparedRequest(req, null);
    }

    private static void keys(JSONObject input, String... allowed) {
        List<String> names = Arrays.asList(allowed);
        for (Iterator<String> it = input.keys(); it.hasNext(); ) {
            if (!names.contains(it.next())) {
                throw new IllegalArgumentException("INPUT_INVALID");
            }
        }
    }

    // A value is a non-empty single line within the limit; an absent optional one is null.
    private static String field(JSONObject input, String key, int limit, boolean required) throws JSONException {
        if (!required && !input.has(key)) {
            return null;
        }
        String value = input.getString(key);
        if (value.isEmpty() || value.length() > limit || value.contains("\n") || value.contains("\r")) {
            throw new IllegalArgumentException("INPUT_INVALID");
        }
        return value;
    }
}
