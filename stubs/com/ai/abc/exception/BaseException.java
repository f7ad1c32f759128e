// 替身: 代替厂商库 com.ai.abc 的业务异常 (非受检, 带消息)。
package com.ai.abc.exception;

public class BaseException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }
}
