package im.maka.wenzy.base.utils.system;

/**
 * Something that listens to the system through SystemManager.
 */
public interface SystemListener {
}
