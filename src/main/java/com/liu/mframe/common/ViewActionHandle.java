package com.liu.mframe.common;

/**
 * Lifecycle events of an action, keyed by actionName with an untyped payload.
 */
public interface ViewActionHandle {
	public abstract void handleActionStart(String actionName, Object object);
	public abstract void handleActionFinish(String actionName, Object object);
	public abstract void handleActionSuccess(String actionName, Object object);
	public abstract void handleActionError(String actionName, Object object);
}
