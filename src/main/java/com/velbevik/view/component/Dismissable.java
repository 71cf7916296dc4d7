/*
 * Lets an object report whether it may be dismissed now.
 */
package com.velbevik.view.component;

public interface Dismissable {
    public abstract boolean canDismiss();
}
