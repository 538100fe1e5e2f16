package bridge;

/** The companion that WechatModule.Companion holds; the module's members are all static. */
public final class ModuleCompanion {
}
