package com.kj99.core.jiekou;

/**
 * 适配器接口
 * */
public interface IAdap extends IViewer {

}
