/*
 * Extends the video-log entity with string times, file and resource details, product fields and a
 * map of terminal properties, all with Lombok-generated accessors.
 */
package com.ai.bss.monitor.videolog.dto;

import com.ai.bss.monitor.videolog.model.MonitorVideoLog;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hash code use only the fields declared here, not the inherited entity fields,
 * because callSuper is false.
 */
@Data
@ToString
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class MonitorVideoLogDto extends MonitorVideoLog {
    private static final long serialVersionUID = -1L;
    private String fileType;
    private String fileName;

    private String beginTimeStr;
    
    private String endTimeStr;
    
    private String fileDateTimeStr;
    
    private String videoFileUrl;

    private String resourceId;

    private String upResourceId;

    private String resourceIdOrName;

    private String resourceName;

    private String productId;

    private String productName;

    private Map terminalProperties;
}
