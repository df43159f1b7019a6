package com.player.config.scene;

import android.graphics.Bitmap;

import com.player.infoparse.Insta360InfoParser;
import com.player.infoparse.InfoParser;
import com.player.infoparse.Real3DInfoParser;
import com.player.infoparse.SphereInfoParser;
import com.player.infoparse.TwinsInfoParser;
import com.player.render.MultiTextureRenderer;
import com.player.render.PanoCylinderRenderer;
import com.player.render.PanoSphereRenderer;
import com.player.render.PanoramaRenderer;
import com.player.render.ProjectionRenderer;
import com.player.render.SingleTextureRenderer;
import com.player.render.TiledPanoRenderer;
import com.player.util.PanoMapper;
import com.player.util.geometry.CircleFit;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * 图片配置，映射 <image> XML 标签。
 * 根据影像类型（imageType）计算鱼眼圆的圆心、半径等布局参数，并选择对应的渲染器。
 */
@Root(name = "image", strict = false)
public class Image2 {

	/** 影像类型，决定布局计算方式和渲染器选择。 */
	public int imageType;
	/** XML type 属性原始字符串。 */
	@Attribute(name="type")
	public String type;
	/** XML url 属性，影像文件路径。 */
	@Attribute(name="url")
	public String url;

	/** 垂直视场角（度）。 */
	public float vFov = 0.0f;

	/** 水平视场角（度）。大于 0 时 createRenderer() 选用 PanoSphereRenderer。 */
	public float hFov;

	/** 图片宽度（像素）。 */
	public int width = 0;
	/** 图片高度（像素）。 */
	public int height = 0;
	/** 布局参数对应的图片宽度（像素），用于按比例缩放圆心和半径。 */
	public int sourceWidth = 0;
	/** 布局参数对应的图片高度（像素）。 */
	public int sourceHeight = 0;
	/**
	 * The fields without an annotation below are set by ConfigParser from the image tag's
	 * attributes of the same names, by the info parsers, or by the layout methods.
	 * rx/ry/rz: the rotation of the whole image (degrees).
	 */
	public float rx = 0.0f;
	public float ry = 0.0f;
	public float rz = 0.0f;
	/** 全宽（像素），由 applyThetasLayout() 按图片宽度设置。 */
	public int fullWidth = 0;
	/** 半宽（像素），由 applyThetasLayout() 按图片宽度设置。 */
	public int halfWidth = 0;
	/** Lens distortion coefficients a..e (quartic, cubic, quadratic, linear, offset). */
	public float valueA = 0.0f;
	public float valueB = 0.0f;
	public float valueC = 0.0f;
	public float valueD = 0.0f;
	public float valueE = 0.0f;
	/** 鱼眼圆半径（像素）。 */
	public int radius = 0;
	/** 鱼眼圆圆心 X（像素）。 */
	public int  centerX = 0;
	/** 鱼眼圆圆心 Y（像素）。 */
	public int  centerY = 0;

	/**
	 * Lens 1 turn (degrees). Lenses 2..4 have radius drN, centre centerXN/centerYN and turn
	 * yawN/pitchN/rollN.
	 */
	public float yaw = 0.0f;
	public float pitch = 0.0f;
	public float roll = 0.0f;
	public int dr2 = 0;
	/** 大于 0 时 createRenderer() 选用 SingleTextureRenderer。 */
	public int centerX2 = 0;
	public int centerY2 = 0;
	public float yaw2 = 0.0f;
	public float pitch2 = 0.0f;
	public float roll2 = 0.0f;
	public int dr3 = 0;
	public int centerX3 = 0;
	public int centerY3 = 0;
	public float yaw3 = 0.0f;
	public float pitch3 = 0.0f;
	public float roll3 = 0.0f;
	public int dr4 = 0;
	public int centerX4 = 0;
	public int centerY4 = 0;
	public float yaw4 = 0.0f;
	public float pitch4 = 0.0f;
	public float roll4 = 0.0f;

	/** Start and sweep of the image's angle range (degrees). */
	public float startAngle = 0.0f;
	public float sweepAngle = 0.0f;
	/** Mask angle of the two-lens seam (degrees). */
	public float maskDre = 0.0f;
	/** Step in pixels when CircleDetector scans for the lens circle. */
	public int sampleStep = 1;
	/** Face count and face size from the info string. */
	public int faceCount = 0;
	public int faceSize = 0;
	/** True while the image's bitmap has not arrived yet. */
	public boolean pending = true;
	/** 1 when video frames are drawn through a bitmap texture. */
	public int textureMode = 0;
	/** Decoder choice the video player gets. */
	public int mediaCodec = 0;

	/** 非空时 createRenderer() 可选用 TiledPanoRenderer。 */
	public String layoutArg;
	/** 布局名称，由各 apply*Layout() 方法设置。 */
	public String thetas;
	/** applyLayout() 只执行一次的标志。 */
	public boolean layoutApplied = false;
	/** 由图片宽度计算：width / 4032 * 160。 */
	public int  blendWidth = 100;
	/** createRenderer() 的结果标志：仅在返回 TiledPanoRenderer 时为 1。 */
	public int  rendererFlag = 0;

	PanoMapper mapper = new PanoMapper();

	/** 默认布局：按图片宽高估算圆心与半径。 */
	public void computeDefaultLayout() {
		this.hFov = 236f;
		// Example: width 4032, height 2016 gives radius 1008 - 50 = 958 and blendWidth 160. The
		// margin and blend width scale linearly with width / 4032.
		this.radius = (int)(this.height / 2 - (1f * this.width / 4032) * 50);
		this.centerX = this.width / 2;
		this.centerY = this.height / 2;
		this.blendWidth = (int)(160f * (1f * this.width / 4032));
	}

	/** 按 imageType 计算布局，只执行一次。 */
	public void applyLayout(Bitmap bmp) {
		// The flag is set before the switch, so a second call is a no-op even if the first one
		// threw. This also keeps the += offsets in applyInsta360Layout() and applyReal3DLayout()
		// from accumulating.
		if (layoutApplied) {
			return;
		}
		layoutApplied = true;
		switch (imageType) {
		case 11:
			if (sourceHeight != 0 || sourceWidth != 0) {
				// The stored centre and radius refer to a source image of sourceWidth. All three
				// values are scaled by the width ratio only; for example, 2000 / 4000 halves them.
				float ratio = 1f * width / sourceWidth;
				centerX = (int)(centerX * ratio);
				centerY = (int)(centerY * ratio);
				radius = (int)(radius * ratio);
			} else {
				// The default layout is only a starting estimate; the fitted circle from
				// buildMapping() replaces centre and radius.
				computeDefaultLayout();
				CircleFit circle = mapper.buildMapping(bmp, this);
				centerX = (int)circle.centerX;
				centerY = (int)circle.centerY;
				radius = (int)circle.radius;
			}
			break;
		case 1:
			computeDefaultLayout();
			CircleFit circle1 = mapper.buildMapping(bmp, this);
			centerX = (int)circle1.centerX;
			centerY = (int)circle1.centerY;
			radius = (int)circle1.radius;
			break;
		case 2003:
			applyThetasLayout(bmp);
			break;
		case 360:
			computeDefaultLayoutAlt();
			CircleFit fishCircle = mapper.buildMapping(bmp, this);
			centerX = (int)fishCircle.centerX;
			centerY = (int)fishCircle.centerY;
			radius = (int)fishCircle.radius;
			break;
		case 2005:
			applyReal3DLayout();
			break;
		case 2002:
			applyTwinsLayout();
			break;
		case 2004:
			applyInsta360Layout();
			break;
		// Unknown types treat the circle as inscribed in the image height, centred in the frame.
		default:
			radius = height / 2;
			centerX = width / 2;
			centerY = height / 2;
		}
	}

	/** 按 imageType 选择解析器解析参数字符串。 */
	public void parseInfo(String infoUrl) {
		InfoParser parser = null;
		switch (imageType) {
		case 11:
			parser = new SphereInfoParser();
			break;
		case 2002:
			parser = new TwinsInfoParser();
			break;
		case 2004:
			parser = new Insta360InfoParser();
			break;
		case 2005:
			parser = new Real3DInfoParser();
			break;
		}
		if (parser != null) {
			parser.parse(this, infoUrl);
		}
	}

	/** 另一默认布局：hFov 未设置时取 180°，半径按图片宽度估算。 */
	public void computeDefaultLayoutAlt() {
		// An hFov already supplied is kept; only 0 falls back to 180°.
		if (hFov == 0f) {
			hFov = 180f;
		}
		this.radius = (int)(this.width / 2 - (1f * this.width / 4032) * 50);
		this.centerX = this.width / 2;
		this.centerY = this.height / 2;
		this.blendWidth = (int)(160f * (1f * this.width / 4032));
	}

	/** "thetas" 固定布局，按图片宽度 1920/1280/32 三档设置。 */
	public void applyThetasLayout(Bitmap bmp) {
		thetas = "thetas";
		width = bmp.getWidth();
		height = bmp.getHeight();
		sourceWidth = width;
		sourceHeight = height;
		hFov = 188.6f;
		vFov = 186.6f;
		yaw = -180.0f;
		pitch = 89.3f;
		roll = 90.898f;
		yaw2 = 0.2f;
		pitch2 = -85.2f;
		roll2 = -90.688f;
		// Widths other than 1920, 1280 or 32 leave centre, radius and the raw/offset fields
		// unchanged. The angle fields above are still overwritten.
		if (width == 1920) {
			centerX = 471;
			centerY = 480;
			radius = 445;
			centerX2 = 1449;
			centerY2 = 477;
			dr2 = 445;
			halfWidth = 960;
			fullWidth = 1920;
		} else if (width == 1280) {
			centerX = 314;
			centerY = 320;
			radius = 297;
			centerX2 = 967;
			centerY2 = 318;
			dr2 = 297;
			halfWidth = 640;
			fullWidth = 1280;
		} else if (width == 32) {
			centerX = 16;
			centerY = 16;
			radius = 15;
			centerX2 = 48;
			centerY2 = 16;
			dr2 = 15;
			halfWidth = 32;
			fullWidth = 64;
		}
	}

	/** "insta360" 布局：在现有角度上加固定偏移。 */
	public void applyInsta360Layout() {
		thetas = "insta360";
		// These are relative offsets, so the result depends on the values the parser set
		// beforehand.
		yaw += 180f;
		roll -= 90f;
		roll2 -= 90f;
		pitch += 90f;
		pitch2 -= 90f;
	}

	/** "detutwins" 布局。 */
	public void applyTwinsLayout() {
		thetas = "detutwins";
	}

	/** "real3D" 布局：yaw 偏移 180°。 */
	public void applyReal3DLayout() {
		yaw += 180f;
		thetas = "real3D";
	}

	/** 按 imageType、centerX2、hFov 和 layoutArg 选择渲染器，并设置 rendererFlag。 */
	public ProjectionRenderer createRenderer() {
        // The order of checks matters. 4001 and 2005 are tested before imageType > 2000, so they
        // never fall into SingleTextureRenderer. Only the TiledPanoRenderer branch leaves
        // rendererFlag at 1.
        rendererFlag = 1;
		if (imageType == 4001) {
            rendererFlag = 0;
            return new MultiTextureRenderer();
		} else if (imageType == 2005) {
            rendererFlag = 0;
            return new PanoramaRenderer();
		} else if (centerX2 > 0 || imageType > 2000) {
            rendererFlag = 0;
            return new SingleTextureRenderer();
		} else if (hFov > 0 || imageType == 1 || imageType == 360 || imageType == 11) {
            rendererFlag = 0;
			return new PanoSphereRenderer();
		} else if (layoutArg != null && !layoutArg.equals("")) {
			return new TiledPanoRenderer();
		} else {
            rendererFlag = 0;
			return new PanoCylinderRenderer();
		}
	}
}
