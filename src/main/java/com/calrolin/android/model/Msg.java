package com.calrolin.android.model;

/**
 * 信息
 *
 */
public class Msg {

	/**
	 * 正常, 0
	 */
	public static final int SUCCESS = 0;
	
	/**
	 * 参数错误
	 */
	public static final int STATUS_PARAMS_ERROR = 100;
	
	/**
	 * json 错误
	 */
	public static final int STATUS_JSON_ERROR = 200;
	
	/**
	 * api错误
	 */
	public static final int STATUS_API_ERROR = 300;
	
	/**
	 * SYS 错误
	 */
	public static final int STATUS_SYS_ERROR = 400;
	
	/**
	 * WORK 错误
	 */
	public static final int STATUS_WORK_ERROR = 500;
	
	/**
	 * 自定义 错误
	 */
	public static final int STATUS_CUSTOM_ERROR = 900;
	
	/**
	 * Module, stage and status values sit in separate decimal ranges, so they can be added into
	 * one code, e.g. 100000 + 1000 + 200 = 101200.
	 */
	public static final int STAGE_NONE = 0;
	/**
	 * 本阶段为创建初始化阶段
	 */
	public static final int STAGE_INIT = 1000;
	/**
	 * 本阶段展示内容
	 */
	public static final int STAGE_SHOW = 2000;
	/**
	 * 本阶段运行
	 */
	public static final int STAGE_DO = 3000;
	
	/**
	 * 模块 ID
	 */
	/**
	 * 支付模块
	 */
	public static final int MODULE_PAY = 100000;
	/**
	 * 用户管理
	 */
	public static final int MODULE_USER = 200000;
	/**
	 * 客服系统
	 */
	public static final int MODULE_SUPPORT = 300000;
	
	/**
	 * 错误代码
	 */
	private int code = 0;
	/**
	 * 消息内容信息
	 */
	private String msg = "";
	
	/**
	 * 创建Msg 对象
	 */
	public Msg(){
		//use default value 
	}
	
	/**
	 * 创建 Msg对象
	 * @param code 编号
	 * @param msg 消息
	 */
	public Msg(int code,String msg){
		this.code = code;
		this.msg = msg;
	}
	
	/**
	 * 代码
	 * @return
	 */
	public int getCode(){
		return code;
	}
	
	/**
	 * 信息
	 * @return
	 */
	public String getMsg(){
		return msg;
	}
	
	/**
	 * 是否成功 
	 * @return
	 */
	public boolean isSuccess(){
		// Only code 0 counts as success.
		if(code == SUCCESS){
			return true;
		}else{
			return false;
		}
	}
}
