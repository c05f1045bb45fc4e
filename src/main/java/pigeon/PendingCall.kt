package pigeon

/** A call whose callback waits for its reply. */
class PendingCall(val callback: (Any?) -> Unit)
