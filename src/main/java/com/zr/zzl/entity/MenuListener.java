package com.zr.zzl.entity;

/**
 * 菜单项选中监听器
 */
public interface MenuListener {

    /**
     * 菜单项选中后执行的动作
     */
    public void performAction();

}
