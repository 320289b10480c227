package com.zr.zzl.anim;

/**
 * 视图显示/隐藏动画的辅助类(目前只创建, 无其他调用)
 */
public class AnimationController {
}
