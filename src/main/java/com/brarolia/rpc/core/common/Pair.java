/*
 * Holds two values set once in the constructor; there are no setters, and either value may be
 * null.
 */
package com.brarolia.rpc.core.common;

/**
 * Two values kept together.
 */
public class Pair<T1, T2> {
	private T1 object1;
	private T2 object2;

	public Pair(T1 object1, T2 object2) {
		this.object1 = object1;
		this.object2 = object2;
	}

	public T1 getObject1() {
		return object1;
	}

	public T2 getObject2() {
		return object2;
	}
}
