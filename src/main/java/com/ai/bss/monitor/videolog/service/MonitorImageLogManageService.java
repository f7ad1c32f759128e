/*
 * Declares the service contract for image log records. It covers time-based and paged queries,
 * lookup by id, creation, modification and batch deletion, and writing an image to an HTTP
 * response. A final method takes a raw string message. Every method except handleMessage declares
 * a checked exception.
 */
package com.ai.bss.monitor.videolog.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.monitor.videolog.dto.MonitorImageLogDto;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public interface MonitorImageLogManageService {
	
	@Deprecated
	public List<MonitorImageLogDto> queryMonitorImageLogByTime(MonitorImageLog monitorImageLog) throws Exception;

	public MonitorImageLog queryMonitorImageLogById(Long monitorImageLogId) throws Exception;
	
	/**
	 * The image log id is passed as a String here, unlike the Long id of queryMonitorImageLogById.
	 * The image goes into the supplied response, not a return value.
	 */
	public void viewImage(String imageLogId, HttpServletResponse response) throws IOException;

	public List<MonitorImageLog> getMonitorImageLogByPictureTime(MonitorImageLog monitorImageLog, PageInfo pageInfo) throws Exception;
	
	public MonitorImageLog createMonitorImageLog(MonitorImageLog monitorImageLog) throws Exception;
	
	public MonitorImageLog modifyMonitorImageLog(MonitorImageLog monitorImageLog) throws Exception;
	
	/**
	 * Deletion is by a list of ids, so one call can remove several records.
	 */
	public void deleteMonitorImageLog(List<Long> monitorImageLogIdList) throws Exception;

	public List<MonitorImageLogDto> findMonitorImageList(MonitorImageLogDto monitorImageLogDto, PageInfo pageInfo) throws Exception;

	public void handleMessage(String content);
}
