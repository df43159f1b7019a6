package com.player.config2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * 全局设置，映射 <settings> XML 标签。
 *
 * strict = false：忽略未在此映射的额外 XML 属性。
 */
@Root(name = "settings", strict = false)
public class Settings2 {

    /** <settings title="..."> 属性，标题。 */
    @Attribute(name = "title")
    public String title;

    /** <settings init="..."> 属性，初始场景。 */
    @Attribute(name = "init")
    public String initScene;

    /** <settings initmode="..."> 属性，初始视图模式。 */
    @Attribute(name = "initmode")
    public String initMode;

    /** <settings enablevr="true/false"> 属性，是否启用 VR。 */
    @Attribute(name = "enablevr")
    public boolean enableVr;
}
