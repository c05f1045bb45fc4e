package binder;

/**
 * A binder that a type binds itself to.
 */
public interface SelfBinder {
}
