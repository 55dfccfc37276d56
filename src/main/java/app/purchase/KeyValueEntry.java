package app.purchase;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class KeyValueEntry
    extends GeneratedMessageLite<KeyValueEntry, KeyValueEntry.Builder>
    implements MessageLiteOrBuilder {
  private static final KeyValueEntry DEFAULT_INSTANCE;

  static {
    // Registering the shared default with the protobuf runtime lets it look this type up by class;
    // the builder and the parser below both start from this same instance.
    DEFAULT_INSTANCE = new KeyValueEntry();
    GeneratedMessageLite.registerDefaultInstance(KeyValueEntry.class, DEFAULT_INSTANCE);
  }

  private String key_;
  private ByteString value_;

  /**
   * Fields start as an empty string and ByteString.EMPTY, so getters never return null on a fresh
   * or default message.
   */
  private KeyValueEntry() {
    key_ = "";
    value_ = ByteString.EMPTY;
  }

  public String getKey() {
    return key_;
  }

  public ByteString getValue() {
    return value_;
  }

  /** Builder for {@link KeyValueEntry} messages. */
  public static final class Builder
      extends GeneratedMessageLite.Builder<KeyValueEntry, KeyValueEntry.Builder>
      implements MessageLiteOrBuilder {
    private Builder() {
      super(app.purchase.KeyValueEntry.DEFAULT_INSTANCE);
    }
  }

  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method, java.lang.Object arg0, java.lang.Object arg1) {
    // The protobuf runtime calls this dispatcher to create instances, builders and parsers instead
    // of calling them directly.
    switch (method) {
      case NEW_MUTABLE_INSTANCE:
        return new KeyValueEntry();
      case NEW_BUILDER:
        return new Builder();
      case BUILD_MESSAGE_INFO:
        return newMessageInfo(
            DEFAULT_INSTANCE, "", new java.lang.Object[]{"bitField0_","key_", "value_"});
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        Parser<KeyValueEntry> parser = PARSER;
        
        // Double-checked locking: the unsynchronized read is the fast path, and the second read
        // inside the lock keeps two racing threads from each creating a parser.
        if (parser == null) {
          synchronized (KeyValueEntry.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser =
                      new GeneratedMessageLite.DefaultInstanceBasedParser<KeyValueEntry>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
        // Reports every instance as already initialized.
        return java.lang.Byte.valueOf((byte) 1);
      case SET_MEMOIZED_IS_INITIALIZED:
        return null;
      default:
        // Any method kind not handled above fails here.
        throw new UnsupportedOperationException();
    }
  }

  /**
   * Volatile so a parser assigned under the lock is seen fully built by threads reading it without
   * the lock.
   */
  private static volatile Parser<KeyValueEntry> PARSER;

}
