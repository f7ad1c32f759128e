// 替身: 代替厂商库 com.ai.bss.infrastructure 的分页请求体。
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class RequestParams<T> {
    private Integer pageNumber;
    private Integer pageSize;
    private T businessParams;
}
