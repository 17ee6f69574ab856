/*
 * Lists three states: Initializing, Ready and ErrorLoading.
 */
package com.soltaza.app.libthechaek;

public enum TCAPAEvent {
    Initializing,
    Ready,
    ErrorLoading
}
