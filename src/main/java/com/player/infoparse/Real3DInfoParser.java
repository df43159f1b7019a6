package com.player.infoparse;

import android.util.Log;

import com.player.config.scene.Image2;

public class Real3DInfoParser implements InfoParser{
	@Override
	public void parse(Image2 image, String info_data) {
		// Only the leading "2" is checked; no numeric version is parsed.
		if( info_data == null || false == info_data.startsWith("2") ){
			return;
		}
		String[] data = null;
		// With no underscore, data stays null and the next line throws NullPointerException.
		if(info_data.contains("_"))
			data = info_data.split("_");
		if(data.length < 19){
			Log.i("Real3DParse", "Real3D infodata length smaller than 19");
			return;
		}
		// Field 0 is skipped; fields 1 to 18 map one-to-one, so 19 fields is the minimum.
		image.sourceWidth = (int) Float.parseFloat(data[1]);
		image.sourceHeight = (int) Float.parseFloat(data[2]);
		image.sourceMode = (int) Float.parseFloat(data[3]);
		image.yawOffset = Float.parseFloat(data[4]);
		image.pitchOffset = Float.parseFloat(data[5]);
		image.rollOffset = Float.parseFloat(data[6]);
		image.cropLeft = (int)Float.parseFloat(data[7]);
		image.cropTop = (int)Float.parseFloat(data[8]);
		image.cropRight = (int) Float.parseFloat(data[9]);
		image.fovX = Float.parseFloat(data[10]);
		image.fovY = Float.parseFloat(data[11]);
		image.fovZ = Float.parseFloat(data[12]);
		image.tileCols = (int) Float.parseFloat(data[13]);
		image.tileRows = (int) Float.parseFloat(data[14]);
		image.faceCount = (int) Float.parseFloat(data[15]);
		image.faceSize = (int) Float.parseFloat(data[16]);
		image.lensCenterX = Float.parseFloat(data[17]);
		image.lensCenterY = Float.parseFloat(data[18]);
		
		// Distortion is fixed for this format rather than read from the string.
		image.distortionK1 = 1.014f;
		image.distortionK2 = -7.455f;
		image.distortionK3 = 8.474f;
		image.distortionK4 = 0.0183f;
		Log.i("Real3DParse", "Real3DParse info_data parse success");
	}
}
