// 替身: 代替厂商库 com.ai.abc 的请求包装, 携带一份业务数据。
package com.ai.abc.api.model;

public class CommonRequest<T> {
    private final T data;

    public CommonRequest(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
