/*
 * Collects the fixed values shared by the video-log monitoring code: list and paging limits, the
 * root organization id, status and result codes, dictionary spec keys, period names and file-type
 * markers. Every member is a public static final field, so the class holds no changing state and
 * needs no call order.
 */
package com.ai.bss.monitor.videolog.constant;

public class VideoConstants {


  public static final int COMBOBOX_MAXNUM = 30;
  
  public static final int DEFAULT_PAGE_SIZE = 20;
  
  /**
   * This is a boxed Long, so comparing it with another Long id needs equals, because == compares
   * references.
   */
  public static final Long ORGANIZE_ROOT_ID = 1L;

  // attendance
  public final static String ATTENDANCE_STATUSTYPE_ABNORMAL = "ABNORMAL";
  public final static String ATTENDANCE_STATUSTYPE_NORMAL = "NORMAL";

  /**
   * Holds the same string as BUSINESS_SPEC_EMPLOYEE_POSITION, so both constants match the same
   * key.
   */
  public final static String MAINJOBPOSITION = "mainJobPosition";//员工职级，与业务无关关联字典表用

  /**
   * Holds the same string as BUSINESS_SPEC_AI_ALARM_TYPE, so either constant matches the same key.
   */
  public final static String AI_ALARM_TYPE = "AI_ALARM_TYPE";// 平台维度，告警类型

  public static final String CLOCKING_STATUS = "CLOCKING_STATUS";

  public static final String WORK_ORDER_CHECK_ROLE_CODE ="approval";

  /**
   * The three period values are lowercase strings, so matching them with equals is case-sensitive.
   */
  public static final String AREA_IN_OUT_RECORD_DAY = "day";

  public static final String AREA_IN_OUT_RECORD_WEEK = "week";

  public static final String AREA_IN_OUT_RECORD_MONTH = "month";

  //巡检类型标识
  public static final String BUSINESS_SPEC_WORK_ORDER_TYPE = "WORK_ORDER_TYPE";

  //监控场景布局标识
  public static final String BUSINESS_SPEC_MONITOR_VIEW_LAYOUT = "MONITOR_VIEW_LAYOUT";

  //监控场景类型标识
  public static final String BUSINESS_SPEC_MONITOR_SCENE_TYPE = "MONITOR_SCENE_TYPE";

  //告警类型
  public static final String BUSINESS_SPEC_AI_ALARM_TYPE = "AI_ALARM_TYPE";

  //AI任务状态标识
  public static final String BUSINESS_SPEC_AI_TASK_STATUS = "AI_TASK_STATUS";

  //员工职级
  public static final String BUSINESS_SPEC_EMPLOYEE_POSITION = "mainJobPosition";

  //视频后缀
  public static final String AI_MONITOR_FILE_PREFIX_VIDEO = "-video";

  //所有格式图片后缀
  public static final String AI_MONITOR_FILE_PREFIX_PICTURE = "-img";

  //识别结果
  //正常
  public static final String AI_IDENTIFY_RESULT_NORMAL = "NOM";
  //告警
  public static final String AI_IDENTIFY_RESULT_ALARM = "ALA";
  //打卡
  public static final String AI_IDENTIFY_RESULT_ATTENDANCE = "ATT";
  //仪表读数
  public static final String AI_IDENTIFY_RESULT_INSTRUMENT = "INS";

  //模型类别
  //人脸
  public static final String AI_MODEL_FACE = "FACE";

  //终端效果类型：入坞，驻停，其他
  public static final String TERMINAL_EFFECT_TYPE_IN = "IN";
  public static final String TERMINAL_EFFECT_TYPE_OUT = "OUT";
  public static final String TERMINAL_EFFECT_TYPE_OTH = "OTH";


  /**
   * Audit statuses are digit strings, so they compare by string equality, not as numbers.
   */
  public static final String AUDIT_STATUS_INI = "0";
  public static final String AUDIT_STATUS_ACC = "5";
  public static final String AUDIT_STATUS_DIS = "3";

  /**
   * Paired with VIDEO_FILE as file-type names, and distinct from the "-img" and "-video" suffixes
   * above.
   */
  public static final String IMAGE_FILE = "picture";

  public static final String VIDEO_FILE = "video";

}
