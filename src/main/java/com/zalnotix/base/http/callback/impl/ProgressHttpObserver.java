/*
 * Abstract type joining result and progress callbacks; subclasses implement all three methods.
 */
package com.zalnotix.base.http.callback.impl;

import com.zalnotix.base.http.callback.HttpObserver;
import com.zalnotix.base.http.callback.HttpProgressListener;

public abstract class ProgressHttpObserver implements HttpObserver, HttpProgressListener {
}
