/*
 * Fills an Image2 from a sphere info string that must start with "5_" and hold at least 10
 * underscore-separated fields. Those fields give source size, radius, center, horizontal field of
 * view and three distortion values. A null, wrongly prefixed or short string is logged and leaves
 * the image unchanged.
 */
package com.player.infoparse;

import android.util.Log;

import com.player.config.scene.Image2;

public class SphereInfoParser implements InfoParser{
	@Override
	public void parse(Image2 image, String info_data) {
		if( info_data == null ){
			Log.e("DetuSpheresParse", "Sphere800s infodata is null");
			return;
		}
		if( false == info_data.startsWith("5_") ){
			Log.e("DetuSpheresParse", "Sphere800s infodata is error");
			return;
		}
		String[] data = info_data.split("_");
		// Index 9 is the last one read, so 10 fields are the minimum.
		if(data.length < 10){
			Log.i("DetuSpheresParse", "Sphere800s infodata length smaller than 10");
			return;
		}
		int version = (int) Float.parseFloat(data[0]);
		image.sourceWidth = (int) Float.parseFloat(data[1]);
		image.sourceHeight = (int) Float.parseFloat(data[2]);
		image.radius = (int) Float.parseFloat(data[3]);
		image.centerX = (int) Float.parseFloat(data[4]);
		image.centerY = (int) Float.parseFloat(data[5]);
		image.hFov = Float.parseFloat(data[6]);
		
		image.valueA = Float.parseFloat(data[7]);
		image.valueB = Float.parseFloat(data[8]);
		image.valueC = Float.parseFloat(data[9]);
		Log.i("DetuSpheresParse", "Sphere800 info_data parse success");
	}

}
