/*
 * Declares the operations on video log records: queries by time, by id and by picture time,
 * create, modify, bulk delete by id list, a paged DTO search, handling of a string message, and
 * creation of an image log record. Most single-record queries return untyped Maps, and every
 * method except handleMessage declares a checked Exception.
 */
package com.ai.bss.monitor.videolog.service;

import com.ai.bss.infrastructure.protocol.PageInfo;
import com.ai.bss.monitor.videolog.dto.MonitorVideoLogDto;
import com.ai.bss.monitor.videolog.model.MonitorImageLog;
import com.ai.bss.monitor.videolog.model.MonitorVideoLog;

import java.util.List;
import java.util.Map;

public interface MonitorVideoLogManageService {
	
	/**
	 * Takes the same argument as queryMonitorVideoLogByTimeForM3u8, which returns a Map rather
	 * than a DTO list.
	 */
	@Deprecated
	public List<MonitorVideoLogDto> queryMonitorVideoLogByTime(MonitorVideoLog monitorVideoLog) throws Exception;
	
	public Map queryMonitorVideoLogByTimeForM3u8(MonitorVideoLog monitorVideoLog) throws Exception;

	public Map queryMonitorVideoLogById(Long monitorVideoLogId) throws Exception;

	public Map getMonitorVideoLogByPictureTime(String imageTime ,String resourceToolId) throws Exception;
	
	public MonitorVideoLog createMonitorVideoLog(MonitorVideoLog monitorVideoLog) throws Exception;
	
	public MonitorVideoLog modifyMonitorVideoLog(MonitorVideoLog monitorVideoLog) throws Exception;
	
	public void deleteMonitorVideoLog(List<Long> monitorVideoLogIdList) throws Exception;

	public List<MonitorVideoLogDto> findMonitorVideoList(MonitorVideoLogDto monitorVideoLog, PageInfo pageInfo) throws  Exception;
	
	public void handleMessage(String content);

	MonitorImageLog createMonitorImageLog(MonitorImageLog image) throws Exception;
}
