/*
 * Has no fields; posting an instance is the whole signal.
 */
package com.gartera.bean.event;

public class DragLayoutActionDownEvent {

}
