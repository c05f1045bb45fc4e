package scope

/** The scope a lambda is invoked in. */
interface TaskScope
