/*
 * Declares only the two lifecycle calls.
 */
package com.kabira.platform.component;

/**
 * Stand-in for the node's component notifier: the base of the notifiers that the node creates
 * when it loads a component, with the lifecycle calls the node makes.
 */
public abstract class Notifier {

    public abstract void preConfigurationInitialize();

    public abstract void postConfigurationTerminate();
}
