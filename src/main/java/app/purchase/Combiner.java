package app.purchase;

/**
 * The result type may differ; combine folds a TResult into a TInput.
 */
public interface Combiner<TInput, TResult>
{

    /**
     * Combines the current value with a result.
     *
     * @param current the current value
     * @param result the result to combine with
     * @return the combined value
     */
    TInput combine(TInput current, TResult result);


}
