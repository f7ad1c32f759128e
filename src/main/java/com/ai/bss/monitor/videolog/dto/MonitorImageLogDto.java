/*
 * Adds six string fields to the image-log entity. Lombok generates their accessors, a no-argument
 * constructor, toString, equals and hashCode.
 */
package com.ai.bss.monitor.videolog.dto;

import com.ai.bss.monitor.videolog.model.MonitorImageLog;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class MonitorImageLogDto extends MonitorImageLog {
    private static final long serialVersionUID = -1L;
    private String fileType;

    private String imageTimeStr;
    
    private String fileDateTimeStr;

    private String resourceIdOrName;

    private String resourceName;

    private String productId;

    private String productName;
}
