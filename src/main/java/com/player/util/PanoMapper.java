/*
 * Delegates circle fitting to a CircleDetector, using a fixed grid size of 47 and the config's
 * sample step.
 */
package com.player.util;

import android.graphics.Bitmap;

import com.player.config.scene.Image2;
import com.player.util.geometry.CircleFit;

public class PanoMapper {

    int gridSize = 47;
    CircleDetector filter = new CircleDetector();

    public CircleFit buildMapping(Bitmap src, Image2 config){
        return filter.detect(src,config,gridSize,config.sampleStep);
    }

}
