package app.purchase

/** A function type with seven parameter types. */
interface OctaryFunction<
    in P1, in P2, in P3, in P4, in P5, in P6, in P7, out R,
> : Function<R>
