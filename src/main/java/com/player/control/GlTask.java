/*
 * Unit of work queued on PanoRenderer.pendingTasks and run at the start of the next onDrawFrame.
 */
package com.player.control;

public interface GlTask {
	public void execute();
}
