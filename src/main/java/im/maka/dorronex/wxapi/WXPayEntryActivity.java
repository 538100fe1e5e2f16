package im.maka.dorronex.wxapi;

/** WeChat starts this activity with a pay response; it is handled as every other response. */
public class WXPayEntryActivity extends WXEntryActivity {
}
