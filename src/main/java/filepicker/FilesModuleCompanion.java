package filepicker;

/** The companion object FilesModule.Companion names; it holds nothing. */
public final class FilesModuleCompanion {
}
