/*
 * Turns numeric status codes from HTTP, login, account, card, CRM and PPCore sources into
 * localised messages. A static SparseIntArray maps each known code to a string resource and is
 * filled lazily on the first getMessage call. getMessage resolves the text, adds a code prefix for
 * codes between 30000 and 35999, and appends the device chip id for chip-id errors. The remaining
 * helpers classify codes or shift them by fixed offsets.
 */
package com.gartera.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.gartera.sdk.R;

/**
 * 错误码文本映射
 */

public class ErrorMessages {

    /**
     * Null until the first getMessage. Each value is a string resource id, and -1 is used as the
     * "not mapped" marker.
     */
    private static SparseIntArray messageCodes;

    /**
     * Rebuilds the whole table each time it is called. Several codes share one resource, for
     * example 400 and 230000 both map to code_request_fail, and 100401 and 100403 both map to
     * code_chipid_error.
     */
    private static void initMessageCodes() {
        messageCodes = new SparseIntArray();
        //=====http响应码
        messageCodes.put(204, R.string.code_not_content);
        // Raw HTTP status codes, plus 16001 and 16002, which equal toCode16000(1) and
        // toCode16000(2).
        messageCodes.put(400, R.string.code_request_fail);
        messageCodes.put(401, R.string.code_not_login);
        messageCodes.put(403, R.string.code_param_error);
        messageCodes.put(422, R.string.code_422);
        messageCodes.put(500, R.string.code_server_error);
        messageCodes.put(16001, R.string.code_16001);
        messageCodes.put(16002, R.string.code_16002);
        //==login错误码
        messageCodes.put(230000, R.string.code_request_fail);//请求失败
        // The 230xxx login codes reuse the HTTP meaning in their last three digits, for example
        // 230403 for a parameter error like 403.
        messageCodes.put(230001, R.string.code_db_install_failed);//初始化数据库失败
        messageCodes.put(230002, R.string.code_db_update_failed);//更新数据库失败
        messageCodes.put(230403, R.string.code_param_error);//参数错误
        messageCodes.put(230401, R.string.code_authorization_failed);//授权失败
        messageCodes.put(230500, R.string.code_system_failed);//系统服务失败
        messageCodes.put(231000, R.string.code_sn_failed);//获取sn失败
        //====common错误码
        messageCodes.put(100101, R.string.code_email_empty);//电子邮件不能为空
        messageCodes.put(100102, R.string.code_email_error);//电子邮件校验不通过
        messageCodes.put(100103, R.string.code_email_registered);//该电子邮箱已经注册
        messageCodes.put(100104, R.string.code_invitation_code_not_exist);//不存在该邀请码
        messageCodes.put(100105, R.string.code_invitation_code_empty);//邀请码不能为空
        messageCodes.put(100106, R.string.code_phone_can_not_empty);//手机号不可以为空
        messageCodes.put(100107, R.string.code_phone_has_register);//手机号已经注册
        messageCodes.put(100108, R.string.code_verification_code_can_not_empty);//验证码不可以为空
        messageCodes.put(100109, R.string.code_verification_code_has_out);//验证码已过期
        messageCodes.put(100110, R.string.code_verification_code_error);//验证码错误
        messageCodes.put(100111, R.string.code_phone_format_error);//手机号格式错误
        messageCodes.put(100112, R.string.code_request_too_fast);//请求太过于频繁
        messageCodes.put(100113, R.string.code_area_code_can_not_empty);//区号不能为空
        messageCodes.put(100114, R.string.code_sn_authorization_fail);//获取sn授权失败
        messageCodes.put(100115, R.string.code_illegal_parameter);//非法参数
        messageCodes.put(100116, R.string.code_sn_authorization_insufficient);//sn授权不足
        messageCodes.put(100117, R.string.code_sn_authorization_network_error);//sn授权网络异常
        messageCodes.put(100118, R.string.code_default_package_init_error);//默认授权包显示初始化错误
        messageCodes.put(100119, R.string.code_default_package_error);//默认授权包未发现或错误
        messageCodes.put(100120, R.string.code_ppcore_error_uuid);//UUID与FLASH校验不通过
        messageCodes.put(100121, R.string.code_100121);
        messageCodes.put(100122, R.string.code_100122);
        messageCodes.put(100123, R.string.code_100123);
        messageCodes.put(100124, R.string.code_100124);
        //=============忘记密码
        messageCodes.put(100201, R.string.code_new_password_empty);//新密码不能为空
        //=============账号
        messageCodes.put(100301, R.string.code_error_again_password_empty);//重复密码不能为空
        messageCodes.put(100302, R.string.code_password_not_same);//密码与重复密码不一致
        messageCodes.put(100303, R.string.code_100303);
        messageCodes.put(100304, R.string.code_100304);
        messageCodes.put(100305, R.string.code_100305);
        messageCodes.put(100306, R.string.code_100306);
        messageCodes.put(100307, R.string.code_100307);
        messageCodes.put(100308, R.string.code_100308);
        messageCodes.put(100309, R.string.code_100309);
        messageCodes.put(100310, R.string.code_100310);
        messageCodes.put(100311, R.string.code_100311);
        messageCodes.put(100312, R.string.code_100312);
        messageCodes.put(100313, R.string.code_100313);
        messageCodes.put(100314, R.string.code_100314);
        //==========
        messageCodes.put(100401, R.string.code_chipid_error);
        // 100402 maps to the parameter-error text, but isChipIdError still counts it, so its
        // message also gets the chip id appended.
        messageCodes.put(100402, R.string.code_param_error);
        messageCodes.put(100403, R.string.code_chipid_error);
        messageCodes.put(100404, R.string.code_account_add_error);
        //======账号错误码
        messageCodes.put(200101, R.string.code_account_empty);
        messageCodes.put(200102, R.string.code_account_exist);
        messageCodes.put(200103, R.string.code_account_activated);
        messageCodes.put(200104, R.string.code_password_error);
        messageCodes.put(200105, R.string.code_200105);
        messageCodes.put(200201, R.string.code_password_empty);//密码不能为空
        messageCodes.put(200202, R.string.code_account_is_disabled);//账号已被禁用
        //====修改账号密码错误码
        messageCodes.put(300101, R.string.code_account_not_registered);//该账号没注册
        messageCodes.put(300103, R.string.code_account_error);
        //====修改密码错误码
        messageCodes.put(400101, R.string.code_old_password_empty);//老密码不能为空
        messageCodes.put(400102, R.string.code_old_password_error);//老密码错误
        messageCodes.put(400103, R.string.code_400103);
        messageCodes.put(400201, R.string.code_new_password_empty);//新密码不能为空
        //=====激活卡错误码
        messageCodes.put(400301, R.string.code_card_number_error);//激活卡卡号错误
        messageCodes.put(400302, R.string.code_card_has_recharge);//激活卡已充值
        messageCodes.put(400303, R.string.code_card_is_not_balance);//这个激活卡不可以进行余额充值
        messageCodes.put(400304, R.string.code_agents_not_allowed);//账号无权限
        messageCodes.put(400305, R.string.code_card_not_activation);//激活卡尚未激活
        messageCodes.put(400306, R.string.code_card_number_is_empty);
        messageCodes.put(400307, R.string.code_card_number_not_exist);//卡号不存在
        messageCodes.put(400308, R.string.code_card_number_has_used);//卡号已使用
        messageCodes.put(400309, R.string.code_card_number_user_fail);//卡号用户名获取失败
        messageCodes.put(400310, R.string.code_card_number_binding_fail);//无法使用卡号绑定
        messageCodes.put(400311, R.string.code_card_package_not_exist);//没有可供激活的套餐
        messageCodes.put(400312, R.string.code_card_not_authorized);//该卡未正确授权
        messageCodes.put(400313, R.string.code_not_package_can_user);//激活卡未能查询到可使用的授权包
        messageCodes.put(400314, R.string.code_400314);
        messageCodes.put(400315, R.string.code_400315);
        messageCodes.put(400316, R.string.code_400316);
        //=====报表错误码
        messageCodes.put(500101, R.string.code_card_user_not_exist);
        messageCodes.put(500102, R.string.code_card_not_package_information);//没有套餐信息
        messageCodes.put(500103, R.string.code_package_price_error);//套餐价格错误
        messageCodes.put(500104, R.string.code_balance_insufficient);//余额不足
        messageCodes.put(500105, R.string.code_card_number_empty);
        messageCodes.put(500106, R.string.code_package_can_not_recharge);//套餐不能进行卡号充值
        messageCodes.put(500107, R.string.code_package_not_expired);
        messageCodes.put(500108, R.string.code_500108);
        //=====获取明细列表错误码
        messageCodes.put(600101, R.string.code_details_balance);//账号余额不足
        messageCodes.put(600102, R.string.code_details_info_error);//查询信息错误
        messageCodes.put(600103, R.string.code_details_price_error);//费用设置有误
        messageCodes.put(600104, R.string.code_details_price_negative);//费用不能为负数
        //=====获取渠道列表错误码
        messageCodes.put(700100, R.string.code_700100);
        messageCodes.put(700101, R.string.code_700101);
        //=======
        messageCodes.put(800101, R.string.code_800101);
        messageCodes.put(800102, R.string.code_800102);
        messageCodes.put(800103, R.string.code_user_not_exist);//用户不存在
        messageCodes.put(800104, R.string.code_phone_amount_full);//手机号达到绑定上限
        messageCodes.put(800105, R.string.code_phone_dismantling);//手机号拆机中
        //======
        messageCodes.put(900100, R.string.code_900100);
        messageCodes.put(900101, R.string.code_900101);
        messageCodes.put(900102, R.string.code_900102);
        messageCodes.put(900103, R.string.code_900103);
        messageCodes.put(900104, R.string.code_900104);
        messageCodes.put(900105, R.string.code_ppcore_request_error);//PPCore请求失败
        //==========Http响应码加15000
        messageCodes.put(toCode15000(596), R.string.code_http_request_fail);//网络请求失败
        // These four keys are built with toCode15000, so they are 15596 to 15599. The raw values
        // 596 to 599 are not in the table.
        messageCodes.put(toCode15000(597), R.string.code_http_connect_exception);//网络连接异常
        messageCodes.put(toCode15000(598), R.string.code_http_connect_timeout);//网络连接超时
        messageCodes.put(toCode15000(599), R.string.code_http_socket_timeout);//socket连接超时
        //====Crm 31
        messageCodes.put(31000, R.string.code_crm_network_error);//请求crm失败
        // The 31xxx, 33xxx and 35xxx codes fall inside the range that getMessage prefixes with the
        // code_error text.
        messageCodes.put(31001, R.string.code_crm_parameter_error);//参数缺失或无效
        messageCodes.put(31002, R.string.code_crm_info_error);//用户信息未找到
        messageCodes.put(31003, R.string.code_crm_config_error);//配置异常
        messageCodes.put(31004, R.string.code_crm_id_empty);//ID为空
        messageCodes.put(31005, R.string.code_crm_users_number_error);//用户数量异常
        messageCodes.put(31006, R.string.code_crm_create_user_error);//用户创建失败
        messageCodes.put(31008, R.string.code_crm_sn_disabled);//SN被禁用
        messageCodes.put(31009, R.string.code_crm_authorized_info_error);//授权信息错误
        messageCodes.put(31010, R.string.code_crm_sn_insufficient);//SN的授权数量不足
        messageCodes.put(31011, R.string.code_crm_rom_info_error);
        messageCodes.put(31012, R.string.code_crm_chipid_error);
        //====Ppcore 33
        messageCodes.put(33000, R.string.code_crm_request_error);
        messageCodes.put(33001, R.string.code_crm_req_id_error);//请求id错误
        messageCodes.put(33002, R.string.code_crm_info_not_exist);
        messageCodes.put(33003, R.string.code_crm_request_sn_error);
        messageCodes.put(33004, R.string.code_crm_authorized_insufficient);//授权不足
        messageCodes.put(33005, R.string.code_crm_authorized_error);//授权信息错误
        messageCodes.put(33006, R.string.code_crm_token_error);//token错误
        //====Crm 35
        messageCodes.put(35001, R.string.code_crm_db_error);//数据库错误
    }

    /**
     * Text precedence: a mapped resource wins. Otherwise the caller's text is used, and if that is
     * empty the code_error template formatted with the code. For example, code 31012 maps to
     * code_crm_chipid_error, gets the formatted code_error prefix joined with ",", and then gets
     * "\nchipId:" plus the device chip id.
     */
    public static String getMessage(Context context, int code, String text) {
        if (messageCodes == null) {
            initMessageCodes();
        }
        // SparseIntArray returns the given default, -1, for an absent key.
        int resId = messageCodes.get(code, -1);
        if (-1 == resId) {
            text = TextUtils.isEmpty(text) ?
                    context.getString(R.string.code_error, "" + code) : text;
        } else {
            text = context.getString(resId);
        }

        // Bounds are exclusive, so 30000 and 35999 are not prefixed while 31000 and 35001 are. The
        // prefix is the same code_error string used for unmapped codes.
        boolean isErrorCode = code > 30000 && code < 35999;
        if (isErrorCode) {
            String desc = context.getString(R.string.code_error, "" + code);
            text = TextUtils.isEmpty(text) ? desc : desc + "," + text;
        }
        return isChipIdError(code) ?
                text + "\nchipId:" + DeviceInfo.getInstance().getChipId() : text;
    }

    /**
     * A textResId of -1 means no fallback text, which passes "" on.
     */
    public static String getMessage(Context context, int code, int textResId) {
        return getMessage(context, code,
                -1 != textResId ? context.getString(textResId) : "");
    }

    /**
     * Passes -1, so an unmapped code gets the generic code_error message.
     */
    public static String getMessage(Context context, int code) {
        return getMessage(context, code, -1);
    }

    /**
     * Matches raw 403, 592 and 596 to 599, plus 15403, which is toCode15000(403). The mapped keys
     * 15596 to 15599 are not matched here.
     */
    public static boolean isNetworkError(int code) {
        switch (code) {
            case 403:
            case 592:
            case 15403:
            case 596:
            case 597:
            case 598:
            case 599:
                return true;
            default:
                return false;
        }
    }

    /**
     * Adds a fixed offset. For example, toCode15000(596) is 15596, and toCode16000(1) is 16001.
     */
    public static int toCode14000(int code) {
        return code + 14000;
    }

    public static int toCode15000(int code) {
        return code + 15000;
    }

    public static int toCode16000(int code) {
        return code + 16000;
    }

    public static int toCode17000(int code) {
        return code + 17000;
    }

    public static boolean isCode100307(int code) {
        return 100307 == code;
    }

    public static boolean isCode22047(int code) {
        return 22047 == code;
    }

    public static boolean isCode22089(int code) {
        return 22089 == code;
    }

    public static boolean isAccountDisabled(int code) {
        return 200202 == code;
    }

    public static boolean isCode100410(int code) {
        return 100410 == code;
    }

    /**
     * A pure threshold: 15000 itself is false, while 16001, 31000 and 100101 are all true.
     */
    public static boolean isExtendedCode(int code) {
        return code > 15000;
    }

    /**
     * Reverses toCode15000. For example, 15596 becomes 596.
     */
    public static int stripOffset15000(int code) {
        return code - 15000;
    }

    public static boolean isCode100124(int code) {
        return 100124 == code;
    }

    /**
     * The range is inclusive, so 31012 and 100401 to 100404 qualify.
     */
    public static boolean isChipIdError(int code) {
        return code == 31012 || (code >= 100401 && code <= 100404);
    }

}
