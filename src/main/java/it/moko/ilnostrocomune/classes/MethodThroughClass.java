/*
 * Wraps a single no-argument, no-result action that subclasses supply through exec().
 */
package it.moko.ilnostrocomune.classes;

abstract public class MethodThroughClass {
	abstract public void exec();
}
