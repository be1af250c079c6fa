package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

/**
 * Type of LastLocInfo.lastCoordinate; nothing reads or writes its content.
 */
public class Coordinate extends BaseBean {
}
