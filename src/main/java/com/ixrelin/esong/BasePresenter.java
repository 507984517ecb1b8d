package com.ixrelin.esong;

/**
 * mvp模式Presenter层的基接口
 */
public interface BasePresenter {

}
