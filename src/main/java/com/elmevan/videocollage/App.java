/*
 * Declares App as an empty subclass of IContext, adding no behavior of its own.
 */
package com.elmevan.videocollage;

import com.elmevan.videocollage.iother.IContext;

public class App extends IContext {
}
