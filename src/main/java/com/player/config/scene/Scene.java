package com.player.config.scene;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * 场景配置，映射一个 <scene> XML 标签。
 *
 * 字段与 XML 的映射关系：
 *   name="..."            → name         — 场景名称
 *   title="..."           → title        — 显示标题
 *   thumburl="..."        → thumbUrl     — 缩略图 URL
 *   <preview>             → preview      — 预览图配置
 *   <view>                → view         — 视图参数配置（可选）
 *   <image>               → image        — 图片配置
 *   <backgroundmusic>     → backgroundMusic — 背景音乐配置（可选）
 *   <hotsport> *          → hotspots     — 热点列表（可选）
 */
@Root(name = "scene", strict = false)
public class Scene {

    /** <scene name="..."> 属性，场景名称。 */
    @Attribute(name = "name")
    public String name;

    /** <scene title="..."> 属性，显示标题。 */
    @Attribute(name = "title")
    public String title;

    /** <scene thumburl="..."> 属性，缩略图路径。 */
    @Attribute(name = "thumburl")
    public String thumbUrl;

    /** <preview> 标签，预览图配置。 */
    @Element(name = "preview")
    public Preview preview;

    /** <view> 标签，视图参数配置，可选。 */
    @Element(name = "view", required = false)
    public ViewSettings view;

    /** <image> 标签，图片配置。 */
    @Element(name = "image")
    public Image2 image;

    /** <backgroundmusic> 标签，背景音乐配置，可选。 */
    @Element(name = "backgroundmusic", required = false)
    public BackgroundMusic backgroundMusic;

    /**
     * 热点列表，XML 元素名为 "hotsport"，内联展开，可选。
     */
    @ElementList(inline = true, name = "hotsport", required = false)
    public List<Hotspot> hotspots = new ArrayList<Hotspot>();
}
