// 替身: 代替厂商库 com.ai.bss.infrastructure 的接口应答, 各路由以它作 JSON 返回。
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class ResponseResult {
    private boolean success;
    private String code;
    private String message;
    private Object data;
    private Long total;

    private static ResponseResult of(boolean success, String code, String message, Long total, Object data) {
        ResponseResult result = new ResponseResult();
        result.success = success;
        result.code = code;
        result.message = message;
        result.total = total;
        result.data = data;
        return result;
    }

    public static ResponseResult sucess() {
        return sucess(null);
    }

    public static ResponseResult sucess(Object data) {
        return sucess(null, data);
    }

    public static ResponseResult sucess(Long total, Object data) {
        return of(true, "200", "操作成功", total, data);
    }

    public static ResponseResult error(String message) {
        return error("500", message);
    }

    public static ResponseResult error(String code, String message) {
        return of(false, code, message, null, null);
    }
}
