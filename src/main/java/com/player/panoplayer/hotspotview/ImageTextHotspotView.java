/*
 * Builds an Android view hotspot from an inflated layout: an optional left icon, text label and
 * right icon in a row, an optional image from "path" placed under them, and a round progress ring
 * for gaze dwell. onShow parses styleArg, sizes the row and accumulates width and height; when
 * there is a path image it is loaded through ImageLoadQueue and onImageLoaded finishes the layout,
 * otherwise openLinkTarget runs at once. With a "crop" value the image is split into two halves
 * that flip swaps on each click, pausing or resuming the player's overlay for mp3 events. onHide
 * shows dwell progress out of 3000.
 */
package com.player.panoplayer.hotspotview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Hotspot with an optional image, left and right background images and a text label
 * 
 *
 */
public class ImageTextHotspotView extends HotspotView implements ImageLoadListener {
	String pathUrl;
	String text;
	String leftUrl;
	String rightUrl;

	int imageWidth;
	int imageHeight;

	ImageView leftImage;
	TextView textLabel;
	ImageView rightImage;
	ImageView pathImage;
	RoundProgressBar progressBar;

	int iconSize = 0;
	int textWidth = 0;
	int textHeight = 0;
	int density = 0;
	long backgroundColor = 0;

	Bitmap leftBitmap;
	Bitmap rightBitmap;

	String crop = null;

	public ImageTextHotspotView(Context context) {
		super(context);
	}
  /** Initialization */
	public ImageTextHotspotView(Context context, PanoPlayer player,
			Hotspot hotspot, String sceneData) {
		super(context, player, hotspot, sceneData);
		this.onShow();
		super.setupHotspot();  
	}

	/**
	 * Lays out the image, progress ring and containers from width and height; it also grows
	 * those sizes, so call it once per layout.
	 */
	private void openLinkTarget() {
		// Saved before width and height grow below, so the image's top margin equals the height of
		// the row above it.
		int originHotspotWidth = width;
		int originHotspotHeight = height;
		// width is 0 when there is no left icon and no text, and the image then keeps the params
		// set in onImageLoaded.
		if (width != 0 && pathUrl != null) {
			// Centres the image horizontally under the existing content, e.g. width 200 and
			// imageWidth 100 give a margin of 50.
			int marginLeft = (width - imageWidth) / 2; //Setting is to add the pictures, the pictures are loaded after the completion of this function
			RelativeLayout.LayoutParams paraImg = new RelativeLayout.LayoutParams(
					imageWidth, imageHeight);
			paraImg.leftMargin = marginLeft;
			paraImg.topMargin = originHotspotHeight;
			pathImage.setLayoutParams(paraImg);
			
		}
		
		// width and height now cover the row plus the image; e.g. a 349 x 72 row with a 162 x 162
		// image gives 511 x 234.
		if (pathUrl != null) {
			width += imageWidth;
			height += imageHeight;
		}
		// Position the progress ring
		RelativeLayout.LayoutParams para1 = null;
		// With a row and an image, the ring is 2 * iconSize square and centred over the row's
		// width, e.g. row width 349 and iconSize 72 give 349 / 2 - 72 = 102.
		if ((text != null || leftUrl != null) && pathUrl != null) {
			para1 = new RelativeLayout.LayoutParams(iconSize * 2, iconSize * 2);

			para1.leftMargin = (width - imageWidth) / 2 - iconSize;
		} else if (!(text != null || leftUrl != null) && pathUrl != null) {

			// With only an image, a 29 * density ring is centred in the whole box; e.g. density 3
			// and a 162 x 162 box give margins (162 - 87) / 2 = 37.
			para1 = new RelativeLayout.LayoutParams(29 * density, 29 * density);
			para1.leftMargin = (int) ((width-29 * density)*0.5f);
			para1.topMargin = (int) ((height-29 * density)*0.5f);

			// A box narrower or shorter than the ring gets fresh params clipped to that side with
			// margin 0; since each check builds new params, the height check discards the size and
			// margins set by the width check.
			if ((width-29 * density)<0)
			{
				para1 = new RelativeLayout.LayoutParams(width, 29 * density);
				para1.leftMargin = 0;
			}

			if ((height-29 * density)<0)
			{
				para1 = new RelativeLayout.LayoutParams(29 * density, height);
				para1.topMargin = 0;					
			}
		} else if ((text == null && leftUrl == null) && pathUrl == null) {

			// With no icon, text or image, width and height are still 0, so both size checks apply
			// and the final params are 29 * density wide and 0 tall.
			para1 = new RelativeLayout.LayoutParams(29 * density, 29 * density);

			para1.leftMargin = (int) ((width-29 * density)*0.5f);
			para1.topMargin = (int) ((height-29 * density)*0.5f);

			if ((width-29 * density)<0)
			{
				para1 = new RelativeLayout.LayoutParams(width, 29 * density);
				para1.leftMargin = 0;
			}

			if ((height-29 * density)<0)
			{
				para1 = new RelativeLayout.LayoutParams(29 * density, height);
				para1.topMargin = 0;					
			}
			
		} else {

			// The remaining case is a row without an image: height doubles and the ring is a
			// square of that height centred across the row, e.g. 72 becomes 144 and a 349-wide row
			// gives margin 102.
			height = height*2;

			para1 = new RelativeLayout.LayoutParams(height, height);

			para1.leftMargin = (width - height) / 2;
		}

		progressBar.setCricleColor(Color.DKGRAY);// set color 
		progressBar.setTextSize(30);// set text wordage

		progressBar.setRoundWidth(7);// set border width

		progressBar.setLayoutParams(para1);

		// Both containers take the final width and height, including the doubled height from the
		// last branch.
		RelativeLayout.LayoutParams paraScr = new RelativeLayout.LayoutParams(width, height);
		scrollView.setLayoutParams(paraScr);

		RelativeLayout.LayoutParams paraRt = new RelativeLayout.LayoutParams(width, height);
		imageView.setLayoutParams(paraRt);

		// verticalOffset is read by HotspotManager, which subtracts it from half the player height
		// when testing gaze; e.g. yOffset 10, density 3 and height 144 give 30 + 72 = 102.
		if (hotspot.yOffset != 0) {
			verticalOffset = hotspot.yOffset * density + height / 2;
		}
	}

	public void flip() {
		// Does nothing unless a crop split in onImageLoaded produced both halves.
		if (leftBitmap == null || rightBitmap == null)
			return;

		// crop alternates between two values: "0|0|54|54" means the right half is showing, so this
		// click shows the left half and resumes the overlay for mp3 events; the other value does
		// the reverse and pauses it.
		if (crop != null && crop.equals("0|0|54|54")) {
			pathImage.setImageBitmap(leftBitmap);
			crop = "54|0|54|54";
			
			if (hotspot.eventType.equals("mp3")){
				if(player.getOverlay() != null){
					player.getOverlay().resume();
				}
			}
		} else if (crop != null && crop.equals("54|0|54|54")) {
			pathImage.setImageBitmap(rightBitmap);
			crop = "0|0|54|54";
			
			if (hotspot.eventType.equals("mp3")){
				if(player.getOverlay() != null){
					player.getOverlay().pause();
				}
			}
		}
	}

	@Override
	public void onShow() {
		width = 0;
		height = 0;
		// The display density is truncated to an int, e.g. 2.625 becomes 2, and the dp-style sizes
		// below are multiplied by it.
		density = (int) (context.getResources().getDisplayMetrics().density);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (null != inflater) {
			contentView = inflater.inflate(ResourceIds.getLayoutId(context, "hotspotview"),
					this, true);
			scrollView = (HorizontalScrollView) contentView.findViewById(ResourceIds.getViewId(context, "scrolldef"));
			imageView = (RelativeLayout) contentView.findViewById(ResourceIds.getViewId(context, "contentview1"));
			hotClickedView = contentView.findViewById(ResourceIds.getViewId(context, "clickhotview"));
		}

		try {
			JSONObject imageTextArg = new JSONObject(hotspot.styleArg);
			if (imageTextArg.has("path")) {
				pathUrl = imageTextArg.getString("path");
				
				// Paths starting with a slash or backslash are taken as relative to sceneTarget
				// and get it prepended; others are used unchanged.
				if ((pathUrl.startsWith("/")) || (pathUrl.startsWith("\\"))){
					pathUrl = sceneTarget + pathUrl;
				}
			}

			if (imageTextArg.has("bgl")) {
				leftUrl = imageTextArg.getString("bgl");
				
				if ((leftUrl.startsWith("/")) || (leftUrl.startsWith("\\"))){
					leftUrl = sceneTarget + leftUrl;
				}
			}

			if (imageTextArg.has("bgr")) {
				rightUrl = imageTextArg.getString("bgr");
				
				if ((rightUrl.startsWith("/")) || (rightUrl.startsWith("\\"))){
					rightUrl = sceneTarget + rightUrl;
				}
			}

			if (imageTextArg.has("text")) {
				text = imageTextArg.getString("text");
			}

			// Parsed as hex into a long so an 8-digit value such as ff000000 fits; the int cast
			// when it is applied keeps the low 32 bits as the colour.
			if (imageTextArg.has("bgcolor")) {
				backgroundColor = Long.parseLong(
						imageTextArg.getString("bgcolor"), 16);
			}

			if (imageTextArg.has("h")) {
				// h is a size before density scaling, e.g. h 24 at density 3 gives a 72 px icon
				// and label height.
				iconSize = (int) imageTextArg.getDouble("h");
				iconSize *= density;
			}

			if (imageTextArg.has("crop")) {
				crop = imageTextArg.getString("crop");
			}

		} catch (JSONException e) {
			// A malformed styleArg is only logged; values parsed before the failure are kept and
			// the rest stay at their defaults.
			e.printStackTrace();
		}
		
		// skipDwell is restored from initialSkipDwell each time the view is shown; HotspotManager
		// holds dwell at 0 while it is true.
		hotspot.skipDwell = hotspot.initialSkipDwell;
		//Left background
		leftImage = (ImageView) contentView.findViewById(ResourceIds.getViewId(context, "bgl"));
		// Text label
		textLabel = (TextView) contentView.findViewById(ResourceIds.getViewId(context, "textlable"));
		// Right background
		rightImage = (ImageView) contentView.findViewById(ResourceIds.getViewId(context, "bgr"));
		// picture
		pathImage = (ImageView) contentView.findViewById(ResourceIds.getViewId(context, "path"));
		
		progressBar = (RoundProgressBar) contentView
				.findViewById(ResourceIds.getViewId(context, "RprogressBar"));

		// Stays hidden until onHide receives a positive time.
		progressBar.setVisibility(View.GONE);
		
		//Loading the background
		if (leftUrl != null) {
			ImageLoader.getInstance().displayImage(leftUrl, leftImage);
			RelativeLayout.LayoutParams para1 = new RelativeLayout.LayoutParams(
					iconSize, iconSize);		
			
			// Without a path image the row is pushed down by half an icon; the label and right
			// icon get the same offset below.
			if(pathUrl == null ){
				para1.topMargin = iconSize / 2;
			}
			
			leftImage.setLayoutParams(para1);			
			// width and height start as the left icon's size.
			height = leftImage.getLayoutParams().height;
			width = leftImage.getLayoutParams().width;
			if (backgroundColor != 0) {
				leftImage.setBackgroundColor((int) backgroundColor);
			}

		} else {
			leftImage.setVisibility(View.GONE);
		}
		
		//Loading the middle layer
		if (text != null) {
			textLabel.setText(text);

			Rect bounds = new Rect();
			TextPaint textPaint = textLabel.getPaint();
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			textWidth = bounds.width();
			textHeight = bounds.height();

			// The label is the measured text width plus 10 * density of padding wide, and iconSize
			// tall rather than the text height.
			RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(
					textWidth + 10 * density, iconSize);
			textLabel.setLayoutParams(para2);
			
			height = textLabel.getLayoutParams().height;
			// The extra 5 px of width is removed again when the right background is placed at
			// width minus 5.
			width = textLabel.getLayoutParams().width + 5;
			if (backgroundColor != 0) {
				textLabel.setBackgroundColor((int) backgroundColor);
			}
		} else {
			textLabel.setVisibility(View.GONE);
		}

		// Loading the right background
		if (rightUrl != null) {
			ImageLoader.getInstance().displayImage(rightUrl, rightImage);

			// Here the right icon only gets its size; it is moved to the end of the row only when
			// both a left icon and text exist.
			RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(
					iconSize, iconSize);

			rightImage.setLayoutParams(para3);
			if (backgroundColor != 0) {
				rightImage.setBackgroundColor((int) backgroundColor);
			}
		} else {
			rightImage.setVisibility(View.GONE);
		}

		// Calculate the width of the scroll bar
		if (leftUrl != null && text != null) {
			RelativeLayout.LayoutParams para2 = new RelativeLayout.LayoutParams(
					textLabel.getLayoutParams().width, textLabel
							.getLayoutParams().height);
			para2.leftMargin = leftImage.getLayoutParams().width;
			
			if(pathUrl == null ){
				para2.topMargin = iconSize / 2;
			}
			
			textLabel.setLayoutParams(para2);
			height = leftImage.getLayoutParams().height;
			// Row width is left icon + label + 5, and the right icon starts 5 back from that; e.g.
			// 72 + 200 + 5 = 277, right icon at 272, final width 349.
			width = leftImage.getLayoutParams().width
					+ textLabel.getLayoutParams().width + 5;

			if (rightUrl != null) {
				RelativeLayout.LayoutParams para3 = new RelativeLayout.LayoutParams(
						rightImage.getLayoutParams().width, rightImage
								.getLayoutParams().height);
				para3.leftMargin = width - 5;
				if(pathUrl == null ){
					para3.topMargin = iconSize / 2;
				}
				
				rightImage.setLayoutParams(para3);
				width += rightImage.getLayoutParams().width;
			}
		}

		// With a path image the layout is finished later in onImageLoaded; otherwise
		// openLinkTarget runs now with the row's size.
		if (pathUrl != null) {
			ImageLoadQueue queue = new ImageLoadQueue(this);
			queue.enqueue(pathUrl);
			queue.start();
		} else {
			pathImage.setVisibility(View.GONE);
			this.openLinkTarget();
		}

	}
	/**
	 * Shows the dwell progress ring, or hides it when the time is not positive
	 */
	@Override
	public void onHide(int time) {
		if (time > 0) {
			progressBar.setVisibility(View.VISIBLE);
			// Max 3000 matches HotspotManager.dwellTime, so the ring fills as dwellMs nears the
			// trigger point.
			progressBar.setMax(3000);
			progressBar.setProgress(time);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onImageLoaded(String url, View view, Bitmap source) {
		// Only the bitmap for pathUrl is handled; any other url is ignored.
		if (url != null && url.equals(pathUrl)) {
			Bitmap bitmap = source;

			// hotspot.scale is applied first, then the result is capped so its longer side is 500
			// px.
			if(hotspot.scale != 1.0F){
				Matrix matrix1 = new Matrix(); 
				matrix1.postScale(hotspot.scale, hotspot.scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix1, true);
			}
			
			if (bitmap.getWidth() > 500 || bitmap.getHeight() > 500) {

				float scale = 1.0f;

				// e.g. 1000 x 400 gives scale 0.5 and a 500 x 200 bitmap; a square bitmap takes
				// the height branch.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					scale = 500.0f / bitmap.getWidth();
				} else {
					scale = 500.0f / bitmap.getHeight();
				}

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
			}
			
			//Split the image into its left and right halves
			if (crop != null) {

				Matrix matrix = new Matrix();
				// Each half is bitmap width / 2 wide, so an odd width drops the last column, e.g.
				// 101 gives two 50-pixel halves.
				leftBitmap = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth() / 2, bitmap.getHeight(), matrix, true);
				rightBitmap = Bitmap.createBitmap(bitmap,
						bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2,
						bitmap.getHeight(), matrix, true);

				// The half shown first depends on the current entry's rightEye, and crop is set so
				// that the next flip shows the other half.
				if (player.getCurrentEntry().view.rightEye != 0) {
					bitmap = rightBitmap;
					crop = "0|0|54|54";
				} else {
					bitmap = leftBitmap;
					crop = "54|0|54|54";
				}

			}

			// Sizes are bitmap pixels times the integer density, e.g. a 54 px half at density 3
			// becomes 162.
			imageWidth = bitmap.getWidth() * density;
			imageHeight = bitmap.getHeight() * density;

			RelativeLayout.LayoutParams paraImg = new RelativeLayout.LayoutParams(
					imageWidth, imageHeight);
			pathImage.setLayoutParams(paraImg);

			pathImage.setImageBitmap(bitmap);
			// e.g. alpha 0.5 gives opacity 127; below API 16 setImageAlpha is skipped and no alpha
			// is applied.
			int opacity = (int) (255 * hotspot.alpha);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				pathImage.setImageAlpha(opacity);// 设置透明度
			} 
			// For a path image openLinkTarget runs only here, once imageWidth and imageHeight are
			// known.
			this.openLinkTarget();

		}
	}

	@Override
	public void onClick() {
		// The base click handling runs before the image flips.
		super.onClick();
		this.flip();
	}

}
