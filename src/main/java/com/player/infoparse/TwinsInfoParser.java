package com.player.infoparse;

import android.util.Log;

import com.player.config.scene.Image2;

/**
 * Parses info strings for versions 2, 3 and 4, which share fields 1 to 14.
 */
public class TwinsInfoParser implements InfoParser{

	@Override
	public void parse(Image2 image, String info_data) {
		if( info_data == null ){
			Log.e("DetuTwinsParse", "detutwins infodata is null");
			return;
		}
		if( false == info_data.startsWith("2_") &&
				false == info_data.startsWith("3_") &&
				false == info_data.startsWith("4_")){
			Log.e("DetuTwinsParse", "detutwins infodata is error");
			return;
		}
		String[] data = info_data.split("_");
		// Version 4 reads up to index 17, but versions 2 and 3 read index 18, so a 2_ or 3_ string
		// with exactly 18 fields throws ArrayIndexOutOfBoundsException.
		if(data.length < 18){
			Log.i("DetuTwinsParse", "detutwins infodata length smaller than 18");
			return;
		}
		// A value such as "3.0" truncates to version 3.
		int version = (int) Float.parseFloat(data[0]);
		if(version < 2) return;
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
		// Fields 15 and 16 are the lens centre only in version 4; otherwise they are face count
		// and face size, and the centre moves to 17 and 18.
		if(version == 4){
			image.lensCenterX = Float.parseFloat(data[15]);
			image.lensCenterY = Float.parseFloat(data[16]);
		}
		else {
			image.faceCount = (int) Float.parseFloat(data[15]);
			image.faceSize = (int) Float.parseFloat(data[16]);
			image.lensCenterX = Float.parseFloat(data[17]);
			image.lensCenterY = Float.parseFloat(data[18]);
		}

		// distortion coefficients depend on the format version
		switch(version){
			case 2:
				image.distortionK1 = 1.014f;
				image.distortionK2 = -7.455f;
				image.distortionK3 = 8.474f;
				image.distortionK4 = 0.0183f;
				image.distortionK5 = 0.0007f;
				break;
			case 3:
				image.distortionK1 = 0;
				image.distortionK2 = 0;
				image.distortionK3 = 0;
				image.distortionK4 = 0;
				image.distortionK5 = 0;
				break;
			case 4:
				image.distortionK1 = 0;
				image.distortionK2 = 0;
				image.distortionK3 = Float.parseFloat(data[17]);
				image.distortionK4 = 0;
				image.distortionK5 = 0;
				break;
		}
		Log.i("DetuTwinsParse", "detutwins info_data parse success");
	}
}
