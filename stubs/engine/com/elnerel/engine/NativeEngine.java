/*
 * Stand-in for the engine's native C++ half, a whole engine and renderer that is not rebuilt here:
 * Robolectric shadows answer the native methods, and NativeEngine records and prints each call.
 * See the README.
 */
package com.elnerel.engine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NativeEngine
{
	/** One call that reached the engine, with its arguments. */
	public static final class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++)
			{
				Object arg = args[i];
				sb.append(i == 0 ? "" : ", ").append(arg instanceof byte[] ? "byte[" + ((byte[])arg).length + "]" : arg);
			}
			return sb.append(')').toString();
		}
	}

	public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	/** What nativeIsMainMenu answers; a test sets it. */
	public static volatile int mainMenu;

	static void record(String name, Object... args)
	{
		Call call = new Call(name, args);
		calls.add(call);
		System.out.println("engine: " + call);
	}
}
