/*
 * States for a choose manager, from INIT through MULTI_ALL, SINGLE and WAIT to END.
 */
package com.gartera.status;

public enum ChooseManagerState {
    INIT, MULTI_ALL, SINGLE, WAIT, END
}
