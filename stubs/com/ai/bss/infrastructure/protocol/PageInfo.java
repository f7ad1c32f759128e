// 替身: 代替厂商库 com.ai.bss.infrastructure 的分页信息, 页码从 0 起, 由服务填入总数。
package com.ai.bss.infrastructure.protocol;

import lombok.Data;

@Data
public class PageInfo {
    private final int pageNumber;
    private final int pageSize;
    private Long totalNumber;
}
