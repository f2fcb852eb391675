/*
 * Returns the current JVM's Runtime through an instance method.
 */
package com.melvetor.densicheck.server;

public class RuntimeFactory {

	public Runtime getRuntime(){
		return Runtime.getRuntime();
	}
}
