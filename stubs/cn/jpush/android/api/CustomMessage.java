package cn.jpush.android.api;

/**
 * Stand-in for the JPush SDK's CustomMessage (the push service is not served here): only the type that the
 * app's receiver is handed.
 */
public class CustomMessage {
}
