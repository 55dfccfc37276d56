package app.purchase

/**
 * A function type with five parameter types.
 */
public interface Function6<in P1, in P2, in P3, in P4, in P5, out R> : Function<R>
