/*
 * One-method string predicate; being a fun interface, a lambda can implement it.
 */
package app.purchase

public fun interface StringMatcher {

    public fun matches(
        prefix: String
    ): Boolean
}
