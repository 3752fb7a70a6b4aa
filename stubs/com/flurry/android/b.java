/*
 * Stand-in for the Flurry analytics agent's listener (com.flurry.android), which no registry
 * serves: told when the agent's session has started.
 */
package com.flurry.android;

public interface b {
	void a();
}
