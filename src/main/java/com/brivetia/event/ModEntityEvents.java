/*
 * Holder with no members; its private constructor prevents creating instances.
 */
package com.brivetia.event;

public final class ModEntityEvents {
	private ModEntityEvents() {}
}
