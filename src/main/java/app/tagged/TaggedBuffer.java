/*
 * Bundles a tagged binary decoder with several unrelated adapters that all share two untyped
 * fields, buffer and extra, whose meaning depends on how the instance was built. For decoding,
 * buffer is a ByteBuffer used as the read cursor and extra names the string charset. Each typed
 * reader calls seekTag to reach its field, consumes the head byte, branches on the type nibble and
 * uses skipField to step over anything else. readValue picks a reader from a sample object's
 * runtime type and recurses through readArray, readMap and readObject, where structs read their
 * own fields back through this instance. Other methods treat the same two fields as a cache and
 * its tracker, a WebSocket and its request, a bitmap pool, a key holder, a log directory, a logger
 * and lifecycle state, and so on. Each method casts the fields on every call, so an instance must
 * only be used with methods that match the objects it holds.
 */
package app.tagged;

import lang.Intrinsics;
import lang.Ref;
import lang.Text;

import track.ServiceHolder;

import text.Numbers;
import text.TextOps;

import streams.CollectingSink;
import streams.Collector;
import streams.Stream;

import cache.CacheTracker;
import cache.Holder;
import cache.MemoryCache;

import recovery.HostLogger;
import recovery.PathHistory;
import recovery.RecoveryStrategy;

import http.HttpCallback;
import http.HttpHeaders;
import http.HttpResponse;
import http.HttpUrl;

import bitmaps.BitmapPool;

import pool.Pool;

import connection.Call;
import connection.Streams;

import exchange.Exchange;
import exchange.ResultCallback;

import httputil.HttpUtil;

import websocket.Extensions;
import websocket.RealWebSocket;

import request.Request;

import codec.Codec;
import codec.DecodeException;
import codec.Globals;
import codec.KeyRequest;
import codec.Struct;

import config.Settings;

import upload.LogSink;

import shared.Registry;

import util.TextUtil;

import refs.Reference;

import release.ReleaseHandler;

import coroutines.Continuation;

import suspend.SuspendState;

import unit.UnitValue;

import flowimpl.ChannelStream;

import state.StateHandle;

import trace.Tracer;

import filter.KeyFilter;

import match.Matcher;

import session.KeyBundle;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;

import androidx.emoji2.text.n_2;
import androidx.emoji2.text.x_2;

import com.alipay.tscenter.biz.rpc.deviceFp.BugTrackMessageService;
import com.facebook.imageutils.BitmapUtil;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.soloader.A_2;
import com.facebook.soloader.u_2;
import com.horcrux.svg.G0_2;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which of the implemented interfaces actually works depends on what objects fill buffer and
 * extra: every method casts them to its own types, so a mismatched pair fails with
 * ClassCastException at the first use.
 */
public final class TaggedBuffer implements Stream, MemoryCache, RecoveryStrategy, n_2, HttpCallback {
    /**
     * Second operand. Depending on the method it is the charset name for strings, a CacheTracker,
     * a Request, a LifecycleState, a KeyBundle, a list of entries, a PathHistory or a StateHandle.
     */
    public Object extra;
    /**
     * Primary operand. For the read methods it is a ByteBuffer whose position is the decode
     * cursor, shared by every reader and advanced as fields are consumed; other methods cast it to
     * other types.
     */
    public Object buffer;

    /**
     * Stores both operands as given, with no checks; the caller must pick the pair that matches
     * the methods it will call.
     */
    public TaggedBuffer(Object buffer, Object extra) {
        this.extra = extra;
        this.buffer = buffer;
    }

    /**
     * Reads a byte array at tag. Type 9 is a list whose elements are each a full single-byte field
     * with tag 0. Type 13 is a packed run: an inner head that must have element type 0, then a
     * length, then the raw bytes. Type 11 returns null, as does a missing optional field; a
     * missing required field or any other type throws DecodeException.
     */
    public byte[] readBytes(int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            // Consumes the head byte. When its high nibble is 15 the real tag sits in the next
            // byte, which is skipped here because seekTag has already matched it.
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 9) {
                // The list length is itself an encoded int field with tag 0, so it can use any of
                // the compact integer widths.
                int size = readInt(0, 0, true);
                // Rejects a length larger than the unread bytes before allocating the array; for
                // example, size 10 with only 6 bytes left throws.
                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                }
                byte[] bytes = new byte[size];
                for (int i = 0; i < size; i++) {
                    // Each element is read as a required tag-0 field. bytes[0] is passed only as
                    // the default, which readByte returns if an element head has type 11.
                    bytes[i] = readByte(bytes[0], 0, true);
                }
                return bytes;
            }
            if (type != 11) {
                if (type != 13) {
                    throw new DecodeException("type mismatch.");
                }
                // Packed form: a second head byte gives the element type, and only single bytes
                // (type 0) are accepted.
                ByteBuffer byteBuffer2 = (ByteBuffer) this.buffer;
                byte head2 = byteBuffer2.get();
                byte elementType = (byte) (head2 & 15);
                if ((head2 & 240) >> 4 == 15) {
                    byteBuffer2.get();
                }
                if (elementType != 0) {
                    // The message carries the outer tag and type and the rejected element type, to
                    // help locate the bad field.
                    throw new DecodeException(G0_2.f(tag, type, "type mismatch, tag: ", ", type: ", ", ").append(elementType).toString());
                }
                int size = readInt(0, 0, true);
                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                    throw new DecodeException(G0_2.f(tag, type, "invalid size, tag: ", ", type: ", ", ").append(elementType).append(", size: ")
                            .append(size).toString());
                }
                byte[] bytes = new byte[size];
                ((ByteBuffer) this.buffer).get(bytes);
                return bytes;
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return null;
    }

    /**
     * Parses a header from a stream. It reads a one-byte arch id (only 1 to 4 are accepted), then
     * an unsigned 16-bit count, then that many strings, each prefixed by an unsigned 16-bit byte
     * length and decoded as UTF-8. The result holds the arch string in buffer and an unmodifiable
     * list of the strings in extra. Stream errors such as an EOFException on truncated input
     * propagate to the caller.
     */
    public static TaggedBuffer readHeader(InputStream inputStream) throws IOException {
        String arch;
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        byte readByte = dataInputStream.readByte();
        if (readByte == 1) {
            arch = "";
        } else if (readByte == 2) {
            arch = "";
        } else if (readByte == 3) {
            arch = "";
        } else if (readByte == 4) {
            arch = "";
        } else {
            // Any id outside 1 to 4 stops parsing with a RuntimeException that names the byte.
            throw new RuntimeException(Text.prefixed(readByte, "Unrecognized arch id: "));
        }
        // Masking with 65535 reads the short as unsigned, so a stored 0xFFFF gives a count of
        // 65535 rather than -1.
        int readUnsignedShort = dataInputStream.readShort() & 65535;
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < readUnsignedShort; i++) {
            // The same unsigned masking applies to each string's byte length; readFully then
            // blocks until exactly that many bytes arrive or throws at end of stream.
            byte[] bytes = new byte[dataInputStream.readShort() & 65535];
            dataInputStream.readFully(bytes);
            arrayList.add(new String(bytes, StandardCharsets.UTF_8));
        }
        // Uses the no-argument constructor, which leaves both fields null, and then fills them.
        TaggedBuffer taggedBuffer = new TaggedBuffer();
        taggedBuffer.buffer = arch;
        taggedBuffer.extra = Collections.unmodifiableList(arrayList);
        return taggedBuffer;
    }

    /**
     * Uploads the log file that sorts last in the directory held in buffer, leaving out today's
     * file, then deletes older files. The file's path is sent in a JSON message through the
     * service found via the registry. The method synchronizes on the store, so two calls can't
     * upload or delete in the same directory at once. An empty or missing directory returns
     * without doing anything.
     */
    public static void uploadLogs(TaggedBuffer logStore) throws JSONException {
        synchronized (logStore) {
            // A null directory means there is nothing to do.
            if (((File) logStore.buffer) == null) {
                return;
            }
            // Goes on only if the path exists, is a directory and has at least one entry.
            if (((File) logStore.buffer).exists() && ((File) logStore.buffer).isDirectory() && ((File) logStore.buffer).list().length != 0) {
                ArrayList arrayList = new ArrayList();
                for (String str : ((File) logStore.buffer).list()) {
                    arrayList.add(str);
                }
                // Lexical sorting places the name treated as newest last; every later index choice
                // depends on this order.
                Collections.sort(arrayList);
                String fileName = (String) arrayList.get(arrayList.size() - 1);
                // size is how many names, counted from the front of the sorted list, will be
                // deleted at the end. It starts at every file and is reduced below.
                int size = arrayList.size();
                // today's log is still being written, so it is left out
                if (fileName.equals(new SimpleDateFormat("").format(Calendar.getInstance().getTime()) + ".log")) {
                    // If today's file is the only one, there is nothing else to upload or delete.
                    if (arrayList.size() < 2) {
                        return;
                    }
                    // Today's file is last, so reducing size protects it from deletion, and the
                    // name before it becomes the upload candidate. For example, with files a, b
                    // and today, size goes from 3 to 2 and b is chosen.
                    size--;
                    fileName = (String) arrayList.get(arrayList.size() - 2);
                }
                String filePath = android.support.v4.media.session.a_2.a(((File) logStore.buffer).getAbsolutePath(), fileName);
                JSONObject message = new JSONObject();
                // payload stays empty if building the JSON throws, and an empty payload skips the
                // upload below, which then counts as a failure.
                String payload = "";
                try {
                    message.put("type", payload);
                    message.put("error", filePath);
                    payload = message.toString();
                } catch (Exception unused) {
                }
                ((Registry) (LogSink) logStore.extra).getClass();
                ServiceHolder serviceHolder = Registry.holder;
                serviceHolder.getClass();
                boolean uploaded = false;
                if (!TextUtil.isEmpty(payload)) {
                    BugTrackMessageService bugTrackMessageService = (BugTrackMessageService) serviceHolder.service;
                    String response = null;
                    if (bugTrackMessageService != null) {
                        // Any throwable from the service call is swallowed, leaving response null,
                        // so the upload counts as failed.
                        try {
                            response = bugTrackMessageService.logCollect(TextUtil.encode(payload));
                        } catch (Throwable unused2) {
                        }
                        if (!TextUtil.isEmpty(response)) {
                            // The reply must be a JSON object with a Boolean "success" value.
                            // Malformed text throws JSONException out of this method, and a
                            // non-Boolean value throws ClassCastException.
                            uploaded = (Boolean) new JSONObject(response).get("success");
                        }
                    }
                }
                // On failure the candidate is kept for a later attempt by cutting one from the
                // delete count. Continuing the example a, b, today: success deletes a and b,
                // failure deletes only a, and today's file is never deleted.
                if (!uploaded) {
                    size--;
                }
                // Deletes the first size names in sorted order, so only files older than those
                // kept are removed; delete failures are ignored.
                for (int i = 0; i < size; i++) {
                    new File((File) logStore.buffer, (String) arrayList.get(i)).delete();
                }
            }
        }
    }

    /**
     * Takes a bitmap from the pool in buffer that is big enough for width by height pixels in
     * config. It checks the allocation, reconfigures the bitmap to the requested shape and wraps
     * it in a Reference that gets the pool and the release handler stored in the Holder in extra.
     * For example, 100×50 in ARGB_8888 at 4 bytes per pixel asks for 20000 bytes.
     */
    public Reference readBitmap(int width, int height, Bitmap.Config config) {
        Intrinsics.checkParameter("bitmapConfig", config);
        int sizeInByteForBitmap = BitmapUtil.getSizeInByteForBitmap(width, height, config);
        Pool pool = (BitmapPool) this.buffer;
        Bitmap bitmap = (Bitmap) pool.get(sizeInByteForBitmap);
        // The pool may hand back a larger bitmap, but reconfigure needs the allocation to hold the
        // new size, so an undersized one is rejected here with IllegalStateException.
        if (bitmap.getAllocationByteCount() < BitmapUtil.getPixelSizeForBitmapConfig(config) * width * height) {
            throw new IllegalStateException("Check failed.".toString());
        }
        bitmap.reconfigure(width, height, config);
        Reference reference = Reference.of(bitmap, pool, (ReleaseHandler) ((Holder) this.extra).value);
        Intrinsics.checkExpression("create(...)", reference);
        return reference;
    }

    /**
     * Decorates the MemoryCache in buffer. The tracker in extra is told about the put before the
     * call is delegated, so it is notified even if the put then throws.
     */
    @Override
    public Reference put(Object key, Reference reference) {
        ((CacheTracker) this.extra).onPut(key);
        return ((MemoryCache) this.buffer).put(key, reference);
    }

    /**
     * Appends "name: value" to the list in extra and returns this for chaining; for example,
     * addEntry("w", 5) adds "w: 5". The value is turned into text with toString.
     */
    public TaggedBuffer addEntry(String name, Object value) {
        Intrinsics.checkParameter("value", value);
        String string = value.toString();
        ((ArrayList) this.extra).add(name + ": " + string);
        return this;
    }

    /**
     * Looks the key up in the wrapped cache, reports a miss to the tracker for null and a hit
     * otherwise, and returns the reference unchanged.
     */
    @Override
    public Reference get(Object key) {
        CacheTracker cacheTracker = (CacheTracker) this.extra;
        Reference reference = ((MemoryCache) this.buffer).get(key);
        if (reference == null) {
            cacheTracker.onMiss(key);
        } else {
            cacheTracker.onHit(key);
        }
        return reference;
    }

    /**
     * Delegates directly without telling the tracker, so removals are not counted.
     */
    @Override
    public int removeAll(Matcher matcher) {
        return ((MemoryCache) this.buffer).removeAll(matcher);
    }

    /**
     * Starts a trace section named from the string in buffer; a null buffer throws
     * NullPointerException from concat.
     */
    public void logTrace() {
        Tracer.begin(((String) this.buffer).concat(""));
    }

    /**
     * Winds a React context down to destroyed, starting from the lifecycle state held in extra,
     * and logs each host call through the logger in buffer before making it. Ordinal 1 needs only
     * onHostDestroy, ordinal 2 pauses first and then destroys, and any other ordinal calls
     * nothing.
     */
    public void updateLifecycle(ReactContext reactContext) {
        HostLogger hostLogger = (HostLogger) this.buffer;
        Object state = this.extra;
        if (reactContext != null) {
            int ordinal = ((LifecycleState) state).ordinal();
            if (ordinal != 1) {
                if (ordinal == 2) {
                    hostLogger.log("ReactContext.onHostPause()", null);
                    reactContext.onHostPause();
                    hostLogger.log("ReactContext.onHostDestroy()", null);
                    reactContext.onHostDestroy();
                }
            } else {
                hostLogger.log("ReactContext.onHostDestroy()", null);
                reactContext.onHostDestroy();
            }
        }
        // The state is reset even when reactContext is null. Its ordinal is then neither 1 nor 2,
        // so a repeated call pauses and destroys nothing.
        this.extra = LifecycleState.BEFORE_CREATE;
    }

    /**
     * Makes a random 16-character alphanumeric key and RSA-encrypts its UTF-8 bytes with the
     * public key cached in the Holder in buffer. It wraps the ciphertext in a KeyRequest encoded
     * by Codec, then stores the encoded request together with the plain key as a KeyBundle in
     * extra. An instance built with kind 13 provides the empty Holder this needs.
     */
    public void encryptSessionKey() {
        Settings settings = Globals.settings;
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // nextInt(62) picks one of the 62 letters and digits of the alphabet string with equal
            // chance, so 16 picks give 62^16 possible keys.
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(random.nextInt(62)));
        }
        String string = sb.toString();
        KeyRequest keyRequest = new KeyRequest();
        keyRequest.payload = null;
        keyRequest.version = 1;
        Holder keyHolder = (Holder) this.buffer;
        keyRequest.flags = 0;
        keyRequest.channel = "EP_TuringMM";
        // The public key is built once and cached in the holder. If building it throws, the
        // exception is swallowed and the value stays null, so the next call tries again.
        if (((PublicKey) keyHolder.value) == null) {
            try {
                keyHolder.value = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Codec.publicKeyBytes()));
            } catch (Exception unused) {
            }
        }
        Holder keyHolder2 = (Holder) this.buffer;
        byte[] bytes;
        try {
            bytes = string == null ? null : string.getBytes("utf-8");
        } catch (UnsupportedEncodingException unused2) {
            return;
        }
        byte[] encrypted = null;
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE. Any failure here, including a null key, leaves
            // encrypted null, and the request below is still encoded with it.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(1, (PublicKey) keyHolder2.value);
            encrypted = cipher.doFinal(bytes);
        } catch (Exception unused3) {
        }
        keyRequest.payload = encrypted;
        byte[] encoded = Codec.encode(keyRequest);
        KeyBundle keyBundle = new KeyBundle(encoded, string, null, 0);
        // The finished bundle is assigned while holding this object's monitor.
        synchronized (this) {
            this.extra = keyBundle;
        }
    }

    /**
     * Delegates directly to the wrapped cache; the tracker is not told about contains checks.
     */
    @Override
    public boolean contains(KeyFilter filter) {
        return ((MemoryCache) this.buffer).contains(filter);
    }

    /**
     * Runs when the upgrade response arrives. It verifies the upgrade, takes the exchange's
     * streams, parses every Sec-WebSocket-Extensions header into an Extensions record stored on
     * the socket, and closes with code 1010 if the negotiation is not acceptable. It then sets up
     * the reader and writer, calls the listener's onOpen and calls loopReader on this thread.
     * Failures after the streams exist go to failWebSocket.
     */
    @Override
    public void handleHandshake(Call call, HttpResponse response) {
        Exchange exchange = response.exchange;
        Streams streams;
        try {
            ((RealWebSocket) this.buffer).checkUpgradeSuccess(response, exchange);
            streams = exchange.newWebSocketStreams();
        } catch (IOException e) {
            if (exchange != null) {
                exchange.bodyComplete(true, true, null);
            }
            ((RealWebSocket) this.buffer).failWebSocket(e, response);
            HttpUtil.closeQuietly(response);
            return;
        }
        HttpHeaders headers = response.headers;
        int size = headers.size();
        boolean perMessageDeflate = false;
        boolean clientNoContextTakeover = false;
        boolean serverNoContextTakeover = false;
        boolean unexpectedValues = false;
        Integer clientMaxWindowBits = null;
        Integer serverMaxWindowBits = null;
        // Header names match case-insensitively, and every matching header is parsed, so offers
        // spread over several headers combine into one result.
        for (int i = 0; i < size; i++) {
            if (TextOps.sameIgnoringCase(headers.name(i), "Sec-WebSocket-Extensions")) {
                String header = headers.value(i);
                int pos = 0;
                while (pos < header.length()) {
                    // extensionEnd marks the end of the current comma-separated extension, and its
                    // token runs to the first semicolon inside it. For example, in
                    // "permessage-deflate; client_max_window_bits=10, x" the first token is
                    // "permessage-deflate".
                    int extensionEnd = HttpUtil.delimiterOffsetFrom(header, ',', pos, 0, 4);
                    int extensionTokenEnd = HttpUtil.delimiterOffset(header, ';', pos, extensionEnd);
                    String extensionToken = HttpUtil.trimSubstring(pos, extensionTokenEnd, header);
                    pos = extensionTokenEnd + 1;
                    if (extensionToken.equalsIgnoreCase("permessage-deflate")) {
                        // A second permessage-deflate offer is only flagged here; the close
                        // decision comes after all headers are parsed.
                        if (perMessageDeflate) {
                            unexpectedValues = true;
                        }
                        while (pos < extensionEnd) {
                            int parameterEnd = HttpUtil.delimiterOffset(header, ';', pos, extensionEnd);
                            // When there is no '=' before parameterEnd, equalsIndex equals
                            // parameterEnd and the parameter has no value.
                            int equalsIndex = HttpUtil.delimiterOffset(header, '=', pos, parameterEnd);
                            String name = HttpUtil.trimSubstring(pos, equalsIndex, header);
                            String value;
                            if (equalsIndex < parameterEnd) {
                                equalsIndex++;
                                value = HttpUtil.trimSubstring(equalsIndex, parameterEnd, header);
                                // Quoted values such as "10" lose their quotes to give 10; the
                                // length check keeps a lone quote character from being stripped.
                                if (value.length() >= 2 && TextOps.startsWith(value, "\"", false) && TextOps.endsWith(value, "\"", false)) {
                                    value = value.substring(1, value.length() - 1);
                                    Intrinsics.checkExpression("substring(...)", value);
                                }
                            } else {
                                value = null;
                            }
                            pos = parameterEnd + 1;
                            // A window-bits parameter needs a value that parses as an int. A
                            // missing or non-numeric value leaves it null and falls through to set
                            // unexpectedValues, and a repeat is flagged as well.
                            if (name.equalsIgnoreCase("client_max_window_bits")) {
                                if (clientMaxWindowBits != null) {
                                    unexpectedValues = true;
                                }
                                if (value != null) {
                                    clientMaxWindowBits = Numbers.toIntOrNull(value);
                                } else {
                                    clientMaxWindowBits = null;
                                }
                                if (clientMaxWindowBits != null) {
                                    continue;
                                }
                            } else {
                                // The no_context_takeover parameters take no value. A value or a
                                // repeat is flagged, but the flag is still set.
                                if (name.equalsIgnoreCase("client_no_context_takeover")) {
                                    if (clientNoContextTakeover) {
                                        unexpectedValues = true;
                                    }
                                    if (value != null) {
                                        unexpectedValues = true;
                                    }
                                    clientNoContextTakeover = true;
                                    continue;
                                }
                                if (name.equalsIgnoreCase("server_max_window_bits")) {
                                    if (serverMaxWindowBits != null) {
                                        unexpectedValues = true;
                                    }
                                    if (value != null) {
                                        serverMaxWindowBits = Numbers.toIntOrNull(value);
                                    } else {
                                        serverMaxWindowBits = null;
                                    }
                                    if (serverMaxWindowBits != null) {
                                        continue;
                                    }
                                } else if (name.equalsIgnoreCase("server_no_context_takeover")) {
                                    if (serverNoContextTakeover) {
                                        unexpectedValues = true;
                                    }
                                    if (value != null) {
                                        unexpectedValues = true;
                                    }
                                    serverNoContextTakeover = true;
                                    continue;
                                }
                            }
                            // Reached for unknown parameter names and for window-bits parameters
                            // without a usable number.
                            unexpectedValues = true;
                        }
                        perMessageDeflate = true;
                    } else {
                        // Any extension other than permessage-deflate is unexpected.
                        unexpectedValues = true;
                    }
                }
            }
        }
        // The record is stored even when the negotiation is rejected, so the socket keeps what the
        // server sent.
        Extensions extensions = new Extensions(perMessageDeflate, clientMaxWindowBits, clientNoContextTakeover, serverMaxWindowBits,
                serverNoContextTakeover, unexpectedValues);
        ((RealWebSocket) this.buffer).extensions = extensions;
        // The connection stays open only if there are no unexpected values, no
        // client_max_window_bits, and a server_max_window_bits that is either absent or between 8
        // and 15. For example, a server value of 16, or any client value, leads to close code
        // 1010.
        validation: {
            if (!unexpectedValues && clientMaxWindowBits == null) {
                if (serverMaxWindowBits == null) {
                    break validation;
                }
                int bits = serverMaxWindowBits;
                if (8 <= bits && 15 >= bits) {
                    break validation;
                }
            }
            // Under the socket's own lock, its queue is cleared before close is requested.
            synchronized ((RealWebSocket) this.buffer) {
                ((RealWebSocket) this.buffer).queue.clear();
                ((RealWebSocket) this.buffer).close(1010, "unexpected Sec-WebSocket-Extensions in response header");
            }
        }
        // This block runs whether or not close was called above; any exception from setup, onOpen
        // or loopReader goes to failWebSocket with no response.
        try {
            // The name given to initReaderAndWriter joins the user agent with the redact() form of
            // the request URL held in extra.
            String name = HttpUtil.USER_AGENT + " WebSocket " + ((HttpUrl) ((Request) this.extra).url).redact();
            ((RealWebSocket) this.buffer).initReaderAndWriter(name, streams);
            RealWebSocket webSocket = (RealWebSocket) this.buffer;
            webSocket.listener.onOpen(webSocket, response);
            ((RealWebSocket) this.buffer).loopReader();
        } catch (Exception e) {
            ((RealWebSocket) this.buffer).failWebSocket(e, null);
        }
    }

    /**
     * Collects the channel stream in buffer through a CollectingSink built from a fresh Ref, the
     * given collector and the state handle in extra. It returns the suspension marker unchanged
     * when the call suspends, and the unit value once collection finishes.
     */
    @Override
    public Object emit(Collector collector, Continuation continuation) {
        Ref ref = new Ref();
        Object result = ((ChannelStream) this.buffer).emit(new CollectingSink(ref, collector, (StateHandle) this.extra), continuation);
        return result == SuspendState.COROUTINE_SUSPENDED ? result : UnitValue.INSTANCE;
    }

    /**
     * Returns whatever buffer holds, which is the object g creates on its first call when buffer
     * started out null.
     */
    @Override
    public Object a() {
        return (x_2) this.buffer;
    }

    /**
     * A failed call fails the socket with the IOException and no response.
     */
    @Override
    public void onFailure(Call call, IOException iOException) {
        ((RealWebSocket) this.buffer).failWebSocket(iOException, null);
    }

    /**
     * Reads an integer at tag and widens the compact encodings: type 0 is a signed byte, 1 a
     * big-endian short, 2 an int, and 12 a zero with no payload. Type 11 or a missing optional
     * field returns defaultValue, while type 3 and other types throw. For example, head 0x10 (tag
     * 1, type 0) followed by 0xFF reads -1.
     */
    public int readInt(int defaultValue, int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 0) {
                return ((ByteBuffer) this.buffer).get();
            }
            if (type == 1) {
                return ((ByteBuffer) this.buffer).getShort();
            }
            if (type == 2) {
                return ((ByteBuffer) this.buffer).getInt();
            }
            if (type != 11) {
                if (type != 12) {
                    throw new DecodeException("type mismatch.");
                }
                return 0;
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return defaultValue;
    }

    /**
     * Adds a span over start to end on a spannable form of the text, creating that form on the
     * first call and reusing it afterwards. When bit 4 of rasterizer.c is set, nothing is added.
     * Always returns true.
     */
    @Override
    public boolean g(CharSequence charSequence, int start, int end, androidx.emoji2.text.u_2 rasterizer) {
        if ((rasterizer.c & 4) > 0) {
            return true;
        }
        if ((x_2) this.buffer == null) {
            // Text that is already Spannable is used as is; plain text is first copied into a
            // SpannableString.
            Spannable spannable = charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence);
            this.buffer = new x_2(spannable);
        }
        ((Registry) this.extra).getClass();
        androidx.emoji2.text.v_2 span = new androidx.emoji2.text.v_2(rasterizer);
        ((x_2) this.buffer).setSpan(span, start, end, 33);
        return true;
    }

    /**
     * Reads a single signed byte at tag. Only type 0 carries a value and type 12 means zero, so a
     * wider integer type throws. Type 11 or a missing optional field returns defaultValue.
     */
    public byte readByte(byte defaultValue, int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 0) {
                return ((ByteBuffer) this.buffer).get();
            }
            if (type != 11) {
                if (type != 12) {
                    throw new DecodeException("type mismatch.");
                }
                return 0;
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return defaultValue;
    }

    /**
     * A boolean is stored as a byte, and any nonzero value is true. The default maps to 1 or 0 and
     * comes back unchanged when the field is absent or has type 11.
     */
    public boolean readBoolean(int tag, boolean defaultValue, boolean isRequire) {
        Byte value = Byte.valueOf(readByte((byte) (defaultValue ? 1 : 0), tag, isRequire));
        return value != null && value.byteValue() != 0;
    }

    /**
     * Accepts a float (type 4) widened to double or a double (type 5); type 12 means 0.0, and
     * integer types throw.
     */
    public double readDouble(double defaultValue, int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 4) {
                return ((ByteBuffer) this.buffer).getFloat();
            }
            if (type == 5) {
                return ((ByteBuffer) this.buffer).getDouble();
            }
            if (type != 11) {
                if (type != 12) {
                    throw new DecodeException("type mismatch.");
                }
                return 0.0;
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return defaultValue;
    }

    /**
     * Only type 4 is accepted, so a stored double (type 5) throws rather than being narrowed; type
     * 12 means 0.0f.
     */
    public float readFloat(float defaultValue, int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 4) {
                return ((ByteBuffer) this.buffer).getFloat();
            }
            if (type != 11) {
                if (type != 12) {
                    throw new DecodeException("type mismatch.");
                }
                return 0.0f;
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return defaultValue;
    }

    /**
     * Reads text at tag. Type 7 has a 4-byte signed length capped at 104857600 bytes (100 MiB).
     * Type 6 has a single length byte read unsigned, so 0xC8 gives 200 rather than -56. Bytes are
     * decoded in the charset named by extra, falling back to the platform default when that name
     * is unsupported. Type 11 and a missing optional field give null.
     */
    public String readString(int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 7) {
                int length = ((ByteBuffer) this.buffer).getInt();
                // A negative or oversized length throws before any allocation.
                if (length <= 104857600 && length >= 0) {
                    byte[] bytes = new byte[length];
                    ((ByteBuffer) this.buffer).get(bytes);
                    try {
                        return new String(bytes, (String) this.extra);
                    } catch (UnsupportedEncodingException unused) {
                        return new String(bytes);
                    }
                }
                throw new DecodeException(Text.prefixed(length, "String too long: "));
            } else if (type == 6) {
                int length = ((ByteBuffer) this.buffer).get();
                if (length < 0) {
                    length += 256;
                }
                byte[] bytes = new byte[length];
                ((ByteBuffer) this.buffer).get(bytes);
                try {
                    return new String(bytes, (String) this.extra);
                } catch (UnsupportedEncodingException unused2) {
                    return new String(bytes);
                }
            } else if (type == 11) {
                return null;
            } else {
                throw new DecodeException("type mismatch.");
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        } else {
            return null;
        }
    }

    /**
     * Moves the cursor past one value whose head byte has already been consumed. Fixed sizes are
     * 1, 2, 4 and 8 bytes for types 0 to 3, 4 for a float and 8 for a double; types 11 and 12
     * carry no payload. Containers recurse, reading each inner head the same way the typed readers
     * do.
     */
    public void skipField(byte type) {
        switch (type) {
            case 0:
                ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                byteBuffer.position(byteBuffer.position() + 1);
                return;
            case 1:
                ByteBuffer byteBuffer2 = (ByteBuffer) this.buffer;
                byteBuffer2.position(byteBuffer2.position() + 2);
                return;
            case 2:
                ByteBuffer byteBuffer3 = (ByteBuffer) this.buffer;
                byteBuffer3.position(byteBuffer3.position() + 4);
                return;
            case 3:
                ByteBuffer byteBuffer4 = (ByteBuffer) this.buffer;
                byteBuffer4.position(byteBuffer4.position() + 8);
                return;
            case 4:
                ByteBuffer byteBuffer5 = (ByteBuffer) this.buffer;
                byteBuffer5.position(byteBuffer5.position() + 4);
                return;
            case 5:
                ByteBuffer byteBuffer6 = (ByteBuffer) this.buffer;
                byteBuffer6.position(byteBuffer6.position() + 8);
                return;
            case 6:
                // The single length byte is read unsigned, exactly as readString does, so both
                // stay in step.
                int length = ((ByteBuffer) this.buffer).get();
                if (length < 0) {
                    length += 256;
                }
                ByteBuffer byteBuffer7 = (ByteBuffer) this.buffer;
                byteBuffer7.position(byteBuffer7.position() + length);
                return;
            case 7:
                // The 4-byte length is skipped without the 100 MiB cap that readString applies.
                int length2 = ((ByteBuffer) this.buffer).getInt();
                ByteBuffer byteBuffer8 = (ByteBuffer) this.buffer;
                byteBuffer8.position(byteBuffer8.position() + length2);
                return;
            case 8: {
                // a map holds a key and a value per entry
                int size = readInt(0, 0, true);
                for (int i = 0; i < size * 2; i++) {
                    ByteBuffer entryBuffer = (ByteBuffer) this.buffer;
                    byte head = entryBuffer.get();
                    byte entryType = (byte) (head & 15);
                    if ((head & 240) >> 4 == 15) {
                        entryBuffer.get();
                    }
                    skipField(entryType);
                }
                return;
            }
            case 9: {
                // Each list element is a full field with its own head, so elements of mixed types
                // are skipped correctly.
                int size = readInt(0, 0, true);
                for (int i = 0; i < size; i++) {
                    ByteBuffer elementBuffer = (ByteBuffer) this.buffer;
                    byte head = elementBuffer.get();
                    byte elementType = (byte) (head & 15);
                    if ((head & 240) >> 4 == 15) {
                        elementBuffer.get();
                    }
                    skipField(elementType);
                }
                return;
            }
            case 10: {
                // a struct runs until its end marker (type 11)
                byte fieldType;
                do {
                    // The loop also stops when no bytes remain, ending the walk at the buffer's
                    // end.
                    if (((ByteBuffer) this.buffer).remaining() == 0) {
                        break;
                    }
                    ByteBuffer fieldBuffer = (ByteBuffer) this.buffer;
                    byte head = fieldBuffer.get();
                    fieldType = (byte) (head & 15);
                    if ((head & 240) >> 4 == 15) {
                        fieldBuffer.get();
                    }
                    // The end marker is skipped as a no-op before the loop exits, which leaves the
                    // cursor just past it.
                    skipField(fieldType);
                } while (fieldType != 11);
                return;
            }
            case 11:
            case 12:
                return;
            case 13: {
                // As in readBytes, a packed run must declare single-byte elements, after which its
                // length is skipped as raw bytes.
                ByteBuffer headBuffer = (ByteBuffer) this.buffer;
                byte head = headBuffer.get();
                byte elementType = (byte) (head & 15);
                if ((head & 240) >> 4 == 15) {
                    headBuffer.get();
                }
                if (elementType != 0) {
                    throw new DecodeException(Text.pair("skipField with invalid type, type value: ", ", ", type, elementType));
                }
                int size = readInt(0, 0, true);
                ByteBuffer byteBuffer9 = (ByteBuffer) this.buffer;
                byteBuffer9.position(byteBuffer9.position() + size);
                return;
            }
            default:
                // Any other type, such as 14 or 15 from a head nibble, throws.
                throw new DecodeException("invalid type.");
        }
    }

    /**
     * Sends one JSON object holding success, the string in extra under "random", code and status
     * to the callback in buffer. A JSONException while building it drops the report silently.
     */
    public void reportResult(String status, boolean success, JSONObject code) {
        try {
            ((ResultCallback) this.buffer).onResult(new JSONObject().put("success", success).put("random", (String) this.extra).put("code", code).put("status", status));
        } catch (JSONException unused) {
        }
    }

    // Each field starts with a head byte: tag in the high nibble (15 means the tag follows in the next byte), type in the low nibble.
    public boolean seekTag(int tag) {
        // Scans forward from the cursor. Each head is peeked through a duplicate, so on a match
        // the cursor still sits on that head, and fields that don't match are skipped whole. Tags
        // must rise within a struct: a larger tag or an end marker (type 11) means the tag is
        // absent. For example, seeking 3 over tags 1, 2, 5 skips 1 and 2, then stops on 5.
        try {
            while (true) {
                // duplicate shares the bytes but has its own position, so reading from it does not
                // move the real cursor.
                ByteBuffer duplicate = ((ByteBuffer) this.buffer).duplicate();
                byte head = duplicate.get();
                byte type = (byte) (head & 15);
                int fieldTag = (head & 240) >> 4;
                int headSize;
                if (fieldTag == 15) {
                    // & 255 reads the extended tag unsigned, giving tags 0 to 255.
                    fieldTag = duplicate.get() & 255;
                    headSize = 2;
                } else {
                    headSize = 1;
                }
                // When the tag is not found, the cursor is left on the larger field or the end
                // marker, so a later seek for a higher tag starts there.
                if (type == 11 || tag < fieldTag) {
                    return false;
                }
                if (tag == fieldTag) {
                    return true;
                }
                ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                // Moves the real cursor past the head (1 or 2 bytes) so that skipField starts at
                // the payload.
                byteBuffer.position(byteBuffer.position() + headSize);
                skipField(type);
            }
        } catch (DecodeException | BufferUnderflowException unused) {
        }
        return false;
    }

    /**
     * Recovery step after a native library fails to link. If the app's base APK at sourceDir is
     * gone, it appends its report through the path history in extra and throws u_2 built from that
     * message and the original error. Otherwise it logs a warning and returns false.
     */
    @Override
    public boolean checkBaseApk(UnsatisfiedLinkError unsatisfiedLinkError, A_2[] soSources) {
        String sourceDir = ((Context) this.buffer).getApplicationInfo().sourceDir;
        if (!new File(sourceDir).exists()) {
            StringBuilder builder = Text.builder("Base apk does not exist: ", sourceDir, ". ");
            ((PathHistory) this.extra).report(builder);
            throw new u_2(builder.toString(), unsatisfiedLinkError);
        }
        Log.w("soloader.recovery.CheckBaseApkExists", "Base apk exists: " + sourceDir);
        return false;
    }

    /**
     * Reads a struct at tag into a fresh instance of prototype's class, which needs an accessible
     * no-argument constructor. readFrom pulls the instance's fields through this same buffer, and
     * any remaining fields up to the struct's end marker are then skipped, leaving the cursor
     * after it. A missing optional field returns null.
     */
    public Struct readObject(Struct prototype, int tag, boolean isRequire) {
        if (seekTag(tag)) {
            Struct instance;
            try {
                instance = (Struct) prototype.getClass().newInstance();
            } catch (Exception e) {
                throw new DecodeException(e.getMessage());
            }
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type != 10) {
                throw new DecodeException("type mismatch.");
            }
            instance.readFrom(this);
            // Fields that readFrom did not ask for, such as tags it doesn't know, are skipped here
            // up to and including the end marker.
            while (((ByteBuffer) this.buffer).remaining() != 0) {
                ByteBuffer fieldBuffer = (ByteBuffer) this.buffer;
                byte fieldHead = fieldBuffer.get();
                byte fieldType = (byte) (fieldHead & 15);
                if ((fieldHead & 240) >> 4 == 15) {
                    fieldBuffer.get();
                }
                skipField(fieldType);
                if (fieldType == 11) {
                    break;
                }
            }
            return instance;
        }
        if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return null;
    }

    /**
     * Uses only the first entry of map as a sample for the key and value types. A null or empty
     * sample returns an empty map at once without touching the buffer, so the field is left
     * unread. Each entry on the wire is a key field with tag 0 followed by a value field with tag
     * 1.
     */
    public HashMap readMap(Map map, int tag, boolean isRequire) {
        HashMap result = new HashMap();
        if (map == null || map.isEmpty()) {
            return new HashMap();
        }
        Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
        Object key = entry.getKey();
        Object value = entry.getValue();
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 8) {
                int size = readInt(0, 0, true);
                // Only a negative count is rejected here; each entry read then fails on its own if
                // the bytes run out.
                if (size < 0) {
                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                }
                for (int i = 0; i < size; i++) {
                    // A repeated key keeps the later value, because HashMap.put replaces the
                    // earlier one.
                    result.put(readValue(0, key, true), readValue(1, value, true));
                }
                return result;
            } else if (type == 11) {
                return result;
            } else {
                throw new DecodeException("type mismatch.");
            }
        }
        if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return result;
    }

    /**
     * Accepts a byte (type 0) widened or a short (type 1); type 12 means zero, and an int type
     * throws.
     */
    public short readShort(short defaultValue, int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 0) {
                return (short) ((ByteBuffer) this.buffer).get();
            }
            if (type == 1) {
                return ((ByteBuffer) this.buffer).getShort();
            }
            if (type != 11) {
                if (type != 12) {
                    throw new DecodeException("type mismatch.");
                }
                return 0;
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return defaultValue;
    }

    /**
     * Accepts every integer width from type 0 to 3, widened to long; type 12 means zero, and
     * floating types throw.
     */
    public long readLong(long defaultValue, int tag, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type != 11) {
                if (type == 12) {
                    return 0L;
                }
                if (type == 0) {
                    return ((ByteBuffer) this.buffer).get();
                }
                if (type == 1) {
                    return ((ByteBuffer) this.buffer).getShort();
                }
                if (type == 2) {
                    return ((ByteBuffer) this.buffer).getInt();
                }
                if (type == 3) {
                    return ((ByteBuffer) this.buffer).getLong();
                }
                throw new DecodeException("type mismatch.");
            }
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        }
        return defaultValue;
    }

    /**
     * Chooses a reader from sample's runtime type. The sample's own value is ignored, except that
     * containers take their element type from their first entry. Boxed numbers are read with zero
     * defaults, so a type-11 field or a missing optional field gives 0 or false.
     */
    public Serializable readValue(int tag, Object sample, boolean isRequire) {
        if (sample instanceof Byte) {
            return Byte.valueOf(readByte((byte) 0, tag, isRequire));
        }
        if (sample instanceof Boolean) {
            return Boolean.valueOf(readBoolean(tag, false, isRequire));
        }
        if (sample instanceof Short) {
            return Short.valueOf(readShort((short) 0, tag, isRequire));
        }
        if (sample instanceof Integer) {
            return Integer.valueOf(readInt(0, tag, isRequire));
        }
        if (sample instanceof Long) {
            return Long.valueOf(readLong(0L, tag, isRequire));
        }
        if (sample instanceof Float) {
            return Float.valueOf(readFloat(0.0f, tag, isRequire));
        }
        if (sample instanceof Double) {
            return Double.valueOf(readDouble((double) 0.0f, tag, isRequire));
        }
        if (sample instanceof String) {
            return readString(tag, isRequire);
        }
        if (sample instanceof Map) {
            return readMap((Map) sample, tag, isRequire);
        }
        // An empty list sample returns a new empty list without reading. Otherwise the first
        // element sets the element type and the array read is copied into an ArrayList.
        if (sample instanceof List) {
            List list = (List) sample;
            if (list.isEmpty()) {
                return new ArrayList();
            }
            Object[] values = readArray(tag, list.get(0), isRequire);
            if (values != null) {
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < values.length; i++) {
                    arrayList.add(values[i]);
                }
                return arrayList;
            }
        } else {
            if (sample instanceof Struct) {
                return readObject((Struct) sample, tag, isRequire);
            }
            // Arrays: byte[] and Byte[] go to readBytes, each primitive array type has its own
            // branch, and other object arrays go to readArray.
            if (sample.getClass().isArray()) {
                if (!(sample instanceof byte[]) && !(sample instanceof Byte[])) {
                    // Each primitive-array branch expects a type 9 list: a tag-0 int count bounded
                    // by the remaining bytes, then that many tag-0 element fields. Type 11 gives
                    // null, and any other type throws.
                    if (sample instanceof boolean[]) {
                        if (seekTag(tag)) {
                            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                            byte head = byteBuffer.get();
                            byte type = (byte) (head & 15);
                            if ((head & 240) >> 4 == 15) {
                                byteBuffer.get();
                            }
                            if (type == 11) {
                                return null;
                            }
                            if (type == 9) {
                                int size = readInt(0, 0, true);
                                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                                }
                                boolean[] booleans = new boolean[size];
                                for (int i = 0; i < size; i++) {
                                    // booleans[0] is only the default passed per element, used if
                                    // that element's head has type 11.
                                    booleans[i] = readBoolean(0, booleans[0], true);
                                }
                                return booleans;
                            }
                            throw new DecodeException("type mismatch.");
                        } else if (isRequire) {
                            throw new DecodeException("require field not exist.");
                        } else {
                            return null;
                        }
                    } else if (sample instanceof short[]) {
                        if (seekTag(tag)) {
                            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                            byte head = byteBuffer.get();
                            byte type = (byte) (head & 15);
                            if ((head & 240) >> 4 == 15) {
                                byteBuffer.get();
                            }
                            if (type == 11) {
                                return null;
                            }
                            if (type == 9) {
                                int size = readInt(0, 0, true);
                                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                                }
                                short[] shorts = new short[size];
                                for (int i = 0; i < size; i++) {
                                    shorts[i] = readShort(shorts[0], 0, true);
                                }
                                return shorts;
                            }
                            throw new DecodeException("type mismatch.");
                        } else if (isRequire) {
                            throw new DecodeException("require field not exist.");
                        } else {
                            return null;
                        }
                    } else if (sample instanceof int[]) {
                        if (seekTag(tag)) {
                            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                            byte head = byteBuffer.get();
                            byte type = (byte) (head & 15);
                            if ((head & 240) >> 4 == 15) {
                                byteBuffer.get();
                            }
                            if (type == 11) {
                                return null;
                            }
                            if (type == 9) {
                                int size = readInt(0, 0, true);
                                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                                }
                                int[] ints = new int[size];
                                for (int i = 0; i < size; i++) {
                                    ints[i] = readInt(ints[0], 0, true);
                                }
                                return ints;
                            }
                            throw new DecodeException("type mismatch.");
                        } else if (isRequire) {
                            throw new DecodeException("require field not exist.");
                        } else {
                            return null;
                        }
                    } else if (sample instanceof long[]) {
                        if (seekTag(tag)) {
                            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                            byte head = byteBuffer.get();
                            byte type = (byte) (head & 15);
                            if ((head & 240) >> 4 == 15) {
                                byteBuffer.get();
                            }
                            if (type == 11) {
                                return null;
                            }
                            if (type == 9) {
                                int size = readInt(0, 0, true);
                                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                                }
                                long[] longs = new long[size];
                                for (int i = 0; i < size; i++) {
                                    longs[i] = readLong(longs[0], 0, true);
                                }
                                return longs;
                            }
                            throw new DecodeException("type mismatch.");
                        } else if (isRequire) {
                            throw new DecodeException("require field not exist.");
                        } else {
                            return null;
                        }
                    } else if (sample instanceof float[]) {
                        if (seekTag(tag)) {
                            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                            byte head = byteBuffer.get();
                            byte type = (byte) (head & 15);
                            if ((head & 240) >> 4 == 15) {
                                byteBuffer.get();
                            }
                            if (type == 11) {
                                return null;
                            }
                            if (type == 9) {
                                int size = readInt(0, 0, true);
                                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                                }
                                float[] floats = new float[size];
                                for (int i = 0; i < size; i++) {
                                    floats[i] = readFloat(floats[0], 0, true);
                                }
                                return floats;
                            }
                            throw new DecodeException("type mismatch.");
                        } else if (isRequire) {
                            throw new DecodeException("require field not exist.");
                        } else {
                            return null;
                        }
                    } else if (sample instanceof double[]) {
                        if (seekTag(tag)) {
                            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
                            byte head = byteBuffer.get();
                            byte type = (byte) (head & 15);
                            if ((head & 240) >> 4 == 15) {
                                byteBuffer.get();
                            }
                            if (type == 11) {
                                return null;
                            }
                            if (type == 9) {
                                int size = readInt(0, 0, true);
                                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                                }
                                double[] doubles = new double[size];
                                for (int i = 0; i < size; i++) {
                                    doubles[i] = readDouble(doubles[0], 0, true);
                                }
                                return doubles;
                            }
                            throw new DecodeException("type mismatch.");
                        } else if (isRequire) {
                            throw new DecodeException("require field not exist.");
                        } else {
                            return null;
                        }
                    } else {
                        // An object array sample needs at least one element to give the element
                        // type.
                        Object[] objArr = (Object[]) sample;
                        if (objArr.length == 0) {
                            throw new DecodeException("unable to get type of key and value.");
                        }
                        return readArray(tag, objArr[0], isRequire);
                    }
                }
                return readBytes(tag, isRequire);
            } else {
                // Anything not matched above, such as a Character sample, throws.
                throw new DecodeException("read object error: unsupport type.");
            }
        }
        // Reached only from the List branch, when readArray returned null for a type-11 or missing
        // optional field.
        return null;
    }

    /**
     * Builds an array whose component type is the runtime class of sampleType; for example, a
     * String sample gives a String[]. Each element is read through readValue as a required tag-0
     * field, so nested lists, maps and structs recurse. Type 11 or a missing optional field
     * returns null.
     */
    public Object[] readArray(int tag, Object sampleType, boolean isRequire) {
        if (seekTag(tag)) {
            ByteBuffer byteBuffer = (ByteBuffer) this.buffer;
            byte head = byteBuffer.get();
            byte type = (byte) (head & 15);
            if ((head & 240) >> 4 == 15) {
                byteBuffer.get();
            }
            if (type == 11) {
                return null;
            }
            if (type == 9) {
                int size = readInt(0, 0, true);
                if (size < 0 || size > ((ByteBuffer) this.buffer).remaining()) {
                    throw new DecodeException(Text.prefixed(size, "size invalid: "));
                }
                Object[] objArr = (Object[]) Array.newInstance(sampleType.getClass(), size);
                for (int i = 0; i < size; i++) {
                    objArr[i] = readValue(0, sampleType, true);
                }
                return objArr;
            }
            throw new DecodeException("type mismatch.");
        } else if (isRequire) {
            throw new DecodeException("require field not exist.");
        } else {
            return null;
        }
    }

    /**
     * kind 13 puts an empty Holder in buffer, the setup encryptSessionKey expects; kind 17 puts an
     * ArrayList in extra for addEntry. Any other kind puts a HashMap in extra, and unassigned
     * fields stay null.
     */
    public TaggedBuffer(int kind) {
        switch (kind) {
            case 13: {
                Holder holder = new Holder();
                holder.value = null;
                this.buffer = holder;
                this.extra = null;
                return;
            }
            case 17:
                this.extra = new ArrayList();
                return;
            default:
                this.extra = new HashMap();
                return;
        }
    }

    /**
     * Holds a string in buffer with an empty list in extra, matching logTrace and addEntry.
     */
    public TaggedBuffer(String str) {
        this.buffer = str;
        this.extra = new ArrayList();
    }

    /**
     * Wraps the array without copying, so the decode cursor starts at index 0 and later changes to
     * the array show through.
     */
    public TaggedBuffer(byte[] bytes) {
        this.extra = "";
        this.buffer = ByteBuffer.wrap(bytes);
    }

    /**
     * Leaves both fields null; readHeader fills them after construction.
     */
    public TaggedBuffer() {
    }
}
