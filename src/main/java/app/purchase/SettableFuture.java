package app.purchase;

public final class SettableFuture<V> extends BaseFuture<V> {
    /**
     * Private so that instances come only from create().
     */
    private SettableFuture() {
    }

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    /**
     * Re-declared public so any holder can complete this future; results come straight from
     * BaseFuture.
     */
    @Override
    public boolean set(V value) {
        return super.set(value);
    }

    @Override
    public boolean setException(Throwable throwable) {
        return super.setException(throwable);
    }

    @Override
    public boolean setFuture(ListenableFuture<? extends V> listenableFuture) {
        return super.setFuture(listenableFuture);
    }
}
