package phoneauth;

/** The companion object PhoneAuthModule.Companion names; it holds nothing. */
public final class PhoneAuthModuleCompanion {
}
