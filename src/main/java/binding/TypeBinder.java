package binding;

import binder.SelfBinder;

/**
 * Contract for binding a type to a {@link SelfBinder}.
 */
public interface TypeBinder {
    /**
     * Bind the supplied type to the given self-binder.
     *
     * @param type       type being registered
     * @param selfBinder self-binder for the type
     * @return binder used to continue the binding definition
     */
    TypeBinder bindType(Class type, SelfBinder selfBinder);
}
