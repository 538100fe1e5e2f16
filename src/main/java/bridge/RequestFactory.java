/*
 * create checks the JSON against the keys its kind allows, reads each string through field and
 * each byte value through base64, then builds the OpenSDK request, with toChat wrapping card and
 * image messages for a chat. Every rejection is an IllegalArgumentException whose message is
 * INPUT_INVALID. A missing kind or missing required key gives a JSONException instead, and a
 * failed image write gives an IOException. Only the image kind touches storage, so only it returns
 * a URI.
 */
package bridge;

import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the request of a send from its JSON input. Kinds: "launch" opens a mini program
 * {userName, path?}; "mini" shares a mini program card {userName, path?, webpageUrl, title?,
 * description?, thumb (base64 image)}; "image" shares {image (base64 png, jpg, webp or gif)} to a
 * chat from the file cacheDir/dorronex-wechat/<id>.<ext>, which WeChat reads through the
 * <package>.wechat.files provider. Any other kind or key, or a value out of its limits, is
 * INPUT_INVALID. The id is the request's transaction, which WeChat's response carries back.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    public static PreparedRequest create(ReactApplicationContext context, JSONObject input, String id) throws JSONException, IOException {
        String kind = input.getString("kind");
        BaseReq req;
        Uri uri = null;
        if ("launch".equals(kind)) {
            // Checked before any value is read, so an unknown key is rejected even when every
            // known key is valid.
            keys(input, "kind", "userName", "path");
            WXLaunchMiniProgram.Req launch = new WXLaunchMiniProgram.Req();
            // userName is required, at most 64 characters; path is optional and stays null when
            // absent.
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
            // thumb's base64 text is capped at 65536 characters inside base64; the byte cap is
            // checked below.
            message.thumbData = base64(input, "thumb");
            // WeChat takes a mini program card's thumbnail up to 128 KiB.
            if (message.thumbData.length == 0 || message.thumbData.length > 131072) {
                throw new IllegalArgumentException("INPUT_INVALID");
            }
            req = toChat(message);
        } else if ("image".equals(kind)) {
            keys(input, "kind", "image");
            byte[] image = base64(input, "image");
            // extension runs before the file is made, so unrecognised bytes leave nothing on disk.
            // For example, id "7" with PNG bytes gives dorronex-wechat/7.png.
            File file = new File(new File(context.getCacheDir(), "dorronex-wechat"), id + "." + extension(image));
            // Creates the folder on first use; if it cannot be made, opening the stream below
            // fails with an IOException.
            file.getParentFile().mkdirs();
            // The stream is closed even when the write fails, and an earlier file with the same id
            // is overwritten.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            // WeChat gets a content URI under this authority, not the cache path, so it reads the
            // file through the app's provider.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".wechat.files", file);
            WXImageObject object = new WXImageObject();
            object.setImagePath(uri.toString());
            req = toChat(new WXMediaMessage(object));
        } else {
            throw new IllegalArgumentException("INPUT_INVALID");
        }
        // Set after the branches, so every kind carries the id.
        req.transaction = id;
        return new PreparedRequest(req, uri);
    }

    // The message, sent to a chat.
    private static SendMessageToWX.Req toChat(WXMediaMessage message) {
        SendMessageToWX.Req send = new SendMessageToWX.Req();
        send.message = message;
        send.scene = SendMessageToWX.Req.WXSceneSession;
        return send;
    }

    // The bytes of a required base64 value.
    private static byte[] base64(JSONObject input, String key) throws JSONException {
        // field's own INPUT_INVALID passes through this catch and is rethrown with the same
        // message. Base64.decode's rejection of malformed text also becomes INPUT_INVALID.
        try {
            return Base64.decode(field(input, key, 65536, true), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("INPUT_INVALID");
        }
    }

    // The image's format from its leading bytes.
    private static String extension(byte[] image) {
        // At most 12 bytes are read, as ISO-8859-1 so that each byte is one char. A shorter or
        // empty image matches no signature and is rejected.
        String head = new String(image, 0, Math.min(image.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u0089PNG")) return "png";
        if (head.startsWith("\u00ff\u00d8\u00ff")) return "jpg";
        // WebP needs both tags: RIFF at offset 0 and WEBP at offset 8, both inside the 12 bytes
        // read.
        if (head.startsWith("RIFF") && head.startsWith("WEBP", 8)) return "webp";
        if (head.startsWith("GIF8")) return "gif";
        throw new IllegalArgumentException("INPUT_INVALID");
    }

    /**
     * Every key present must be allowed. An allowed key may be missing, because field enforces the
     * required ones.
     */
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
        // An optional key that is present is checked like a required one, so an empty title fails
        // instead of becoming null.
        if (!required && !input.has(key)) {
            return null;
        }
        String value = input.getString(key);
        // length counts UTF-16 units. For example, a 65-character userName, or any value with a
        // line break, is rejected.
        if (value.isEmpty() || value.length() > limit || value.contains("\n") || value.contains("\r")) {
            throw new IllegalArgumentException("INPUT_INVALID");
        }
        return value;
    }
}
