package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's JPushMessage (the push service is not served here): only the type that the
 * app's receiver is handed.
 */
public class JPushMessage {
}
