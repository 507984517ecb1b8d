/*
 * Turns setContentView(int) into a fixed sequence of template steps, so a subclass only fills in
 * the loading view, view lookup, listeners and data. initLoadingView runs after the layout is set,
 * and findView runs before setListener, so listeners can use the views already found.
 */
package com.ixrelin.restructure.sdk.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 基础Activity: setContentView(int) 依次执行 initContentView → initLoadingView → findView →
 * setListener → initData，子类只需实现各步骤。
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        initContentView(layoutResID);
        initLoadingView();
        findView();
        setListener();
        initData();
    }

    /**
     * 设置布局，默认直接交给AppCompatActivity。
     */
    protected void initContentView(int layoutResID) {
        // An override that skips this call leaves no layout in place for the later steps.
        super.setContentView(layoutResID);
    }

    /**
     * 初始化加载页（布局设置之后调用）
     */
    protected abstract void initLoadingView();

    /**
     * 查找控件
     */
    protected abstract void findView();

    /**
     * 设置监听
     */
    protected abstract void setListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 切换加载页的显示状态（加载中、失败、成功、空页面）
     */
    protected abstract void setViewShowStatus(int status);
}
