/*
 * Keeps a single EmptyHolder, created lazily when the nested InstanceHolder class is first
 * initialized.
 */
package com.mivorio.dev712252.app757005;

public final class EmptyHolder
{

	private EmptyHolder(){} // private to prevent instantiation

	static final class InstanceHolder
	{
		public static final EmptyHolder instance = new EmptyHolder();
	}
}
