package com.player.config.scene;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * 视图参数配置，映射 <view> XML 标签。
 *
 * 由 XML 属性映射的字段：
 *   hlookat="..."     → hLookAt   — 水平视线角（度）
 *   vlookat="..."     → vLookAt   — 垂直视线角（度）
 *   fov="..."         → fov       — 视场角（度）
 *   maxfov="..."      → maxFov    — 最大视场角（度）
 *   vrfov="..."       → vrFov     — VR 视场角（度）
 *   righteye="..."    → rightEye  — 右眼偏移
 *   viewmodel="..."   → viewModel — 查看模式
 *   gyroEnable="..."  → gyroEnable— 陀螺仪开关
 * 其余字段不映射 XML，只有默认值。
 */
@Root(name = "view", strict = false)
public class ViewSettings {

    /** <view hlookat="..."> 水平视线角（度）。 */
    @Attribute(name = "hlookat")
    public float hLookAt = 0.0f;

    /** <view vlookat="..."> 垂直视线角（度）。 */
    @Attribute(name = "vlookat")
    public float vLookAt = 0.0f;

    /** <view fov="..."> 视场角（度），默认 65。 */
    @Attribute(name = "fov")
    public float fov = 65.0f;

    /** 最小视场角（度），默认 30。 */
    public float minFov = 30.0f;

    /** <view maxfov="..."> 最大视场角（度），默认 130。 */
    @Attribute(name = "maxfov")
    public float maxFov = 130.0f;

    /** 视场角限制，默认 95。 */
    public float fovLimit = 95.0f;

    /** 水平视线角下限，默认 -180。 */
    public float minHLookAt = -180.0f;
    /** 水平视线角上限，默认 180。 */
    public float maxHLookAt = 180.0f;
    /** 垂直视线角下限，默认 -90。 */
    public float minVLookAt = -90.0f;
    /** 垂直视线角上限，默认 90。 */
    public float maxVLookAt = 90.0f;

    /** <view vrfov="..."> VR 模式视场角（度），默认 90。 */
    @Attribute(name = "vrfov")
    public float vrFov = 90.0f;

    /** <view righteye="..."> 右眼偏移量。 */
    @Attribute(name = "righteye")
    public float rightEye = 0.0f;

    /** <view viewmodel="..."> 查看模式，默认 "default"。 */
    @Attribute(name = "viewmodel")
    public String viewModel = "default";

    /** <view gyroEnable="..."> 陀螺仪开关。 */
    @Attribute(name = "gyroEnable")
    public boolean gyroEnable = false;
}
