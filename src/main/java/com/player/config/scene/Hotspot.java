package com.player.config.scene;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * 热点配置，映射 <hotspot> XML 标签。
 */
@Root(name = "hotspot", strict = false)
public class Hotspot {

    /** <hotspot style="..."> 属性，热点样式。 */
    @Attribute(name = "style")
    public String style;

    /** <hotspot stylearg="..."> 属性，样式参数。 */
    @Attribute(name = "stylearg")
    public String styleArg;

    /**
     * This and the other fields below without an annotation are set by ConfigParser from the
     * attributes locdata (the outline points, "|"-separated), nextath/nextatv/nextfov, yoffset,
     * hidden and isvrtiles (shown only in VR); skipDwell and initialSkipDwell are set in code.
     */
    public String locData;

    /** <hotspot name="..."> 属性，热点名称。 */
    @Attribute(name = "name")
    public String name = null;

    /** <hotspot ath="..."> 属性，水平角（度）。 */
    @Attribute(name = "ath")
    public float horizontalAngle = 0.0f;

    /** <hotspot atv="..."> 属性，垂直角（度）。 */
    @Attribute(name = "atv")
    public float verticalAngle = 0.0f;

    /** <hotspot eventtype="..."> 属性，点击事件类型。 */
    @Attribute(name = "eventtype")
    public String eventType = null;

    /** <hotspot eventarg="..."> 属性，事件参数。 */
    @Attribute(name = "eventarg")
    public String eventArg = null;

    public float nextHorizontalAngle = 0.0f;

    public float nextVerticalAngle = 0.0f;

    public float nextFov = 0.0f;

    /** <hotspot scale="..."> 属性，缩放系数，默认 1。 */
    @Attribute(name = "scale")
    public float scale = 1.0f;

    /** <hotspot alpha="..."> 属性，透明度，默认 1。 */
    @Attribute(name = "alpha")
    public float alpha = 1.0f;

    public float yOffset = 0.0f;

    public boolean hidden = false;

    public boolean skipDwell = false;

    /** <hotspot checkrange="true/false"> 属性，可选，缺省为 false。 */
    @Attribute(name = "checkrange", required = false)
    public boolean checkRange = false;

    public boolean isVrTiles = false;

    public boolean initialSkipDwell = false;
}
