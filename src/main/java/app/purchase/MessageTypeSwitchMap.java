/*
 * Maps each protobuf lite MethodToInvoke ordinal to a case number from 1 to 7 for switch
 * statements over that enum. Any ordinal not assigned here keeps the default 0.
 */
package app.purchase;

class MessageTypeSwitchMap
{
	/**
	 * Sized from values() at runtime, so the enum loaded at run time sets the slot count and every
	 * ordinal it has gets a slot.
	 */
	static final int[] $SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke = new int[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.values().length];

	static
	{
		// Each entry sits in its own try, so a constant missing from the runtime enum throws
		// NoSuchFieldError for that entry only. That entry stays 0 and the remaining entries are
		// still filled.
		try
		{
			$SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.NEW_BUILDER.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.BUILD_MESSAGE_INFO.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_PARSER.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.GET_MEMOIZED_IS_INITIALIZED.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			// For example, if SET_MEMOIZED_IS_INITIALIZED has ordinal 6, slot 6 receives case
			// number 7.
			$SwitchMap$com$google$protobuf$GeneratedMessageLite$MethodToInvoke[com.google.protobuf.GeneratedMessageLite.MethodToInvoke.SET_MEMOIZED_IS_INITIALIZED.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
