/*
 * Shows a link hotspot as a thumbnail image placed at an offset over a tunnel image, with a round
 * progress ring for gaze dwell. onShow, called from the constructor before setupHotspot, inflates
 * the layout, parses thumb, tunnel, th, tx and ty from styleArg, and places the thumbnail, while
 * the tunnel image is loaded through ImageLoadQueue. When it arrives, onImageLoaded scales it,
 * takes its size as the hotspot's width and height, and calls openLinkTarget, which sizes the
 * containers and centres the ring. onHide shows dwell progress out of 3000.
 */
package com.player.panoplayer.hotspotview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.player.config.scene.Hotspot;
import com.player.panoplayer.PanoPlayer;
import com.player.util.ImageLoadListener;
import com.player.util.ImageLoadQueue;
import com.player.util.ResourceIds;
import com.player.util.barview.RoundProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Link hotspot showing a thumbnail over a tunnel image
 * 
 *
 */
public class LinkHotspotView extends HotspotView implements ImageLoadListener {
	String thumbUrl;
	String tunnelUrl;
	ImageView hotImage;
	ImageView tunnelImage;
	RoundProgressBar progressBar;
	int thumbSize;
	int thumbWidth;
	int thumbHeight;
    int offsetX;
    int offsetY;
	int density = 0;
	int scaledWidth;
	int scaledHeight;
	
	public LinkHotspotView(Context context) {
		super(context);
	}
	//initialization
	public LinkHotspotView(Context context, PanoPlayer player, Hotspot hotspot, String sceneData) {
		super(context, player, hotspot, sceneData);
		this.onShow();
		super.setupHotspot(); 
	}
	//Lay out the views once the tunnel image has loaded
	private void openLinkTarget(){

		// Containers are sized only after the tunnel image has set width and height; with no
		// tunnel url this never runs and both stay 0.
		RelativeLayout.LayoutParams paraScr = new RelativeLayout.LayoutParams(width, height);
		scrollView.setLayoutParams(paraScr);
		
		RelativeLayout.LayoutParams paraRt = new RelativeLayout.LayoutParams(width, height);
		imageView.setLayoutParams(paraRt);
		
		// A 32 * density ring centred in the tunnel box, e.g. density 2 and a 200 x 200 box give
		// margins (200 - 64) / 2 = 68.
		RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(32 * density, 32 * density);
		para2.leftMargin = (int) ((width-32 * density)*0.5f);
		para2.topMargin = (int) ((height-32 * density)*0.5f);
		
		// When the box is narrower or shorter than the ring, new params clipped to that side
		// replace the old ones with margin 0; the height check replaces whatever the width check
		// set.
		if ((width-32 * density)<0)
		{
			para2 = new RelativeLayout.LayoutParams(width, 32 * density);
			para2.leftMargin = 0;
		}
		
		if ((height-32 * density)<0)
		{
			para2 = new RelativeLayout.LayoutParams(32 * density, height);
			para2.topMargin = 0;					
		}
		
		progressBar.setCricleColor(Color.DKGRAY);// color
		progressBar.setTextSize(30);// text size
		
		progressBar.setRoundWidth(7);// set border width
		
		progressBar.setLayoutParams(para2);
	}

	@Override
	public void onShow() {
		
		width = 0;
		height = 0;
		// Truncated to an int, e.g. 2.625 gives 2, which decides the density checks below.
		density = (int) (context.getResources().getDisplayMetrics().density);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if(null != inflater){
			contentView = inflater.inflate(ResourceIds.getLayoutId(context, "linkpointstyleview"), this, true); 
			scrollView = (HorizontalScrollView) contentView.findViewById(ResourceIds.getViewId(context, "scrolllink"));
			imageView = (RelativeLayout) contentView.findViewById(ResourceIds.getViewId(context, "contentview1"));
			hotClickedView = contentView.findViewById(ResourceIds.getViewId(context, "clickhotview"));
		}
  
		//Parse the style argument
		try { 
			JSONObject styleArg = new JSONObject(hotspot.styleArg); 
			if(styleArg.has("thumb")){
				thumbUrl = styleArg.getString("thumb");
				
				// Paths starting with a slash or backslash get sceneTarget prepended; others are
				// used as given.
				if ((thumbUrl.startsWith("/")) || (thumbUrl.startsWith("\\"))){
					thumbUrl = sceneTarget + thumbUrl;
				}
			}
			if(styleArg.has("tunnel")){
				tunnelUrl = styleArg.getString("tunnel");
				
				if ((tunnelUrl.startsWith("/")) || (tunnelUrl.startsWith("\\"))){
					tunnelUrl = sceneTarget + tunnelUrl;
				}
			}
			
			if(styleArg.has("th")){
				// th is the thumbnail side before density and scale; tx and ty are scaled by
				// hotspot.scale here, e.g. tx 10 at scale 1.5 gives 15.
				thumbSize = (int)styleArg.getDouble("th");
			}
			
			if(styleArg.has("tx")){
				offsetX = (int)styleArg.getDouble("tx");
				offsetX = (int)(offsetX * hotspot.scale);
			}
			
			if(styleArg.has("ty")){
				offsetY = (int)styleArg.getDouble("ty");
				offsetY = (int)(offsetY * hotspot.scale);
			}
		} catch (JSONException e) {
			// A malformed styleArg is only logged; values parsed before the failure are kept and
			// the rest stay at their defaults.
			e.printStackTrace();
		} 
	
		// At integer density 2 or 4 the offsets are replaced by fixed values times scale,
		// discarding tx and ty; e.g. density 2 at scale 1 puts the thumbnail at 16, 19.
		if(density == 2){
			offsetX = (int)(16 * hotspot.scale);
			offsetY = (int)(19 * hotspot.scale);
		}

		if(density == 4){
			offsetX = (int)(33 * hotspot.scale);
			offsetY = (int)(35 * hotspot.scale);
		}

		hotImage = (ImageView) contentView.findViewById(ResourceIds.getViewId(context, "hotimage"));
		tunnelImage = (ImageView) contentView.findViewById(ResourceIds.getViewId(context, "hottunnel"));

		progressBar = (RoundProgressBar) contentView.findViewById(ResourceIds.getViewId(context, "RprogressBar"));	
		progressBar.setVisibility(View.GONE);
		
		// The thumbnail is square, th * density * scale on each side, e.g. th 40, density 2 and
		// scale 1.5 give 120.
		thumbWidth = (int)(thumbSize * density * hotspot.scale);
		thumbHeight = (int)(thumbSize * density * hotspot.scale);
		
		RelativeLayout.LayoutParams paraImg = new RelativeLayout.LayoutParams(thumbWidth, thumbHeight);
		paraImg.leftMargin = offsetX;
		paraImg.topMargin = offsetY;

		if(thumbUrl != null){
			// The thumbnail is loaded straight into its view by ImageLoader, not through this
			// class's listener.
			ImageLoader.getInstance().displayImage(thumbUrl, hotImage);
			hotImage.setLayoutParams(paraImg);
		}
		
		if(this.tunnelUrl != null){
			// Only the tunnel url goes through ImageLoadQueue, so onImageLoaded acts only on that
			// bitmap.
			ImageLoadQueue queue = new ImageLoadQueue(this);
			queue.enqueue(tunnelUrl);
			queue.start(); 
		} 
	}    
	
	@Override
	public void onHide(int time){ 
		if(time > 0){ 
			progressBar.setVisibility(View.VISIBLE);
			// Max 3000 matches HotspotManager.dwellTime; time is the dwellMs passed by
			// ProgressTask, or 0 from ResetTask.
			progressBar.setMax(3000);
			progressBar.setProgress(time); 
		}else{ 
			progressBar.setVisibility(View.GONE);
		}
	} 
	
	@Override
	public void onImageLoaded(String url, View view, Bitmap bitmap) {
		if(url != null && url.equals(tunnelUrl)){
			// Scaled by hotspot.scale, then by the integer density for layout, e.g. a 100 px image
			// at scale 1 and density 2 lays out at 200.
			if(hotspot.scale != 1.0F){
				Matrix matrix = new Matrix(); 
				matrix.postScale(hotspot.scale, hotspot.scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			scaledWidth = bitmap.getWidth() * density;
			scaledHeight = bitmap.getHeight() * density;

			RelativeLayout.LayoutParams paraImg = new RelativeLayout.LayoutParams(scaledWidth, scaledHeight);

			tunnelImage.setLayoutParams(paraImg);
			tunnelImage.setImageBitmap(bitmap);
			// e.g. alpha 0.5 gives opacity 127; below API 16 no alpha is applied.
			int opacity = (int)(255 * hotspot.alpha);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				tunnelImage.setImageAlpha(opacity);
			}
			// The tunnel's scaled size becomes the hotspot's size before openLinkTarget lays out
			// around it.
			width = scaledWidth;
			height = scaledHeight;
			this.openLinkTarget();
		}
	}		
}
