package com.kj99.solritec.act.jiyang;

import com.kj99.core.ui.BaseAct;

/***
 * 二维码显示
 */
public class ActQrCode extends BaseAct {
}
