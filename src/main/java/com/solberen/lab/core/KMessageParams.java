package com.solberen.lab.core;

/**
 * The string arguments of one Unity call, handed to a manager as msg.obj.
 */
public class KMessageParams {
	private final String[] mArgs;

	public KMessageParams(String... args)
	{
		mArgs = args;
	}

	public String getString()
	{
		return getString(0);
	}

	public String getString(int index)
	{
		return mArgs[index];
	}

	public int getInt(int index)
	{
		return Integer.parseInt(mArgs[index]);
	}

	public long getLong(int index)
	{
		return Long.parseLong(mArgs[index]);
	}
}
