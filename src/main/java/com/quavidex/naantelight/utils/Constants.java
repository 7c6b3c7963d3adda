/*
 * Holds play-mode codes and string keys made by prefixing the application's package name. The int
 * codes are compile-time constants, but mPackageName comes from
 * NaanteLightApplication.getInstance() when the class is initialized. That instance must exist
 * before any string field is first read.
 */
package com.quavidex.naantelight.utils;

import com.quavidex.naantelight.NaanteLightApplication;

public class Constants {
  /** * 播放模式 */
  public static final int MODLE_ORDER = 0;
  public static final int MODLE_RANDOM = 1;
  public static final int MODLE_SINGLE = 2;
  public static final String mPackageName = NaanteLightApplication.getInstance().getPackageName();
  //正常模式
  public static final String SHAKE_NONE = mPackageName + ".shake.none";
  //随机模式
  public static final String SHAKE_RANDOM = mPackageName + ".shake.random";
  //七彩RGB
  public static final String SHAKE_SEVEN = mPackageName + ".shake.seven";
  //更新主界面
  public static final String BROADCAST_UPDATEUI = mPackageName + ".updateUI";
  //录音闪的频率
  public static final String ISRECORD_REC = mPackageName + ".isrecrodflash";
  //音乐时闪的频率
  public static final String ISPLAYING = mPackageName + ".isplayingflash";
  //背景图标
  public static final String BGIMAGE = mPackageName + ".bgimg";
  //Random次数
  public static final String RANDOM = mPackageName + ".random";
  //七彩颜色
  public static final String SEVEN_COLOR = mPackageName + ".seven_color";
  //写麦克风写透传数据
  public static final String MICROPHONE_WRITE_PASEDATA = mPackageName + "microphone_write_pasedata";
  /**
   * Unlike the keys above, both microphone keys add their suffix without a dot separator.
   */
  public static final String MICROPHONE_READ_PASEDATA = mPackageName + "microphone_read_pasedata";
}
