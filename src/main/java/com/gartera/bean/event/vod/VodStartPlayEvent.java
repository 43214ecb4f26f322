/*
 * Empty marker event with no state; the class itself identifies it.
 */
package com.gartera.bean.event.vod;

public class VodStartPlayEvent {

	public VodStartPlayEvent() {

	}

}
