/*
 * Turns the numeric outcome of a server request into a message string to show the user. Each
 * two-argument parser takes an HTTP status code and a result code. Most of them hand result -1 to
 * parseStatusCode, which maps the HTTP status; any other result goes through a switch with a
 * default for unlisted codes. The switch-based methods that are not deprecated read their text
 * from Android string resources through the static Context stored by init, so init must run before
 * them. The deprecated ones return built-in Chinese literals and reach the Context only through
 * parseStatusCode, while parseResultForServer reads message tables from the ServerMessInfo
 * singleton instead.
 */
package com.brarolia.shb.common.client;

import android.content.Context;

import com.brarolia.shb.ui.service.ServerMessInfo;
import com.brarolia.wecare.indonesia.R;

/**
 * 解析返回结果
 */
public class ResultMsgParser {
	
    /**
     * The only state in the class, shared by every method that goes through getString. It stays
     * null until init runs, so calling such a method earlier throws a NullPointerException when
     * getString dereferences it.
     */
    private static Context context;
    

    /**
     * 解析返回结果初始化
     */
    public static void init(Context cont) {
    	// Each call replaces the Context used by every later lookup; nothing else in the class
    	// writes this field.
    	context = cont;
    }
    /**
     * <p>
     * 绑定结果 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseBindingResult(int httpStaCode, int result) {
        // msg starts empty, but every branch below, including the default, assigns it. The
        // switch-based parsers therefore never return the empty string.
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            // Example: parseBindingResult(404, -1) skips the result switch and returns
            // parseStatusCode(404), the msg_parsestatuscode_g resource. This branch is the only
            // path in this method that needs init to have run.
            msg = parseStatusCode(httpStaCode);
        } else {
            // Any other result picks a hard-coded Chinese literal, so the text does not follow the
            // device locale. Example: (200, 10) returns the literal for a device already bound to
            // another account. Results 7, 8, 9 and anything above 10 or below -1 fall to the
            // default unknown-code literal.
            switch (result) {
            case -1:
                msg = "绑定失败，鉴权失败";
                break;
            case 0:
                msg = "绑定成功";
                break;
            case 1:
                msg = "绑定失败，账户无效";
                break;
            case 2:
                msg = "绑定失败，设备标识符无效";
                break;
            case 3:
                msg = "绑定失败，设备受控码无效";
                break;
            case 4:
                msg = "绑定失败，设备不存在，请检查号码是否正确";
                break;
            case 5:
                msg = "绑定失败，设备绑定的账号过多";
                break;
            case 6:
                msg = "绑定失败，电话号码不存在";
                break;
            case 10:
                msg = "绑定失败，设备已经被其他账户绑定";
                break;
            default:
                msg = "绑定失败，未知错误码";
                break;
            }
        }

        return msg;
    }
    
    /**
     * Resolves a resource id against the Context stored by init. Every resource-backed message in
     * the class passes through here, so this is the one line that depends on init having been
     * called.
     */
    private static String getString(int resid){
    	return context.getResources().getString( resid );
    }

    /**
     * <p>
     * 解绑结果 回执
     * </p>
     */
    public static String parseUnbindingResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Listed codes map one-to-one to msg_unbindingresult_mssage resources. Code 3 has no
            // case, so like any unlisted value it takes the default: parseUnbindingResult(200, 3)
            // returns msg_unbindingresult_mssage_g.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_unbindingresult_mssage_f) ;
                    break;
                case 0:
                    msg = getString(R.string.msg_unbindingresult_mssage_a) ;
                    break;
                case 1:
                    msg = getString(R.string.msg_unbindingresult_mssage_b) ;
                    break;
                case 2:
                    msg = getString(R.string.msg_unbindingresult_mssage_c) ;
                    break;
                case 4:
                    msg = getString(R.string.msg_unbindingresult_mssage_d) ;
                    break;
                case 5:
                    msg = getString(R.string.msg_unbindingresult_mssage_e) ;
                    break;

                default:
                    msg = getString(R.string.msg_unbindingresult_mssage_g) ;
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 获取已经绑定的设备列表 回执
     * </p>
     */
    public static String parseGetMyBindingListResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Only 0 has a dedicated resource besides -1; any other value, such as 7, returns
            // msg_mybindinglistresult_mssage_c.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_mybindinglistresult_mssage_b)  ;
                    break;
                case 0:
                    msg = getString(R.string.msg_mybindinglistresult_mssage_a)  ;
                    break;
                default:
                    msg = getString(R.string.msg_mybindinglistresult_mssage_c)  ;
                    break;
            }
        }

        return msg;
    }
    /**
     * <p>
     * 获取位置信息列表 回执
     * </p>
     */
    public static String parseGetPositionListResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Example: (200, 2) returns msg_getpositionlistresult_mssage_c, while (200, 3) falls
            // to the default and returns _e.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_getpositionlistresult_mssage_d)  ;
                    break;
                case 0:
                    msg = getString(R.string.msg_getpositionlistresult_mssage_a)  ;
                    break;
                case 1:
                    msg = getString(R.string.msg_getpositionlistresult_mssage_b) ;
                    break;
                case 2:
                    msg = getString(R.string.msg_getpositionlistresult_mssage_c)  ;
                    break;
                default:
                    msg = getString(R.string.msg_getpositionlistresult_mssage_e)  ;
                    break;
            }
        }

        return msg;
    }

    /**
     * <p>
     * 查询设备详细信息 回执
     * </p>
     */
    public static String parseGetMyBindingDetailResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Example: (200, 1) returns msg_getmybindingdetailresult_mssage_b; (200, 2) and any
            // other unlisted value return the default _d.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_getmybindingdetailresult_mssage_c)  ;
                    break;
                case 0:
                    msg = getString(R.string.msg_getmybindingdetailresult_mssage_a)  ;
                    break;
                case 1:
                    msg = getString(R.string.msg_getmybindingdetailresult_mssage_b)  ;
                    break;

                default:
                	msg = getString(R.string.msg_getmybindingdetailresult_mssage_d)  ;
                    break;
            }
        }

        return msg;
    }

    /**
     * <p>
     * 拨号 回执
     * </p>
     */
    public static String parseLetDialResult(int httpStaCode, int result) {
    	 String msg = "";

         // 当返回码是-1(业务处理异常)时 返回httpStatusCode
         if (-1 == result) {
             msg = parseStatusCode(httpStaCode);
         } else {
             // Example: parseLetDialResult(408, -1) returns parseStatusCode(408), the
             // msg_parsestatuscode_i resource. (200, 0) returns msg_parseletdialresult_mssage_a,
             // and (200, 5) returns the default _c.
             switch (result) {
                 case -1:
                     msg = getString(R.string.msg_parseletdialresult_mssage_b) ;
                     break;
                 case 0:
                     msg = getString(R.string.msg_parseletdialresult_mssage_a) ;
                     break;

                 default:
                	 msg = getString(R.string.msg_parseletdialresult_mssage_c) ;
                     break;
             }
         }

         return msg;
    }

    /**
     * <p>
     * 解除告警 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseReleaseAlarmInfoResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Unlike the resource-backed methods, this switch needs no Context; only the -1 branch
            // above reaches getString, through parseStatusCode.
            switch (result) {
                case -1:
                    msg = "解除失败，鉴权失败";
                    break;
                case 0:
                    msg = "解除成功";
                    break;

                default:
                    msg = "解除失败，未知错误码";
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 设置围栏 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseEditMyRegionResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Example: (200, 3) returns the literal for an unsupported operation type, and (200,
            // 4) falls to the default unknown-code literal. This switch also reads no resources.
            switch (result) {
                case -1:
                    msg = "设置围栏失败，鉴权失败";
                    break;
                case 0:
                    msg = "设置围栏成功";
                    break;
                case 1:
                    msg = "设置围栏失败，围栏名称不能为空";
                    break;
                case 2:
                    msg = "设置围栏失败，设备无效或不存在";
                    break;
                case 3:
                    msg = "设置围栏失败，操作类型不支持";
                    break;
                default:
                    msg = "设置围栏失败，未知错误码";
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 删除围栏 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseDeleteMyRegionResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            switch (result) {
                case -1:
                    msg = "删除围栏失败，鉴权失败";
                    break;
                case 0:
                    msg = "删除围栏成功";
                    break;
                // There is no case 1 here, so result 1 returns the default unknown-code literal,
                // just like 4 or any larger value.
                case 2:
                    msg = "删除围栏失败，围栏不存在";
                    break;
                case 3:
                    msg = "删除围栏失败，操作类型不支持";
                    break;
                default:
                    msg = "删除围栏失败，未知错误码";
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 历史位置查询【按天】 回执
     * </p>
     */
    public static String parseGetPositionListByDayResult(int httpStaCode, int result) {
    	 String msg = "";

         // 当返回码是-1(业务处理异常)时 返回httpStatusCode
         if (-1 == result) {
             msg = parseStatusCode(httpStaCode);
         } else {
             // Example: (200, 0) returns msg_parsegetpositionlistbydayresult_a; any value other
             // than -1 and 0, such as 5, returns _c.
             switch (result) {
                 case -1:
                	 msg = getString(R.string.msg_parsegetpositionlistbydayresult_b) ;
                     break;
                 case 0:
                	 msg = getString(R.string.msg_parsegetpositionlistbydayresult_a) ;
                     break;

                 default:
                	 msg =  getString(R.string.msg_parsegetpositionlistbydayresult_c) ;
                     break;
             }
         }

         return msg;
    }

    /**
     * <p>
     * 追踪器版本查询 回执
     * </p>
     */
    public static String parseTracingResult(int httpStaCode, int result) {
    	String msg = "";

    	// 当返回码是-1(业务处理异常)时 返回httpStatusCode
    	if (-1 == result) {
    		msg = parseStatusCode(httpStaCode);
    	} else {
    		// Example: (200, 0) returns msg_parsetracingresult_a, and every other value except -1
    		// returns the default _c.
    		switch (result) {
    		case -1:
    			msg = getString(R.string.msg_parsetracingresult_b) ;
    			break;
    		case 0:
    			msg = getString(R.string.msg_parsetracingresult_a) ;
    			break;

    		default:
    			msg = getString(R.string.msg_parsetracingresult_c) ;
    			break;
    		}
    	}

    	return msg;
    }

    /**
     * <p>
     * 拉取当前的位置信息列表 回执
     * </p>
     */
    public static String parseLetReportResult(int httpStaCode, int result) {
    	String msg = "";

    	// 当返回码是-1(业务处理异常)时 返回httpStatusCode
    	if (-1 == result) {
    		msg = parseStatusCode(httpStaCode);
    	} else {
    		// Example: (200, 1) resolves msg_parseletreportresult_b. (503, -1) skips this switch
    		// and resolves parseStatusCode(503), which is msg_parsestatuscode_m.
    		switch (result) {
    		case -1:
    			msg = getString(R.string.msg_parseletreportresult_c) ;
    			break;
    		case 0:
    			msg = getString(R.string.msg_parseletreportresult_a) ;
    			break;
    		case 1:
    			msg =  getString(R.string.msg_parseletreportresult_b) ;
    			break;

    		default:
    			msg =  getString(R.string.msg_parseletreportresult_d) ;
    			break;
    		}
    	}

    	return msg;
    }

    /**
     * <p>
     * 查询围栏列表 回执
     * </p>
     */
    public static String parseGetMyRegionListResult(int httpStaCode, int result) {
    	String msg = "";

    	// 当返回码是-1(业务处理异常)时 返回httpStatusCode
    	if (-1 == result) {
    		msg = parseStatusCode(httpStaCode);
    	} else {
    		// Example: (200, 2) has no case and falls to the default msg_parseletreportresult_d;
    		// (200, 0) returns msg_parseletreportresult_a.
    		switch (result) {
    		case -1:
    			msg = getString(R.string.msg_parseletreportresult_c) ;
    			break;
    		case 0:
    			msg = getString(R.string.msg_parseletreportresult_a) ;
    			break;
    		case 1:
    			msg =  getString(R.string.msg_parseletreportresult_b) ;
    			break;

    		default:
    			msg =  getString(R.string.msg_parseletreportresult_d) ;
    			break;
    		}
    	}

    	return msg;
    }
    /**
     * <p>
     * 查询宝贝信息 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseGetBabyInfoResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Example: (200, 1) returns the literal for an invalid or missing record; 2 and higher
            // fall to the default unknown-code literal.
            switch (result) {
                case -1:
                    msg = "查询宝贝信息失败，鉴权失败";
                    break;
                case 0:
                    msg = "查询成功";
                    break;
                case 1:
                    msg = "查询宝贝信息失败，宝贝无效或不存在";
                    break;
                default:
                    msg = "查询宝贝信息失败，未知错误码";
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 保存宝贝信息 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseSetBabyInfoResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Follows the same code layout as parseGetBabyInfoResult (0, 1, then default), but
            // with save-specific literals. Example: (200, 1) returns the save-failed,
            // invalid-or-missing literal.
            switch (result) {
                case -1:
                    msg = "保存宝贝信息失败，鉴权失败";
                    break;
                case 0:
                    msg = "保存成功";
                    break;
                case 1:
                    msg = "保存宝贝信息失败，宝贝无效或不存在";
                    break;
                default:
                    msg = "保存宝贝信息失败，未知错误码";
                    break;
            }
        }

        return msg;
    }

    /**
     * <p>
     * 查询亲情号码 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseGetTermParamsResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Only 0 has its own literal here; any result other than -1 and 0 returns the
            // unknown-code literal.
            switch (result) {
                case -1:
                    msg = "查询亲情号码失败，鉴权失败";
                    break;
                case 0:
                    msg = "查询亲情号码成功";
                    break;

                default:
                    msg = "查询亲情号码失败，未知错误码";
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 设置亲情号码 回执
     * </p>
     */
    public static String parseSetTermParamsResult(int httpStatusCode, int result) {
        String msg = "";
        // 当返回码是200时 返回result
        if (200 != httpStatusCode) {
            // Unlike the other two-argument parsers, this branch is chosen by the HTTP status
            // rather than by result. Any status other than 200 returns parseStatusCode(status)
            // whatever result holds. Example: (500, 0) returns msg_parsestatuscode_k even though
            // result is 0.
            msg = parseStatusCode(httpStatusCode);
        } else {
            // Reached only when the status is 200, so result -1 can reach its own case here. (200,
            // -1) returns msg_parsesettermparamsresult_b, (200, 0) returns _a, and anything else
            // returns _c.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_parsesettermparamsresult_b);
                    break;
                case 0:
                    msg = getString(R.string.msg_parsesettermparamsresult_a) ;
                    break;

                default:
                    msg = getString(R.string.msg_parsesettermparamsresult_c) ;
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 删除告警列表 回执
     * </p>
     * 
     * @deprecated
     */
    public static String parseDeleteAlarmListResult(int httpStaCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStaCode);
        } else {
            // Example: (200, 0) returns the delete-succeeded literal; (200, 3) returns the
            // unknown-code literal.
            switch (result) {
                case -1:
                    msg = "删除告警失败，鉴权失败";
                    break;
                case 0:
                    msg = "删除告警成功";
                    break;
                default:
                    msg = "删除告警失败，未知错误码";
                    break;
            }
        }

        return msg;
    }


    /**
     * <p>
     * 重置密码 回执
     * </p>
     */
    public static String parseResetPasswordResult(int httpStatusCode, int result) {
    	String msg = "";
       
    	// The HTTP status matters only when result is -1. Example: (404, -1) returns
    	// parseStatusCode(404), the msg_parsestatuscode_g resource.
    	if(-1 == result){
    		msg = parseStatusCode(httpStatusCode) ;
    	}else{
    		switch (result) {
    		case -1:
    			msg = getString(R.string.msg_parseresetpasswordresult_e) ;
    			break;
    		case 0:
    			msg = getString(R.string.msg_parseresetpasswordresult_a) ;
    			break;
    		case 1:
    			msg = getString(R.string.msg_parseresetpasswordresult_b) ;
    			break;
    		case 2:
    			msg = getString(R.string.msg_parseresetpasswordresult_c) ;
    			break;
    		// The codes jump from 2 to 11, so 3 through 10 (for example 5) fall to the default
    		// msg_parseresetpasswordresult_f.
    		case 11:
    			msg = getString(R.string.msg_parseresetpasswordresult_d) ;
    			break;

    		default:
    			msg = getString(R.string.msg_parseresetpasswordresult_f) ;
    			break;
    		}
    	}

    	return msg;
    }
    /**
     * <p>
     * 获取验证码 回执
     * </p>
     */
    public static String parseGetPasscodeResult(int httpStatusCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStatusCode);
        } else {
            // Example: (200, 11) returns msg_parsegetpasscoderesult_f. Values 5 through 10, and 12
            // upward, return the default _h.
            switch (result) {
                case -1:
                    msg =getString(R.string.msg_parsegetpasscoderesult_g) ;
                    break;
                case 0:
                    msg =  getString(R.string.msg_parsegetpasscoderesult_a) ;
                    break;
                case 1:
                    msg = getString(R.string.msg_parsegetpasscoderesult_b) ;
                    break;
                case 2:
                    msg = getString(R.string.msg_parsegetpasscoderesult_c) ;
                    break;
                case 3:
                    msg =  getString(R.string.msg_parsegetpasscoderesult_d) ;
                    break;
                case 4:
                    msg = getString(R.string.msg_parsegetpasscoderesult_e) ;
                    break;
                case 11:
                    msg = getString(R.string.msg_parsegetpasscoderesult_f) ;
                    break;
                default:
                    msg = getString(R.string.msg_parsegetpasscoderesult_h) ;
                    break;
            }
        }

        return msg;

    }
    /**
     * <p>
     * 用户登录 回执
     * </p>
     */
    public static String parseSigninResult(int httpStatusCode, int result) {
    	String msg = "";

    	// 当返回码是-1(业务处理异常)时 返回httpStatusCode
    	if (-1 == result) {
    		msg = parseStatusCode(httpStatusCode);
    	} else {
    		// Success is 0 and the listed failures use 11 to 15. Any other value except -1, such
    		// as 1 or 16, returns msg_parsesigninresult_h.
    		switch (result) {
    		case -1:
    			msg = getString(R.string.msg_parsesigninresult_g) ;
    			break;
    		case 0:
    			msg = getString(R.string.msg_parsesigninresult_a) ;
    			break;
    		case 11:
    			msg =  getString(R.string.msg_parsesigninresult_b) ;
    			break;
    		case 12:
    			msg =  getString(R.string.msg_parsesigninresult_c) ;
    			break;
    		case 13:
    			msg =  getString(R.string.msg_parsesigninresult_d) ;
    			break;
    		case 14:
    			msg =  getString(R.string.msg_parsesigninresult_e) ;
    			break;
    		case 15:
    			msg =  getString(R.string.msg_parsesigninresult_f) ;
    			break;

    		default:
    			msg =  getString(R.string.msg_parsesigninresult_h);
    			break;
    		}
    	}

    	return msg;
    }

    /**
     * <p>
     * 用户注册 回执
     * </p>
     */
    public static String parseSignupResult(int httpStatusCode, int result) {
        String msg = "";
      
        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStatusCode);
        } else {
            // Codes 11 to 20 map in order to resources _b through _k. Example: (200, 16) returns
            // msg_parsesignupresult_g, and (200, 21) returns the default _m.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_parsesignupresult_l) ;
                    break;
                case 0:
                    msg = getString(R.string.msg_parsesignupresult_a) ;
                    break;
                case 11:
                    msg = getString(R.string.msg_parsesignupresult_b) ;
                    break;
                case 12:
                    msg = getString(R.string.msg_parsesignupresult_c) ;
                    break;
                case 13:
                    msg = getString(R.string.msg_parsesignupresult_d) ;
                    break;
                case 14:
                    msg = getString(R.string.msg_parsesignupresult_e) ;
                    break;
                case 15:
                    msg = getString(R.string.msg_parsesignupresult_f) ;
                    break;
                case 16:
                    msg = getString(R.string.msg_parsesignupresult_g) ;
                    break;
                case 17:
                    msg = getString(R.string.msg_parsesignupresult_h) ;
                    break;
                case 18:
                    msg = getString(R.string.msg_parsesignupresult_i) ;
                    break;
                case 19:
                    msg = getString(R.string.msg_parsesignupresult_j) ;
                    break;
                case 20:
                    msg = getString(R.string.msg_parsesignupresult_k) ;
                    break;

                default:
                    msg = getString(R.string.msg_parsesignupresult_m) ;
                    break;
            }
        }

        return msg;
    }
    /**
     * <p>
     * 用户信息获取 回执
     * </p>
     */
    public static String parseGetUserInfoResult(int httpStatusCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStatusCode);
        } else {
            // Example: (200, 0) returns msg_parsegetuserinforesult_a; any other value except -1
            // returns _c.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_parsegetuserinforesult_b) ;
                    break;
                case 0:
                    msg =  getString(R.string.msg_parsegetuserinforesult_a) ;
                    break;

                default:
                    msg = getString(R.string.msg_parsegetuserinforesult_c) ;
                    break;
            }
        }

        return msg;

    }

    /**
     * <p>
     * 用户信息修改 回执
     * </p>
     */
    public static String parseModifyUserInfoResult(int httpStatusCode, int result) {
        String msg = "";

        // 当返回码是-1(业务处理异常)时 返回httpStatusCode
        if (-1 == result) {
            msg = parseStatusCode(httpStatusCode);
        } else {
            // Example: (200, 3) falls to the default and returns msg_parsegetuserinforesult_c;
            // (200, 0) returns msg_parsegetuserinforesult_a.
            switch (result) {
                case -1:
                    msg = getString(R.string.msg_parsegetuserinforesult_b) ;
                    break;
                case 0:
                    msg =  getString(R.string.msg_parsegetuserinforesult_a) ;
                    break;

                default:
                    msg = getString(R.string.msg_parsegetuserinforesult_c) ;
                    break;
            }
        }

        return msg;

    }

    
    /**
     * 图像上传 回执
     */
    public static String parseUploadImageResult(int result) {
    	// Takes no HTTP status, so there is no fallback to parseStatusCode. Result -1 is treated
    	// like any other unlisted code and returns msg_parseuploadimageresult_d.
    	String msg = "";

    	switch (result) {
    	case 0:
    		msg = getString(R.string.msg_parseuploadimageresult_a) ;
    		break;
    	case 1:
    		msg = getString(R.string.msg_parseuploadimageresult_b) ;
    		break;
    	case 2:
    		msg = getString(R.string.msg_parseuploadimageresult_c) ;
    		break;

    	default:
    		msg = getString(R.string.msg_parseuploadimageresult_d) ;
    		break;
    	}

    	return msg;
    }

	/**
	 * <p> 返回HTTP状态码消息内容 </p>
	 * 
	 * @param statusCode HTTP请求返回码
	 * @return HTTP状态码消息内容
	 */
    public static String parseStatusCode(int statusCode) {
        // Shared fallback for every two-argument parser in this class. Success codes 200 and 202
        // have their own resources as well, so a caller passing them gets a specific message
        // rather than the default.
        String msg = "";

        switch (statusCode) {
            case 200:
                msg = getString(R.string.msg_parsestatuscode_a) ;
                break;
            case 202:
                msg = getString(R.string.msg_parsestatuscode_b) ;
                break;
            case 400:
                msg = getString(R.string.msg_parsestatuscode_c) ;
                break;
            case 401:
                msg = getString(R.string.msg_parsestatuscode_d) ;
                break;
            case 402:
                msg = getString(R.string.msg_parsestatuscode_e) ;
                break;
            case 403:
                msg = getString(R.string.msg_parsestatuscode_f) ;
                break;
            case 404:
                msg = getString(R.string.msg_parsestatuscode_g) ;
                break;
            case 405:
                msg = getString(R.string.msg_parsestatuscode_h) ;
                break;
            case 408:
                msg = getString(R.string.msg_parsestatuscode_i) ;
                break;
            case 460:
                msg = getString(R.string.msg_parsestatuscode_j) ;
                break;
            case 500:
                msg = getString(R.string.msg_parsestatuscode_k) ;
                break;
            case 501:
                msg = getString(R.string.msg_parsestatuscode_l) ;
                break;
            case 503:
                msg = getString(R.string.msg_parsestatuscode_m) ;
                break;
            case 509:
                msg = getString(R.string.msg_parsestatuscode_n) ;
                break;
            // Any status not listed, such as 302, 502, 0 or a negative value, returns
            // msg_parsestatuscode_o.
            default:
                msg = getString(R.string.msg_parsestatuscode_o) ;
                break;
        }

        return msg;
    }

    /**
     * <p>给出推送类型含义</p>
     */
    public static String parseRemindType(int remindType) {
        String msg = "";

        // Codes 0 to 9 map in order to resources _a through _j, and 13 maps to _k. Example:
        // parseRemindType(4) returns msg_parseremindtype_e.
        switch (remindType) {
            case 0:
                msg = getString(R.string.msg_parseremindtype_a) ;
                break;
            case 1:
                msg = getString(R.string.msg_parseremindtype_b) ;
                break;
            case 2:
            	msg = getString(R.string.msg_parseremindtype_c) ;
            	break;
            case 3:
                msg =  getString(R.string.msg_parseremindtype_d) ;
                break;
            case 4:
                msg =  getString(R.string.msg_parseremindtype_e) ;
                break;
            case 5:
                msg =  getString(R.string.msg_parseremindtype_f) ;
                break;
            case 6:
                msg =  getString(R.string.msg_parseremindtype_g) ;
                break;
            case 7:
                msg =  getString(R.string.msg_parseremindtype_h) ;
                break;
            case 8:
                msg =  getString(R.string.msg_parseremindtype_i) ;
                break;
            case 9:
                msg =  getString(R.string.msg_parseremindtype_j);
                break;
            case 13:
                msg = getString(R.string.msg_parseremindtype_k) ;
                break;
            // Codes 10 to 12, anything above 13 and any negative value all return
            // msg_parseremindtype_l.
            default:
                msg =  getString(R.string.msg_parseremindtype_l) ;
                break;
        }

        return msg;
    }


	/**
	 * <p> 返回返回结果 </p>
	 * 
	 * @param actionname 请求接口的名称
	 * @param httpStatusCode HTTP请求返回码
	 * @param result 返回结果
	 * @return 返回结果消息内容
	 */
    public static String parseResultForServer(String actionname, int httpStatusCode, int result) {
        // Reads messages from ServerMessInfo tables rather than from resources, so it does not use
        // the Context stored by init. The text returned depends entirely on what that singleton
        // holds for each name and code.
        String msg = "";
        // 当返回码是-1(业务处理异常)时 从StatusCode信息中取消息
        if (-1 == result) {
            // This needs a table registered under "StatusCode", keyed by the HTTP status code.
            msg = ServerMessInfo.getInstance().getActionInfo("StatusCode").get(httpStatusCode);
        } else {
            
        	// If no table is registered for actionname, the method returns null instead of a
        	// message. getActionInfo is then called again below to read the entry.
        	if(ServerMessInfo.getInstance().getActionInfo( actionname ) == null){
        		msg = null;
        	}else{
        		// Looks up result in that action's table. Example: result 0 under a given action
        		// name returns whatever that table holds for key 0.
        		msg = ServerMessInfo.getInstance().getActionInfo( actionname ).get(result);
        	}
        }

        // Callers receive either a table entry or null; unlike the switch-based parsers, there is
        // no default message for a missing table.
        return msg;
    }

}
