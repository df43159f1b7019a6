/*
 * Fills an Image2's lens fields from an underscore-delimited info string.
 */
package com.player.infoparse;

import com.player.config.scene.Image2;

public interface InfoParser {
	public void parse(Image2 image, String info_data);
}
