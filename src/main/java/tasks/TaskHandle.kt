package tasks

/** A finished task. */
interface TaskHandle
