package pigeon

/** A channel bound to a registrar. */
class ChannelBinding(val registrar: Registrar)
