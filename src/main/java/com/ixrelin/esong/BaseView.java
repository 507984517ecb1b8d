package com.ixrelin.esong;

/**
 * mvp模式View层的基接口
 * @param <T> BasePresent的泛型
 */
public interface BaseView<T extends BasePresenter> {
    /**
     * 设置Presenter
     */
    void setPresenter(T presenter);
}
