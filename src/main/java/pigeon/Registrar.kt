package pigeon

/** Registers the API that serves a channel. */
class Registrar(val api: Any?)
